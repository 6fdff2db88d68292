package widget;

import android.widget.TextView;

/**
 * The "AI-generated" badge of an enrichment card.
 */
public final class StatusLabel {
    public final TextView textView;

    public StatusLabel(TextView textView) {
        this.textView = textView;
    }
}
