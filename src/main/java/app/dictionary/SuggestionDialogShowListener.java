package app.dictionary;

import android.content.DialogInterface;
import android.view.View;

import com.xr.aidictionary.MainActivity;

/**
 * Attaches the handler once the dialog is showing. If dialog.l.i is null, nothing is attached and
 * the button keeps its default action.
 */
public final class SuggestionDialogShowListener implements DialogInterface.OnShowListener {
    public final g.g_2 dialog;
    public final MainActivity activity;
    public final VersionConfig item;

    public SuggestionDialogShowListener(g.g_2 alertDialog, MainActivity mainActivity, VersionConfig versionConfig) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.item = versionConfig;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View button = dialog.l.i;
        if (button != null) {
            button.setOnClickListener(new ItemClickListener(activity, item, 1));
        }
    }
}
