/*
 * STAND-IN, not the real ML Kit library (no registry serves it): the source and target language of
 * a Translator.
 */
package com.google.mlkit.nl.translate;

public final class TranslatorOptions {

    final String sourceLanguage;
    final String targetLanguage;

    private TranslatorOptions(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public static final class Builder {

        private String sourceLanguage;
        private String targetLanguage;

        public Builder setSourceLanguage(String language) {
            this.sourceLanguage = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            this.targetLanguage = language;
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions(sourceLanguage, targetLanguage);
        }
    }
}
