/*
 * The Builder gathers options and builds the controller. Its private constructor inflates the
 * layout, wires the clicks and the seek bar, and sizes the bars from the full-screen state at that
 * moment. Two runnables share a main-looper Handler. mUpdater refreshes the seek bar, times and
 * play icon every 500 ms while the bars show. mBarsHider hides the bars 3 s after they were last
 * shown. The seek bar runs from 0 to 1000 and maps onto the listener's duration. Detaching removes
 * both runnables, and reattaching restarts the updater if the bars were showing.
 */
package com.renlavel.listvideoplay.mvideoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;
import com.renlavel.listvideoplay.mvideoplayer.ui.VideoPlayerView;

import java.util.Locale;

/**
 * Playback controls laid over a video (layout n_vg_layout_media_controller): a top bar with an
 * exit button and the title, a bottom bar with play/pause, elapsed time, a seek bar, the
 * duration and a full-screen button. A tap shows or hides the bars; while the video plays they
 * hide after a few seconds. In full screen a vertical swipe on the left half sets the screen
 * brightness and on the right half the volume, when allowed. The player is driven only through
 * the MediaPlayerControlListener. Made by the Builder, which adds it to the given parent;
 * hide() takes it off again.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * What the controls ask of the player and the screen.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        /**
         * Duration and position are read in the unit formatTime treats as milliseconds.
         */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        /**
         * Read as 0–100 and scaled onto the seek bar's secondary progress.
         */
        int getBufferPercentage();

        boolean isFullScreen();

        void toggleFullScreen();

        void exit();

        boolean isComplete();
    }

    /**
     * Defaults: seeking on, brightness and volume swipes off, and the packaged exit, pause and
     * play icons.
     */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private VideoPlayerView videoView = null;
        private boolean canControlBrightness = false;
        private boolean canControlVolume = false;
        private boolean canSeekVideo = true;
        private int exitIcon = R.drawable.n_vg_video_top_back;
        private int pauseIcon = R.drawable.n_vg_ic_media_pause;
        private int playIcon = R.drawable.n_vg_ic_media_play;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The video these controls belong to; they reach its player only through the listener.
         */
        public Builder withVideoView(VideoPlayerView videoView) {
            this.videoView = videoView;
            return this;
        }

        public Builder canControlBrightness(boolean can) {
            this.canControlBrightness = can;
            return this;
        }

        public Builder canControlVolume(boolean can) {
            this.canControlVolume = can;
            return this;
        }

        public Builder canSeekVideo(boolean can) {
            this.canSeekVideo = can;
            return this;
        }

        public Builder exitIcon(int resId) {
            this.exitIcon = resId;
            return this;
        }

        public Builder pauseIcon(int resId) {
            this.pauseIcon = resId;
            return this;
        }

        public Builder playIcon(int resId) {
            this.playIcon = resId;
            return this;
        }

        /**
         * Makes the controller and lays it over the whole of parent.
         */
        public VideoControllerView build(FrameLayout parent) {
            // Order matters: the view is attached first, then showBars starts the updater and the
            // hide countdown.
            VideoControllerView controller = new VideoControllerView(this);
            parent.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            controller.showBars();
            return controller;
        }
    }

    /**
     * Refresh period and hide delay in ms; SEEK_MAX 1000 gives the seek bar steps of 0.1% of the
     * duration.
     */
    private static final int UPDATE_INTERVAL_MS = 500;
    private static final int BARS_TIMEOUT_MS = 3000;
    private static final int SEEK_MAX = 1000;

    private final Activity mActivity;
    private final MediaPlayerControlListener mListener;
    private final boolean mCanControlBrightness;
    private final boolean mCanControlVolume;
    private final int mPauseIcon;
    private final int mPlayIcon;

    private final View mTopLayout;
    private final View mBottomLayout;
    private final View mCenterLayout;
    private final ImageView mCenterImage;
    private final ProgressBar mCenterProgress;
    private final ImageView mPauseButton;
    private final ImageView mFullscreenButton;
    private final SeekBar mSeekBar;
    private final TextView mTimeText;
    private final TextView mCurrentTimeText;

    /**
     * Main-looper handler, so both runnables touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mShowing follows bar visibility; mDragging is true while the user holds the seek thumb,
     * which stops the thumb from being moved and the bars from hiding.
     */
    private boolean mShowing = false;
    private boolean mDragging = false;

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_BRIGHTNESS = 1;
    private static final int GESTURE_VOLUME = 2;
    /**
     * Chosen once per touch after the finger passes touch slop; the start values captured then
     * make later moves relative to them.
     */
    private int mGesture = GESTURE_NONE;
    private float mDownX;
    private float mDownY;
    private float mStartBrightness;
    private int mStartVolume;

    /**
     * Reposts itself, so it keeps running until hideBars, hide or detach removes it.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Hides only while playing and not dragging, so a paused video keeps its controls; it does not
     * repost itself.
     */
    private final Runnable mBarsHider = new Runnable() {
        @Override
        public void run() {
            if (mListener.isPlaying() && !mDragging) {
                hideBars();
            }
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mListener = builder.listener;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mPauseIcon = builder.pauseIcon;
        mPlayIcon = builder.playIcon;

        // attachToRoot true makes the layout's views children of this FrameLayout, so the lookups
        // below find them.
        LayoutInflater.from(mActivity).inflate(R.layout.n_vg_layout_media_controller, this, true);
        mTopLayout = findViewById(R.id.n_vg_layout_top);
        mBottomLayout = findViewById(R.id.n_vg_layout_bottom);
        mCenterLayout = findViewById(R.id.n_vg_layout_center);
        mCenterImage = (ImageView) findViewById(R.id.n_vg_image_center_bg);
        mCenterProgress = (ProgressBar) findViewById(R.id.n_vg_progress_center);
        mPauseButton = (ImageView) findViewById(R.id.n_vg_bottom_pause);
        mFullscreenButton = (ImageView) findViewById(R.id.n_vg_bottom_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.n_vg_bottom_seekbar);
        mTimeText = (TextView) findViewById(R.id.n_vg_bottom_time);
        mCurrentTimeText = (TextView) findViewById(R.id.n_vg_bottom_time_current);
        ImageView backButton = (ImageView) findViewById(R.id.n_vg_top_back);
        TextView titleText = (TextView) findViewById(R.id.n_vg_top_title);

        backButton.setImageResource(builder.exitIcon);
        backButton.setOnClickListener(this);
        // A null title shows as empty text.
        titleText.setText(builder.title != null ? builder.title : "");
        mPauseButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setEnabled(builder.canSeekVideo);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Bar heights and the full-screen icon are chosen from this one reading at construction.
        boolean fullScreen = mListener.isFullScreen();
        mTopLayout.getLayoutParams().height = getResources().getDimensionPixelSize(fullScreen ? R.dimen.n_vg_video_top_landscape : R.dimen.n_vg_video_top_portrait);
        mBottomLayout.getLayoutParams().height = getResources().getDimensionPixelSize(fullScreen ? R.dimen.n_vg_video_bottom_landscape : R.dimen.n_vg_video_bottom_portrait);
        mFullscreenButton.setImageResource(fullScreen ? R.drawable.n_vg_ic_media_fullscreen_shrink : R.drawable.n_vg_ic_media_fullscreen_stretch);
    }

    /**
     * Stops the updates and takes the controller off its parent.
     */
    public void hide() {
        // Both runnables are removed before leaving the parent, so no queued update touches the
        // removed view.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mBarsHider);
        mShowing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void showBars() {
        mShowing = true;
        mTopLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        // Removing before posting keeps repeated calls from starting a second self-reposting
        // chain, which would double the refresh rate.
        mHandler.removeCallbacks(mUpdater);
        mHandler.post(mUpdater);
        // Each show restarts the 3 s countdown.
        mHandler.removeCallbacks(mBarsHider);
        mHandler.postDelayed(mBarsHider, BARS_TIMEOUT_MS);
    }

    private void hideBars() {
        mShowing = false;
        mTopLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        // The hider is left queued; if it fires later, it only hides the bars again.
        mHandler.removeCallbacks(mUpdater);
    }

    private void updateProgress() {
        try {
            int duration = mListener.getDuration();
            int position = mListener.getCurrentPosition();
            if (!mDragging) {
                // The long cast avoids overflow once 1000 × position passes the int limit, past
                // about 35.8 minutes; e.g. 30 000 of 120 000 gives 250.
                mSeekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * position / duration) : 0);
            }
            // E.g. 40% buffered gives secondary progress 400.
            mSeekBar.setSecondaryProgress(mListener.getBufferPercentage() * SEEK_MAX / 100);
            mTimeText.setText(formatTime(duration));
            mCurrentTimeText.setText(formatTime(position));
            mPauseButton.setImageResource(mListener.isPlaying() ? mPauseIcon : mPlayIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String formatTime(int ms) {
        // E.g. 3 725 000 ms gives 3725 s, shown as "1:02:05"; 65 000 ms shows as "01:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.n_vg_top_back) {
                mListener.exit();
            } else if (id == R.id.n_vg_bottom_pause) {
                if (mListener.isPlaying()) {
                    mListener.pause();
                } else {
                    mListener.start();
                }
                // Refreshes at once so the icon flips without waiting for the next tick; showBars
                // restarts the hide countdown.
                updateProgress();
                showBars();
            } else if (id == R.id.n_vg_bottom_fullscreen) {
                mListener.toggleFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from updateProgress also calls this, so without the fromUser check every
        // tick would seek.
        if (fromUser) {
            // Seeks on every change during a drag; e.g. progress 250 of a 120 000 ms video gives
            // 30 000.
            int position = (int) ((long) mListener.getDuration() * progress / SEEK_MAX);
            mListener.seekTo(position);
            mCurrentTimeText.setText(formatTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels the countdown so the bars cannot vanish under the finger.
        mDragging = true;
        mHandler.removeCallbacks(mBarsHider);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        // Restarts the updater and a fresh 3 s countdown.
        showBars();
    }

    /**
     * Swipes for brightness and volume work only in full screen, so that in a list a vertical
     * swipe over the video still scrolls the list.
     */
    private boolean gesturesAllowed() {
        return (mCanControlBrightness || mCanControlVolume) && mListener.isFullScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mGesture = GESTURE_NONE;
                // Stops an enclosing view, such as a list, from taking the vertical drag away.
                if (gesturesAllowed() && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on DOWN is what brings the MOVE and UP events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesturesAllowed()) {
                    float dy = mDownY - event.getY();
                    // dy is positive when the finger moves up; a gesture starts only after more
                    // than touch slop of vertical travel.
                    if (mGesture == GESTURE_NONE && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        startGesture();
                    }
                    if (mGesture != GESTURE_NONE && getHeight() > 0) {
                        // The change is measured against the view height: a swipe up half the
                        // height adds 0.5, so brightness 0.4 becomes 0.9.
                        applyGesture(dy / getHeight());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An UP with no gesture counts as a tap and toggles the bars.
                if (mGesture == GESTURE_NONE) {
                    if (mShowing) {
                        hideBars();
                    } else {
                        showBars();
                    }
                }
                mGesture = GESTURE_NONE;
                mCenterLayout.setVisibility(View.GONE);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mGesture = GESTURE_NONE;
                mCenterLayout.setVisibility(View.GONE);
                return true;
            default:
                return true;
        }
    }

    private void startGesture() {
        // Brightness takes the left half, or both halves when volume is off; otherwise volume,
        // including both halves when only volume is allowed.
        boolean leftHalf = mDownX < getWidth() / 2f;
        if (mCanControlBrightness && (leftHalf || !mCanControlVolume)) {
            mGesture = GESTURE_BRIGHTNESS;
            float brightness = mActivity.getWindow().getAttributes().screenBrightness;
            // A negative window brightness means the system setting applies, so the swipe starts
            // from 0.5.
            mStartBrightness = brightness < 0 ? 0.5f : brightness;
            mCenterImage.setImageResource(R.drawable.n_vg_video_bright_bg);
        } else {
            mGesture = GESTURE_VOLUME;
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            mStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mCenterImage.setImageResource(R.drawable.n_vg_video_volume_bg);
        }
        mCenterProgress.setMax(100);
        mCenterLayout.setVisibility(View.VISIBLE);
    }

    private void applyGesture(float fraction) {
        try {
            if (mGesture == GESTURE_BRIGHTNESS) {
                // Brightness is kept between 0.01 and 1.
                float brightness = Math.max(0.01f, Math.min(1f, mStartBrightness + fraction));
                WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
                attributes.screenBrightness = brightness;
                mActivity.getWindow().setAttributes(attributes);
                mCenterProgress.setProgress((int) (brightness * 100));
            } else {
                AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // E.g. max 15, start 5, fraction 0.2: 5 + round(3) = 8.
                int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(fraction * max)));
                // Flags 0 set the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                // E.g. 8 of 15 shows as 53.
                mCenterProgress.setProgress(max > 0 ? volume * 100 / max : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the updater is reposted; the hide countdown is not.
        if (mShowing) {
            mHandler.removeCallbacks(mUpdater);
            mHandler.post(mUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps queued runnables from touching the view after it leaves the window.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mBarsHider);
    }
}
