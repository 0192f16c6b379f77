/*
 * Requests and abandons audio focus for the music stream and turns focus changes into
 * AudioFocusListener calls. A duckable loss reports onFocusLost(true), transient and permanent
 * losses report onFocusLost(false), and a gain reports onFocusGained. The instance registers
 * itself as the change listener, so focus must be abandoned through the same helper that requested
 * it.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED maps to false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * durationHint is an AudioManager focus-gain constant, and the method returns true only when
     * the request is granted.
     */
    public final boolean requestFocus(int durationHint) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public void onAudioFocusChange(int focusChange) {
        // With no listener, every focus change is dropped.
        if (this.listener != null) {
            // Only a transient loss may duck; any value other than a loss or the gain is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.listener.onFocusLost(false);
                    return;
                case AudioManager.AUDIOFOCUS_NONE:
                default:
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    return;
            }
        }
    }
}
