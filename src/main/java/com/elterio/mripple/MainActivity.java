/*
 * Runs the launcher screen: a full-screen menu over the background for the current orientation,
 * two native ad slots and a banner ad. onCreate connects five clickable rows to onClick and starts
 * both ad loads. The native ad listener fills the two slots and keeps each ad's details, so the
 * matching row can report a click. The other rows open a web page or the live wallpaper chooser.
 * The banner is paused, resumed and destroyed along with the activity.
 */
package com.elterio.mripple;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener {

	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private LinearLayout layoutThree;
	private LinearLayout layoutFour;
	private LinearLayout layoutFive;
	
	private ImageView adImageViewA;
	private ImageView adImageViewB;
	private TextView adTitleViewA;
	private TextView adTitleViewB;
	
	private AdView bannerAdView;
	
	private Bitmap adBitmapA;
	private Bitmap adBitmapB;
	
	private String adTitleA;
	private String adTitleB;
	private RelativeLayout rootLayout;
	private LinearLayout adContainer;
	
	
	/**
	 * Native ad loader; adEventListener reads its ads once loading succeeds.
	 */
	private StartAppNativeAd nativeAd = new StartAppNativeAd(this);
	/**
	 * Both stay null until ads arrive, so clicks on rows three and four do nothing before then.
	 */
	private NativeAdDetails nativeAdDetailsA = null;
	private NativeAdDetails nativeAdDetailsB = null;
	
	private AdEventListener adEventListener = new AdEventListener() {
		
		@Override
		public void onFailedToReceiveAd(Ad ad) {
		
		}
		
		@Override
		public void onReceiveAd(Ad ad) {
			ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
			// When only one ad arrives, only slot A is filled, and slot B's views are given a null
			// bitmap and a null title.
			if (ads.size() > 0) {
				nativeAdDetailsA = ads.get(0);
				if (ads.size() > 1) {
					nativeAdDetailsB = ads.get(1);
				}
			}
			
			if (nativeAdDetailsA != null) {
				// send impression
				nativeAdDetailsA.sendImpression(MainActivity.this);
				adBitmapA = nativeAdDetailsA.getImageBitmap();
				adTitleA = nativeAdDetailsA.getTitle();
			}
			if (nativeAdDetailsB != null) {
				// send impression
				nativeAdDetailsB.sendImpression(MainActivity.this);
				adBitmapB = nativeAdDetailsB.getImageBitmap();
				adTitleB = nativeAdDetailsB.getTitle();
			}
			
			adImageViewA.setImageBitmap(adBitmapA);
			adImageViewB.setImageBitmap(adBitmapB);
			adTitleViewA.setText(adTitleA);
			adTitleViewB.setText(adTitleB);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so the title bar and fullscreen
		// flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		rootLayout = findViewById(R.id.ll_main);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rootLayout.setBackgroundResource(R.drawable.abg_port);
		} else {
			rootLayout.setBackgroundResource(R.drawable.abg_land);
		}

		adImageViewA = findViewById(R.id.st_main_ad_a);
		adImageViewB = findViewById(R.id.st_main_ad_b);
		
		adTitleViewA = findViewById(R.id.st_main_ad_a_title);
		adTitleViewB = findViewById(R.id.st_main_ad_b_title);

		layoutOne = findViewById(R.id.ll_one);
		layoutTwo = findViewById(R.id.ll_two);
		layoutThree = findViewById(R.id.ll_three);
		layoutFour = findViewById(R.id.ll_four);
		layoutFive = findViewById(R.id.ll_five);

		layoutOne.setOnClickListener(this);
		layoutTwo.setOnClickListener(this);
		layoutThree.setOnClickListener(this);
		layoutFour.setOnClickListener(this);
		layoutFive.setOnClickListener(this);

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		
		// Requests two ads with 150x150 images downloaded automatically, so getImageBitmap has a
		// bitmap to return in onReceiveAd.
		nativeAd.loadAd(
				new NativeAdPreferences()
				    .setAdsNumber(2)
				    .setAutoBitmapDownload(true)
				    .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150),
				    adEventListener
				);
		
			
		AdRequest adRequest = new AdRequest.Builder().build();
		
		bannerAdView = new AdView(this);
		bannerAdView.setAdSize(AdSize.BANNER);
		bannerAdView.setAdUnitId("YOUR_AD_UNIT_ID");
		// Destroys the banner once a click on it takes the user out of the app.
		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {			
				bannerAdView.destroy();
			}
		});		
		adContainer = findViewById(R.id.ad_view);
		adContainer.addView(bannerAdView);
		bannerAdView.loadAd(adRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_one:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplus_url))));
			break;
		case R.id.ll_two:
			// Row two ends the whole process right after starting the chooser; row five opens the
			// chooser and leaves the app running.
			openWallpaperChooser();
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case R.id.ll_three:
			if (nativeAdDetailsA != null) {
				nativeAdDetailsA.sendClick(this);
			}
			break;
		case R.id.ll_four:
			if (nativeAdDetailsB != null) {
				nativeAdDetailsB.sendClick(this);
			}
			break;
		case R.id.ll_five:
			openWallpaperChooser();
			break;
		}
	}

	private void openWallpaperChooser() {
		final Intent chooseLive = new Intent(
				WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(chooseLive);
	}
	
	   @Override
	    protected void onPause() {
	        if (bannerAdView != null) {
	            bannerAdView.pause();
	        }
	        super.onPause();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        if (bannerAdView != null) {
	            bannerAdView.resume();
	        }
	    }


	    @Override
	    protected void onDestroy() {
	    	// The banner is taken out of its container before it is destroyed and the field is
	    	// cleared.
	    	adContainer.removeView(bannerAdView);
	        if (bannerAdView != null) {
	        	bannerAdView.destroy();
	        	bannerAdView = null;
	        }
	        // Clearing the ad bitmaps lets them be collected with the activity; System.gc only
	        // asks the runtime to collect.
	        adBitmapA = null;
	        adBitmapB = null;
	        System.gc();
	        super.onDestroy();
	    }
}
