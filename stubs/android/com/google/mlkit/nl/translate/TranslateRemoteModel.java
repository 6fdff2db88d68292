/*
 * STAND-IN, not the real ML Kit library (no registry serves it): the translation model of one
 * language, named by its language code.
 */
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

public final class TranslateRemoteModel extends RemoteModel {

    private TranslateRemoteModel(String language) {
        super(language);
    }

    public static final class Builder {

        private final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
