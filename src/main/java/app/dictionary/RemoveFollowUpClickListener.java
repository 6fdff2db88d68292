/*
 * Deletes one follow-up message from the current entry's thread and keeps the activity's active
 * index in step with the shortened list. It then saves the rebuilt entry and redraws the thread,
 * the input and its visibility.
 */
package app.dictionary;

import android.view.View;

import com.xr.aidictionary.MainActivity;
import app.dictionary.model.WordEntry;
import kotlinx.coroutines.Job;

import java.util.ArrayList;

public final class RemoveFollowUpClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int position;

    public RemoveFollowUpClickListener(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        ArrayList arrayList = activity.followUpMessages;
        int position = this.position;
        // An out-of-range position or a missing current entry makes the click do nothing.
        if (position >= 0 && position < arrayList.size()) {
            WordEntry entry = activity.currentEntry;
            if (entry != null) {
                int i = activity.followUpIndex;
                // Removing the message being asked cancels that request and clears the index.
                // Removing an earlier one shifts the index down, so index 3 becomes 2 after
                // position 1 is removed.
                if (i == position) {
                    Job askJob = activity.askJob;
                    if (askJob != null) {
                        askJob.cancel(null);
                    }
                    activity.followUpIndex = -1;
                } else if (i > position) {
                    activity.followUpIndex = i - 1;
                }
                // The follow-up job is cancelled on every removal, not only when the active
                // message is the one removed.
                Job typingJob = activity.followUpJob;
                if (typingJob != null) {
                    typingJob.cancel(null);
                }
                arrayList.remove(position);
                activity.aiFollowUpEnabled = !arrayList.isEmpty();
                // The updated entry is built from the shortened list, stored as current and saved,
                // all before the thread and input are redrawn.
                WordEntry updatedEntry = activity.withFollowUpHistory(entry);
                activity.currentEntry = updatedEntry;
                activity.saveEntry(updatedEntry);
                activity.renderFollowUpThread(false);
                activity.restoreAiAskInput();
                activity.updateFollowUpVisibility();
            }
        }
    }
}
