/*
 * Drives MainActivity through its lifecycle and checks its rows, native ads and banner. Ads arrive
 * only once the activity is past create, so a click on an ad row before that point must be lost.
 * Row clicks are checked through the started intents and the process-kill flag. The banner is
 * checked for load, pause, resume and destroy.
 */
package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.mripple.gpu.GpuRunner;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(GpuRunner.class)
public class MainActivityTest {

	@Test
	public void launcherScreenShowsItsRowsAdsAndBanner() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elterio.mripple");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
		MainActivity main = controller.get();
		ShadowActivity shadow = shadowOf(main);
		// The test holds the ad library's list from before any ad arrives and reads it again
		// later, so the list must fill in place.
		List<NativeAdDetails> ads = ReflectionHelpers.<StartAppNativeAd>getField(main, "nativeAd").getNativeAds();
		assertTrue("no ads before they arrive", ads.isEmpty());
		// Clicked before ads exist; the loop below asserts this click was not counted.
		main.findViewById(R.id.ll_three).performClick();

		// Runs the rest of the lifecycle, after which the two ads are shown.
		controller.start().postCreate(null).resume().visible();
		Host.idle(100);
		// Compares the top-left pixel with the colour expected for the portrait background.
		assertEquals("portrait background", 0xFF1E3A8A, Host.draw(main).getPixel(4, 4));
		int[] images = { R.id.st_main_ad_a, R.id.st_main_ad_b };
		int[] titles = { R.id.st_main_ad_a_title, R.id.st_main_ad_b_title };
		// Ad i must appear in slot i with its own bitmap instance and title, and be counted as
		// seen once.
		for (int i = 0; i < 2; i++) {
			assertSame(ads.get(i).getImageBitmap(),
					((BitmapDrawable) ((ImageView) main.findViewById(images[i])).getDrawable()).getBitmap());
			assertEquals(ads.get(i).getTitle(), ((TextView) main.findViewById(titles[i])).getText().toString());
			assertEquals(1, ads.get(i).impressions);
			assertEquals("a click before the ad arrived is lost", 0, ads.get(i).clicks);
		}
		// ll_four clicks the second ad and ll_three the first, each once.
		main.findViewById(R.id.ll_four).performClick();
		assertEquals(0, ads.get(0).clicks);
		assertEquals(1, ads.get(1).clicks);
		main.findViewById(R.id.ll_three).performClick();
		assertEquals(1, ads.get(0).clicks);

		main.findViewById(R.id.ll_one).performClick();
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(main.getString(R.string.googleplus_url)), view.getData());
		// ll_five opens the live wallpaper chooser and leaves the process alone; ll_two opens it
		// and then kills the process.
		main.findViewById(R.id.ll_five).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivity().getAction());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.findViewById(R.id.ll_two).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivity().getAction());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The banner is the only child of ad_view; one load is expected after resume.
		AdView banner = (AdView) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertNotNull(banner);
		assertEquals(1, banner.loads);
		controller.pause();
		assertTrue(banner.paused);
		controller.resume();
		assertFalse(banner.paused);
		banner.performClick();
		// A click that leaves the app through the banner must destroy it.
		assertTrue("leaving through the banner destroys it", banner.destroyed);
		controller.pause().stop().destroy();
		// Destroying the activity also removes the banner from its container.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_view)).getChildCount());
	}
}
