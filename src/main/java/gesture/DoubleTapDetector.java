package gesture;

/**
 * Runs its action on the second of two taps; TouchListener arms it after each tap and disarms it
 * when the next tap comes too late.
 */
public final class DoubleTapDetector {
    public long lastTapTime;
    public boolean armed;
    public final Runnable onDoubleTap;

    public DoubleTapDetector(Runnable onDoubleTap) {
        this.onDoubleTap = onDoubleTap;
    }

    public final void dispatchTap() {
        if (armed) {
            onDoubleTap.run();
        }
    }
}
