/*
 * Stand-in for the StartApp SDK's native ad loader (an ad service, not rebuilt): delivers as many
 * ads as were asked on the main thread, each with a plain image of the asked size (when bitmaps
 * are downloaded) and a title. No network.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
	private static final int[] COLORS = { Color.rgb(0xF5, 0x9E, 0x0B), Color.rgb(0x7C, 0x3A, 0xED) };
	private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

	public StartAppNativeAd(Context context) {
	}

	public void loadAd(final NativeAdPreferences preferences, final AdEventListener listener) {
		// Always succeeds: onFailedToReceiveAd is never called. The ads exist only after the main
		// looper runs this task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				nativeAds.clear();
				for (int i = 0; i < preferences.adsNumber; i++) {
					Bitmap image = null;
					if (preferences.autoBitmapDownload) {
						image = Bitmap.createBitmap(preferences.imageSize.width, preferences.imageSize.height,
								Bitmap.Config.ARGB_8888);
						image.eraseColor(COLORS[i % COLORS.length]);
					}
					nativeAds.add(new NativeAdDetails(image, "Ad " + (i + 1)));
				}
				listener.onReceiveAd(StartAppNativeAd.this);
			}
		});
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return nativeAds;
	}
}
