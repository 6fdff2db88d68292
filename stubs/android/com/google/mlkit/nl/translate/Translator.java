/*
 * STAND-IN, not the real ML Kit library (no registry serves it): translates English <-> Hindi word
 * by word from a small bilingual word list (EnHiWordList), once both models of its pair are
 * "downloaded" (RemoteModelManager); while either is missing, translate fails. Unknown words and
 * the punctuation between words are kept as they are.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import java.io.Closeable;

public final class Translator implements Closeable {

    private final String sourceLanguage;
    private final String targetLanguage;

    Translator(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public Task<String> translate(String text) {
        RemoteModelManager manager = RemoteModelManager.getInstance();
        for (String language : new String[] {sourceLanguage, targetLanguage}) {
            TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();
            // The stand-in's isModelDownloaded task is complete when returned.
            if (!manager.isModelDownloaded(model).getResult()) {
                return Tasks.forException(new IllegalStateException(
                        "Translation model for '" + language + "' is not downloaded"));
            }
        }
        return Tasks.forResult(EnHiWordList.translate(text, sourceLanguage, targetLanguage));
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        RemoteModelManager manager = RemoteModelManager.getInstance();
        return Tasks.whenAll(
                manager.download(new TranslateRemoteModel.Builder(sourceLanguage).build(), conditions),
                manager.download(new TranslateRemoteModel.Builder(targetLanguage).build(), conditions));
    }

    /** Nothing to release: the word list is shared by all translators. */
    @Override
    public void close() {
    }
}
