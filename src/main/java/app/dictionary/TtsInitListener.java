/*
 * Handles start-up of the text-to-speech engine by setting the activity's ttsReady flag from the
 * result of switching that engine to US English.
 */
package app.dictionary;

import android.speech.tts.TextToSpeech;

import com.xr.aidictionary.MainActivity;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        // Status 0 is TextToSpeech.SUCCESS; any other status leaves ttsReady unchanged.
        if (status == 0) {
            MainActivity activity = this.activity;
            Integer languageResult = null;
            TextToSpeech textToSpeech = activity.textToSpeech;
            if (textToSpeech != null) {
                languageResult = textToSpeech.setLanguage(Locale.US);
            }
            // -1 and -2 mean the language is missing or not supported.
            activity.ttsReady =
                languageResult == null || languageResult.intValue() != -1;
            if (languageResult != null && languageResult.intValue() == -2) {
                activity.ttsReady = false;
            }
        } else {
            int marker = MainActivity.initMarker;
        }
    }
}
