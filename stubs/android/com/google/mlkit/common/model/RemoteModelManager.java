/*
 * STAND-IN, not the real ML Kit library (no registry serves it): keeps, for the life of the
 * process, which models are "downloaded". A download of a missing model completes its Task from a
 * background thread about a second later (so a progress display has time to show) and then marks
 * the model present; a model already present completes at once. Nothing is fetched.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteModelManager {

    private static final long DOWNLOAD_MILLIS = 1000L;

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    /** Names of the models present in this process. */
    private static final Set<String> downloaded = ConcurrentHashMap.newKeySet();

    private RemoteModelManager() {
    }

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        return Tasks.forResult(downloaded.contains(model.name));
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        if (downloaded.contains(model.name)) {
            return Tasks.forResult(null);
        }
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        Thread worker = new Thread(() -> {
            try {
                Thread.sleep(DOWNLOAD_MILLIS);
            } catch (InterruptedException e) {
                completion.setException(e);
                return;
            }
            downloaded.add(model.name);
            completion.setResult(null);
        }, "model-download-" + model.name);
        worker.setDaemon(true);
        worker.start();
        return completion.getTask();
    }
}
