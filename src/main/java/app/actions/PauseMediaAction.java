/*
 * Silences music playback. execute requests and abandons audio focus twice, once as a lasting gain
 * and once as a transient exclusive gain, then sets the music stream volume to zero. The toggle
 * always flips the flag and reports the new state.
 */
package app.actions;

import android.content.Context;
import android.media.AudioManager;

import app.core.Callback;

public class PauseMediaAction extends Action {
    public PauseMediaAction() {
        super("Pause Media", false);

        // Runs only while "first_start" is unset, so the action is switched on by default once,
        // and later constructions keep the user's choice.
        if (preferences.getFlag("first_start", true)) {
            preferences.putFlag("first_start", false);
            setEnabled(true);
        }
    }

    @Override
    public void execute(Context app) {
        AudioManager am = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
        if (am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            am.abandonAudioFocus(null);
        }
        if (am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            am.abandonAudioFocus(null);
        }

        // Flags 0 means the volume change shows no UI and plays no sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
    }

    @Override
    public void performToggle(Context activity, Callback<Boolean> onResult) {
        setEnabled(!isEnabled());
        onResult.invoke(isEnabled());
    }
}
