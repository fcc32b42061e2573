/*
 * Static playback holder around one Android MediaPlayer. A source call (setSourceFD or
 * setSourceRTP) builds a fresh player and records the source. start() then queues a
 * MediaThreadMediaPlayer task on a single-thread executor. That task waits for the ConfigView
 * surface, attaches it and the source, registers listeners and calls prepareAsync; the prepared
 * listener starts playback and applies any seek stored by startWithSeek. All state is static and
 * shared between callers, the worker thread and player callbacks, and events reach
 * VideoPlayActivity.VideoPlayHandler as empty messages 7001, 7002 and 7003.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.VideoPlayActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Player {

    /**
     * Supplies the surface the worker polls for. onDestroy nulls it, and setSourceFD, setSourceRTP
     * and stop recreate it, so start() must follow one of those after onDestroy.
     */
    private static volatile ConfigView mConfigView = new ConfigView();
    private static volatile java.lang.String mUrl;
    private static volatile AssetFileDescriptor mFD;
    private static String TAG = "Player";

    /**
     * Pending start position in milliseconds, -1 when none. It is read in onPrepared and reset by
     * onSeekComplete or ClearStartWithSeekData.
     */
    private static boolean mStartWithSeek = false;
    private static int mStartWithSeekPos = -1;

    /**
     * Worker task that takes the current player from idle to preparing. The null checks before
     * each step stop the task early once onDestroy has cleared mAndroidMediaPlayer on another
     * thread.
     */
    private static class MediaThreadMediaPlayer implements Runnable {
        public void run() {
            Log.e(TAG, "==========MediaThreadMediaPlayer run=============");
            // 500 polls of 10 ms bound the wait for a surface to about 5 seconds.
            int surfaceWaitCount = 500;
            while (mConfigView != null && mConfigView.getmSurface() == null && surfaceWaitCount > 0) {
                surfaceWaitCount--;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException sleep" + e);
                    // With the interrupt flag set again, every later sleep throws at once, so
                    // after shutdownNow the remaining polls run without delay.
                    Thread.currentThread().interrupt();
                }
            }

            // Stops if the surface never arrived or onDestroy cleared the view while waiting.
            if (mConfigView == null || mConfigView.getmSurface() == null) {
                Log.e(TAG, "mSurface == null  error");
                return;
            }

            if (mAndroidMediaPlayer != null) {
                try {
                    mAndroidMediaPlayer.setSurface(mConfigView.getmSurface());
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            if (mAndroidMediaPlayer == null) {
                return;
            }

            // The URL wins when both are set. setSourceRTP leaves an old mFD in place, so the
            // order of these checks decides which source plays.
            if (mUrl == null && mFD == null) {
                Log.e(TAG, "mAndroidMediaPlayer.setDataSource() nothing ");
            } else {
                try {
                    if (mUrl != null) {
                        mAndroidMediaPlayer.setDataSource(mUrl);
                        Log.e(TAG, "mAndroidMediaPlayer.setDataSource() mUrl ");
                    } else if (mFD != null) {
                        try {
                            // Offset and length keep the player to the asset's own region of the
                            // shared file.
                            mAndroidMediaPlayer.setDataSource(mFD.getFileDescriptor(), mFD.getStartOffset(), mFD.getLength());
                            Log.e(TAG, "mAndroidMediaPlayer.setDataSource() mFD " + mFD.toString());
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                    notifySourceError();
                    return;
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage());
                    notifySourceError();
                    return;
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                    notifySourceError();
                    return;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    notifySourceError();
                    return;
                }
            }

            Log.e(TAG, " mAndroidMediaPlayer.setOnInfoListener()");
            if (mAndroidMediaPlayer == null) {
                return;
            }
            mAndroidMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Only the first-rendered-frame event sends 7003; returning false leaves every
                    // info event unhandled.
                    if (android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        if (null != VideoPlayActivity.VideoPlayHandler) {
                            VideoPlayActivity.VideoPlayHandler.sendEmptyMessage(7003);
                        }
                    }
                    return false;
                }
            });

            Log.e(TAG, " mAndroidMediaPlayer.setOnVideoSizeChangedListener()");
            if (mAndroidMediaPlayer == null) {
                return;
            }
            mAndroidMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Log.e(TAG, "======video=========" + width + "," + height + "," + mp.getVideoWidth() + "," + mp.getVideoHeight());
                }
            });

            Log.e(TAG, " mAndroidMediaPlayer.setOnErrorListener()");
            if (mAndroidMediaPlayer == null) {
                return;
            }
            // Reports 7002 and logs both codes; returning false marks the error as not handled.
            mAndroidMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int errorCode, int extra) {
                    if (null != VideoPlayActivity.VideoPlayHandler) {
                        VideoPlayActivity.VideoPlayHandler.sendEmptyMessage(7002);
                    }
                    Log.e(TAG, "===============================PLAYER ERROR=================================");
                    Log.e(TAG, "mAndroidMediaPlayer Error happend:errodcode is [" + errorCode + "]");
                    Log.e(TAG, "mAndroidMediaPlayer Error happend:extra is [" + extra + "]");
                    Log.e(TAG, "===============================PLAYER ERROR=================================");
                    return false;
                }
            });

            Log.e(TAG, " mAndroidMediaPlayer.setOnPreparedListener()");
            if (mAndroidMediaPlayer == null) {
                return;
            }
            mAndroidMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mAndroidMediaPlayer == null) {
                        return;
                    }
                    Log.e(TAG, "mAndroidMediaPlayer.start()");
                    // The pending seek is issued only after start(), so playback begins and then
                    // jumps. For example, startWithSeek(30000) plays from 0 and then seeks to 30
                    // s.
                    mAndroidMediaPlayer.start();

                    if (mStartWithSeek) {
                        Log.e(TAG, "mAndroidMediaPlayer.start(): mStartWithSeek = " + mStartWithSeek + "mStartWithSeekPos = "
                                + mStartWithSeekPos);
                        mAndroidMediaPlayer.seekTo(mStartWithSeekPos);
                    }
                }
            });

            if (mAndroidMediaPlayer == null) {
                return;
            }
            mAndroidMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e(TAG, "onCompletion  called");
                    if (VideoPlayActivity.VideoPlayHandler != null) {
                        // Sends 7001, then pauses the finished player instead of releasing it.
                        VideoPlayActivity.VideoPlayHandler.sendEmptyMessage(7001);
                    }
                    pause();
                    Log.e(TAG, "===================================");
                    Log.e(TAG, "==============May ERROR============");
                    Log.e(TAG, "===================================");
                }
            });

            if (mAndroidMediaPlayer == null) {
                return;
            }
            mAndroidMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.e(TAG, "onSeekComplete  called");
                    // Clears the pending seek after any seek completes, including ones made
                    // through seekTo().
                    mStartWithSeek = false;
                    mStartWithSeekPos = -1;
                }
            });

            Log.e(TAG, "mAndroidMediaPlayer.prepareAsync()");
            try {
                if (mAndroidMediaPlayer == null) {
                    return;
                }
                // Returns immediately; playback begins later in onPrepared.
                mAndroidMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Replaced by each source call, nulled by onDestroy; read by the worker and every control
     * method.
     */
    public static volatile MediaPlayer mAndroidMediaPlayer;
    /**
     * One thread, so queued start tasks run one at a time in submission order.
     */
    public static ExecutorService mWorkThread = Executors.newSingleThreadExecutor();

    private static void notifySourceError() {
        if (null != VideoPlayActivity.VideoPlayHandler) {
            VideoPlayActivity.VideoPlayHandler.sendEmptyMessage(7002);
        }
    }

    /**
     * Does nothing until a source call has created a player. It sizes the surface on the caller's
     * thread before queuing the worker.
     */
    public static void start() {
        if (mAndroidMediaPlayer != null) {
            Log.e(TAG, "==========Player start=============");
            getmConfigView().initSurfaceViewSize(true);

            if (mWorkThread == null) {
                mWorkThread = Executors.newSingleThreadExecutor();
            }
            mWorkThread.execute(new MediaThreadMediaPlayer());
        }
    }

    public static void pause() {
        if (mAndroidMediaPlayer != null) {
            Log.e(TAG, "==========Player pause=============");
            try {
                mAndroidMediaPlayer.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Above O_MR1 the seek goes through SeekToForAndroidO with SEEK_CLOSEST; older devices use
     * seekTo(int). The boolean result is not checked here.
     */
    public static void seekTo(int what){
        if(mAndroidMediaPlayer != null){
            Log.e(TAG, "==========Player seekTo======[" + what +"]=======");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                SeekToForAndroidO(mAndroidMediaPlayer, what, MediaPlayer.SEEK_CLOSEST);
            } else {
                mAndroidMediaPlayer.seekTo(what);
            }
        }
    }

    /**
     * Looks up seekTo(long, int) declared on the runtime class of the player and invokes it.
     * getDeclaredMethod ignores inherited methods, so a subclass without its own declaration lands
     * in the catch. Returns true only if the lookup and invoke threw nothing; any exception is
     * logged and gives false.
     */
    public static boolean SeekToForAndroidO(MediaPlayer mMediaPlayer, long msec, int mode) {
        boolean result=false;
        try {
            Class<?> cls = mMediaPlayer.getClass();
            Log.e(TAG,"SeekToForAndroidO " + cls.getName() + ":::" + cls.toString());
            Method method = cls.getDeclaredMethod("seekTo", long.class, int.class);
            Log.e(TAG,"SeekToForAndroidO: good "+ method.toString());
            method.setAccessible(true);
            method.invoke(mMediaPlayer, msec, mode);
            result = true;
        } catch (final Exception e) {
            Log.e(TAG,e.getMessage());
            Log.e(TAG,"SeekToForAndroidO: ERROR " +e);
        }
        return result;
    }

    public static void resume() {
        if (mAndroidMediaPlayer != null) {
            Log.e(TAG, "==========Player resume=============");
            try {
                mAndroidMediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the current playback position in milliseconds, not a duration. Returns -1 when there
     * is no player or the call throws any exception.
     */
    public static int getCurrentDuration() {
        if (mAndroidMediaPlayer != null) {
            try {
                return mAndroidMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Returns the media length in milliseconds from getDuration, or -1 with no player or on
     * IllegalStateException.
     */
    public static int getTotalPosition() {
        if (mAndroidMediaPlayer != null) {
            try {
                return mAndroidMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Each call builds a new MediaPlayer without releasing the old one here, and clears mUrl so
     * the file descriptor is used.
     */
    public static void setSourceFD(AssetFileDescriptor desc) {
        if (mConfigView == null) {
            mConfigView = new ConfigView();
        }
        mAndroidMediaPlayer = new MediaPlayer();
        mUrl = null;
        mFD = desc;
        getmConfigView().setPlayer(mAndroidMediaPlayer);
    }

    /**
     * Sets a URL source on a new player. Unlike setSourceFD it leaves mFD untouched, which the
     * URL-first check in the worker makes harmless while mUrl is non-null.
     */
    public static void setSourceRTP(java.lang.String stringUrl) {
        if (mConfigView == null) {
            mConfigView = new ConfigView();
        }
        mAndroidMediaPlayer = new MediaPlayer();
        mUrl = stringUrl;
        getmConfigView().setPlayer(mAndroidMediaPlayer);
    }

    /**
     * Takes effect only if set before onPrepared runs for the next start.
     */
    public static void startWithSeek(int pos) {
        mStartWithSeek = true;
        mStartWithSeekPos = pos;
    }

    public static void ClearStartWithSeekData() {
        mStartWithSeek = false;
        mStartWithSeekPos = -1;
    }

    /**
     * Release is delegated to ConfigView, and mAndroidMediaPlayer stays non-null, so
     * playerStatus() keeps returning true until onDestroy.
     */
    public static void stop() {
        if (mConfigView == null) {
            mConfigView = new ConfigView();
        }

        Log.i(TAG, "stop() call releaseMediaPlayer");
        ConfigView.releaseMediaPlayer();

        mConfigView.DestroyAllSurface();

        Log.e(TAG, "Player stop finish");
    }

    /**
     * shutdownNow interrupts a waiting worker. The executor, view, player and FD are dropped but
     * mUrl is kept, and start() is a no-op until a source call creates a new player.
     */
    public static void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.shutdownNow();
        }
        mWorkThread = null;

        if (mConfigView != null) {
            mConfigView.onDestroy();
            mConfigView = null;
        }

        mAndroidMediaPlayer = null;
        mFD = null;
    }

    /**
     * True whenever a player object exists, whatever its state.
     */
    public static boolean playerStatus() {
        return mAndroidMediaPlayer != null;
    }

    public static ConfigView getmConfigView() {
        return mConfigView;
    }
}
