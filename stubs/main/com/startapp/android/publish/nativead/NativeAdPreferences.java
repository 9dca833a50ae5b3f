/*
 * Stand-in for the StartApp SDK's NativeAdPreferences (an ad service, not rebuilt).
 */
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {
	int adsNumber = 1;
	boolean autoBitmapDownload;
	NativeAdBitmapSize imageSize = NativeAdBitmapSize.SIZE150X150;

	public enum NativeAdBitmapSize {
		/**
		 * This stub defines just one bitmap size, whereas the StartApp SDK's enum offers several.
		 */
		SIZE150X150(150, 150);

		final int width;
		final int height;

		NativeAdBitmapSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public NativeAdPreferences setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
		this.autoBitmapDownload = autoBitmapDownload;
		return this;
	}

	public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
		this.imageSize = imageSize;
		return this;
	}
}
