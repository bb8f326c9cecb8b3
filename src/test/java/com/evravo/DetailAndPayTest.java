/*
 * Robolectric UI tests that drive the coach page, the course page, the picture viewer and buying a
 * course against the local backend stub started before each test. Each test builds an activity
 * with start, taps a view, then pops the next started Intent to check which screen would open and
 * with which extras; when the flow goes on, the test starts that screen itself from the captured
 * Intent. Pages load asynchronously, so the tests poll with TestSupport.waitFor until a view turns
 * visible or an adapter fills. The pay service's paid answer is reset before and after every test,
 * so a test that sets it true cannot leak into another.
 */
package com.evravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.standin.PayService;
import com.evravo.activities.CourseManagerActivity;
import com.evravo.activities.PaySuccess;
import com.evravo.activities.UserEvaluatesActivity;
import com.evravo.stub.BackendServer;
import com.evravo.utility.CourseInfo;

import io.rong.imkit.ConversationActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coach detail, course detail, pictures, buying a course. */
@RunWith(RobolectricTestRunner.class)
public class DetailAndPayTest {

	/**
	 * Prefix of course 1's picture URLs; picture n is expected at C1 + n + ".png".
	 */
	private static final String C1 = "http://photos.sportsapp.example/upload/course/c1_";

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Unpaid is the default answer; only buyingPaidJoinsTheCourse switches it on.
		PayService.setAnswerPaidForTest(false);
	}

	@After
	public void tearDown() {
		// Reset again after the test because buyingPaidJoinsTheCourse sets it to true.
		PayService.setAnswerPaidForTest(false);
	}

	/**
	 * setup() runs the activity through create, start and resume, so views and any load they kick
	 * off exist when this returns.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next Intent started from a, so two calls in a row see two different starts; the
	 * test fails if its target is not expected.
	 */
	private static Intent started(Activity a, Class<?> expected) {
		Intent next = TestSupport.nextStarted(a);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens a course's page and waits for it to load. */
	private static CourseDetailActivity coursePage(int courseId) throws Exception {
		CourseDetailActivity a = start(CourseDetailActivity.class, new Intent().putExtra("courseId", courseId));
		// The scroll view becomes visible only after the course data is shown, which makes it a
		// load-finished signal.
		TestSupport.waitFor("course", () -> a.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void coachPageShowsCoursesAndArticles() throws Exception {
		CoachDetailActivity a = start(CoachDetailActivity.class, new Intent().putExtra("cid", 1));
		ListView courses = (ListView) a.findViewById(R.id.coach_zone_course_list);
		ListView articles = (ListView) a.findViewById(R.id.article_list);
		// Only the article list is polled; the course count is read after that wait.
		TestSupport.waitFor("articles", () -> articles.getAdapter().getCount() > 0);
		assertEquals("张伟", text(a, R.id.tv_coach_name));
		assertEquals("东单游泳馆", text(a, R.id.tv_company));
		assertEquals(2, courses.getAdapter().getCount());
		// The header shows the total article count in brackets.
		assertEquals("教练文章(3)", text(a, R.id.tv_article_num));
		// Position 0 holds the newest article.
		View newest = articles.getAdapter().getView(0, null, articles);
		assertEquals("游泳前的热身", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());

		// a course row opens its page with the coach; buying asks a logged-out user to log in
		View row = courses.getAdapter().getView(1, null, courses);
		row.findViewById(R.id.rl_course).performClick();
		Intent course = started(a, CourseDetailActivity.class);
		// The expected id is read from adapter item 1, the row that was tapped, so the check
		// follows the stub's data instead of a fixed number.
		assertEquals(((CourseInfo) courses.getAdapter().getItem(1)).getCourseId(), course.getIntExtra("courseId", -1));
		assertEquals(1001, course.getIntExtra("coachId", -1));
		assertEquals("张伟", course.getStringExtra("coach_name"));
		// setUp never logs in, so buying from a course row redirects to the login screen.
		row.findViewById(R.id.tv_purchase).performClick();
		started(a, LoginActivity.class);
	}

	@Test
	public void coursePageOpensPicturesAndComments() throws Exception {
		CourseDetailActivity a = coursePage(1);
		assertEquals("游泳入门", text(a, R.id.tv_course_name));
		assertEquals("张伟", text(a, R.id.tv_coach));
		assertEquals("2条评论", text(a, R.id.tv_evaluate_count));
		LinearLayout pics = (LinearLayout) a.findViewById(R.id.horizon_listview);
		assertEquals(2, pics.getChildCount());

		// Tapping the second thumbnail passes index 1 as the start position; the viewer's tag then
		// reads position + 1 over the picture count, here "2/2".
		pics.getChildAt(1).performClick();
		Intent pictures = started(a, PicturesShowActivity.class);
		assertEquals(Arrays.asList(C1 + "1.png", C1 + "2.png"), pictures.getStringArrayListExtra("picurls"));
		assertEquals(1, pictures.getIntExtra("position", -1));
		assertEquals("2/2", text(start(PicturesShowActivity.class, pictures), R.id.tv_tag));

		// The comments row carries the course id under the lower-case key "courseid".
		a.findViewById(R.id.rl_evaluate).performClick();
		Intent evaluates = started(a, UserEvaluatesActivity.class);
		assertEquals(1, evaluates.getIntExtra("courseid", -1));
		UserEvaluatesActivity e = start(UserEvaluatesActivity.class, evaluates);
		TestSupport.waitFor("comments", () -> text(e, R.id.tv_evaluate_nums).equals("总共2条评论"));
	}

	/**
	 * Sends a down, move and up sequence 10 ms apart at y = 100, with the move at the midpoint;
	 * swipe(v, 250, 50) goes 250 → 150 → 50, a leftward drag.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void picturesSwipeAndSave() throws Exception {
		CourseDetailActivity a = coursePage(1);
		((LinearLayout) a.findViewById(R.id.horizon_listview)).getChildAt(0).performClick();
		PicturesShowActivity p = start(PicturesShowActivity.class, started(a, PicturesShowActivity.class));
		// Runs work posted to the main thread so the viewer has shown its first picture before the
		// tag is read.
		shadowOf(Looper.getMainLooper()).idle();
		View pic = p.findViewById(R.id.iv_pic);
		assertEquals("1/2", text(p, R.id.tv_tag));
		// A leftward swipe moves to the next picture, a second one at the last picture stays on
		// "2/2" without wrapping, and a rightward swipe goes back to "1/2".
		swipe(pic, 250, 50);
		assertEquals("2/2", text(p, R.id.tv_tag));
		swipe(pic, 250, 50);
		assertEquals("2/2", text(p, R.id.tv_tag));
		swipe(pic, 50, 250);
		assertEquals("1/2", text(p, R.id.tv_tag));

		// The saved name joins the course name with the picture index, 0 for the first picture,
		// under Download on external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/游泳入门0.png");
		// Creates the Download folder in advance, so the save only has to write the file.
		saved.getParentFile().mkdirs();
		p.findViewById(R.id.iv_download).performClick();
		assertEquals("图片已经保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// A non-empty file shows that image bytes were actually written, not just that the toast
		// appeared.
		assertTrue(saved.length() > 0);
	}

	/** Logs in as a user who has bought nothing and opens the pay page from course 2's buy button. */
	private static PayActivity payPage() throws Exception {
		// Switches to the second account so the purchase starts from a user with no courses.
		TestSupport.login("13800000002", "654321");
		CourseDetailActivity a = coursePage(2);
		a.findViewById(R.id.tv_buy_button).performClick();
		PayActivity pay = start(PayActivity.class, started(a, PayActivity.class));
		TestSupport.waitFor("course", () -> pay.findViewById(R.id.ll_body).getVisibility() == View.VISIBLE);
		assertEquals("自由泳提高", text(pay, R.id.tv_course_name));
		// The price is shown as a floating-point number followed by the currency character.
		assertEquals("1500.0元", text(pay, R.id.tv_course_price));
		// Choosing this payment method starts the payment; its result arrives later as a started
		// PaySuccess screen.
		pay.findViewById(R.id.rl_zhifubao).performClick();
		return pay;
	}

	@Test
	public void buyingUnpaidShowsFailure() throws Exception {
		PayActivity pay = payPage();
		// A one-slot array lets the polling lambda keep the Intent it pops, since nextStarted
		// removes it and a local variable could not be assigned inside the lambda.
		Intent[] result = new Intent[1];
		TestSupport.waitFor("result", () -> (result[0] = TestSupport.nextStarted(pay)) != null);
		assertEquals(PaySuccess.class.getName(), result[0].getComponent().getClassName());
		assertFalse(result[0].getBooleanExtra("payStatus", true));
		assertEquals("自由泳提高", result[0].getStringExtra("courseName"));
		assertEquals(2, result[0].getIntExtra("courseId", -1));
		// On failure the pay page stays open, and the backend log shows that no order change was
		// sent.
		assertFalse(pay.isFinishing());
		assertFalse(BackendServer.log().stream().anyMatch(l -> l.contains("changeorder")));

		PaySuccess s = start(PaySuccess.class, result[0]);
		assertEquals("对不起,支付失败", text(s, R.id.tv_status));
		// From the failure screen the fail row opens a chat conversation.
		s.findViewById(R.id.rl_fail).performClick();
		started(s, ConversationActivity.class);
	}

	@Test
	public void buyingPaidJoinsTheCourse() throws Exception {
		// Set before payPage, because the payment request is made by the tap inside payPage.
		PayService.setAnswerPaidForTest(true);
		PayActivity pay = payPage();
		Intent[] result = new Intent[1];
		TestSupport.waitFor("result", () -> (result[0] = TestSupport.nextStarted(pay)) != null);
		assertTrue(result[0].getBooleanExtra("payStatus", false));
		// The course's chat group id is "course" followed by the course id, here 2.
		assertEquals("course2", result[0].getStringExtra("groupId"));
		assertEquals("自由泳提高群", result[0].getStringExtra("groupName"));
		assertTrue(pay.isFinishing());

		PaySuccess s = start(PaySuccess.class, result[0]);
		assertEquals("购买成功", text(s, R.id.tv_status));
		// After a paid purchase the user's course list holds exactly that course, so the backend
		// recorded it.
		MyCoursesNewActivity mine = start(MyCoursesNewActivity.class, null);
		ListView lv = (ListView) mine.findViewById(R.id.lv_courses);
		TestSupport.waitFor("my courses", () -> lv.getAdapter().getCount() == 1);
		assertEquals(2, ((CourseInfo) lv.getAdapter().getItem(0)).getCourseId());

		s.findViewById(R.id.rl_bt2).performClick();
		// The second button of the success screen opens the course manager for the bought course.
		CourseManagerActivity m = start(CourseManagerActivity.class, started(s, CourseManagerActivity.class));
		TestSupport.waitFor("manager", () -> text(m, R.id.tv_course_name).equals("自由泳提高"));
	}
}
