package app.dictionary;

import com.xr.aidictionary.MainActivity;

/**
 * Holds only the activity; it adds nothing beyond n0.b_2.
 */
public final class ActivityHolder implements n0.b_2 {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
