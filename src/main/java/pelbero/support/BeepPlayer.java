/*
 * Holds one tone generator on the notification stream at full volume; play sounds a 150 ms beep
 * with it until release frees it.
 */
package pelbero.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short beep played when a code is delivered.
 */
public class BeepPlayer {
    private ToneGenerator tone;

    public BeepPlayer(Context context) {
        tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public void play() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public void release() {
        if (tone != null) {
            tone.release();
            // Cleared so that a second release or a later play does nothing.
            tone = null;
        }
    }
}
