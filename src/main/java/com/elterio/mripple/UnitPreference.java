/*
 * A settings screen that shows the sound choice, starts crops for the portrait and landscape
 * backgrounds, and fills one recommended-ad row. onCreate sets the shared source files and
 * preference file, then wires each row. Each crop row starts CropActivity with its file and aspect
 * and a request code. onActivityResult turns a successful crop into a flag in the same preferences
 * that the engine reads. The ad row stays inert until the ad callback stores an ad.
 */
package com.elterio.mripple;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;
import java.util.ArrayList;

/**
 * The wallpaper's settings, kept in the SharedPreferences file "UnitPreference" that the engine
 * listens to. The background rows crop a picked image into portraitSource or landscapeSource.
 */
public class UnitPreference extends PreferenceActivity {

	/**
	 * Static, so other classes can read the paths; they stay null until this activity's onCreate
	 * has run at least once.
	 */
	public static File portraitSource;
	public static File landscapeSource;

	private static final int REQUEST_PORTRAIT = 1;
	private static final int REQUEST_LANDSCAPE = 2;

	private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
	private NativeAdDetails nativeAdDetails;
	private ImageLayoutAdd adPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both files sit in the app's cache directory, so the system may delete them when space is
		// short.
		portraitSource = new File(getCacheDir(), "portrait.jpg");
		landscapeSource = new File(getCacheDir(), "landscape.jpg");
		// Must come before addPreferencesFromResource, so every row reads and writes the
		// "UnitPreference" file and not the default one.
		getPreferenceManager().setSharedPreferencesName("UnitPreference");
		addPreferencesFromResource(R.xml.unit_preference);

		Preference sound = findPreference("soundStylePref");
		// "0" is both the default when nothing is stored and the value meaning the built-in sound;
		// any other value is a URI looked up through MediaUtils.
		showSoundTitle(sound, getPreferenceManager().getSharedPreferences().getString("soundStylePref", "0"));
		sound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary is updated from the new value before it is saved; returning true
				// lets the preference store it.
				showSoundTitle(preference, (String) newValue);
				return true;
			}
		});

		// Portrait crops take the screen's short side by its long side, landscape the reverse.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen gives shortSide 1080 and longSide 1920, so portrait crops
		// ask for 1080:1920 and landscape crops for 1920:1080, whatever the current orientation.
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		findPreference("portrait").setOnPreferenceClickListener(
				new CropClick(portraitSource, shortSide, longSide, REQUEST_PORTRAIT));
		findPreference("landscape").setOnPreferenceClickListener(
				new CropClick(landscapeSource, longSide, shortSide, REQUEST_LANDSCAPE));

		// The "recommend" row in the XML must be an ImageLayoutAdd, or this cast throws.
		adPreference = (ImageLayoutAdd) findPreference("recommend");
		adPreference.setLogoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		adPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A click before an ad has arrived does nothing, and it is not replayed later.
				if (nativeAdDetails != null) {
					nativeAdDetails.sendClick(UnitPreference.this);
				}
				return true;
			}
		});
		// Asks for one ad with its image downloaded automatically at 150x150, so onReceiveAd can
		// use the bitmap directly.
		nativeAd.loadAd(
				new NativeAdPreferences()
				    .setAdsNumber(1)
				    .setAutoBitmapDownload(true)
				    .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150),
				new AdEventListener() {
					@Override
					public void onReceiveAd(Ad ad) {
						ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
						// Only the first ad is used, and an empty list leaves the row as it was.
						if (ads.size() > 0) {
							nativeAdDetails = ads.get(0);
							// title is set as a field, so whether it shows before the row next
							// binds depends on ImageLayoutAdd.
							adPreference.title = nativeAdDetails.getTitle();
							adPreference.setRecommendBitmap(nativeAdDetails.getImageBitmap());
						}
					}

					@Override
					public void onFailedToReceiveAd(Ad ad) {
					}
				});
	}

	private void showSoundTitle(Preference preference, String soundUri) {
		if ("0".equals(soundUri)) {
			preference.setSummary(R.string.sound_default);
		} else {
			preference.setSummary(MediaUtils.getTitle(this, soundUri));
		}
	}

	/**
	 * One listener class serves both background rows; they differ only in target file, aspect and
	 * request code.
	 */
	private class CropClick implements Preference.OnPreferenceClickListener {
		private final File target;
		private final int aspectX;
		private final int aspectY;
		private final int requestCode;

		CropClick(File target, int aspectX, int aspectY, int requestCode) {
			this.target = target;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			this.requestCode = requestCode;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(UnitPreference.this, CropActivity.class);
			// The crop screen reads the target path and both aspect values from these extra keys.
			intent.putExtra("params_data", target.getPath());
			intent.putExtra("params_data1", aspectX);
			intent.putExtra("params_data2", aspectY);
			// The request code comes back in onActivityResult and decides which flag is set there.
			startActivityForResult(intent, requestCode);
			return true;
		}
	}

	/**
	 * A finished crop tells the engine, through "setting" or "setting_land", that a new
	 * background waits in the source file. Other results go on to the preferences (the sound
	 * picker).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled crops and other request codes write nothing, so the engine keeps its current
		// background.
		if (resultCode == RESULT_OK && (requestCode == REQUEST_PORTRAIT || requestCode == REQUEST_LANDSCAPE)) {
			// commit writes synchronously, so the flag is stored before this method returns.
			getPreferenceManager().getSharedPreferences().edit()
					.putBoolean(requestCode == REQUEST_PORTRAIT ? "setting" : "setting_land", true)
					.commit();
		}
	}
}
