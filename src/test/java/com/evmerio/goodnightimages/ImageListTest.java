/*
 * End-to-end tests of the image list screen and the favorites screen, run under Robolectric
 * against the host replacement that AppTest starts. Most tests reach the list the way a user does:
 * start screen, consent agreement, then the Start button. They check the shuffled ids with their
 * names kept aligned, image loading through ImageLoader, favorite toggling stored in
 * DataBaseHelper, and saving and sharing the cached image. They also check the retry prompts when
 * offline or uncached, the rate and menu navigation, and the ad and analytics entries read from
 * the "Ads" and "Analytics" logs.
 */
package com.evmerio.goodnightimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class ImageListTest extends AppTest {
	/**
	 * These are the eight ids of the bundled data asset.
	 */
	private static final List<String> ALL_IDS = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8");
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Consent is agreed before the list opens, as in a normal first start.
	 */
	private ActivityController<MainActivity> list() {
		ActivityController<SplashActivity> splash = start();
		agree();
		return openList(splash);
	}

	/** Row 0 of the list, once its image has come from the host. */
	private View shownRow(MainActivity main) {
		View row = row(main.listView, 0);
		ImageView image = row.findViewById(R.id.myImage);
		// The row counts as ready only once the ImageView holds a bitmap, meaning the worker
		// finished and its main-thread post ran.
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		return row;
	}

	private static int drawableOf(View row) {
		// The resource id a drawable was created from tells star_border apart from star_black.
		return shadowOf(((ImageView) row.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId();
	}

	private static List<String> logs(String tag) {
		// Only the message text of each ShadowLog entry under the tag is kept.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void startOpensTheShuffledListWithTheHostsImages() {
		MainActivity main = list().get();
		// The latest alert dialog is the permission request.
		assertEquals("Request For Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Good Night Images",
				((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.textview1)).getText().toString());
		assertEquals(8, main.listView.getAdapter().getCount());
		// The ids are compared as sets because the list order is shuffled.
		assertEquals(new HashSet<>(ALL_IDS), new HashSet<>(main.msg_id3));
		List<String> names = main.baseHelper.getpg_url();
		for (int k = 0; k < 8; k++) {
			// The names list is in id order, so id k sits at index k-1. For example, a row with id
			// "3" must carry names.get(2).
			assertEquals(names.get(Integer.parseInt(main.msg_id3.get(k)) - 1), main.pg_url3.get(k));
		}
		View row = shownRow(main);
		// Once the image is shown, the URL built by AppTest.url must be in the loader's cache.
		assertTrue(main.imageLoader.getCacheImage(url(main.msg_id3.get(0), main.pg_url3.get(0))));
		assertEquals(320, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.myImage)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void starTogglesTheFavoriteOnTheListAndOnTheFavoritesScreen() {
		ActivityController<MainActivity> controller = list();
		int id = Integer.parseInt(controller.get().msg_id3.get(0));
		View row = row(controller.get().listView, 0);
		// An unmarked row shows the border star.
		assertEquals(R.drawable.star_border, drawableOf(row));
		row.findViewById(R.id.fav).performClick();
		assertEquals("Marked as a Favorite", ShadowToast.getTextOfLatestToast());
		assertEquals("1", controller.get().baseHelper.getFavorite(id));
		// The icon update needs the looper to run, so the test waits for it.
		idleUntil(() -> drawableOf(row(controller.get().listView, 0)) == R.drawable.star_black);

		// After recreate, the star must come from the database. The row is found by its id because
		// its position may differ.
		controller.recreate();
		MainActivity recreated = controller.get();
		int position = recreated.msg_id3.indexOf(String.valueOf(id));
		assertEquals(R.drawable.star_black,
				drawableOf(recreated.listView.getAdapter().getView(position, null, recreated.listView)));

		// Id is the only marked row, so it appears first on the favorites screen.
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		row(favorites.listView, 0).findViewById(R.id.fav).performClick();
		assertEquals("Favorite Unmarked", ShadowToast.getTextOfLatestToast());
		assertEquals("0", favorites.baseHelper.getFavorite(id));
	}

	@Test
	public void saveWritesTheCachedImageToExternalStorage() {
		// The storage permission is granted up front, so saving writes the file instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = list().get();
		shownRow(main).findViewById(R.id.save).performClick();
		// The image is expected as <id>.jpg at the root of external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), main.msg_id3.get(0) + ".jpg");
		assertTrue(saved.length() > 0);
		assertEquals("Image is saved in your gallery", ShadowToast.getTextOfLatestToast());
		// The newest broadcast must be the media scan of the saved file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
	}

	@Test
	public void shareSendsTheCachedImageThroughTheFileProvider() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = list().get();
		shownRow(main).findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("Good Night Images", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.sharelink));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a content URI from the app's provider authority, not a file URI.
		assertEquals("content", stream.getScheme());
		assertEquals("com.evmerio.goodnightimages.provider", stream.getAuthority());
		assertTrue(stream.getPath().endsWith("/" + main.msg_id3.get(0) + ".jpg"));
		// Sharing also writes the image to external storage first.
		assertTrue(new File(Environment.getExternalStorageDirectory(), main.msg_id3.get(0) + ".jpg").length() > 0);
	}

	@Test
	public void saveAndShareAskToRetryWhenTheImageIsNotCachedOrTheNetworkIsDown() {
		MainActivity main = list().get();
		View row = shownRow(main);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network is how the app sees being offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		row.findViewById(R.id.share).performClick();
		// Sharing while offline gives the error dialog even though the image is cached.
		assertConnectionErrorDialog();

		// With the cache cleared and still offline, save gives the same dialog.
		main.imageLoader.clearCache();
		row.findViewById(R.id.save).performClick();
		assertConnectionErrorDialog();

		shadowOf(connectivity).setActiveNetworkInfo(online);
		ShadowToast.reset();
		// Back online but with nothing cached, save and share each ask the user to retry with a
		// toast instead.
		row.findViewById(R.id.save).performClick();
		assertEquals("Please try again after few seconds", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		row.findViewById(R.id.share).performClick();
		assertEquals("Please try again after few seconds", ShadowToast.getTextOfLatestToast());
	}

	private static void assertConnectionErrorDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The dialog is dismissed so the next check sees only a newer one.
		dialog.dismiss();
	}

	@Test
	public void menuOpensTheFavoritesScreenAndBackRebuildsTheListOnce() {
		ActivityController<MainActivity> controller = list();
		MainActivity main = controller.get();
		// Ids 3 and 6 are marked directly in the database before the favorites screen opens.
		main.baseHelper.updateFavorite(1, 3);
		main.baseHelper.updateFavorite(1, 6);
		shadowOf(main).clickMenuItem(R.id.favmenu);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The list is paused, as the system does when another screen opens over it.
		controller.pause();
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		assertEquals(new HashSet<>(Arrays.asList("3", "6")), new HashSet<>(favorites.msg_id3));
		assertEquals(2, favorites.listView.getAdapter().getCount());

		favorites.onBackPressed();
		assertTrue(favorites.isFinishing());
		// Resuming after back must leave exactly the 8 rows, not add to them.
		controller.resume();
		assertEquals(8, main.listView.getAdapter().getCount());
		assertEquals(new HashSet<>(ALL_IDS), new HashSet<>(main.msg_id3));
	}

	@Test
	public void rateOpensTheStorePageAndTheListHidesItsButtonForGood() {
		ActivityController<SplashActivity> splash = start();
		agree();
		click(splash.get(), R.id.ratebtn);
		// Rate on the start screen opens the app's store address.
		assertEquals(splash.get().appurl, shadowOf(splash.get()).getNextStartedActivity().getDataString());

		MainActivity main = openList(splash).get();
		click(main, R.id.rateusbtn);
		assertEquals(main.sharelink, shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, main.ratebtn.getVisibility());
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A newly built list also hides the button, so the choice is stored beyond one activity.
		assertEquals(View.GONE, later.ratebtn.getVisibility());
	}

	@Test
	public void afterConsentTheAdsAreRequestedAndAFailedNativeAdGivesTheBanner() {
		MainActivity main = list().get();
		// The native layout going GONE marks the failed native ad.
		idleUntil(() -> main.findViewById(R.id.layoutNative).getVisibility() == View.GONE);
		List<String> ads = logs("Ads");
		assertTrue(ads.toString(), ads.contains("native requested for YOUR_NATIVE_AD_UNIT_ID, non-personalized"));
		assertTrue(ads.contains("banner requested for YOUR_BANNER_AD_UNIT_ID, non-personalized"));
		assertTrue(ads.contains("interstitial requested for YOUR_INTERSTITIAL_AD_UNIT_ID, non-personalized"));
		assertTrue(ads.contains("interstitial requested for YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID, non-personalized"));
		// Every ad request must carry the non-personalized suffix.
		assertFalse(ads.toString(), ads.stream().anyMatch(ad -> ad.contains(" requested ") && !ad.endsWith(", non-personalized")));
		// The fallback banner is placed in layoutadd. adView is a static field.
		assertEquals(main.findViewById(R.id.layoutadd), MainActivity.adView.getParent());

		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		idleUntil(() -> favorites.findViewById(R.id.layoutNative).getVisibility() == View.GONE);
		// The favorites screen requests its own banner.
		assertTrue(logs("Ads").contains("banner requested for ca-app-pub-0000000000000000/0000000000, non-personalized"));
	}

	@Test
	public void interstitialTimerAllowsAShowOnly45SecondsAfterItIsArmed() {
		// The list is built directly, without the start screen, so the timer starts from its
		// creation.
		Robolectric.buildActivity(MainActivity.class).setup();
		// 44 seconds of looper clock is not enough; one more second sets showbool.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
		assertFalse(MainActivity.showbool);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(MainActivity.showbool);
	}

	@Test
	public void unknownConsentInTheEeaIsStoredAsNonPersonalized() {
		// Built directly, the list starts with consent still unknown.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("MYPREFERENCE", 0).getBoolean("googleads_consent_np", false));
		assertEquals(com.google.ads.consent.ConsentStatus.NON_PERSONALIZED,
				com.google.ads.consent.ConsentInformation.getInstance(app).getConsentStatus());
		assertTrue(logs("Ads").contains("native requested for YOUR_NATIVE_AD_UNIT_ID, non-personalized"));
	}

	@Test
	public void analyticsHitsAreSentWhereTheAppSendsThem() {
		ActivityController<SplashActivity> splash = start();
		agree();
		click(splash.get(), R.id.ratebtn);
		// The more-apps panel fills after Rate is clicked; the third app's store link must then
		// show up in the hits as campaign_url.
		idleUntil(() -> splash.get().moreappsLayout.getVisibility() == View.VISIBLE);
		click(splash.get(), R.id.moreapp3);
		String third = shadowOf(splash.get()).getNextStartedActivity().getDataString();
		openList(splash);
		String hits = logs("Analytics").toString();
		assertTrue(hits, hits.contains("ec=Rate the App Clicked"));
		assertTrue(hits, hits.contains("campaign_url=" + third));
		assertTrue(hits, hits.contains("ea=App Launched"));
	}
}
