/*
 * Drives the UnitPreference settings screen under Robolectric and checks that each row changes
 * what the wallpaper side reads: the seek, repeat and touch settings, the sound picked in the
 * system ringtone picker, the native ad row, and the portrait and landscape backgrounds cropped
 * through CropActivity and the crop library's CropImageActivity. Every test starts from a fresh
 * activity built by openSettings. Rows are found by preference key through the list adapter and
 * clicked as a user would. Each started activity is answered by feeding a result back through
 * ShadowActivity.receiveResult. The service and engine fields come from RunningWallpaper.
 */
package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.SeekBarPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

public class UnitPreferenceTest extends RunningWallpaper {
	private UnitPreference settings;

	@Before
	public void openSettings() {
		// setup() takes the activity through create, start and resume, so the list view and its
		// adapter exist before any test looks up a row.
		settings = Robolectric.buildActivity(UnitPreference.class).setup().get();
		Host.idle(100);
	}

	/**
	 * Searches the adapter's items in order for the preference with this key. A key that is not on
	 * the screen fails the test, with the key as the message, instead of giving a position that
	 * would click the wrong row.
	 */
	private int position(String key) {
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError(key);
	}

	private void click(String key) {
		int position = position(key);
		// The view can be null because the preference list resolves a click by position, not by
		// the row's view; the position also serves as the id.
		settings.getListView().performItemClick(null, position, position);
	}

	@Test
	public void rowsChangeWhatTheEngineReads() throws Exception {
		// The service holds 3 before any change, and setting the seek bar to 5 must reach it at
		// once, with no click and no restart of the activity.
		assertEquals(3, service.seekCount);
		((SeekBarPreference) settings.findPreference("seekkey")).setProgress(5);
		assertEquals(5, service.seekCount);
		click("repeatkey");
		// repeatEnabled is read on the service instance, while the two touch flags below are
		// static fields of MripplWallpaperService.
		assertTrue(service.repeatEnabled);
		click("touchmovekey");
		assertFalse(MripplWallpaperService.touchMoveEnabled);
		click("touchkey");
		assertFalse(MripplWallpaperService.touchEnabled);

		click("soundStylePref");
		ShadowActivity shadow = shadowOf(settings);
		// The sound row must start the system ringtone picker. The test answers the picker with a
		// URI made by Host.addSound, as the picker would.
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri sound = Host.addSound("drop.ogg", 300);
		shadow.receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		assertEquals("Title of drop.ogg", settings.findPreference("soundStylePref").getSummary());
		// After a double tap, the static player must hold the file path that MediaUtils resolves
		// from the picked URI, so the picked sound is what plays.
		Host.doubleTap(engine);
		assertEquals(DataSource.toDataSource(MediaUtils.getFilePath(settings, sound.toString())),
				shadowOf(MripplWallpaperService.player).getDataSource());

		// The ad is read from the activity's private nativeAd field. assertSame then shows that
		// the row displays that ad's own bitmap object, not a copy.
		NativeAdDetails ad = ReflectionHelpers.<StartAppNativeAd>getField(settings, "nativeAd").getNativeAds().get(0);
		View row = settings.getListView().getAdapter().getView(position("recommend"), null, settings.getListView());
		assertSame(ad.getImageBitmap(), bitmapOf(row, R.id.recommend_image));
		assertEquals(ad.getTitle(), ((TextView) row.findViewById(R.id.recommend_text)).getText().toString());
		assertTrue(bitmapOf(row, R.id.st_logo) != null);
		// Clicking the ad row must report exactly one click to the ad.
		click("recommend");
		assertEquals(1, ad.clicks);
	}

