/*
 * Plays video onto this view's SurfaceTexture through one MediaPlayer at a time. setDataSource
 * makes a new player and starts preparing it, and the surface callbacks attach that player to a
 * Surface whenever one exists, whichever of the two comes first. mIsPrepared gates play, pause and
 * stop, so they do nothing until onPrepared has run and again after stop, until the next
 * setDataSource. Detaching the view from its window releases the player.
 */
package widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import utils.Utils;

/**
 * TextureView that plays one video file or URL. setDataSource prepares the video in the
 * background and tells the listener onVideoPrepared; play, pause and stop act on it once it is
 * prepared. onVideoEnd comes when the video has played to its end.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    /**
     * Null before the first setDataSource and after onDetachedFromWindow.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;
    /**
     * Wraps the current SurfaceTexture; null until it is available and again after it is
     * destroyed.
     */
    private Surface mSurface;
    /**
     * Set only in onPrepared; cleared by setDataSource and by stop.
     */
    private boolean mIsPrepared;

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * May return null, before setDataSource or once the view is detached.
     */
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Replaces the current video. Preparing runs in the background, so a listener set right after
     * this call still gets onVideoPrepared.
     */
    public void setDataSource(String path) {
        // The old player is released before a new one replaces it, so only one player is alive at
        // a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mIsPrepared = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If the SurfaceTexture is not available yet, onSurfaceTextureAvailable attaches the
            // surface later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Utils.Log(TAG, "Cannot play " + path + ": " + e.getMessage());
        }
    }

    public void play() {
        // After stop, mIsPrepared is false, so play does nothing until setDataSource prepares a
        // video again.
        if (mIsPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Stops playback; the player keeps its position until the next setDataSource.
     */
    public void stop() {
        if (mIsPrepared) {
            mMediaPlayer.stop();
            mIsPrepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops before detaching the surface, then returns true so that the view releases the
        // SurfaceTexture itself.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop clears mIsPrepared before the release, so later calls to play, pause or stop return
        // early and never touch the null player.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
