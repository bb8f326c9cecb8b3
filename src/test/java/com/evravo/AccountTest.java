/*
 * Robolectric tests that drive the account screens through their views. They check the results in
 * Constants, shared preferences, started intents, and the replies and request log of the stub
 * backend. setUp starts the backend and resets the static login state and activity list, so each
 * test begins logged out with nothing tracked. Replies arrive on background threads, so the tests
 * poll with TestSupport.waitFor, and they advance the main looper by hand where a screen waits on
 * a delay. Server-side checks go through serverUser, which logs in afresh and reads one field of
 * the user.
 */
package com.evravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evravo.activities.GuideActivitty;
import com.evravo.net.ServiceManager;
import com.evravo.stub.BackendServer;
import com.evravo.util.Constants;
import com.evravo.util.FileUtil;
import com.evravo.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, guide, log in, register, passwords, details, personal page, feedback, exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// -1 is the uid when nobody is logged in; startWithoutStoredLoginGoesToMain asserts it
		// stays that way.
		Constants.uid = -1;
		// The personal-page test polls basicMsgUpdated to know when a save has gone through, so
		// both update flags start set.
		Constants.basicMsgUpdated = true;
		Constants.basicIconUpdated = true;
		// activities is a static list shared by all tests. Clearing it keeps screens from earlier
		// tests out of the membership and exit checks.
		MyApplication.activities.clear();
	}

	private static SharedPreferences prefs() {
		// This is the same preference file the app writes, opened in private mode (0). Tests read
		// the stored login and profile values from it.
		return MyApplication.singleton.getSharedPreferences("evravo", 0);
	}

	private static void seenGuide() {
		// Marks the guide as already shown, so WelcomeActivity goes on to MainActivity instead of
		// GuideActivitty.
		prefs().edit().putBoolean("isFirstIn", false).commit();
	}

	/** The class of the next activity started, waiting for it. */
	private static String next(Activity from) throws Exception {
		// The one-element array lets the lambda hand back the intent it found, because a lambda
		// cannot assign a local variable.
		final Intent[] got = new Intent[1];
		TestSupport.waitFor("a started activity", () -> (got[0] = TestSupport.nextStarted(from)) != null);
		return got[0].getComponent().getClassName();
	}

	private static String serverUser(String mobile, String password, String key) throws Exception {
		String reply = ServiceManager.getNetworkService().getSync(
				Constants.HOST_USER + "login?name=" + mobile + "&password=" + Utils.Md5(password), null);
		JSONObject o = new JSONObject(reply);
		// State 0 means the login succeeded. Any other state returns null, which is how a replaced
		// password is detected.
		return o.optInt("state") == 0 ? o.getJSONObject("user").optString(key) : null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void startWithoutStoredLoginGoesToMain() throws Exception {
		seenGuide();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing opens at once: the welcome screen waits on the main looper. The clock is
		// advanced one second before MainActivity appears.
		assertNull(TestSupport.nextStarted(welcome));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
		assertEquals(-1, Constants.uid);
		assertTrue(ImageLoader.getInstance().isInited());
		// The welcome screen registers itself in the shared activities list while it is alive.
		assertTrue(MyApplication.activities.contains(welcome));
		// a welcome screen left within the second opens nothing and is no longer kept
		WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(TestSupport.nextStarted(left));
		assertFalse(MyApplication.activities.contains(left));
	}

	@Test
	public void startWithStoredLoginLoadsTheUser() throws Exception {
		seenGuide();
		TestSupport.login();
		// The uid and nickname are wiped after logging in. The asserts then prove that
		// WelcomeActivity restored them during setup, before any delay passes.
		Constants.uid = -1;
		Constants.nickName = "";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(1, Constants.uid);
		assertEquals("小明", Constants.nickName);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainActivity.class.getName(), next(welcome));
	}

	@Test
	public void guideShowsOnceThenNever() throws Exception {
		// Fresh preferences mean a first launch, so the guide opens instead of the main screen.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(GuideActivitty.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());

		GuideActivitty guide = Robolectric.buildActivity(GuideActivitty.class).setup().get();
		View start = guide.findViewById(R.id.tv_start);
		// The start button stays hidden until the last pager page, index 2, is shown.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// Tapping start records the guide as seen, so the third welcome screen below waits and
		// then opens MainActivity.
		assertFalse(MyApplication.isFirstLogin());
		assertEquals(MainActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());

		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertFalse(again.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainActivity.class.getName(), next(again));
	}

	@Test
	public void loginWithGoodPasswordOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, TestSupport.MOBILE);
		type(login, R.id.et_password, TestSupport.PASSWORD);
		login.findViewById(R.id.bn_login).performClick();
		// The loading overlay shows while the login request runs and is hidden again once the
		// reply arrives.
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_loading).getVisibility());
		assertEquals(MainActivity.class.getName(), next(login));
		assertTrue(MyApplication.isLogin());
		assertEquals(1, Constants.uid);
		// Besides Constants, the uid is persisted under user_id in the preference file.
		assertEquals(1, prefs().getInt("user_id", -1));
		assertEquals(View.GONE, login.findViewById(R.id.rl_loading).getVisibility());
	}

	@Test
	public void loginWithWrongPasswordSaysSo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, TestSupport.MOBILE);
		type(login, R.id.et_password, "wrong1");
		login.findViewById(R.id.bn_login).performClick();
		// The toast comes from the request's reply, so the test polls for it instead of asserting
		// right after the click.
		TestSupport.waitFor("the refusal", () -> "用户名或者密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, login.findViewById(R.id.rl_loading).getVisibility());
		assertFalse(MyApplication.isLogin());
		assertNull(TestSupport.nextStarted(login));

		// a reply that is not JSON ends the wait too
		String host = Constants.HOST_USER;
		// Points the user host at a server that returns a non-JSON reply. The finally restores it,
		// so later requests and tests use the normal stub.
		Constants.HOST_USER = TestSupport.garbledHost();
		try {
			login.findViewById(R.id.bn_login).performClick();
			TestSupport.waitFor("the network error", () -> "网络连接不可用,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Constants.HOST_USER = host;
		}
		assertEquals(View.GONE, login.findViewById(R.id.rl_loading).getVisibility());
	}

	@Test
	public void loginRefusesAnEmptyPasswordOrAWrongMobileWithoutAsking() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, TestSupport.MOBILE);
		// With no password, the refusal comes before the mobile number is checked.
		login.findViewById(R.id.bn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, TestSupport.PASSWORD);
		// A number that is only ten digits, one with a leading 2 and one with a trailing letter
		// each fail the rule of a 1 followed by ten digits.
		for (String notMobile : new String[] { "1380000000", "23800000001", "1380000000a" }) {
			type(login, R.id.et_username, notMobile);
			login.findViewById(R.id.bn_login).performClick();
			assertEquals(notMobile, "请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, login.findViewById(R.id.rl_loading).getVisibility());
		// The request log proves that no login request reached the backend, so both refusals
		// happen on the device.
		assertTrue(BackendServer.log().stream().noneMatch(line -> line.contains("/user/login")));
	}

	@Test
	public void registerWithTheSentCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		assertEquals(RegisterActivity.class.getName(), next(login));

		String mobile = "13900000009";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.regUserName, mobile);
		reg.findViewById(R.id.tv_get_authcode).performClick();
		// The code button stops being clickable once a code is sent. The wait needs that, and the
		// code recorded by the backend.
		TestSupport.waitFor("the code", () -> BackendServer.lastCode(mobile) != null && !reg.findViewById(R.id.tv_get_authcode).isClickable());
		type(reg, R.id.auth_code, BackendServer.lastCode(mobile));
		type(reg, R.id.regPassword, "secret9");
		// The agreement starts accepted. This tap withdraws it, so registering is refused; the tap
		// before the second attempt accepts it again.
		reg.findViewById(R.id.iv_ok).performClick();
		reg.findViewById(R.id.bn_register).performClick();
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.iv_ok).performClick();
		reg.findViewById(R.id.bn_register).performClick();
		assertEquals(MainActivity.class.getName(), next(reg));
		assertTrue(MyApplication.isLogin());
		assertEquals(mobile, Constants.phone);
		// The server now knows the new account under the password chosen here.
		assertEquals(mobile, serverUser(mobile, "secret9", "phone"));
	}

	@Test
	public void findBackPasswordFromTheMinePage() throws Exception {
		String mobile = "13800000002";
		TestSupport.login(mobile, "654321");
		// Opened the way the mine page opens it, with the change-password title.
		Intent intent = new Intent(MyApplication.singleton, FindBackPasswordActivity.class).putExtra("title", "修改密码");
		FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class, intent).setup().get();
		assertEquals("修改密码", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
		// The mobile field is prefilled with the logged-in user's number.
		assertEquals(mobile, ((EditText) find.findViewById(R.id.regUserName)).getText().toString());

		find.findViewById(R.id.tv_get_authcode).performClick();
		TestSupport.waitFor("the code", () -> BackendServer.lastCode(mobile) != null);
		// Picks whichever of two codes differs from the one sent, so the wrong-code branch is
		// certain to run.
		type(find, R.id.auth_code, "000000".equals(BackendServer.lastCode(mobile)) ? "111111" : "000000");
		type(find, R.id.regPassword, "newpass");
		find.findViewById(R.id.bn_register).performClick();
		TestSupport.waitFor("the refusal", () -> "验证码错误，请重新输入验证码".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.auth_code, BackendServer.lastCode(mobile));
		find.findViewById(R.id.bn_register).performClick();
		assertEquals(MainActivity.class.getName(), next(find));
		// The old password no longer logs in, while the new one returns this account's uid, 2.
		assertNull(serverUser(mobile, "654321", "uid"));
		assertEquals("2", serverUser(mobile, "newpass", "uid"));
	}

	@Test
	public void fillInDetailsWithAPicture() throws Exception {
		TestSupport.login("13800000003", "abc123");
		Intent intent = new Intent(MyApplication.singleton, FillPersonalDetailActivity.class).putExtra("class_name", "MainActivity");
		FillPersonalDetailActivity fill = Robolectric.buildActivity(FillPersonalDetailActivity.class, intent).setup().get();
		type(fill, R.id.et_nick_name, "阿三");
		type(fill, R.id.et_hobby, "跑步 游泳");
		((RadioButton) fill.findViewById(R.id.rb_female)).setChecked(true);

		// the gallery, then the crop, answer as a phone would
		fill.findViewById(R.id.iv_geticon).performClick();
		// Item 0 of the picture-source dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = TestSupport.nextStarted(fill);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(fill).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = TestSupport.nextStarted(fill);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 320 by 320 bitmap in the data extra is the crop's result.
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff43a047);
		shadowOf(fill).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		fill.findViewById(R.id.tv_save).performClick();
		assertEquals(MainActivity.class.getName(), next(fill));
		assertEquals("阿三", Constants.nickName);
		// Hobbies typed with a space between them are stored comma-joined.
		assertEquals("跑步,游泳", serverUser("13800000003", "abc123", "hobby"));
		// Choosing female stores gender 2.
		assertEquals("2", serverUser("13800000003", "abc123", "gender"));
		assertTrue(Constants.icon.startsWith("http://photos.sportsapp.example/upload/icon/u3_"));
		// The uploaded picture's URL ends up both in Constants and on the server.
		assertEquals(Constants.icon, serverUser("13800000003", "abc123", "icon"));

		// without a new picture the details alone open the main screen
		new File(FileUtil.APP_HOME + "/faceImage.png").delete();
		FillPersonalDetailActivity again = Robolectric.buildActivity(FillPersonalDetailActivity.class, intent).setup().get();
		// The ampersand checks that the nickname reaches the server intact rather than being split
		// into separate request parameters.
		type(again, R.id.et_nick_name, "阿三 & 阿四");
		again.findViewById(R.id.tv_save).performClick();
		assertEquals(MainActivity.class.getName(), next(again));
		assertEquals("阿三 & 阿四", serverUser("13800000003", "abc123", "nickName"));
	}

	@Test
	public void personalPageEditsAreSavedOnBack() throws Exception {
		TestSupport.login();
		PersonalMainPageActivity page = Robolectric.buildActivity(PersonalMainPageActivity.class).setup().get();
		assertEquals("小明", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());

		page.findViewById(R.id.rl_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_et)).setText("大明");
		// Committing the dialog changes only the page; the save button below sends the change.
		dialog.findViewById(R.id.bn_commit).performClick();
		page.findViewById(R.id.rl_gender).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_gril).performClick();
		// Picking that option shows 女 on the page at once.
		assertEquals("女", ((TextView) page.findViewById(R.id.tv_gender)).getText().toString());
		page.findViewById(R.id.tv_save).performClick();
		// Polls the update flag that the save sets, instead of waiting a fixed time.
		TestSupport.waitFor("the save sent", () -> Constants.basicMsgUpdated);
		assertEquals("大明", serverUser(TestSupport.MOBILE, TestSupport.PASSWORD, "nickName"));

		page.findViewById(R.id.rl_hobby).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_et)).setText("跑步 & 游泳");
		dialog.findViewById(R.id.bn_commit).performClick();
		// Back with an unsaved hobby change both finishes the page and sends all the fields, as
		// the server checks below show. The nickname and gender also reach the local preferences.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals("大明", prefs().getString("nickName", ""));
		// Female is stored as 2 locally, just as on the server.
		assertEquals(2, prefs().getInt("gender", -1));
		TestSupport.waitFor("the change sent", () -> Constants.basicMsgUpdated);
		assertEquals("大明", serverUser(TestSupport.MOBILE, TestSupport.PASSWORD, "nickName"));
		assertEquals("2", serverUser(TestSupport.MOBILE, TestSupport.PASSWORD, "gender"));
		assertEquals("跑步 & 游泳", serverUser(TestSupport.MOBILE, TestSupport.PASSWORD, "hobby"));
	}

	@Test
	public void feedbackShowsThanks() throws Exception {
		TestSupport.login();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.et_feedback, "希望多一些游泳课");
		feedback.findViewById(R.id.bn_submit).performClick();
		TestSupport.waitFor("the result panel", () -> feedback.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);
		assertEquals("谢谢反馈", ((TextView) feedback.findViewById(R.id.tv_result)).getText().toString());
		assertEquals(View.GONE, feedback.findViewById(R.id.rl_body).getVisibility());
		// The backend log shows that the feedback is posted with the user's uid and the text as
		// form fields.
		assertTrue(BackendServer.log().contains("POST /QA/CreateFeedBack uid=1&info=希望多一些游泳课"));
	}

	@Test
	public void doubleBackOnWelcomeAndBackOnLoginExitFinishingEveryScreen() {
		seenGuide();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The first back only warns; a second back within the allowed time exits.
		welcome.onBackPressed();
		assertEquals("请再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		// A login screen opened in the meantime must also be finished by the exit.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The second back reaches System.exit, which assertExits intercepts.
		assertExits(welcome::onBackPressed);
		assertTrue(welcome.isFinishing());
		assertTrue(login.isFinishing());
		// Back on the login screen also reaches the exit.
		assertExits(login::onBackPressed);
	}

	/** Runs the action, which must reach MyApplication.exit's System.exit(0); a SecurityManager stops the exit. */
	private static void assertExits(Runnable action) {
		// Saves the current manager so the finally can put it back for later tests.
		SecurityManager saved = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps installing and restoring the manager working;
			// only the exit is blocked.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message, so the catch can check that it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// Reached only if the action returned without trying to exit.
			fail("MyApplication.exit should end the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(saved);
		}
	}
}
