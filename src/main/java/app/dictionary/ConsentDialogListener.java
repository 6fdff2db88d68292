package app.dictionary;

import android.content.DialogInterface;

import com.xr.aidictionary.MainActivity;

/**
 * kind picks the action. 0 and 2 finish the activity. 1 asks for the full text and shows the consent
 * dialog again. Any other value stores consent and dismisses.
 */
public final class ConsentDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ConsentDialogListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    // A different key would not see earlier acceptance.
                    activity.getPreferences().edit().putBoolean("consent_accepted_v1", true).apply();
                    dialogInterface.dismiss();
                    return;
                }
                activity.finish();
                return;
            }
            activity.showFullConsent = true;
            activity.showConsentDialog();
            return;
        }
        activity.finish();
    }
}
