/*
 * Tests the start screen. The image base URL is taken from the host's answer, with the same fixed
 * fallback when the host is down or its answer is cut short. Consent is asked on the first start
 * only, withdrawing it in settings makes the screen ask again, and the more-apps panel is filled
 * from XMLParser with store links that carry a referrer. The exit prompt appears after returning
 * from the list.
 */
package com.evmerio.goodnightimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.lorsarex.mabackendlibrary.XMLParser;

import hosts.HostServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StartScreenTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the same preferences the app uses for its consent flags.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MYPREFERENCE", 0);

	@Test
	public void startShowsTitleAndButtonsInTheAssetFontsAndAsksTheHostForTheImageUrl() {
		SplashActivity splash = start().get();
		assertEquals("Good Night Images", splash.titletxt.getText().toString());
		// The title font is loaded from assets, and both buttons share that same Typeface object.
		assertNotSame(Typeface.DEFAULT, splash.typeface);
		assertSame(splash.typeface, splash.startbtn.getTypeface());
		assertSame(splash.typeface, splash.rateusbtn.getTypeface());
		// The first entry under this tag is the request line for the image host.
		assertTrue(ShadowLog.getLogsForTag("ZZZZ").get(0).msg.startsWith("http://graphics-host.example/ "));
		assertEquals("http://graphics-host.example/goodnight", SplashActivity.image_url);
	}

	@Test
	public void unreachableImageHostFallsBackToTheFixedUrl() {
		// With the host stopped, the request fails and logs "link error", and image_url still gets
		// the fixed value.
		HostServer.stop();
		start();
		assertEquals("link error", ShadowLog.getLogsForTag("ZZZZZ").get(0).msg);
		assertEquals("http://graphics-host.example/goodnight", SplashActivity.image_url);
	}

	@Test
	public void imageHostAnswerCutShortFallsBackToTheFixedUrl() throws IOException {
		HostServer.stop();
		// The test listens on a free loopback port, and the http.proxyPort system property is
		// pointed at it.
		try (ServerSocket host = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(host.getLocalPort()));
			new Thread(() -> {
				while (!host.isClosed()) {
					try (Socket request = host.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
						// Only the request whose first line contains "AndroidImageDownload1" gets
						// a reply; other connections are closed without one. String.valueOf turns
						// a null line into "null".
						boolean imageHost = String.valueOf(in.readLine()).contains("AndroidImageDownload1");
						// The header lines are read up to the blank line that ends them.
						for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
						}
						// Headers and the start of a chunk, then the connection ends midway
						if (imageHost) {
							request.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\nhttp://".getBytes());
						}
					} catch (IOException closedAtTheEnd) {
					}
				}
			}).start();
			// The start screen runs while the socket is still open, and closing it ends the accept
			// loop.
			start();
		}
		assertEquals("http://graphics-host.example/goodnight", SplashActivity.image_url);
	}

	@Test
	public void firstStartAsksForConsentAndLaterStartsDoNot() {
		ActivityController<SplashActivity> first = start();
		idleUntil(() -> consentDialog() != null);
		Dialog dialog = consentDialog();
		assertEquals(app.getString(R.string.privacy_policy),
				((TextView) dialog.findViewById(R.id.displayads_text)).getText().toString());
		// The second text opens the privacy page.
		dialog.findViewById(R.id.displayads_text2).performClick();
		assertEquals("http://www.privacy-host.example/privacy/", shadowOf(first.get()).getNextStartedActivity().getDataString());

		dialog.findViewById(R.id.btn_agree).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs.getBoolean("googleads_consent", false));
		assertTrue(prefs.getBoolean("googleads_consent_np", false));
		// Agreeing sets both flags and stores NON_PERSONALIZED in the consent SDK.
		assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());

		// The first screen is torn down completely before a new one starts.
		first.pause().stop().destroy();
		SplashActivity second = start().get();
		assertNull(consentDialog());
		// Once consent is stored, no dialog shows and the settings gear is visible.
		assertEquals(View.VISIBLE, second.settingsbtn.getVisibility());
	}

	@Test
	public void settingsWithdrawsConsentAndTheStartScreenAsksAgain() {
		ActivityController<SplashActivity> splash = start();
		agree();
		click(splash.get(), R.id.settingsbtn);
		Intent intent = shadowOf(splash.get()).getNextStartedActivity();
		// The start screen is paused, as when settings opens over it.
		splash.pause();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		click(settings, R.id.privacy_link);
		assertEquals("http://www.privacy-host.example/privacy/", shadowOf(settings).getNextStartedActivity().getDataString());

		click(settings, R.id.withdraw_btn);
		assertTrue(settings.isFinishing());
		assertFalse(prefs.getBoolean("googleads_consent", true));
		assertFalse(prefs.getBoolean("googleads_consent_np", true));
		assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
		// On resume it reads the cleared flags and asks for consent again.
		splash.resume();
		idleUntil(() -> consentDialog() != null);
	}

	@Test
	public void moreAppsShowsThreeAppsAndOpensTheirStoreLinkWithTheReferrer() {
		SplashActivity splash = start().get();
		idleUntil(() -> splash.moreappsLayout.getVisibility() == View.VISIBLE);
		for (int x = 0; x < 3; x++) {
			// Each shown name must be one of the parser's app names, and its description must come
			// from the same index.
			int app = XMLParser.appname.indexOf(splash.textView[x].getText().toString());
			assertTrue(app >= 0);
			assertEquals(XMLParser.shortdesc.get(app), splash.textView2[x].getText().toString());
			assertNotNull(splash.imageView[x].getDrawable());
		}
		click(splash, R.id.moreapp1);
		Intent store = shadowOf(splash).getNextStartedActivity();
		String campaign = XMLParser.campaignname.get(XMLParser.appname.indexOf(splash.textView[0].getText().toString()));
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The referrer is URL-encoded and built from the app's campaign name in three places.
		assertEquals("https://play.google.com/store/apps/details?id=com.example." + campaign
				+ "&referrer=utm_source%3DGood_Night_Messages%26utm_medium%3DMoreapps_AppIcons%26utm_content%3D" + campaign
				+ "_Icon%26utm_campaign%3D" + campaign + "_Icon", store.getDataString());
	}

	@Test
	public void backOnTheListClosesItAndTheStartScreenOffersExit() {
		ActivityController<SplashActivity> splash = start();
		agree();
		MainActivity main = openList(splash).get();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		splash.resume();
		// After returning from the list, the exit prompt shows and the Start button is hidden.
		assertEquals(View.VISIBLE, splash.get().exitlayout.getVisibility());
		assertEquals(View.INVISIBLE, splash.get().startbtn.getVisibility());

		// No hides the prompt, back shows it again, and Yes finishes the screen.
		click(splash.get(), R.id.nobtn);
		assertEquals(View.INVISIBLE, splash.get().exitlayout.getVisibility());
		splash.get().onBackPressed();
		assertEquals(View.VISIBLE, splash.get().exitlayout.getVisibility());
		click(splash.get(), R.id.yesbtn);
		assertTrue(splash.get().isFinishing());
	}
}
