/*
 * Stand-in for the AdMob banner view (an ad service, not rebuilt): a plain grey bar of the
 * asked size that records load, pause, resume and destroy. A click stands for the user leaving
 * through the ad. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
	private AdListener adListener;
	public String adUnitId;
	public int loads;
	public boolean paused;
	public boolean destroyed;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adListener != null) {
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Only counts the call. The request is ignored, and no ad or listener callback follows, unlike
	 * AdMob.
	 */
	public void loadAd(AdRequest request) {
		loads++;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
