/*
 * Robolectric tests for three background paths. The first loads chat friends and groups after
 * connecting to the chat service. The second carries a location fix into Constants, preferences,
 * the backend and the distance shown on coach rows. The third writes a crash log through the
 * installed uncaught-exception handler. Each test starts the stub backend and polls its request
 * log or the app's state, because the work finishes on other threads.
 */
package com.evravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evravo.activities.CourseManagerActivity;
import com.evravo.activities.service.LocationService;
import com.evravo.stub.BackendServer;
import com.evravo.util.Constants;
import com.evravo.util.ExManager;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat, location, crash log. */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationCrashTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void chatTabListsFriendsAndCourseManagerOpensGroupChat() throws Exception {
		TestSupport.login();
		// Clearing the friend map first makes the size wait count only what this initIM loads.
		com.evravo.Context.getUserInfos().clear();
		com.evravo.Context.initIM();
		TestSupport.waitFor("friends, and groups synced after connecting", () -> com.evravo.Context.getUserInfos().size() >= 2
				&& RongIM.getInstance().getGroups().size() == 1);
		// a second initIM (after each save of the user's details) loads the friends anew
		com.evravo.Context.initIM();
		// Waits for the second getFriendsInfo request in the log. The short sleep then lets its
		// reply be stored before the size is checked.
		TestSupport.waitFor("the second load", () -> BackendServer.log().stream().filter(l -> l.contains("getFriendsInfo")).count() == 2);
		Thread.sleep(300);
		// Still two after the reload, so loading again replaces the entries instead of adding
		// duplicates.
		assertEquals(2, com.evravo.Context.getUserInfos().size());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_tab_chat).performClick();
		// The chat tab is pager page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_home)).getCurrentItem());
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>. The
		// friend list is the first child of that fragment's view.
		ListView friends = (ListView) ((ViewGroup) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_home + ":1").getView()).getChildAt(0);
		TestSupport.waitFor("friend rows", () -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 2);
		assertTrue(String.valueOf(friends.getAdapter().getItem(0)).length() > 0);

		Intent intent = new Intent().putExtra("courseId", 1);
		CourseManagerActivity manager = Robolectric.buildActivity(CourseManagerActivity.class, intent).setup().get();
		// The chat button needs the course info loaded, so the test waits for it first.
		TestSupport.waitFor("course info", () -> manager.getCourseManagerInfo() != null);
		manager.findViewById(R.id.iv_im).performClick();
		Intent chat = TestSupport.nextStarted(manager);
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		// The group chat's target is the course id prefixed with course.
		assertEquals("course1", chat.getStringExtra(ConversationActivity.EXTRA_TARGET_ID));
	}

	@Test
	public void positionReachesConstantsPreferencesAndServer() throws Exception {
		TestSupport.login();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.41);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// The simulated fix goes to registered listeners. Advancing the looper ten seconds lets
		// the app's location callback run.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(39.91, Constants.latitude_newest, 1e-9);
		assertEquals(116.41, Constants.longitude_newest, 1e-9);

		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		// The service sends the newest coordinates together with the user's uid to setCoordinates.
		TestSupport.waitFor("setCoordinates", () -> BackendServer.log().stream()
				.anyMatch(l -> l.startsWith("GET /user/setCoordinates?uid=" + Constants.uid + "&lat=39.91&lng=116.41")));
		// The preference holds the latitude as a float, hence the looser tolerance.
		assertEquals(39.91f, app.getSharedPreferences("evravo", Context.MODE_PRIVATE).getFloat("latitude", 0), 1e-4);

		// the next start copies the stored position back, and coach rows show the distance from it
		Constants.latitude = 0;
		Robolectric.buildService(LocationService.class).create();
		assertEquals(39.91, Constants.latitude, 1e-4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView coaches = (ListView) main.findViewById(R.id.coach_list);
		TestSupport.waitFor("coach rows", () -> coaches.getAdapter().getCount() > 1);
		View first = coaches.getAdapter().getView(1, null, coaches); // row 0 is the list's header
		assertEquals("张伟", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// The row's distance is measured from the restored position.
		assertEquals("756m以内", ((TextView) first.findViewById(R.id.tv_distance)).getText().toString());
	}

	@Test
	public void uncaughtExceptionLeavesCrashLog() {
		Context app = RuntimeEnvironment.getApplication();
		File dir = ExManager.getCacheDir(app, "log");
		// list() returns null when the log directory does not exist yet, which counts as zero
		// files.
		int before = dir.list() == null ? 0 : dir.list().length;
		// Calls whatever default handler the app installed, directly on this thread.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the log"));
		} catch (RuntimeException handedOn) {
			// the handler that was there before may rethrow
		}
		// Exactly one new file, so a single crash writes one log.
		assertEquals(before + 1, dir.list().length);
	}
}
