/*
 * Supplies a value on each invoke, chosen by kind: kind 0 returns the process-wide
 * TranslatorManager kept in TranslatorManagerHolder and creates it on first use, while any other
 * kind returns Boolean.TRUE.
 */
package app.dictionary;

import app.translate.TranslatorManager;

import app.translate.TranslatorManagerHolder;

import com.xr.aidictionary.MainActivity;

import kotlin.jvm.functions.Function0;

public final class SingletonSupplier implements Function0 {
    public SingletonSupplier(int kind) {
        this.kind = kind;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int marker = MainActivity.initMarker;
                TranslatorManager manager;
                // Create the shared instance once, under the holder's lock.
                synchronized (TranslatorManagerHolder.lock) {
                    // Reading and assigning inside the same synchronized block means concurrent
                    // callers all get one instance instead of each building their own.
                    manager = TranslatorManagerHolder.instance;
                    if (manager == null) {
                        manager = new TranslatorManager(null);
                        TranslatorManagerHolder.instance = manager;
                    }
                }
                return manager;
            default:
                return Boolean.TRUE;
        }
    }

    public final int kind;
}
