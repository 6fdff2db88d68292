/*
 * Moves the main screen's result scroll view relative to one view, in one of two ways. The (body,
 * activity) constructor gives kind 0, which scrolls down just enough to reveal the view's bottom
 * plus a margin. The (activity, input) constructor gives kind 1, which scrolls so the view's top
 * sits 8 dp below the top of the scroll content.
 */
package app.dictionary

import android.view.View
import com.xr.aidictionary.MainActivity

/**
 * Scrolls the result view of [MainActivity] so that the given view comes into sight.
 */
class ScrollRunnable private constructor(
    val kind: Int,
    val activity: MainActivity,
    val view: View,
) : Runnable {

    constructor(body: View, activity: MainActivity) : this(
        kind = 0,
        activity = activity,
        view = body,
    )

    constructor(activity: MainActivity, input: View) : this(
        kind = 1,
        activity = activity,
        view = input,
    )

    override fun run() {
        when (this.kind) {
            0 -> {
                val viewLocation = IntArray(2)
                val scrollLocation = IntArray(2)
                this.view.getLocationOnScreen(viewLocation)
                this.activity.resultScrollView.getLocationOnScreen(scrollLocation)
                // The 8 dp margin is added here and again in delta, so a view whose bottom sits
                // exactly at the scroll bottom scrolls by 16 dp.
                val viewBottom = viewLocation[1] + this.view.height + this.activity.dpToPx(8f).toInt()
                val scrollBottom = scrollLocation[1] + this.activity.resultScrollView.height
                val delta = viewBottom - scrollBottom + this.activity.dpToPx(8f).toInt()
                // Only downward scrolling happens, and a view already clear of the bottom edge
                // leaves the position unchanged.
                if (delta > 0) {
                    this.activity.resultScrollView.scrollBy(0, delta)
                }
            }
            else -> {
                var current: View? = this.view
                val content = this.activity.resultScrollView.getChildAt(0)
                if (content != null) {
                    // Sums each ancestor's top offset up to the scroll view's first child to get
                    // the view's y inside the content. If the parent chain ends first, the partial
                    // sum is used.
                    var target = 0
                    while (current !== content) {
                        current ?: break
                        target += current.top
                        val parent = current.parent
                        current = if (parent is View) parent else null
                    }
                    // Clamps to 0, so a view within 8 dp of the content top scrolls to the very
                    // top.
                    if (target - this.activity.dpToPx(8f).toInt() < 0) {
                        this.activity.resultScrollView.scrollTo(0, 0)
                    } else {
                        val scrollTop = target - this.activity.dpToPx(8f).toInt()
                        this.activity.resultScrollView.scrollTo(0, scrollTop)
                    }
                }
            }
        }
    }
}
