/*
 * Draws a number as a small filled, rounded badge in place of a text span. The constructor
 * converts fixed dp sizes into pixels with the activity's display density. draw and getSize then
 * reuse those sizes, so the badge keeps the same size whatever the surrounding text.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.xr.aidictionary.MainActivity;

public final class BadgeSpan extends ReplacementSpan {
    public final Paint textPaint;
    public final Paint backgroundPaint;
    public final String label;
    public final int width;
    public final int height;
    public final float radius;

    public BadgeSpan(int number, int bgColor, int textColor, MainActivity activity) {
        // Example: at density 2.0 the badge is 44 by 36 pixels, with a corner radius of 10 and a
        // text size of 22 pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p1.setColor(textColor);
        p1.setTextSize(11.0f * density);
        p1.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        p1.setTextAlign(Paint.Align.CENTER);
        this.textPaint = p1;

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setColor(bgColor);
        p2.setStyle(Paint.Style.FILL);
        this.backgroundPaint = p2;

        this.label = String.valueOf(number);
        float widthPx = 22.0f * density;
        // Math.round would silently turn NaN into 0; this check throws instead, which happens only
        // when the density is NaN.
        if (Float.isNaN(widthPx)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        this.width = Math.round(widthPx);
        float heightPx = 18.0f * density;
        if (Float.isNaN(heightPx)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        this.height = Math.round(heightPx);
        this.radius = 5.0f * density;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float l = x;
        float t = top;
        // The box starts at the span's top rather than its baseline, so in a line taller than the
        // badge it sits toward the top.
        float r = x + width;
        float b = top + height;
        RectF rectF = new RectF(l, t, r, b);
        canvas.drawRoundRect(rectF, radius, radius, backgroundPaint);

        Paint paint2 = textPaint;
        // Vertically center the label inside the badge
        float baseline = (((height / 2.0f) + top) - ((paint2.descent() + paint2.ascent()) / 2.0f));
        // The x position works with the CENTER alignment set on the text paint. ascent is
        // negative, so subtracting half of ascent plus descent moves the baseline below the middle
        // by half the glyph height.
        canvas.drawText(label, (x + (width / 2.0f)), baseline, paint2);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Only the width is reported and fm is left untouched, so the span never changes the
        // line's height.
        return width;
    }
}
