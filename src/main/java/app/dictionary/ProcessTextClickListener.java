/*
 * Click handler for the text-processing screen. Mode 0 only closes the screen; any other mode
 * forwards the selected text to the main activity and then closes.
 */
package app.dictionary;

import android.content.Intent;
import android.view.View;

import com.xr.aidictionary.MainActivity;
import com.xr.aidictionary.ProcessTextActivity;

public final class ProcessTextClickListener implements View.OnClickListener {
    public final int mode;
    public final ProcessTextActivity activity;

    public ProcessTextClickListener(ProcessTextActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is tested, so every other value, not just 1, takes the lookup path.
        int i = this.mode;
        final ProcessTextActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            default:
                Intent intent = new Intent(activity, MainActivity.class);
                // Sends the normalized text, or the raw incoming text when the normalized one
                // is blank.
                intent.putExtra("lookup_word", kotlin.text.StringsKt.isBlank(activity.normalizedText)
                        ? activity.incomingText
                        : activity.normalizedText);
                activity.startActivity(intent);
                // finish runs after startActivity, so the processing screen closes only once the
                // lookup has been launched.
                activity.finish();
                return;
        }
    }
}
