/*
 * Shows a preference row with a logo, a promoted image and a title, taken from public fields and
 * put into the row's views each time the list binds it. Nothing is saved to shared preferences.
 * setRecommendBitmap asks for a rebind when the image changes.
 */
package com.elterio.mripple;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageLayoutAdd extends Preference {

	private ImageView recommendImageView;
	private ImageView logoImageView;
	private TextView recommendTextView;
	public Bitmap recommendBitmap;
	public Bitmap logoBitmap;
	public String title;

	public ImageLayoutAdd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageLayoutAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageLayoutAdd(Context context) {
		super(context);
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	protected void onBindView(View view) {
		// The layout must contain views with ids recommend_image, st_logo and recommend_text,
		// since each lookup result is used without a check.
		super.onBindView(view);
		
        recommendImageView = view.findViewById(R.id.recommend_image);		
		logoImageView = view.findViewById(R.id.st_logo);	
		recommendTextView = view.findViewById(R.id.recommend_text);	
		logoImageView.setImageBitmap(logoBitmap);
		recommendImageView.setImageBitmap(recommendBitmap);
		recommendTextView.setText(title);
	}

	public void setRecommendBitmap(Bitmap bitmap) {
		// A change is null replacing a bitmap, or a bitmap not equal to the current one. Setting
		// the same bitmap again skips notifyChanged.
		if ((bitmap == null && recommendBitmap != null) 
				|| (bitmap != null && !bitmap.equals(recommendBitmap))) {
			recommendBitmap = bitmap;
			notifyChanged();
		}
	
	}
	
	public void setLogoBitmap(Bitmap bitmap) {
		// Unlike setRecommendBitmap, this does not call notifyChanged, so a new logo appears only
		// on the next bind.
		if ((bitmap == null && logoBitmap != null) 
				|| (bitmap != null && !bitmap.equals(logoBitmap))) {
			logoBitmap = bitmap;		
		}
	}
}
