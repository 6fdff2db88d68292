/*
 * STAND-IN, not the real ML Kit library (no registry serves it): the language codes the app uses.
 */
package com.google.mlkit.nl.translate;

public final class TranslateLanguage {

    public static final String ENGLISH = "en";
    public static final String HINDI = "hi";

    private TranslateLanguage() {
    }
}
