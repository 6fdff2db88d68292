package app.ui;

import android.widget.Toast;

import com.xr.aidictionary.R;

import flow.ValueCollector;

import logging.Logger2;

import viewmodel.OfflineEvent;

/** Shows the offline toast for each event it receives. */
public final class OfflineToastCollector implements ValueCollector {
        public final TranslatorViewHolder owner;

        public OfflineToastCollector(TranslatorViewHolder owner) {
            this.owner = owner;
        }

        @Override
        public final Object emit(Object value, h4.d_2 completion) {
            OfflineEvent uiEvent = (OfflineEvent) value;
            if (uiEvent == null) {
                Logger2.unreachable();
                return null;
            }
            Toast.makeText(owner.root.getContext(), R.string.translator_offline_toast, Toast.LENGTH_SHORT).show();
                return d4.h.a;
        }
    }
