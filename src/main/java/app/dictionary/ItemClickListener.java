/*
 * On click, opens the store link from the version config through the activity; the forced-update
 * dialog passes kind 0, the optional-update dialog kind 1, and both values make the same call.
 */
package app.dictionary;

import android.view.View;

import com.xr.aidictionary.MainActivity;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final VersionConfig item;

    public ItemClickListener(MainActivity activity, VersionConfig item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            activity.openPlayStore(item.playStoreUrl);
        } else {
            activity.openPlayStore(item.playStoreUrl);
        }
    }
}
