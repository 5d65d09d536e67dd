/*
 * Runs the crop screen. It takes the source image from saved state, from the launching intent, or
 * by asking another activity to pick one. It decodes that image on a worker thread into
 * CropImageView. On the top-bar button it writes the crop to a cache JPEG on another worker
 * thread, then finishes with the file's Uri. mSourceUri is the only state kept across recreation,
 * and mBusy stops a second tap from starting a second write. Failures in picking, decoding or
 * writing all end with RESULT_CANCELED.
 */
package com.custom.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;
import com.renlavel.localization.TextConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen (layout n_vg_layout_crop_image_activity) that CropImage.ActivityBuilder
 * opens. Without a source image it first lets the user pick one (ACTION_GET_CONTENT, image/*).
 * The button in the top bar crops, writes the JPEG to the app's cache directory and returns its
 * file:// Uri; back or a cancelled pick returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    /**
     * The request code for the picker, kept apart from CropImage.REQUEST_CODE, which the caller
     * sees.
     */
    private static final int PICK_IMAGE_REQUEST = 200;
    /**
     * The cap, in pixels, on each side of the decoded bitmap.
     */
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final String STATE_SOURCE = "source";

    private CropImageView mCropImageView = null;
    private Uri mSourceUri = null;
    /**
     * Set when a write starts and never cleared, because the activity finishes after the write.
     */
    private boolean mBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_layout_crop_image_activity);
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        TextView cropButton = (TextView) findViewById(R.id.ic_actionabr_cropper);
        cropButton.setText(TextConstants.M_Login_Screen_BUTTON_SUBMIT);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndFinish();
            }
        });

        // The guidelines extra is optional; when it is null the view keeps its default.
        CropImageView.Guidelines guidelines = (CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            mCropImageView.setGuidelines(guidelines);
        }

        // Saved state wins over the intent, so an image picked earlier survives recreation.
        if (savedInstanceState != null) {
            mSourceUri = savedInstanceState.getParcelable(STATE_SOURCE);
        } else {
            mSourceUri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        }
        if (mSourceUri != null) {
            loadImage(mSourceUri);
        } else if (savedInstanceState == null) {
            try {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, PICK_IMAGE_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, mSourceUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled; results for any other request code are ignored.
        if (requestCode == PICK_IMAGE_REQUEST) {
            // Needs RESULT_OK and a non-null Uri; backing out of the picker cancels the whole
            // crop.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                mSourceUri = data.getData();
                loadImage(mSourceUri);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Decodes the image on a worker thread, scaled down by powers of two to at most
     * MAX_IMAGE_SIZE on each side, and shows it; an image that can't be read cancels.
     */
    private void loadImage(final Uri uri) {
        // The progress bar stays up until the UI-thread callback below hides it.
        mCropImageView.setShowProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image's size and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    InputStream in = getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    // For example, a 5000x3000 image: 5000 exceeds 2048 so sample becomes 2, 2500
                    // still exceeds it so sample becomes 4, then 1250x750 fits, so the image is
                    // decoded at a quarter of its size.
                    int sample = 1;
                    while (options.outWidth / sample > MAX_IMAGE_SIZE || options.outHeight / sample > MAX_IMAGE_SIZE) {
                        sample *= 2;
                    }
                    // Fresh options turn inJustDecodeBounds off again, and the stream is reopened
                    // because the first pass consumed it.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    in = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                } catch (Exception e) {
                    // Any error leaves bitmap null, and the UI callback then cancels.
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                // Views are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCropImageView.setShowProgress(false);
                        if (loaded != null) {
                            mCropImageView.setImageBitmap(loaded);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the cropped part as a JPEG (cache dir, one file reused per crop) on a worker thread
     * and returns its file:// Uri.
     */
    private void cropAndFinish() {
        // Ignores taps while a write is under way.
        if (mBusy) {
            return;
        }
        // Null when no image is shown or the crop is empty; the tap then does nothing and the
        // screen stays open.
        final Bitmap cropped = mCropImageView.getCroppedImage();
        if (cropped == null) {
            return;
        }
        mBusy = true;
        mCropImageView.setShowProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri result = null;
                try {
                    // The same file name is used every time, so each crop overwrites the previous
                    // one.
                    File file = new File(getCacheDir(), "cropped_image.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 90 of 100.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    result = Uri.fromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Uri resultUri = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultUri != null) {
                            Intent data = new Intent();
                            data.putExtra(CropImage.EXTRA_RESULT_URI, resultUri);
                            setResult(Activity.RESULT_OK, data);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        // Finishes whether or not the write succeeded.
                        finish();
                    }
                });
            }
        }).start();
    }
}
