/*
 * Tests ImageLoader against the host replacement. A loaded image counts as cached until
 * clearCache, while a missing image gives null and no cache entry. A view given a second URL
 * before its first load ends must show neither image.
 */
package com.evmerio.goodnightimages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageLoaderTest extends AppTest {
	private static final String BASE = "http://graphics-host.example/goodnight/images/";
	private final ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());

	@Test
	public void imageIsCachedOnlyAfterALoadAndUntilTheCacheIsCleared() {
		String url = BASE + "1-moonlight.jpg";
		assertFalse(loader.getCacheImage(url));
		assertNotNull(loader.getBitmap(url));
		assertTrue(loader.getCacheImage(url));
		loader.clearCache();
		assertFalse(loader.getCacheImage(url));
	}

	@Test
	public void missingImageGivesNoBitmapAndNoCacheEntry() {
		String url = BASE + "99-missing.jpg";
		// The failed request leaves no file, so nothing counts as cached.
		assertNull(loader.getBitmap(url));
		assertFalse(loader.getCacheImage(url));
	}

	@Test
	public void recycledViewShowsNoImageItIsNoLongerMeantFor() throws InterruptedException {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.DisplayImage(BASE + "1-moonlight.jpg", view);
		// The second call replaces the view's URL, so the first load is skipped or its result
		// dropped. The second load fails, leaving the view empty.
		loader.DisplayImage(BASE + "99-missing.jpg", view);
		// The pool threads run outside the looper, so the test waits in real time.
		idleForRealTime(1000);
		assertNull(view.getDrawable());
	}
}
