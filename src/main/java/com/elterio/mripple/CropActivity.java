/*
 * Lets the user pick an image and crop it to a given aspect ratio, writing the result to a file
 * path the caller supplies. The first onCreate reads the path and aspect from the intent and opens
 * the picker. onActivityResult passes the picked Uri to the cropper and, when the crop returns,
 * reports RESULT_OK or just finishes. The three values are saved and restored across recreation so
 * the crop step still has its target.
 */
package com.elterio.mripple;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.File;

public class CropActivity extends Activity
{
    /**
     * Destination path for the cropped image; the cropper writes to Uri.fromFile of it, so it must
     * be set before startCrop runs.
     */
    private String sourcePath;
    private int aspectX;
    private int aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            sourcePath = getIntent().getStringExtra("params_data");
            // Missing aspect extras default to 1, giving a square crop; extras 16 and 9 give a
            // 16:9 frame.
            aspectX = getIntent().getIntExtra("params_data1", 1);
            aspectY = getIntent().getIntExtra("params_data2", 1);
            // Only the first creation opens the picker. After recreation its result still
            // arrives here.
            Crop.pickImage(this);
        } else {
            sourcePath = savedInstanceState.getString("params_data");
            aspectX = savedInstanceState.getInt("params_data1", 1);
            aspectY = savedInstanceState.getInt("params_data2", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("params_data", sourcePath);
        outState.putInt("params_data1", aspectX);
        outState.putInt("params_data2", aspectY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK) {
            // A picker result other than RESULT_OK, such as backing out, ends the activity.
            if (resultCode == RESULT_OK) {
                startCrop(result.getData());
            } else {
                finish();
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, result);
        }
    }

    private void startCrop(Uri uri) {
        Crop.of(uri, Uri.fromFile(new File(sourcePath))).withAspect(aspectX, aspectY).start(this);
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Only the status is returned, with no data Intent, so the caller reads the image from
            // the file at sourcePath. A cancelled crop sets no result, and the caller sees
            // RESULT_CANCELED.
            setResult(RESULT_OK);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
