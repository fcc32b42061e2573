/*
 * Holds one SurfaceView, its parent RelativeLayout and the Surface handed over by the
 * SurfaceHolder callback. It ties the lifetime of the MediaPlayer kept in the static
 * Player.mAndroidMediaPlayer to that surface. setSurface must run first: it registers the callback
 * that captures the Surface when it is created and releases the player when it is destroyed. Later
 * calls resize, show or hide the view. clearSurface, DestroyAllSurface and onDestroy each detach
 * the view and drop references to a different degree.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevik.baselibrary.utils.Log;

public class ConfigView {

    private static String TAG = "ConfigView";
    private SurfaceView mSurfaceView = null;
    private Surface mSurface = null;
    private RelativeLayout mSurfaceView_Holder;

    boolean status = false;

    public interface OnSurfaceDestroyedListener {
        void surfaceDestroyed();
    }

    /**
     * Stores the player in a static field shared by every ConfigView; a null argument is only
     * logged and leaves any earlier player in place.
     */
    public void setPlayer(MediaPlayer mediaPlayer) {
        if (null != mediaPlayer) {
            Player.mAndroidMediaPlayer = mediaPlayer;
        } else {
            Log.e(TAG, "==========setPlayer()== null=============");
        }
    }

    /**
     * Must run before any resize or visibility call, since those use mSurfaceView without a null
     * check.
     */
    public void setSurface(RelativeLayout mSurfaceViewHolder, SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        mSurfaceView_Holder = mSurfaceViewHolder;

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.e(TAG, "==========Create new surfaceCreated succeed=============");
                // getmSurface returns null until this has run.
                mSurface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.e(TAG, "==========surfaceChanged=============" + width + "====" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "==========Destroyed surfaceDestroyed succeed=============");
                Log.i(TAG, "surfaceDestroyed() call releaseMediaPlayer");
                // Destroying the surface also frees the shared player, so a new one must be set
                // before the next surface is used.
                releaseMediaPlayer();
            }
        });

    }

    /**
     * Stops the player only while it is playing, then releases it and clears the field, so a
     * second call does nothing.
     */
    public static void releaseMediaPlayer() {
        Log.i(TAG, "==========releaseMediaPlayer=============");
        if (null != Player.mAndroidMediaPlayer) {
            Log.i(TAG, "==========Release Player start=============");
            if (Player.mAndroidMediaPlayer.isPlaying()) {
                Player.mAndroidMediaPlayer.stop();
            }
            Player.mAndroidMediaPlayer.release();
            Player.mAndroidMediaPlayer = null;
            Log.i(TAG, "==========Release Player end=============");
        }
    }

    /**
     * Releases the Surface, then hides the view and removes it from its parent, and nulls all
     * three references; setSurface is needed again before reuse.
     */
    public void clearSurface() {

        Log.e(TAG, "clearSurface  start");

        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }

        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.destroyDrawingCache();
            mSurfaceView_Holder.removeView(mSurfaceView);
            mSurfaceView = null;
        }

        mSurfaceView_Holder = null;

        Log.e(TAG, "clearSurface  finish");
    }

    /**
     * Unlike clearSurface, keeps the view and parent references, so later resize calls still reach
     * the detached view.
     */
    public void DestroyAllSurface() {

        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }

        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.destroyDrawingCache();
            mSurfaceView_Holder.removeView(mSurfaceView);
        }

    }


    /**
     * Removes every child of the parent, not only the surface view.
     */
    public void onDestroy() {
        if (null != mSurfaceView_Holder) {
            mSurfaceView_Holder.removeAllViews();
            mSurfaceView_Holder = null;
            mSurfaceView = null;
        }
    }

    public Surface getmSurface() {
        return mSurface;
    }

    /**
     * Only switches visibility; the size is left unchanged.
     */
    public void initSurfaceViewSize(boolean isEpgPlaying) {
        if(isEpgPlaying){
            mSurfaceView.setVisibility(View.VISIBLE);
        } else {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * x and y become the view's width and height; the cast needs its layout params to be
     * RelativeLayout.LayoutParams.
     */
    public void setSurfaceViewSize(int x, int y, boolean isEpgPlaying) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        params.width = x;
        params.height = y;

        mSurfaceView.setLayoutParams(params);

        if (isEpgPlaying) {
            mSurfaceView.setVisibility(View.VISIBLE);
        } else {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }


    }
}
