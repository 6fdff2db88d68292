/*
 * STAND-IN, not the real ML Kit library (no registry serves it): hands out the stand-in Translator
 * for a language pair.
 */
package com.google.mlkit.nl.translate;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options.sourceLanguage, options.targetLanguage);
    }
}
