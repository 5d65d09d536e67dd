/*
 * Lets a user write a feed post with text and an optional image or video, and submits it through
 * Games.Feeds on a RenlavelClient that this activity builds and connects itself. Picking media
 * goes through a storage permission check, a system content picker and onActivityResult.
 * onActivityResult then works on a background thread: it resolves the file path, checks the size,
 * decodes a bitmap or a video frame, and posts a preview back to the UI thread. The fields
 * isImage, isVideo, isImageViewSet, the image dimensions, the ratios and videoPath carry state
 * from picking to posting. The post button reads them to choose an image, video or text-only
 * request, and the submit callback resets them. onConnected fills in the player's name and icon,
 * and onDestroy disconnects the client.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.common.Base64;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;
import com.renlavel.localization.TextConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Screen for writing a feed post with an optional image or video attachment. It connects its own
 * RenlavelClient for the games API and submits through Games.Feeds.
 */
public class VClientFeedPostAct extends VClientBaseActvity implements RenlavelClient.OnConnectionFailedListener,
        RenlavelClient.ConnectionCallbacks {
    /**
     * Built and connected in onCreate. It is used for the current game id, for feed submission and
     * for the current player, and it is disconnected in onDestroy.
     */
    private RenlavelClient mRenlavelClient = null;

    /**
     * Pixel size of the picked image or of the decoded video frame. It is sent as imgWt and imgHt,
     * and clearPostingFields resets it to 0.
     */
    int feedImageWidth = 0;
    int feedImageHeight = 0;
    /**
     * Aspect pair chosen from the media's orientation: 16:9 for landscape, 9:16 for portrait, 2:2
     * for square. Both stay 0 before any pick and after clearPostingFields. A value of 0 still
     * reaches the request on a text-only fallback.
     */
    int htRatio = 0, wtRatio = 0;
    /**
     * Decoded on the image worker thread, then read on the UI thread for its dimensions.
     * onActivityResult sets it back to null before each new image pick and when a pick is
     * cancelled.
     */
    Bitmap bitmap;

    TextView btn_vw_finishpost;
    ImageView selectedImagevw;

    EditText edittext_post;

    /**
     * Overlay shown during decoding and during submission. Each success and failure path hides it
     * again.
     */
    LinearLayout submit_progressloading_uploadpost;
    private LinearLayout n_vg_upload_img_btn = null;
    private LinearLayout n_vg_upload_video_btn = null;
    /**
     * Request code for the video picker. The image picker uses the literal 1000, so
     * onActivityResult tells the two apart by this value.
     */
    int REQUEST_CODE = 5000;

    /**
     * "" means no usable video. It is set from the picker and cleared when the file is too large
     * or after a submit.
     */
    String videoPath = "";

    /**
     * Set by the media button taps before the picker or the permission request.
     * onRequestPermissionsResult reads them to reopen the right picker, and the post button reads
     * them to choose its branch. Every failure path clears both flags, so a later post falls back
     * to text.
     */
    boolean isImage = false, isVideo = false;
    TextView n_id_user_Name;

    VImageViewRounded _profile_icon;

    /**
     * True only once a preview has been handed to Glide for selectedImagevw.
     * getBase64StringofBitmap refuses to encode anything while it is false. Both media buttons
     * clear it, but clearPostingFields does not.
     */
    private boolean isImageViewSet = false;

    /**
     * Filled by getDeviceMetrics. mScreenWidth sets the preview height through the aspect ratio.
     */
    private int mScreenWidth = 0, mScreenHeight = 0;
    private EditText n_vg_upload_text = null;
    private MCustomTextView n_vg_img_text = null;
    private MCustomTextView n_vg_video_text = null;
    /**
     * PNG bytes of the last picked image. Glide loads the preview from them on the UI thread.
     */
    ByteArrayOutputStream stream;
    /**
     * Play icon overlay. It is shown only for video previews.
     */
    ImageView playImage;
    /**
     * Written only by sanitizeURI.
     */
    String filePathOriginal = "";

    /**
     * Inflates the layout, binds the views and sets localized labels. It then starts the client
     * connection and wires the video, image and post buttons. connect() returns before the
     * connection exists, so player info is filled later in onConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_view_create_post);
        initActionbar(TextConstants.M_ALL_FEEDS_Screen_BUTTON_CREATE_POST, VClientFeedPostAct.this);
        // Must run before any preview is sized, because the preview height is computed from
        // mScreenWidth.
        getDeviceMetrics();
        _profile_icon = (VImageViewRounded) findViewById(R.id.n_id_user_profileicon);
        n_id_user_Name = (TextView) findViewById(R.id.n_id_user_Name);
        submit_progressloading_uploadpost = (LinearLayout) findViewById(R.id.submit_progressloading_uploadpost);
        // The client asks for Games.API with SCOPE_GAMES and reports to this activity through both
        // connection interfaces.
        mRenlavelClient = new RenlavelClient.Builder(this).addConnectionCallbacks(
                this).addOnConnectionFailedListener(this).addApi(
                Games.API)
                .addScope(Games.SCOPE_GAMES).build();
        mRenlavelClient.connect();
        n_vg_upload_text = (EditText) findViewById(R.id.n_vg_upload_text);
        n_vg_upload_text.setHint(TextConstants.M_ALL_FEEDS_Screen_BUTTON_WHATS_ON_MIND);
        n_vg_img_text = (MCustomTextView) findViewById(R.id.n_vg_img_text);
        n_vg_img_text.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_IMAGE);
        n_vg_video_text = (MCustomTextView) findViewById(R.id.n_vg_video_text);
        n_vg_video_text.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_VIDEO);


        selectedImagevw = (ImageView) findViewById(R.id.n_vg_upload_image);
        playImage = (ImageView) findViewById(R.id.n_vg_ic_media_play);
        n_vg_upload_img_btn = (LinearLayout) findViewById(R.id.n_vg_upload_img_btn);
        n_vg_upload_video_btn = (LinearLayout) findViewById(R.id.n_vg_upload_video_btn);
        // Bound to the same view id as n_vg_upload_text, so both fields point to one EditText.
        edittext_post = (EditText) findViewById(R.id.n_vg_upload_text);
        btn_vw_finishpost = (TextView) findViewById(R.id.n_id_btn_submit_post);
        btn_vw_finishpost.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_POST);

        // Sets the video flags before the permission check. If a permission request is shown
        // instead, onRequestPermissionsResult uses isVideo to open the video picker afterwards.
        n_vg_upload_video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cleared so that a preview left from an earlier pick cannot be encoded for
                    // this one.
                    isImageViewSet = false;
                    isImage = false;
                    isVideo = true;
                    if (checkpermission()) {
                        openVideoIntet();
                        // The old preview is blanked only when the picker opens directly. On the
                        // permission path the old drawable stays, but isImageViewSet is already
                        // false.
                        selectedImagevw.setImageResource(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps as the video button, but with isImage set. Permission approval then leads to
        // the image picker.
        n_vg_upload_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isImageViewSet = false;
                    isImage = true;
                    isVideo = false;
                    if (checkpermission()) {
                        openImageIntet();
                        selectedImagevw.setImageResource(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds one FeedRequest with the game id, the text and a timestamp, then branches on
        // isImage, then isVideo, then text only. Every request that is submitted carries feed type
        // 2 and is sent as a one-element list. Any exception is only logged, so nothing is
        // submitted and the overlay state is left as it was.
        btn_vw_finishpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tmpPostText = edittext_post.getText().toString();
                    FeedRequest mFeedRequest = new FeedRequest();
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    ArrayList<FeedRequest> feedRequests = new ArrayList<FeedRequest>();
                    // Reads the game id through the client. If the client is not usable and this
                    // throws, the outer catch swallows the error and no post is made.
                    mFeedRequest.gameId = Games.GamesMetadata
                            .getCurrentGame(mRenlavelClient)
                            .getApplicationId();
                    mFeedRequest.text1 = tmpPostText;
                    mFeedRequest.timeStamp = System.currentTimeMillis();
                    if (isImage) {
                        // Returns "" and shows an "Upload image!" toast when no preview is set. If
                        // the text is also empty, the user then sees that toast followed by
                        // "Upload proper image!".
                        String base64Image = getBase64StringofBitmap(selectedImagevw);
                        // A non-empty string means a preview was loaded and encoded. This branch
                        // sends it with the dimensions and ratio recorded when it was picked.
                        if (base64Image != null && !base64Image.equals("")) {
                            mFeedRequest.image1 = base64Image;

                            mFeedRequest.imgHt = feedImageHeight;
                            mFeedRequest.imgWt = feedImageWidth;
                            mFeedRequest.imgWtRatio = wtRatio;
                            mFeedRequest.imgHtRatio = htRatio;
                            list.add(2);
                            mFeedRequest.feedType.addAll(list);
                            feedRequests.add(mFeedRequest);
                            submit_progressloading_uploadpost.setVisibility(View.VISIBLE);
                            // Submission runs asynchronously. The callback does not read the
                            // result: it resets the flags and fields, hides the overlay and shows
                            // the success toast.
                            Games.Feeds
                                    .submitFeed(mRenlavelClient,
                                            feedRequests)
                                    .setResultCallback(
                                            new ResultCallback<Feeds.SubmitFeedResult>() {
                                                @Override
                                                public void onResult(
                                                        Feeds.SubmitFeedResult arg0) {
                                                    isImage = false;
                                                    isVideo = false;
                                                    clearPostingFields();
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Posted successfully!",
                                                            Toast.LENGTH_LONG).show();
                                                    edittext_post
                                                            .clearComposingText();
                                                }
                                            });
                        } else if (!mFeedRequest.text1.equals("")) {
                            list.add(2);
                            mFeedRequest.feedType.addAll(list);
                            feedRequests.add(mFeedRequest);
                            submit_progressloading_uploadpost.setVisibility(View.VISIBLE);
                            Games.Feeds
                                    .submitFeed(mRenlavelClient,
                                            feedRequests)
                                    .setResultCallback(
                                            new ResultCallback<Feeds.SubmitFeedResult>() {
                                                @Override
                                                public void onResult(
                                                        Feeds.SubmitFeedResult arg0) {
                                                    isImage = false;
                                                    isVideo = false;
                                                    clearPostingFields();
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Posted successfully!",
                                                            Toast.LENGTH_LONG).show();
                                                    edittext_post
                                                            .clearComposingText();
                                                }
                                            });
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Upload proper image!",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else if (isVideo) {
                        // This is computed even when there is no preview. In that case it is "", a
                        // toast is shown, and image1 is then "" as well.
                        String base64Image = getBase64StringofBitmap(selectedImagevw);
                        // A non-empty videoPath means the picker resolved a path and the file
                        // passed the 10 MB check, which clears the path when it fails.
                        if (videoPath != null && !videoPath.equals("")) {
                            // video1 holds the local file path string, not the video data. image1
                            // holds the encoded preview frame.
                            mFeedRequest.video1 = videoPath;
                            mFeedRequest.imgWtRatio = wtRatio;
                            mFeedRequest.imgHtRatio = htRatio;
                            mFeedRequest.imgHt = feedImageHeight;
                            mFeedRequest.imgWt = feedImageWidth;
                            mFeedRequest.image1 = base64Image;
                            VGameUtils.savetoFile(mFeedRequest.image1);
                            list.add(2);
                            mFeedRequest.feedType.addAll(list);
                            feedRequests.add(mFeedRequest);
                            submit_progressloading_uploadpost.setVisibility(View.VISIBLE);
                            Games.Feeds
                                    .submitFeed(mRenlavelClient,
                                            feedRequests)
                                    .setResultCallback(
                                            new ResultCallback<Feeds.SubmitFeedResult>() {
                                                @Override
                                                public void onResult(
                                                        Feeds.SubmitFeedResult arg0) {
                                                    isImage = false;
                                                    isVideo = false;
                                                    clearPostingFields();
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Posted successfully!",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                        } else if (!mFeedRequest.text1.equals("")) {
                            list.add(2);
                            mFeedRequest.feedType.addAll(list);
                            feedRequests.add(mFeedRequest);
                            submit_progressloading_uploadpost.setVisibility(View.VISIBLE);
                            Games.Feeds
                                    .submitFeed(mRenlavelClient,
                                            feedRequests)
                                    .setResultCallback(
                                            new ResultCallback<Feeds.SubmitFeedResult>() {
                                                @Override
                                                public void onResult(
                                                        Feeds.SubmitFeedResult arg0) {
                                                    isImage = false;
                                                    isVideo = false;
                                                    clearPostingFields();
                                                    edittext_post
                                                            .clearComposingText();
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Posted successfully!",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                        } else {
                            // Reached when there is neither a video path nor text.
                            Toast.makeText(getApplicationContext(),
                                    "Video not found.",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Text-only mode needs some text. An empty string stops here, but
                        // whitespace such as "  " passes and is submitted.
                        if (mFeedRequest.text1 == null ||
                                mFeedRequest.text1 != null && mFeedRequest.text1.equals("")) {
                            Toast.makeText(getApplicationContext(),
                                    "Enter some text!",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        list.add(2);
                        mFeedRequest.feedType.addAll(list);
                        feedRequests.add(mFeedRequest);
                        submit_progressloading_uploadpost.setVisibility(View.VISIBLE);
                        Games.Feeds
                                .submitFeed(mRenlavelClient,
                                        feedRequests)
                                .setResultCallback(
                                        new ResultCallback<Feeds.SubmitFeedResult>() {
                                            @Override
                                            public void onResult(
                                                    Feeds.SubmitFeedResult arg0) {
                                                isImage = false;
                                                isVideo = false;
                                                clearPostingFields();
                                                submit_progressloading_uploadpost.setVisibility(View.GONE);
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Posted successfully!",
                                                        Toast.LENGTH_LONG).show();
                                                edittext_post.clearComposingText();
                                            }
                                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Opens the system content picker for images, but only while VGameUtils reports the device
     * online. It uses request code 1000, which onActivityResult matches.
     */
    private void openImageIntet() {
        if (VGameUtils.isOnline(getApplicationContext())) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(getApplicationContext(),
                    "No internet available!.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void openVideoIntet() {
        if (VGameUtils.isOnline(getApplicationContext())) {
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_GET_CONTENT);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.setType("video/*");
            startActivityForResult(intent2, REQUEST_CODE);
        } else {
            Toast.makeText(getApplicationContext(),
                    "No internet available!.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On SDK 21 and above, collects whichever of READ and WRITE external storage are not yet
     * granted. If any are missing, it requests them with request code 0 and returns false, so the
     * caller does not open a picker now. Example: only WRITE is missing, so a one-item request is
     * made and false is returned. It returns true below SDK 21 or when both are granted.
     */
    private boolean checkpermission() {
        if (Build.VERSION.SDK_INT >= 21) {

            ArrayList<String> permisssion = new ArrayList<String>();
            ArrayList<String> pendingPermission = new ArrayList<String>();
            permisssion.add((Manifest.permission.READ_EXTERNAL_STORAGE));
            permisssion.add((Manifest.permission.WRITE_EXTERNAL_STORAGE));
            for (int x = 0; x < permisssion.size(); x++) {
                if (ActivityCompat.checkSelfPermission(this, permisssion.get(x)) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermission.add((permisssion.get(x)));
                }
            }
            if (pendingPermission.size() > 0) {
                ActivityCompat.requestPermissions(this,
                        pendingPermission.toArray(new String[pendingPermission.size()]), 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores requestCode and checks the first result, plus the second when there is one. Example:
     * a single-permission request gives length 1, and the length < 2 test lets it pass. On
     * approval it reopens the picker named by isImage or isVideo. On denial nothing happens and
     * the flags stay set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,

                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            if (isImage)
                openImageIntet();
            else if (isVideo)
                openVideoIntet();
        }

    }

    /**
     * Reads the screen size from the application's display metrics. A failure is only logged,
     * leaving both values 0, and then the preview heights compute to 0.
     */
    private void getDeviceMetrics() {
        try {
            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three cases: an image pick (code 1000), a video pick (REQUEST_CODE), or anything
     * else, including a cancel, which only clears the flags and the bitmap. Both pick branches do
     * file work on a new thread. Every view change is posted back with runOnUiThread, and each
     * failure hides the overlay, clears both flags and shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            submit_progressloading_uploadpost
                    .setVisibility(View.VISIBLE);
            // Drops the previous image before the worker starts, so the UI runnable reads only
            // this pick's bitmap.
            bitmap = null;
            stream = null;

            // Path lookup, file size, full decode and PNG compression all happen off the UI
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    Uri uri = data.getData();
                    VClientFeedPostAct.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            playImage.setVisibility(View.GONE);
                        }
                    });
                    if (uri != null) {
                        String mPath = null;
                        try {
                            // Any exception from getPath, such as a failed query or a document id
                            // without a colon, leaves mPath null. That leads to the "File not
                            // Found!" toast.
                            mPath = getPath(uri, "image");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mPath != null && !mPath.equalsIgnoreCase("")) {
                            // Two integer divisions give whole MiB, and only values below 2 are
                            // accepted. Example: 2,000,000 bytes gives 1953 KiB, then 1 MiB, so it
                            // is accepted. 2,097,152 bytes gives exactly 2, so it is rejected.
                            long size = new File(mPath).length();
                            size = size / 1024;
                            size = size / 1024;
                            if (size < 2) {
                                try {
                                    bitmap = MediaStore.Images.Media
                                            .getBitmap(
                                                    getContentResolver(),
                                                    uri);
                                    stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect. These bytes are only used for the on-screen preview.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    VClientFeedPostAct.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        selectedImagevw
                                                                .setVisibility(View.VISIBLE);
                                                        feedImageHeight = bitmap
                                                                .getHeight();
                                                        feedImageWidth = bitmap
                                                                .getWidth();
                                                        // Chooses the aspect pair from the bitmap's
                                                        // orientation. Example: 4000x3000 is landscape,
                                                        // giving 16:9. 3000x4000 gives 9:16, and 1000x1000
                                                        // gives 2:2.
                                                        if (feedImageWidth > feedImageHeight) {
                                                            wtRatio = 16;
                                                            htRatio = 9;

                                                        } else if (feedImageHeight > feedImageWidth) {
                                                            wtRatio = 9;
                                                            htRatio = 16;
                                                        } else if (feedImageHeight == feedImageWidth) {
                                                            wtRatio = 2;
                                                            htRatio = 2;

                                                        } else {
                                                            wtRatio = 16;
                                                            htRatio = 9;
                                                        }
                                                        // Full width, with height = mScreenWidth * htRatio /
                                                        // wtRatio in integer math. Example: 1080 wide at
                                                        // 16:9 gives 9720 / 16 = 607. At 9:16 it gives 1920,
                                                        // and at 2:2 it gives 1080.
                                                        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                                mScreenWidth * htRatio / wtRatio);

                                                        selectedImagevw
                                                                .setLayoutParams(params);

                                                        try {
                                                            Glide.with(getApplicationContext())
                                                                    .load(stream.toByteArray())
                                                                    .asBitmap()
                                                                    .error(R.drawable.user_default_icon)
                                                                    .into(selectedImagevw);
                                                            // Set after Glide accepts the load request.
                                                            // getBase64StringofBitmap later reads whatever
                                                            // drawable the view holds at post time.
                                                            isImageViewSet = true;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        submit_progressloading_uploadpost
                                                                .setVisibility(View.GONE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    // Decoding or compression failed. Clearing both flags makes
                                    // the post button treat the next tap as text only.
                                    isImage = false;
                                    isVideo = false;
                                    e.printStackTrace();
                                    VClientFeedPostAct.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Try again!",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            } else {
                                // The file is 2 MiB or larger. The flags are cleared, and the
                                // overlay is hidden if the view exists.
                                VClientFeedPostAct.this
                                        .runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                isImage = false;
                                                isVideo = false;
                                                if (submit_progressloading_uploadpost != null)
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "File size should be less than 2 MB",
                                                        Toast.LENGTH_LONG)
                                                        .show();

                                            }
                                        });

                            }
                        } else {
                            // The content resolver gave no file path for the URI.
                            VClientFeedPostAct.this
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            isImage = false;
                                            isVideo = false;
                                            submit_progressloading_uploadpost
                                                    .setVisibility(View.GONE);
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "File not Found!",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }
                    } else {
                        // Reached if the URI read on the worker is null. The outer condition
                        // already required data.getData() to be non-null.
                        VClientFeedPostAct.this
                                .runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        isImage = false;
                                        isVideo = false;
                                        if (submit_progressloading_uploadpost != null)
                                            submit_progressloading_uploadpost
                                                    .setVisibility(View.GONE);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Select an image!",
                                                Toast.LENGTH_LONG).show();

                                    }
                                });
                    }

                }
            });
            thread.start();

        } else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // onActivityResult already runs on the UI thread, so this posts the overlay to show
            // after the current work.
            VClientFeedPostAct.this
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submit_progressloading_uploadpost
                                    .setVisibility(View.VISIBLE);
                        }
                    });

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        System.out.println("video selected");
                        if (data != null && data.getData() != null) {
                            Uri uri = data.getData();
                            // Resolves the picked video to a file path. An exception here goes to
                            // the outer catch and its "Try again!" toast.
                            videoPath = getPath(uri, "video");
                            long size = 0;
                            // If getPath returned null, new File(null) throws, size stays 0 and
                            // the size check passes. The later path check then leads to "File not
                            // Found!".
                            try {
                                final File mediaFile = new File(videoPath);
                                size = mediaFile.length();
                                size = size / 1024;
                                size = size / 1024;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Whole MiB above 10 are rejected, and the path is cleared so the post
                            // button does not send this video. Example: 11,000,000 bytes is 10 MiB
                            // and is accepted. 11,534,336 bytes is 11 and is rejected.
                            if (size > 10) {
                                videoPath = "";
                                VClientFeedPostAct.this
                                        .runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                isImage = false;
                                                isVideo = false;
                                                submit_progressloading_uploadpost
                                                        .setVisibility(View.GONE);
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "File size should be less than 10MB!",
                                                        Toast.LENGTH_LONG).show();

                                            }
                                        });

                            } else {
                                if (videoPath != null && !videoPath.equals("")) {
                                    try {
                                        // Takes one frame as the preview and thumbnail. A null
                                        // frame makes compress throw, which goes to the catch that
                                        // hides the preview and shows "Try again!".
                                        final Bitmap bMap = retriveVideoFrameFromVideo(videoPath);
                                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bMap.compress(Bitmap.CompressFormat.PNG, 100,
                                                stream);
                                        // Dimensions and ratios are written on the worker thread
                                        // before the UI runnable reads them. The rule is the same
                                        // as for images: 16:9, 9:16 or 2:2.
                                        feedImageHeight = bMap.getHeight();
                                        feedImageWidth = bMap.getWidth();
                                        if (feedImageWidth > feedImageHeight) {
                                            wtRatio = 16;
                                            htRatio = 9;
                                        } else if (feedImageHeight > feedImageWidth) {
                                            wtRatio = 9;
                                            htRatio = 16;
                                        } else if (feedImageHeight == feedImageWidth) {
                                            wtRatio = 2;
                                            htRatio = 2;
                                        } else {
                                            wtRatio = 16;
                                            htRatio = 9;
                                        }

                                        VClientFeedPostAct.this
                                                .runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        submit_progressloading_uploadpost
                                                                .setVisibility(View.GONE);

                                                        try {
                                                            playImage.setVisibility(View.VISIBLE);
                                                            selectedImagevw.setVisibility(View.VISIBLE);

                                                            // Same sizing as the image preview. Example: a
                                                            // 1080-wide screen with a portrait 9:16 video frame
                                                            // gives a 1920-pixel-high preview.
                                                            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    mScreenWidth * htRatio / wtRatio);

                                                            selectedImagevw
                                                                    .setLayoutParams(params);

                                                            if (bMap != null) {
                                                                isImageViewSet = true;
                                                                try {
                                                                    Glide.with(getApplicationContext())
                                                                            .load(stream.toByteArray())
                                                                            .asBitmap()
                                                                            .error(R.drawable.user_default_icon)
                                                                            .into(selectedImagevw);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                    } catch (Exception e) {
                                        // Frame extraction or encoding failed. The flags are
                                        // cleared, and the preview and play icon are hidden.
                                        isImage = false;
                                        isVideo = false;
                                        e.printStackTrace();
                                        VClientFeedPostAct.this
                                                .runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        submit_progressloading_uploadpost
                                                                .setVisibility(View.GONE);
                                                        playImage.setVisibility(View.GONE);
                                                        selectedImagevw.setVisibility(View.GONE);
                                                        playImage
                                                                .setVisibility(View.GONE);
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                "Try again!",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                    }
                                } else {
                                    VClientFeedPostAct.this
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    isImage = false;
                                                    isVideo = false;
                                                    submit_progressloading_uploadpost
                                                            .setVisibility(View.GONE);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "File not Found!",
                                                            Toast.LENGTH_LONG).show();

                                                }
                                            });

                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Catches failures from getPath or anything else before the frame step,
                        // and resets the same way.
                        ex.printStackTrace();
                        VClientFeedPostAct.this
                                .runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        isImage = false;
                                        isVideo = false;
                                        submit_progressloading_uploadpost
                                                .setVisibility(View.GONE);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Try again!",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                }
            });
            thread.start();
        } else {
            // Cancel, an unknown request code or empty data. The existing preview, isImageViewSet
            // and videoPath are left untouched.
            isImage = false;
            isVideo = false;
            bitmap = null;
        }
    }

    /**
     * Disconnects the client built in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Connection suspension and failure are both ignored. The UI is not told when the client is
     * unavailable.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    protected void sanitizeURI(String src) {
        filePathOriginal = src;
        if (src.matches("https?://\\w+\\.googleusercontent\\.com/.+")) {
            filePathOriginal = src;
        }
        if (src.startsWith("file://")) {
            filePathOriginal = src.substring(7);
        }
    }

    /**
     * Opens the file with MediaMetadataRetriever and returns the frame chosen by getFrameAtTime()
     * with no time argument. It returns null if any step throws. The retriever is released in
     * finally on both success and failure.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Queries the URI and reads the MediaStore DATA column from the first row. A null cursor falls
     * back to uri.getPath(), and any exception returns "".
     */
    public String getVideoPath(final Uri uri) {
        String path;
        try {
            Cursor cursor = getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor == null) {
                path = uri.getPath();
            } else {
                cursor.moveToFirst();

                int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        } catch (Exception e) {
            path = "";
        }

        return path;
    }

    /**
     * First queries the URI itself for the DATA column of the image or video media store. An empty
     * result falls back to the document id. Exceptions, such as a null cursor, propagate to the
     * caller, which catches them in both pick branches.
     */
    public String getPath(final Uri uri, String type) {
        String path;
        Cursor cursor;
        int column_index;
        String[] projection;
        if (type.equals("image")) {
            projection = new String[]{MediaStore.Images.Media.DATA};
            cursor = getApplicationContext().getContentResolver().query(uri, projection,
                    null, null, null);
            column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
        } else {
            projection = new String[]{MediaStore.Video.Media.DATA};
            cursor = getApplicationContext().getContentResolver().query(uri, projection,
                    null, null, null);
            column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
        }
        path = cursor.getString(column_index);
        cursor.close();

        // No direct path: look the document id up in the media store
        if (path == null || path.equals("")) {
            // The document id is split on ":" and the second part is used as the media store _ID.
            // Example: "image:42" gives "42". An id with no colon has only one part, so index 1
            // throws.
            String document_id = DocumentsContract.getDocumentId(uri)
                    .split(":")[1];
            if (type.equals("image")) {
                projection = new String[]{MediaStore.Images.Media.DATA};
                String selection = MediaStore.Images.Media._ID + "=?";
                cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, new String[]{document_id},
                        null);
                column_index = cursor.getColumnIndex(projection[0]);
            } else {
                projection = new String[]{MediaStore.Video.Media.DATA};
                String selection = MediaStore.Video.Media._ID + "=?";
                cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, new String[]{document_id},
                        null);
                column_index = cursor.getColumnIndex(projection[0]);
            }

            // If no row matches, path keeps the null or "" from the first query, and callers treat
            // that as "File not Found!".
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Works only after a preview was set. It takes the view's drawable as a BitmapDrawable,
     * recompresses it as JPEG at quality 90 and Base64-encodes the bytes. It returns "" and shows
     * a toast when no preview is set. It also returns "" if the cast or the encoding throws.
     */
    private String getBase64StringofBitmap(ImageView imagevw) {
        Bitmap ivBitmap;
        String base64String = "";
        try {
            if (imagevw != null && isImageViewSet == true) {
                ivBitmap = ((BitmapDrawable) imagevw.getDrawable()).getBitmap();
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ivBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    base64String = Base64.encode(stream.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Upload image!",
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64String;
    }

    /**
     * Resets the text, the preview, the dimensions, the ratios, videoPath and the play icon after
     * a submit. The submit callbacks clear isImage and isVideo themselves. isImageViewSet is
     * cleared on the next media button tap.
     */
    private void clearPostingFields() {
        try {
            edittext_post.setText("");
            selectedImagevw.setImageResource(0);
            selectedImagevw.setVisibility(View.GONE);
            feedImageHeight = 0;
            feedImageWidth = 0;
            wtRatio = 0;
            htRatio = 0;
            videoPath = "";
            playImage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once the client connects. showProgressBar does nothing, so the only effect is
     * updateplayerinfo.
     */
    @Override
    public void onConnected(Bundle arg0) {
        try {
            showProgressBar();
            updateplayerinfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the rounded profile icon, then loads the current player's icon URL and display name
     * through the connected client. If there is no current player, the default icon and name stay.
     */
    void updateplayerinfo() {
        _profile_icon.setBorderColor(Color.WHITE);
        _profile_icon.setBorderWidth(5);
        _profile_icon.setShadowRadius(5f);
        _profile_icon.setShadowColor(Color.BLACK);
        _profile_icon.setClickable(true);
        Player mCurrentPlayer = Games.Players.getCurrentPlayer(mRenlavelClient);
        if (mCurrentPlayer != null && mCurrentPlayer.getIconImageUrl() != null && _profile_icon != null)
            VGameUtils.loadImages(mCurrentPlayer.getIconImageUrl(),
                    _profile_icon,
                    getApplicationContext());
        if (mCurrentPlayer != null)
            n_id_user_Name.setText(mCurrentPlayer.getDisplayName());
    }

    private void showProgressBar() {
    }

    private void closeProgressbar() {
    }
}
