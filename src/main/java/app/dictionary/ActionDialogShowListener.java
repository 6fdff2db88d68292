package app.dictionary;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.xr.aidictionary.MainActivity;

/**
 * Reads activity.forceUpdateDialog at show time rather than keeping its own dialog. If that dialog or
 * its button view is null, no handler is attached.
 */
public final class ActionDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final VersionConfig item;

    public ActionDialogShowListener(MainActivity mainActivity, VersionConfig versionConfig) {
        this.activity = mainActivity;
        this.item = versionConfig;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = activity.forceUpdateDialog;
        if (alertDialog != null) {
            View button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setOnClickListener(new ItemClickListener(activity, item, 0));
            }
        }
    }
}