	/**
	 * Assumes that the ImageView holds a BitmapDrawable. Any other drawable, or none, ends the
	 * test with an exception instead of a failed assertion.
	 */
	private static Bitmap bitmapOf(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void adRowRebindsOnlyForANewImage() {
		// Each onChanged on the list adapter is counted, so the test can see when the ad row asks
		// for a rebind.
		ImageLayoutAdd row = (ImageLayoutAdd) settings.findPreference("recommend");
		int[] changes = new int[1];
		settings.getListView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Setting the same recommend bitmap again, or any logo bitmap, must not notify; a new
		// recommend bitmap must notify once. Going to null notifies once more, and a second null
		// does not, so the count runs 0, 1, 2.
		row.setRecommendBitmap(row.recommendBitmap);
		row.setLogoBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(0, changes[0]);
		row.setRecommendBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(1, changes[0]);
		row.setRecommendBitmap(null);
		row.setRecommendBitmap(null);
		assertEquals(2, changes[0]);
	}

	@Test
	public void backgroundRowsCropAPickedImageForTheEngine() throws Exception {
		// Both orientations run against one settings activity, so the landscape pass also checks
		// that the portrait result did not change anything it reads.
		for (boolean portrait : new boolean[] { true, false }) {
			click(portrait ? "portrait" : "landscape");
			ShadowActivity shadow = shadowOf(settings);
			Intent cropRequest = shadow.getNextStartedActivity();
			File source = portrait ? UnitPreference.portraitSource : UnitPreference.landscapeSource;
			// The crop request carries the target file under params_data and the output size under
			// params_data1 and params_data2. That size is taller than wide only for portrait.
			assertEquals(source.getPath(), cropRequest.getStringExtra("params_data"));
			int x = cropRequest.getIntExtra("params_data1", 0);
			int y = cropRequest.getIntExtra("params_data2", 0);
			assertEquals(portrait, x < y);

			// The two orientations use different opaque colours, so a result stored in the wrong
			// bitmap shows up as a wrong colour.
			int color = portrait ? 0xFFDC2626 : 0xFFFACC15;
			Intent result = crop(cropRequest, pickedImage(color));
			shadow.receiveResult(cropRequest, Activity.RESULT_OK, result);
			Bitmap background = portrait ? MripplWallpaperService.portraitBitmap : MripplWallpaperService.landscapeBitmap;
			int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
			// The three channel differences must add up to less than 12, to allow for JPEG loss.
			// For example, channels off by 3, 4 and 4 (11) pass, and channels off by 4, 4 and 4
			// (12) fail.
			assertTrue("the picked colour, as JPEG keeps it", Math.abs(Color.red(pixel) - Color.red(color))
					+ Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 12);
			assertEquals(portrait, background.getWidth() < background.getHeight());
		}
	}

	@Test
	public void cropPicksOnceEndsOnACancelledPickAndShowsACropError() throws Exception {
		Intent request = new Intent(settings, CropActivity.class).putExtra("params_data", UnitPreference.portraitSource.getPath());
		// recreate() stands for a rotation. The new instance must not start a second picker, so
		// CropActivity has to keep its "already picked" state across recreation.
		ActivityController<CropActivity> rotated = Robolectric.buildActivity(CropActivity.class, request).setup();
		assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
		rotated.recreate();
		assertNull("no second picker after a rotation", shadowOf(rotated.get()).getNextStartedActivity());

		CropActivity cancelled = Robolectric.buildActivity(CropActivity.class, request).setup().get();
		// A cancelled pick must end CropActivity at once with RESULT_CANCELED.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		CropActivity failed = Robolectric.buildActivity(CropActivity.class, request).setup().get();
		ShadowActivity shadow = shadowOf(failed);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pickedImage(Color.RED))));
		// The crop library reports a failure as Crop.RESULT_ERROR with the Throwable under
		// "error". Its message must appear as a toast, and CropActivity must still finish
		// cancelled.
		shadow.receiveResult(shadow.getNextStartedActivity(), Crop.RESULT_ERROR,
				new Intent().putExtra("error", new IllegalStateException("cannot read the image")));
		assertEquals("cannot read the image", ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
	}

	/**
	 * Writes a 200 by 200 image of one colour as a PNG, which is lossless. Each call overwrites
	 * the same file in the cache directory.
	 */
	private File pickedImage(int color) throws Exception {
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		File file = new File(settings.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The picker and CropImageActivity as a user answers them; returns CropActivity's result. */
	private Intent crop(Intent request, File picked) throws InterruptedException {
		CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, request).setup().get();
		ShadowActivity shadow = shadowOf(cropActivity);
		Intent pick = shadow.getNextStartedActivity();
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// After a successful pick, CropActivity must start the crop screen; that intent is then
		// run as a real CropImageActivity.
		Intent cropIntent = shadow.getNextStartedActivity();
		CropImageActivity cropImage = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// cropView is set only after the image has loaded on the library's background thread, so
		// pressing done before that would do nothing.
		await(() -> ReflectionHelpers.getField(cropImage, "cropView") != null);
		cropImage.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		// Saving the crop also runs off the main thread, so the result code and intent can be read
		// only after the activity is finishing.
		await(cropImage::isFinishing);
		shadow.receiveResult(cropIntent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		assertTrue(cropActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent();
	}

	/** Lets CropImageActivity's background thread and the main looper work in turn. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds of a 10 ms sleep followed by idling the main looper, about 5
		// seconds in all. A condition still false after that fails through the final assertion.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
