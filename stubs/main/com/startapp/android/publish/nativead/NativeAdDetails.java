/*
 * Stand-in for the StartApp SDK's NativeAdDetails (an ad service, not rebuilt): one delivered
 * ad, counting its impressions and clicks.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public class NativeAdDetails {
	private final Bitmap imageBitmap;
	private final String title;
	public int impressions;
	public int clicks;

	NativeAdDetails(Bitmap imageBitmap, String title) {
		this.imageBitmap = imageBitmap;
		this.title = title;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public String getTitle() {
		return title;
	}

	public void sendImpression(Context context) {
		impressions++;
	}

	/**
	 * Only counts the click; the context is unused and nothing is reported.
	 */
	public void sendClick(Context context) {
		clicks++;
	}
}
