package app.dictionary;

import com.xr.aidictionary.MainActivity;

/**
 * Holds only the activity: the version check's callback (VersionChecker.applyConfig).
 */
public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
