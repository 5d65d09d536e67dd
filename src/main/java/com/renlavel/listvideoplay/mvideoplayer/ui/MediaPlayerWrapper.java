/*
 * Owns one MediaPlayer from construction to release. The constructor routes all six player
 * callbacks to this object. prepareAsync leads to onPrepared, which marks the player prepared and
 * starts it, and each callback is forwarded through post to the listener. mPrepared and mReleased
 * together gate every call that needs a prepared, live player, so early or late calls do nothing
 * or return 0 or false. After release, the listener hears only the stopped notice.
 */
package com.renlavel.listvideoplay.mvideoplayer.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Wraps one android.media.MediaPlayer for one video. It starts playing once prepared, guards
 * the calls that a player which is not prepared or already released would refuse, and hands
 * every player event (prepared, size, completion, error, buffering, info, stopped) to its
 * listener on the main thread.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The player's events, delivered on the main thread.
     */
    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        /**
         * MediaPlayer info events, e.g. MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START.
         */
        void onInfoMainThread(int what);

        default void onVideoStoppedMainThread() {
        }
    }

    private final MediaPlayer mMediaPlayer;
    private final MainThreadMediaPlayerListener mListener;
    /**
     * Bound to the main looper, so posted events run on the main thread whatever thread the player
     * calls back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by onPrepared and never cleared. Until then start, pause, seek and the getters do
     * nothing or return 0, since MediaPlayer rejects those calls before preparation.
     */
    private boolean mPrepared = false;
    /**
     * Set once by release and never cleared. It is also checked inside posted events, so an event
     * queued before release is dropped.
     */
    private boolean mReleased = false;

    public MediaPlayerWrapper(MainThreadMediaPlayerListener listener) {
        mListener = listener;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setDataSource(String url) throws Exception {
        mMediaPlayer.setDataSource(url);
    }

    public void setSurface(Surface surface) {
        if (!mReleased) {
            mMediaPlayer.setSurface(surface);
        }
    }

    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mPrepared && !mReleased) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && !mReleased) {
            mMediaPlayer.pause();
        }
    }

    public int getDuration() {
        // Returns 0 before preparation and after release, e.g. a progress display asking right
        // after play sees 0.
        return mPrepared && !mReleased ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPrepared && !mReleased ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekToPosition(int ms) {
        if (mPrepared && !mReleased) {
            mMediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        // The catch turns any exception from the player into false instead of letting it reach the
        // caller.
        try {
            return mPrepared && !mReleased && mMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops and frees the player; the listener hears onVideoStoppedMainThread and nothing after.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        // reset before release returns the player to idle first. An exception here is only
        // printed, and mReleased is still set below so later calls stay guarded.
        try {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mReleased = true;
        if (mListener == null) {
            return;
        }
        // Not sent through post, which drops every event once mReleased is true, as it now is.
        Runnable stopped = new Runnable() {
            @Override
            public void run() {
                mListener.onVideoStoppedMainThread();
            }
        };
        // On the main thread the stopped notice runs at once, so a caller such as
        // VideoPlayerView.stop sees it before its next statement; elsewhere it is queued to the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stopped.run();
        } else {
            mMainHandler.post(stopped);
        }
    }

    private void post(final Runnable event) {
        if (mReleased || mListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked because release may run between queuing and running, e.g. a
                    // completion queued just before a stop is then dropped.
                    if (!mReleased) {
                        event.run();
                    }
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first so the start call below passes its guard, which means playback begins as soon
        // as preparation ends, before the listener hears of it.
        mPrepared = true;
        start();
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoPreparedMainThread();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoCompletionMainThread();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onErrorMainThread(what, extra);
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onBufferingUpdateMainThread(percent);
            }
        });
    }

    @Override
    public boolean onInfo(MediaPlayer mp, final int what, int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onInfoMainThread(what);
            }
        });
        // extra is not passed on; listeners get only the info code.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoSizeChangedMainThread(width, height);
            }
        });
    }
}
