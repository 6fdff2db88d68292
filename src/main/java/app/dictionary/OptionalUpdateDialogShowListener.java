package app.dictionary;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.xr.aidictionary.MainActivity;

/**
 * Attaches the handler once the dialog is showing. If the positive button is null, nothing is
 * attached and the button keeps its default action.
 */
public final class OptionalUpdateDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final VersionConfig item;

    public OptionalUpdateDialogShowListener(AlertDialog alertDialog, MainActivity mainActivity, VersionConfig versionConfig) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.item = versionConfig;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(new ItemClickListener(activity, item, 1));
        }
    }
}
