package com.custom.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point of the image cropper: activity(uri) builds the request that opens
 * CropImageActivity (a null uri lets the user pick an image first); the result comes back to
 * the calling activity's onActivityResult with request code 203, and getActivityResult(data)
 * gives the file:// Uri of the cropped JPEG.
 */
public final class CropImage {

    public static final int REQUEST_CODE = 203;

    static final String EXTRA_SOURCE_URI = "com.custom.imagecropper.SOURCE_URI";
    static final String EXTRA_GUIDELINES = "com.custom.imagecropper.GUIDELINES";
    static final String EXTRA_RESULT_URI = "com.custom.imagecropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result carried by the data Intent of a crop; its Uri is null if none is there.
     */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = null;
        if (data != null) {
            uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        }
        return new ActivityResult(uri);
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, mSource);
            intent.putExtra(EXTRA_GUIDELINES, mGuidelines);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * The file:// Uri of the cropped JPEG in the app's cache directory.
         */
        public Uri getUri() {
            return mUri;
        }
    }
}
