/*
 * Robolectric tests of the main screen: tab switching behind a login check, the home coach list
 * with paging and filters, keyword search with an offline panel, the version-update download and
 * install, and the mine page with logout. setUp resets the static user id, longitude and the
 * application's activity list, so one test's changes don't carry into the next. Tests that point a
 * static host constant elsewhere restore it in a finally block. Coach names are read from the
 * adapter behind the list rather than from drawn rows, and asynchronous loads are awaited with
 * TestSupport.waitFor.
 */
package com.evravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evravo.adapter.ProjectsAdapter;
import com.evravo.adapter.SuggestCoachAdapter;
import com.evravo.stub.BackendServer;
import com.evravo.util.Constants;
import com.evravo.util.NetworkUtil;
import com.evravo.utility.CoachInfo;
import com.evravo.widget.ScrollOverListView;

import io.rong.imkit.ConversationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen tabs, version update, home coach list, search, mine page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Each test starts with uid at -1; logout later sets it to 0, which
		// minePageOpensItsScreensAndLogsOut checks.
		Constants.uid = -1;
		Constants.longitude = 0;
		// MainActivity adds itself to this list (tabsAskForLoginOnChatAndMine checks it), so it is
		// emptied before each test.
		MyApplication.activities.clear();
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns null when nothing was started, which lets a test assert that a tap caused no
	 * navigation.
	 */
	private static String next(Activity from) {
		Intent intent = TestSupport.nextStarted(from);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * The coach list wraps its SuggestCoachAdapter in a HeaderViewListAdapter, so the data adapter
	 * is unwrapped before reading names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null list gives an empty result, so polls that look the list up again each time are
		// safe before the view exists.
		if (list == null) return names;
		for (CoachInfo c : ((SuggestCoachAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList())
			names.add(c.getReal_name());
		return names;
	}

	@Test
	public void tabsAskForLoginOnChatAndMine() throws Exception {
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
		main.findViewById(R.id.rl_tab_chat).performClick();
		// While logged out, the chat and mine tabs open login and leave the pager on page 0.
		assertEquals(LoginActivity.class.getName(), next(main));
		main.findViewById(R.id.rl_tab_mine).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.rl_title_search).performClick();
		assertEquals(SearchActivity.class.getName(), next(main));
		assertEquals(View.GONE, main.findViewById(R.id.tv_show_num).getVisibility());
		assertTrue(MyApplication.activities.contains(main));

		// After login the same taps switch the pager to pages 1 and 2 and start no other screen.
		TestSupport.login();
		main.findViewById(R.id.rl_tab_chat).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.rl_tab_mine).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertNull(next(main));
	}

	@Test
	public void homeListFiltersAndPages() throws Exception {
		MainActivity main = main();
		// The first page holds 10 coaches.
		TestSupport.waitFor("page 1", () -> names((ListView) main.findViewById(R.id.coach_list)).size() == 10);
		ScrollOverListView list = (ScrollOverListView) main.findViewById(R.id.coach_list);
		// Asking for more appends the second page, 2 coaches, for 12 in all; a third request finds
		// nothing, shows the end toast and adds no rows.
		list.onListViewBottomMore();
		TestSupport.waitFor("page 2", () -> names(list).size() == 12);
		list.onListViewBottomMore();
		TestSupport.waitFor("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, names(list).size());

		ListView projects = (ListView) main.findViewById(R.id.list_select);
		main.findViewById(R.id.ll_filter_projects).performClick();
		assertEquals(View.VISIBLE, projects.getVisibility());
		// Position 1 in this list is the swimming entry; choosing it closes the list, records the
		// sport id and shows its name.
		projects.performItemClick(null, 1, 1);
		assertEquals(View.GONE, projects.getVisibility());
		assertEquals(Constants.SPORT_TYPE_SWIM, ((ProjectsAdapter) projects.getAdapter()).getSelected_sport_id());
		assertEquals("游泳", ((TextView) main.findViewById(R.id.tv_selected_project)).getText().toString());
		// The filtered result replaces the list instead of being appended to the 12 loaded
		// coaches.
		TestSupport.waitFor("swimming coaches", () -> names(list).equals(Arrays.asList("张伟", "刘洋", "赵敏", "吴刚")));

		main.findViewById(R.id.ll_filter_location).performClick();
		((ListView) main.findViewById(R.id.list_select_location)).performItemClick(null, 1, 1);
		TestSupport.waitFor("swimming coaches in 东城区", () -> names(list).equals(Arrays.asList("张伟")));
		assertEquals("东城区", ((TextView) main.findViewById(R.id.tv_selected_location)).getText().toString());

		// A tap on list position 1 opens the coach detail with cid 1.
		list.performItemClick(null, 1, 1);
		Intent detail = TestSupport.nextStarted(main);
		assertEquals(CoachDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("cid", -1));
	}

	@Test
	public void homeListLoadFailureSaysNetworkError() throws Exception {
		String host = Constants.HOST_COACH;
		// A connection to port 1 on localhost is expected to fail, so the first load ends in the
		// network error toast.
		Constants.HOST_COACH = "http://localhost:1/coach/";
		try {
			main();
			TestSupport.waitFor("the error toast", () -> Constants.NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Constants.HOST_COACH = host;
		}
	}

	@Test
	public void searchFindsPagesAndShowsNoNetworkPanel() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.coach_list);
		EditText input = (EditText) search.findViewById(R.id.ev_search);
		// An empty keyword only shows a prompt, and the backend log proves no search request went
		// out.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		assertFalse(BackendServer.log().stream().anyMatch(l -> l.contains("keywords=")));
		input.setText("张伟");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor("one hit", () -> names(list).equals(Arrays.asList("张伟")));
		// Two space-separated words still find the one matching coach.
		input.setText("张伟 游泳");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor("one hit for two words", () -> names(list).equals(Arrays.asList("张伟")));

		input.setText("没有这个人");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor("no hits", () -> "没有搜到相关结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, names(list).size());

		NetworkInfo online = NetworkUtil.connectivityManager.getActiveNetworkInfo();
		// A null active network makes the search show the no-network panel instead of sending a
		// request.
		shadowOf(NetworkUtil.connectivityManager).setActiveNetworkInfo(null);
		input.setText("游");
		search.findViewById(R.id.iv_search).performClick();
		TestSupport.waitFor("the no-network panel", () -> search.findViewById(R.id.rl_no_wifi).getVisibility() == View.VISIBLE);

		// With the network back, tapping the panel hides it and reruns the last keyword, which
		// finds four coaches on a single page, so asking for more only shows the end toast.
		shadowOf(NetworkUtil.connectivityManager).setActiveNetworkInfo(online);
		search.findViewById(R.id.rl_no_wifi).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.rl_no_wifi).getVisibility());
		TestSupport.waitFor("the swimming coaches", () -> names(list).size() == 4);
		((ScrollOverListView) list).onListViewBottomMore();
		TestSupport.waitFor("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, names(list).size());
	}

	@Test
	public void versionCheckDownloadsAndInstalls() throws Exception {
		main();
		// With the default check URL the stub reports an update, so starting the main screen
		// brings up the dialog.
		TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The install Intent is started from the application context, not the activity, so it is
		// polled on the application's shadow.
		TestSupport.waitFor("the install intent",
				() -> (install[0] = shadowOf(MyApplication.singleton).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(MyApplication.singleton.getFilesDir(), "evravo.apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The downloaded file is expected to be exactly 8 × 1024 = 8192 bytes.
		assertEquals(8 * 1024, apk.length());

		NotificationManager nm = (NotificationManager) MyApplication.singleton.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is posted under R.id.down_pb; once done, its tap target is the
		// same package install, and its layout shows the success text.
		Notification n = shadowOf(nm).getNotification(R.id.down_pb);
		assertEquals("application/vnd.android.package-archive", shadowOf(n.contentIntent).getSavedIntent().getType());
		View shown = n.contentView.apply(MyApplication.singleton, null);
		assertEquals(MyApplication.singleton.getString(R.string.update_success),
				((TextView) shown.findViewById(R.id.down_tv)).getText().toString());
	}

	@Test
	public void versionCheckWhenCurrentOffersNothing() throws Exception {
		String check = Constants.HOST_UPDATE;
		// This check URL reports version 2, for which no update dialog is expected.
		Constants.HOST_UPDATE = Constants.HOST + "version/Check?softtype=1&versionid=2";
		try {
			main();
			TestSupport.waitFor("the check", () -> BackendServer.log().stream().anyMatch(l -> l.contains("versionid=2")));
			// Absence cannot be awaited with waitFor, so the main looper is pumped 25 times with
			// 20 ms sleeps, about half a second, before checking that no dialog appeared.
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Constants.HOST_UPDATE = check;
		}
	}

	@Test
	public void minePageOpensItsScreensAndLogsOut() throws Exception {
		// Logs in before the main screen is built, so the mine page shows the user's name.
		TestSupport.login();
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
		main.findViewById(R.id.rl_tab_mine).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());

		main.findViewById(R.id.ll_mycoaches).performClick();
		assertEquals(MyCoachAvtivity.class.getName(), next(main));
		main.findViewById(R.id.ll_config).performClick();
		// The settings screen is told which screen opened it through the class_name extra.
		assertEquals("MainActivity", TestSupport.nextStarted(main).getStringExtra("class_name"));
		main.findViewById(R.id.ll_change_password).performClick();
		Intent change = TestSupport.nextStarted(main);
		assertEquals(FindBackPasswordActivity.class.getName(), change.getComponent().getClassName());
		// Changing the password reuses the password-recovery screen with its own title.
		assertEquals("修改密码", change.getStringExtra("title"));
		main.findViewById(R.id.ll_kefu).performClick();
		assertEquals(Constants.kefuId, TestSupport.nextStarted(main).getStringExtra(ConversationActivity.EXTRA_TARGET_ID));

		// Logout clears the name and login state, sets uid to 0, returns the pager to page 0 and
		// gives the coach tab its selected colour; the mine tab then asks for login again.
		main.findViewById(R.id.rl_exit_login).performClick();
		assertEquals("", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertFalse(MyApplication.isLogin());
		assertEquals(0, Constants.uid);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.text_selected),
				((TextView) main.findViewById(R.id.tv_coach)).getCurrentTextColor());
		main.findViewById(R.id.rl_tab_mine).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
	}
}
