/*
 * Plays a short acknowledgement tone on the notification stream, creating one ToneGenerator on
 * first use and reusing it for every later beep.
 */
package ua.renlalix.beershop.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class PlaySounds {

    /**
     * The tone length in milliseconds passed to startTone.
     */
    private static final int DURATION_MS = 150;

    private ToneGenerator toneGenerator;

    /**
     * A short beep when something goes into the basket, unless the phone is muted.
     */
    public void playAddOrdersSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode passes; silent and vibrate both skip the tone.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, DURATION_MS);
        }
    }
}
