package app.dictionary;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xr.aidictionary.MainActivity;

/**
 * A {@link ClickableSpan} that opens the activity's link URL in a viewer and is
 * drawn in the activity's tint colour without underline.
 */
public final class LinkSpan extends ClickableSpan {
    public final MainActivity activity;

    public LinkSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        view.getClass();
        MainActivity activity = this.activity;
        Uri uri = Uri.parse(activity.linkUrl);
        // Opens linkUrl as an ACTION_VIEW intent, reading it at click time.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.getClass();
        // The base style runs first, so the colour and underline set after it override its link
        // styling.
        super.updateDrawState(textPaint);
        // The tint is read on every draw.
        textPaint.setColor(
            ((Number) this.activity.aiOverviewAskTintColor
                .getValue()).intValue());
        textPaint.setUnderlineText(false);
    }
}
