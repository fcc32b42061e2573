/*
 * Requests and releases audio focus for the music stream through AudioManager, using one listener
 * that only logs each focus change. getInstance creates one shared instance from the first context
 * it receives; contexts passed on later calls are not used. Request and abandon pass the same
 * listener object, so abandon releases the focus that the request took. Each returns true only
 * when AudioManager reports AUDIOFOCUS_REQUEST_GRANTED, and false when the call throws.
 */
package com.zalmevik.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusUtil {
    private static final String TAG = "AudioFocusUtil";
    private static AudioFocusUtil audioFocusUtil;
    private final AudioManager mAudioManager;

    public AudioFocusUtil(Context mContext) {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioFocusUtil getInstance(Context context) {
        if (audioFocusUtil == null) {
            audioFocusUtil = new AudioFocusUtil(context);
        }
        return audioFocusUtil;
    }

    /**
     * Takes no action on gain or loss beyond logging, so playback is not paused or resumed here.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i(TAG, "AUDIOFOCUS_LOSS");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                // Any other code, such as a transient gain, is logged by its number.
                default:
                    Log.i(TAG, "AUDIOFOCUS = " + focusChange);
                    break;
            }
        }
    };

    public boolean requestAudioFocus() {
        boolean requestAudioFocus = false;
        try {
            // Asks for lasting focus (AUDIOFOCUS_GAIN) on STREAM_MUSIC; any result other than
            // GRANTED gives false.
            requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            Log.i(TAG, "requestAudioFocus exception ");
        }
        Log.i(TAG, "requestAudioFocus = " + requestAudioFocus);
        return requestAudioFocus;
    }

    public boolean abandonAudioFocus() {
        boolean abandonAudioFocus = false;
        try {
            // The listener instance must be the one used in requestAudioFocus, because
            // AudioManager identifies the focus request to drop by it.
            abandonAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        } catch (Exception e) {
            Log.i(TAG, "abandonAudioFocus exception ");
        }
        Log.i(TAG, "abandonAudioFocus = " + abandonAudioFocus);
        return abandonAudioFocus;
    }
}
