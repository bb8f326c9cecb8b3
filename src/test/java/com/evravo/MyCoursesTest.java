/*
 * Robolectric tests for a logged-in user's screens: coach lists, bought courses and their class
 * codes, course evaluations, the course manager's confirm and appeal flows, and the per-course
 * evaluation summary. setUp starts the backend stub and logs in the default account; one test logs
 * in as a second account with nothing followed. Rows are checked by having the adapter draw them
 * through row, and star images by the drawable resource id Robolectric recorded. Screens that
 * return a result are started separately, so the tests hand results back to the caller with
 * receiveResult.
 */
package com.evravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evravo.activities.ComplainActivity;
import com.evravo.activities.CourseManagerActivity;
import com.evravo.activities.MyClassCodeActivity;
import com.evravo.activities.PaySuccess;
import com.evravo.activities.SubmitEvaluatesActivity;
import com.evravo.activities.UserEvaluatesActivity;
import com.evravo.adapter.ClassPayedAdapter;
import com.evravo.editactivities.EditEvaluateActivity;
import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.NetworkUtil;
import com.evravo.utility.CourseManagerInfo;
import com.evravo.utility.EvaluatesEntity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My coaches, followed coaches, my courses, class codes, evaluating, managing classes, appeals, evaluations. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row view of a list as its adapter draws it. */
	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row each call, so after the data
		// changes the test must call row again to see the change.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void waitToast(String text) throws Exception {
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int drawn(View row, int id) {
		// Returns the drawable resource id that the ImageView's drawable was created from, so star
		// images can be compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myCoachesShowRows() throws Exception {
		MyCoachAvtivity a = start(MyCoachAvtivity.class, null);
		TestSupport.waitFor("coaches", () -> list(a, R.id.coach_list).getAdapter().getCount() > 0);
		assertEquals("张伟", ((TextView) row(list(a, R.id.coach_list), 0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void followedCoachesEmptyShowsToast() throws Exception {
		// The second account follows no coaches, so the list stays empty and the empty-data toast
		// appears.
		TestSupport.login("13800000002", "654321");
		MyFavCoachAvtivity a = start(MyFavCoachAvtivity.class, null);
		waitToast("没有数据");
		assertEquals(0, list(a, R.id.coach_list).getAdapter().getCount());
	}

	/** My courses, tapping the bought course: the class-code page for it. */
	private MyClassCodeActivity openClassCodes() throws Exception {
		MyCoursesNewActivity a = start(MyCoursesNewActivity.class, null);
		TestSupport.waitFor("courses", () -> list(a, R.id.lv_courses).getAdapter().getCount() > 0);
		// Row 0 is the default account's bought course; its tap opens the class-code page.
		row(list(a, R.id.lv_courses), 0).findViewById(R.id.rl_course).performClick();
		Intent next = TestSupport.nextStarted(a);
		assertEquals(MyClassCodeActivity.class.getName(), next.getComponent().getClassName());
		return start(MyClassCodeActivity.class, next);
	}

	@Test
	public void myCoursesOpenClassCodes() throws Exception {
		MyClassCodeActivity codes = openClassCodes();
		assertEquals("我的课程券", ((TextView) codes.findViewById(R.id.tv_title_center)).getText().toString());
	}

	@Test
	public void classCodesListed() throws Exception {
		MyClassCodeActivity a = openClassCodes();
		ListView lv = list(a, R.id.lv_code);
		TestSupport.waitFor("class codes", () -> lv.getVisibility() == View.VISIBLE);
		// Three codes: row 0 is used and shows its course, row 1 is unused and hides its date
		// field.
		assertEquals(3, lv.getAdapter().getCount());
		View used = row(lv, 0);
		assertEquals("60318257", ((TextView) used.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("已使用", ((TextView) used.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("游泳入门", ((TextView) used.findViewById(R.id.tv_course_name)).getText().toString());
		assertEquals("未使用", ((TextView) row(lv, 1).findViewById(R.id.tv_status)).getText().toString());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_date).getVisibility());
	}

	@Test
	public void evaluateCourseNeedsStars() throws Exception {
		MyClassCodeActivity codes = openClassCodes();
		// The title's right button on the class-code page opens the course evaluation form.
		codes.findViewById(R.id.tv_title_right).performClick();
		SubmitEvaluatesActivity a = start(SubmitEvaluatesActivity.class, TestSupport.nextStarted(codes));
		((EditText) a.findViewById(R.id.et_evaluate)).setText("很好的入门课");
		// Submitting with text but no stars is refused with a prompt; after the fourth star is
		// tapped the same submit succeeds and closes the form.
		a.findViewById(R.id.tv_title).performClick();
		assertEquals("请给课程打分", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_4).performClick();
		a.findViewById(R.id.tv_title).performClick();
		waitToast("提交评价成功");
		assertTrue(a.isFinishing());
		// Reads course 1's evaluations back from the backend to prove the text was stored; the
		// reply doubles as the failure message.
		String reply = ServiceManager.getNetworkService().getSync(Constants.HOST_EVALUATES + "?courseid=1", null);
		assertTrue(reply, reply.contains("很好的入门课"));
	}

	/** The course manager as PaySuccess opens it after a paid course, loaded. */
	private CourseManagerActivity openManager() throws Exception {
		// The same extras PaySuccess receives after paying for course 1, so the manager opens as
		// it would after a purchase.
		Intent pay = new Intent().putExtra("payStatus", true).putExtra("courseName", "游泳入门").putExtra("courseId", 1)
				.putExtra("groupId", "course1").putExtra("groupName", "游泳入门交流群");
		PaySuccess p = start(PaySuccess.class, pay);
		p.findViewById(R.id.rl_bt2).performClick();
		CourseManagerActivity m = start(CourseManagerActivity.class, TestSupport.nextStarted(p));
		// The manager has loaded once its info object is set; two classes are then waiting for
		// confirmation.
		TestSupport.waitFor("classes", () -> m.getCourseManagerInfo() != null);
		assertEquals("2", ((TextView) m.findViewById(R.id.tv_waited_num)).getText().toString());
		return m;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void manageClassEvaluateAndConfirm() throws Exception {
		CourseManagerActivity m = openManager();
		ListView lv = list(m, R.id.lv_course_status);
		// an afternoon class shows its hour on the 24-hour clock
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, 0, 9, 15, 30);
		((CourseManagerInfo.EachClassInfo) lv.getAdapter().getItem(0)).courseDate = afternoon.getTimeInMillis() / 1000;
		assertEquals("01月09日 15:30", ((TextView) row(lv, 0).findViewById(R.id.tv_course_date)).getText().toString());
		View r = row(lv, 0);
		// Tapping the fourth star fills it with dc_05.
		r.findViewById(R.id.iv_4).performClick();
		assertEquals(R.drawable.dc_05, drawn(r, R.id.iv_4));
		// A star rating alone is not enough; confirming also needs evaluation text.
		r.findViewById(R.id.bn_sure).performClick();
		assertEquals("请评价后再确认上课", ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.rl_evaluate_text).performClick();
		Intent edit = TestSupport.nextStarted(m);
		// The editor receives this class's batch id, 102.
		assertEquals(102, edit.getIntExtra("batchId", -1));
		EditEvaluateActivity e = start(EditEvaluateActivity.class, edit);
		// Saving an empty evaluation is refused and the editor stays open.
		e.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		((EditText) e.findViewById(R.id.et_evaluate)).setText("学会了换气");
		e.findViewById(R.id.tv_save).performClick();
		assertTrue(e.isFinishing());
		assertEquals(0, shadowOf(e).getResultCode());
		// The two activities were built separately, so the editor's result is handed to the
		// manager by hand with the same request Intent.
		shadowOf(m).receiveResult(edit, 0, shadowOf(e).getResultIntent());
		r = row(lv, 0);
		assertEquals("学会了换气", ((TextView) r.findViewById(R.id.tv_evaluate)).getText().toString());

		r.findViewById(R.id.bn_sure).performClick();
		// Confirming switches the list to the confirmed-classes adapter and moves one class from
		// waiting to confirmed: 2 confirmed, 1 waiting.
		TestSupport.waitFor("confirmed tab", () -> lv.getAdapter() instanceof ClassPayedAdapter);
		assertEquals("2", text(m, R.id.tv_payed_num));
		assertEquals("1", text(m, R.id.tv_waited_num));
		// The backend's last confirmed batch must carry the batch id, four stars and the comment
		// just entered.
		JSONArray confirmed = new JSONObject(ServiceManager.getNetworkService().getSync(
				Constants.HOST + "course/getmycourseinfo?courseid=1&uid=1", null)).getJSONArray("batchesConfirmed");
		JSONObject last = confirmed.getJSONObject(confirmed.length() - 1);
		assertEquals(102, last.getInt("myBatchId"));
		assertEquals(4, last.getInt("stars"));
		assertEquals("学会了换气", last.getString("commentInfo"));

		// opened offline it shows the retry view; a tap on it once online loads the classes
		NetworkInfo online = NetworkUtil.connectivityManager.getActiveNetworkInfo();
		// The network is off only while the new manager is created and back on before the retry
		// tap, so the retry itself can load.
		shadowOf(NetworkUtil.connectivityManager).setActiveNetworkInfo(null);
		CourseManagerActivity off = start(CourseManagerActivity.class, m.getIntent());
		shadowOf(NetworkUtil.connectivityManager).setActiveNetworkInfo(online);
		assertEquals(View.VISIBLE, off.findViewById(R.id.rl_no_wifi).getVisibility());
		off.findViewById(R.id.rl_no_wifi).performClick();
		TestSupport.waitFor("classes after the retry", () -> off.getCourseManagerInfo() != null);
	}

	@Test
	public void appealReturnsToManager() throws Exception {
		CourseManagerActivity m = openManager();
		ListView lv = list(m, R.id.lv_course_status);
		// Row 0's complain button opens the appeal form for that class.
		row(lv, 0).findViewById(R.id.bn_complain).performClick();
		Intent complain = TestSupport.nextStarted(m);
		ComplainActivity c = start(ComplainActivity.class, complain);
		((EditText) c.findViewById(R.id.et_reson)).setText("教练没来");
		c.findViewById(R.id.bn_shenqing).performClick();
		TestSupport.waitFor("appeal sent", () -> "提交成功".equals(text(c, R.id.tv_status)));
		c.findViewById(R.id.tv_ask).performClick();
		// Result code 1 makes the manager switch to the confirmed adapter with the appealed class
		// added as the last of two rows.
		assertEquals(1, shadowOf(c).getResultCode());
		shadowOf(m).receiveResult(complain, 1, shadowOf(c).getResultIntent());
		assertTrue(lv.getAdapter() instanceof ClassPayedAdapter);
		assertEquals(2, lv.getAdapter().getCount());
		View appealed = row(lv, lv.getAdapter().getCount() - 1);
		assertEquals("申请已提交,待受理", ((TextView) appealed.findViewById(R.id.tv_shensu)).getText().toString());
		assertEquals("教练没来", ((TextView) appealed.findViewById(R.id.tv_evaluate)).getText().toString());
		// that row recycled for a paid class without a comment keeps none of the appeal text
		((CourseManagerInfo.EachClassInfo) lv.getAdapter().getItem(0)).commentInfo = "";
		assertEquals("", ((TextView) lv.getAdapter().getView(0, appealed, lv).findViewById(R.id.tv_evaluate)).getText().toString());

		// a reply that is not JSON ends the wait with the network message
		ComplainActivity again = start(ComplainActivity.class, complain);
		((EditText) again.findViewById(R.id.et_reson)).setText("教练又没来");
		String host = Constants.HOST;
		// garbledHost serves replies that are not JSON; the real host is restored in finally.
		Constants.HOST = TestSupport.garbledHost();
		try {
			again.findViewById(R.id.bn_shenqing).performClick();
			waitToast("网络连接不可用,请稍后重试");
		} finally {
			Constants.HOST = host;
		}
		// After the error the loading overlay is hidden again.
		assertEquals(View.GONE, again.findViewById(R.id.rl_loading).getVisibility());
	}

	@Test
	public void courseEvaluationsShowAverageStars() throws Exception {
		CourseManagerActivity m = openManager();
		row(list(m, R.id.lv_course_status), 0).findViewById(R.id.rl_evaluate).performClick();
		UserEvaluatesActivity a = start(UserEvaluatesActivity.class, TestSupport.nextStarted(m));
		TestSupport.waitFor("evaluations", () -> a.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		// The average of the 4-star and 5-star comments is (4 + 5) / 2 = 4.5.
		assertEquals("4.5分", text(a, R.id.tv_evaluate_score));
		assertEquals("总共2条评论", text(a, R.id.tv_evaluate_nums));
		View page = a.getWindow().getDecorView();
		// In the summary the fourth star is full (dc_05) and the fifth uses dc_06, unlike the
		// empty dc_07 of a 4-star comment row.
		assertEquals(R.drawable.dc_05, drawn(page, R.id.iv_4));
		assertEquals(R.drawable.dc_06, drawn(page, R.id.iv_5));
		ListView lv = list(a, R.id.lv_evaluates);
		assertEquals(2, lv.getAdapter().getCount());
		// The 4-star comment: four filled stars and an empty fifth.
		int i = ((EvaluatesEntity.Evaluate) lv.getAdapter().getItem(0)).stars == 4 ? 0 : 1;
		View r = row(lv, i);
		assertEquals("场地干净，时间合适", ((TextView) r.findViewById(R.id.tv_user_comment)).getText().toString());
		assertEquals(R.drawable.dc_05, drawn(r, R.id.iv_4));
		assertEquals(R.drawable.dc_07, drawn(r, R.id.iv_5));

		// Course 2 has no evaluations, so the page shows the no-comments text instead of a count.
		UserEvaluatesActivity none = start(UserEvaluatesActivity.class, new Intent().putExtra("courseid", 2));
		TestSupport.waitFor("no evaluations", () -> none.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		assertEquals("暂时没有评论", text(none, R.id.tv_evaluate_nums));
	}
}
