/*
 * A TextureView that shows a MediaPlayerWrapper's video. play replaces any current player with a
 * new one and prepares it. The surface callbacks attach or detach the view's Surface whenever it
 * comes or goes, and the wrapper's main-thread events fan out to the listeners registered for the
 * current video. stop releases the player and clears the listeners, and play calls stop first, so
 * listeners must be added after play for the video they should follow.
 */
package com.renlavel.listvideoplay.mvideoplayer.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView (usable in XML) that plays one video at a time through a MediaPlayerWrapper and
 * passes the player's events to the listeners added for the current video. Stopping frees the
 * player and drops those listeners.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayerWrapper.MainThreadMediaPlayerListener {

    /**
     * Null when nothing plays; replaced on each play and cleared by stop before release runs.
     */
    private MediaPlayerWrapper mMediaPlayer = null;
    /**
     * Exists from onSurfaceTextureAvailable to onSurfaceTextureDestroyed. play may run before it
     * exists, in which case the surface is attached when it arrives.
     */
    private Surface mSurface = null;
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> mListeners = new ArrayList<MediaPlayerWrapper.MainThreadMediaPlayerListener>();

    public VideoPlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * The player of the current video, or null when nothing plays.
     */
    public MediaPlayerWrapper getMediaPlayer() {
        return mMediaPlayer;
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Stops any video of this view, then prepares url and plays it once prepared.
     */
    public void play(String url) {
        stop();
        try {
            mMediaPlayer = new MediaPlayerWrapper(this);
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the half-built player and clears the listeners, so the view ends as if stop
            // had been called without play.
            stop();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            // The field is nulled before release, so getMediaPlayer already reports null while the
            // stopped notice is delivered.
            MediaPlayerWrapper player = mMediaPlayer;
            mMediaPlayer = null;
            player.release();
        }
        // On the main thread the wrapper delivered onVideoStoppedMainThread synchronously above,
        // so the listeners hear the stop before they are dropped here.
        mListeners.clear();
    }

    private List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners() {
        // Dispatch iterates this copy, so a listener that calls stop or adds a listener during an
        // event does not cause a ConcurrentModificationException.
        return new ArrayList<MediaPlayerWrapper.MainThreadMediaPlayerListener>(mListeners);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // A player created before the texture existed gets its surface now.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            // Detached first so the player stops drawing into a surface that is about to be
            // released.
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // true tells TextureView it may release the SurfaceTexture now, as this view keeps nothing
        // that draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChangedMainThread(int width, int height) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onVideoSizeChangedMainThread(width, height);
        }
    }

    @Override
    public void onVideoPreparedMainThread() {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onVideoPreparedMainThread();
        }
    }

    @Override
    public void onVideoCompletionMainThread() {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onVideoCompletionMainThread();
        }
    }

    @Override
    public void onErrorMainThread(int what, int extra) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onErrorMainThread(what, extra);
        }
    }

    @Override
    public void onBufferingUpdateMainThread(int percent) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onBufferingUpdateMainThread(percent);
        }
    }

    @Override
    public void onInfoMainThread(int what) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onInfoMainThread(what);
        }
    }

    @Override
    public void onVideoStoppedMainThread() {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : listeners()) {
            listener.onVideoStoppedMainThread();
        }
    }
}
