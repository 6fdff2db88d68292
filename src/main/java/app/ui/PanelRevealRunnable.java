/*
 * Runs the reveal step that SectionSwitcher.show posts and, as the fade's end action, the step
 * that finishes it; both share the switcher's animating flag.
 */
package app.ui;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import kotlin.jvm.functions.Function0;

/**
 * Mode 0 slides the panel up while fading it in; mode 1 is the end action that clears the
 * animating flag and runs the callback.
 */
public final class PanelRevealRunnable implements Runnable {

    public final int mode;

    public final SectionSwitcher panel;

    public final Function0 onFinished;

    public PanelRevealRunnable(SectionSwitcher switcher, Function0 onFinishedCallback, int modeValue) {
        mode = modeValue;
        panel = switcher;
        onFinished = onFinishedCallback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    SectionSwitcher panel = this.panel;
                    panel.syncTopMargin();
                    View fadeView = panel.fadeView;
    View slideView = panel.slideView;
    final long duration = 200L;
    // The start offset is the laid-out height, or else the measured height, clamped to 0; a 300px
    // panel starts 300px below its place and slides to 0.
    final Integer slideHeightPx = slideView.getHeight();
    Integer obj = slideHeightPx;
    if (slideHeightPx.intValue() <= 0) {
        obj = null;
    }
    float f = obj != null ? obj.intValue() : slideView.getMeasuredHeight();
    if (!(f > 0.0f)) {
        f = 0.0f;
    }
    slideView.setTranslationY(f);
    fadeView.setAlpha(0.0f);
    // animating stays true until mode 1 runs, and SectionSwitcher.show ignores calls while it
    // holds.
    panel.animating = true;
    slideView.animate()
            .translationY(0.0f)
            .setDuration(duration)
            .setInterpolator(new FastOutSlowInInterpolator())
            .start();
    // Only the fade carries the end action; both animations last 200ms with the same interpolator,
    // so they finish together.
    fadeView.animate()
            .alpha(1.0f)
            .setDuration(duration)
            .setInterpolator(new FastOutSlowInInterpolator())
            .withEndAction(new PanelRevealRunnable(panel, onFinished, 1))
            .start();
                    return;
                }
            default:
                {
                    this.panel.animating = false;
                    onFinished.invoke();
                    return;
                }
        }
    }
}
