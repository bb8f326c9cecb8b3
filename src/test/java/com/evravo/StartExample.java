package com.evravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evravo.stub.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: does the host's part (start the backend stand-in, launch the launcher
 * activity, run the main looper) and prints each screen that shows: a first start goes to the guide, leaving
 * the guide goes to the main screen, and a later start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		System.out.println("== first start");
		// show prints the launcher screen. next then waits for the launcher to start the guide and
		// returns that guide activity.
		Activity guide = next(show(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Pages to the last guide page before the click; the index is the count minus one, so
		// three pages give index 2.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		guide.findViewById(R.id.tv_start).performClick();
		// The return value is not needed, but next still waits for and prints the screen the guide
		// starts.
		next(guide);
		System.out.println("== later start");
		next(show(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
	}

	/** Runs the main looper until the activity starts the next screen, then launches and prints that. */
	private static Activity next(Activity from) throws Exception {
		Intent intent = null;
		// Polls up to 100 times at 100 ms of looper time, about 10 s in all. If nothing was
		// started, intent stays null and the getComponent call below throws NullPointerException.
		for (int i = 0; i < 100 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			intent = shadowOf(from).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The new activity is built with the started intent, so the extras the previous screen put
		// on it reach it.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return show(activity);
	}

	private static Activity show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(activity.getClass().getSimpleName() + ":" + texts);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false if this view or any ancestor is not visible. Returning early also skips
		// the whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts are kept, each appended as " [text]" in tree order; for example,
		// two labels give " [A] [B]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
