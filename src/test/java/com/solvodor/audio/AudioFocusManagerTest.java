/*
 * Checks, against Robolectric's shadow AudioManager, that the singleton focus manager fails a
 * focus request when it has no listener, requests transient focus on the music stream once a
 * listener is set, and abandons focus with that same listener.
 */
package com.solvodor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusManagerTest {

    @Test
    public void requestsTransientMusicFocusAndAbandonsIt() {
        Context context = RuntimeEnvironment.getApplication();
        AudioFocusManager manager = AudioFocusManager.getInstance();
        manager.init(context, null);
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_FAILED, manager.requestFocus());

        AudioManager.OnAudioFocusChangeListener listener = change -> { };
        // The second init on the same singleton must replace the null listener from the first one,
        // or the request below would still fail.
        manager.init(context, listener);
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, manager.requestFocus());
        // The shadow records the last focus request, so the stream, duration hint and listener the
        // manager passed can be checked.
        ShadowAudioManager shadow = shadowOf(manager.getAudioManager());
        ShadowAudioManager.AudioFocusRequest request = shadow.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);
        assertSame(listener, request.listener);

        manager.abandonFocus();
        // The abandoned listener is checked by identity, so it must be the exact object that was
        // registered.
        assertSame(listener, shadow.getLastAbandonedAudioFocusListener());
    }
}
