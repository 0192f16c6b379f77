package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        // "audio" is Context.AUDIO_SERVICE.
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // The platform returns 1 (AUDIOFOCUS_REQUEST_GRANTED) on success; any other result maps to
        // false.
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int flags) {
        // Stream 3 is STREAM_MUSIC; flags is passed as the focus duration hint.
        return 1 == this.audioManager.requestAudioFocus(this, 3, flags);
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public void onAudioFocusChange(int flags) {
        if (this.listener != null) {
            // -3 is a transient loss that allows ducking, -2 and -1 are losses without ducking,
            // and 1 is a gain; other values are ignored.
            switch (flags) {
                case -3:
                    this.listener.onFocusLost(true);
                    return;
                case -2:
                case -1:
                    this.listener.onFocusLost(false);
                    return;
                case 0:
                default:
                    return;
                case 1:
                    this.listener.onFocusGained();
                    return;
            }
        }
    }
}
