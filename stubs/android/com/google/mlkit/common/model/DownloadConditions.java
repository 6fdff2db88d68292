/*
 * STAND-IN, not the real ML Kit library (no registry serves it): the conditions a model download
 * waits for. The stand-in's downloads need no network, so there are no conditions to set.
 */
package com.google.mlkit.common.model;

public final class DownloadConditions {

    private DownloadConditions() {
    }

    public static final class Builder {

        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
