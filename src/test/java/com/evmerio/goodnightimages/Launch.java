/*
 * A runner rather than a check, with no assertions. It starts the host replacement, finds the
 * launcher activity through the package manager, and builds that activity. It waits for the
 * more-apps view, then prints the title, the buttons, whether the consent dialog is showing and
 * the three more-app names.
 */
package com.evmerio.goodnightimages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import hosts.HostServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** The start: `mvn test -Dtest=Launch` opens the app's launcher activity and prints its start screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		HostServer.start();
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching launcher activity is used. If there is none, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// The class is loaded by name, so whichever activity is declared as launcher gets built.
		Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		View moreApps = start.findViewById(R.id.moreappsview);
		// The loop runs at most 300 rounds of 100 ms looper clock plus 20 ms of real sleep, about
		// 30 s of clock. If the view is still hidden, the output says "(not filled)".
		for (int i = 0; i < 300 && moreApps.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		Dialog consent = ShadowDialog.getLatestDialog();
		System.out.println("== " + start.getClass().getSimpleName() + " ==");
		System.out.println("title:     " + text(start, R.id.title));
		System.out.println("buttons:   [" + text(start, R.id.startbtn) + "] [" + text(start, R.id.ratebtn) + "]"
				+ (start.findViewById(R.id.settingsbtn).getVisibility() == View.VISIBLE ? " [settings gear]" : ""));
		System.out.println("consent dialog: " + (consent != null && consent.isShowing() ? "shown" : "not shown"));
		System.out.println(text(start, R.id.moreappstxt) + ": " + (moreApps.getVisibility() == View.VISIBLE
				? text(start, R.id.textappname1) + ", " + text(start, R.id.textappname2) + ", " + text(start, R.id.textappname3)
				: "(not filled)"));
	}

	private static CharSequence text(Activity activity, int id) {
		// The cast throws if the id names a view that is not a TextView.
		return ((TextView) activity.findViewById(id)).getText();
	}
}
