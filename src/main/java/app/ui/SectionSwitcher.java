package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Shows exactly one of the section views at a time inside a panel that slides up and fades in.
 * The panel's top margin follows the height of the measure view.
 */
public final class SectionSwitcher {

    public final View fadeView;

    public final View slideView;

    /**
     * A Map from SectionKind to that section's view, taken from the constructor.
     */
    public final Object sectionViews;

    public SectionKind currentSection;

    public View measureView;

    /**
     * True from the start of a reveal until its end action runs. show() does nothing while it is
     * set.
     */
    public boolean animating;

    public SectionSwitcher(
            @NonNull View fadeView,
            @NonNull View slideView,
            @NonNull View measureView,
            @NonNull Map<SectionKind, View> sectionViews) {
        this.fadeView = fadeView;
        this.slideView = slideView;
        this.measureView = measureView;
        this.sectionViews = sectionViews;
    }

    /** Sets the slide view's top margin to the measure view's height, once that height is known. */
    public final void syncTopMargin() {
        // Prefers the laid-out height, then the measured height. When both are 0 the margin is
        // left as it is.
        final @Nullable Integer measureHeight = measureView.getHeight();
        Integer topMarginPx = measureHeight.intValue() > 0 ? measureHeight : null;
        if (topMarginPx == null) {
            final @Nullable Integer measuredHeight = measureView.getMeasuredHeight();
            topMarginPx = measuredHeight.intValue() > 0 ? measuredHeight : null;
            if (topMarginPx == null) {
                return;
            }
        }
        final int margin = topMarginPx.intValue();
        View view = slideView;
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams =
                layoutParams instanceof android.view.ViewGroup.MarginLayoutParams
                        ? (ViewGroup.MarginLayoutParams) layoutParams
                        : null;
        // Layout params are reassigned only when the value changes, which avoids a needless layout
        // request. Params without margins are left alone.
        if (marginParams != null && marginParams.topMargin != margin) {
            marginParams.topMargin = margin;
            view.setLayoutParams(marginParams);
        }
    }

    /** True when the panel is on screen. */
    public final boolean isVisible() {
        final View view = fadeView;
        // 0 is View.VISIBLE.
        return view.getVisibility() == 0;
    }

    /**
     * Shows {@code kind}, hides the other sections and animates the panel in.
     *
     * @param kind The target section.
     * @param onFinished Runs once the reveal animation ends.
     */
    public final void show(@NonNull SectionKind kind, @NonNull Function0 onFinished) {
        // Ignores taps during a reveal, and a request for the section that is already on screen.
        if (animating || isVisible() && currentSection == kind) return;
        Iterator iterator = ((Map) sectionViews).values().iterator();
        while (iterator.hasNext()) ((View) iterator.next()).setVisibility(View.GONE);
        final View view = (View) ((Map) sectionViews).get(kind);
        // A kind with no view leaves all sections hidden, but the panel is still revealed.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        currentSection = kind;
        syncTopMargin();
        fadeView.setVisibility(View.VISIBLE);
        slideView.setVisibility(View.VISIBLE);
        View slideView = this.slideView;
        // Cancels any running animation, so the posted reveal starts from the offsets it sets
        // itself.
        slideView.animate().cancel();
        fadeView.animate().cancel();
        // Posted so the reveal reads heights after this visibility change has been laid out.
        slideView.post(new PanelRevealRunnable(this, onFinished, 0));
    }
}
