/*
 * Collects OfflineEvent values and shows the same short translator-offline toast for each one,
 * using the holder's root view for context.
 */
package app.ui;

import android.widget.Toast;

import com.xr.aidictionary.R;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import viewmodel.OfflineEvent;

/** Shows the offline toast for each event it receives. */
public final class OfflineToastCollector implements FlowCollector {
        public final TranslatorViewHolder owner;

        public OfflineToastCollector(TranslatorViewHolder owner) {
            this.owner = owner;
        }

        @Override
        public final Object emit(Object value, Continuation completion) {
            OfflineEvent uiEvent = (OfflineEvent) value;
            // A null value fails this explicit check with NullPointerException before any toast is
            // shown; the event's contents are never read.
            if (uiEvent == null) {
                throw new NullPointerException("null cannot be cast to non-null type viewmodel.OfflineEvent");
            }
            Toast.makeText(owner.root.getContext(), R.string.translator_offline_toast, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
        }
    }
