/*
 * Implements TextWatcher so that a Function1 held in owner can follow an edit field's content.
 * Only onTextChanged acts, and only for kind 0; afterTextChanged and beforeTextChanged return at
 * once for every kind.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 passes each text change as a String to a Function1. Any other kind does nothing.
 */
public final class InputTextWatcher implements TextWatcher {

    /**
     * 0 selects the forwarding branch, and owner must then be a Function1.
     */
    public final int kind;

    public final Object owner;

    public InputTextWatcher(int kindValue, Object ownerValue) {
        kind = kindValue;
        owner = ownerValue;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    private final void afterChange(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int before, int after) {
        switch (kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    private final void beforeChange(int start, int before, int after, CharSequence text) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (kind) {
            case 0:
                {
                    Function1 listener = (Function1) owner;
                    String result;
                    // The whole current text is passed on each change, not just the edited range;
                    // a null CharSequence becomes "", so the listener never receives null.
                    if (text != null) {
                        result = text.toString();
                    } else {
                        result = null;
                    }
                    if (result == null) {
                        result = "";
                    }
                    listener.invoke(result);
                    return;
                }
            default:
                return;
        }
    }

    private final void onChange(int start, int before, int count, CharSequence text) {
    }
}
