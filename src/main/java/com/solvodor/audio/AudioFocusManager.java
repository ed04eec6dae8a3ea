/*
 * Holds one process-wide AudioManager wrapper that requests and releases transient audio focus on
 * the music stream for a single listener. init must run before requestFocus, because it stores the
 * context and listener and looks up the AudioManager. Without a listener, requestFocus returns
 * AUDIOFOCUS_REQUEST_FAILED. abandonFocus does nothing until both the manager and the listener are
 * set.
 */
package com.solvodor.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    public static final String TAG = "PlayerManager";

    private AudioManager audioManager;
    private Context context;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private AudioFocusManager() {
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call, and
     * JVM class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static AudioFocusManager instance = new AudioFocusManager();
    }

    public static AudioFocusManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.context = context;
        focusListener = listener;
        fetchAudioManager();
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    private void fetchAudioManager() {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public int requestFocus() {
        if (focusListener == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        return audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
