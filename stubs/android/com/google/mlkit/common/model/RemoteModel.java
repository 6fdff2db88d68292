/*
 * STAND-IN, not the real ML Kit library (no registry serves it): a model the stand-in
 * RemoteModelManager can mark as downloaded, known by its name.
 */
package com.google.mlkit.common.model;

public abstract class RemoteModel {

    /** The key under which RemoteModelManager records the model as present. */
    final String name;

    protected RemoteModel(String name) {
        this.name = name;
    }
}
