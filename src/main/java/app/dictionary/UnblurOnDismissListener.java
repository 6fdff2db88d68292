/*
 * Turns off the main activity's blur once the dialog this listener is attached to is dismissed.
 */
package app.dictionary;

import android.content.DialogInterface;

import com.xr.aidictionary.MainActivity;

public final class UnblurOnDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public UnblurOnDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // Dismissal follows a button, Back or a cancel alike, so this one call covers each way
        // out.
        this.activity.setBlurred(false);
    }
}
