/*
 * Copies a fixed string to the system clipboard on long press and confirms with a short toast
 * built from the chip's context.
 */
package app.dictionary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.chip.Chip;
import com.xr.aidictionary.MainActivity;

public final class CopyOnLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final String text;
    public final Chip chip;

    public CopyOnLongClickListener(MainActivity activity, String text, Chip chip) {
        this.activity = activity;
        this.text = text;
        this.chip = chip;
    }

    @Override
    public final boolean onLongClick(View view) {
        String copied = text.toString();
        Object systemService = activity.getSystemService("clipboard");
        ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("Dictionary text", copied));
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(chip.getContext(), "Copied to clipboard", 0).show();
        // Returning true marks the long press as consumed, so the view does not also run its click
        // handler on release.
        return true;
    }
}
