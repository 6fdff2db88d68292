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
                // Scrolls down just enough to show the view plus two 8dp margins, and never
                // scrolls up. At 3x density (8dp = 24px): view top 800, height 100, bottom 924;
                // scroll top 100, height 780, bottom 880; delta = 924 - 880 + 24 = 68.
                val iArr = IntArray(2)
                val iArr2 = IntArray(2)
                this.view.getLocationOnScreen(iArr)
                this.activity.resultScrollView.getLocationOnScreen(iArr2)
                val viewBottom = iArr[1] + this.view.height + this.activity.dpToPx(8f).toInt()
                val scrollBottom = iArr2[1] + this.activity.resultScrollView.height
                val delta = viewBottom - scrollBottom + this.activity.dpToPx(8f).toInt()
                if (delta > 0) {
                    this.activity.resultScrollView.scrollBy(0, delta)
                }
            }
            else -> {
                var mView: View? = this.view
                val content = this.activity.resultScrollView.getChildAt(0)
                if (content != null) {
                    var target = 0
                    // Adds the top offsets up the parent chain until reaching the scroll content.
                    // If a parent is not a View, the loop stops with the sum so far.
                    while (mView !== content) {
                        mView ?: break
                        target += mView.top
                        val mView2 = mView.parent
                        mView = if (mView2 is View) mView2 else null
                    }
                    // Clamps at 0 so a view near the top never asks for a negative scroll.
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
