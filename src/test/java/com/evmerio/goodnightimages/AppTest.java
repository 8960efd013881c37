package com.evmerio.goodnightimages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorsarex.mabackendlibrary.XMLParser;

import hosts.HostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers of the app's tests: the host replacement, the app's static state, and bounded waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startHostsAndResetApp() throws IOException {
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		// The local host server answers the app's network calls. Tests that need it down stop it
		// themselves.
		HostServer.start();
		// Static state outlives one test in Robolectric's sandbox
		SplashActivity.image_url = "";
		SplashActivity.IsInBackground = false;
		MainActivity.exitbool = false;
		MainActivity.startbool = false;
		MainActivity.stopbool = false;
		MainActivity.showbool = false;
		MainActivity.check_paused = false;
		MainActivity.i = 0;
	}

	/** Stops the more-apps parser and lets its late answers land here, not in the next test. */
	@After
	public void settle() throws InterruptedException {
		new XMLParser().CloseParserMA();
		// 200 ms gives ten idle rounds for late callbacks.
		idleForRealTime(200);
	}

	/** Runs what lands on the main looper for about millis of real time, without moving its clock. */
	public static void idleForRealTime(int millis) throws InterruptedException {
		// Runs millis / 20 rounds of a 20 ms sleep. 200 gives 10 rounds, and anything below 20
		// runs none.
		for (int i = 0; i < millis / 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper, and lets background threads work, until done holds (at most 60 s of clock). */
	public static void idleUntil(BooleanSupplier done) {
		// At most 600 rounds of 100 ms of looper clock, 60 s in all. Each round also sleeps 20 ms
		// of real time, so background threads get to finish.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails the test when done still does not hold after the last round.
		assertTrue("timed out", done.getAsBoolean());
	}

	static void click(Activity activity, int id) {
		// performClick returns false when the view has no click listener, so a missing handler
		// fails here.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The start screen, after its base image URL has come back. */
	static ActivityController<SplashActivity> start() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits until the base url has been filled in and the background flag is cleared.
		idleUntil(() -> !SplashActivity.IsInBackground && !SplashActivity.image_url.isEmpty());
		return splash;
	}

	static Dialog consentDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that has the agree button counts. Any other dialog gives null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_agree) != null ? dialog : null;
	}

	static void agree() {
		idleUntil(() -> consentDialog() != null);
		consentDialog().findViewById(R.id.btn_agree).performClick();
	}

	/** Start on the start screen opens the list; the start screen goes to the background. */
	static ActivityController<MainActivity> openList(ActivityController<SplashActivity> splash) {
		click(splash.get(), R.id.startbtn);
		Intent intent = shadowOf(splash.get()).getNextStartedActivity();
		// The start screen is paused, as the system does when the list comes to the front.
		splash.pause();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static View row(ListView list, int position) {
		// Rows exist only after layout, so this waits for position + 1 children.
		idleUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	static String url(String id, String name) {
		// For example, id 3 and name sweetdreams give image_url + urladd + "/3-sweetdreams.jpg".
		return SplashActivity.image_url + RuntimeEnvironment.getApplication().getString(R.string.urladd) + "/" + id + "-"
				+ name + ".jpg";
	}
}
