/*
 * Builds the card's view tree in code once, in the constructor, and hands root, bodyText and
 * contentFrame to the caller to fill and attach. Two flags decide what is shown. collapsed is read
 * from PrefsHolder when the card is made and flipped by taps on the header. contentVisible changes
 * only through setContentVisible. Every change to either flag goes through refresh, which
 * recomputes the chevron and both visibilities from the two flags alone, so the order of calls
 * never matters.
 */
package cards

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.xr.aidictionary.MainActivity
import com.xr.aidictionary.R
import prefs.PrefsHolder

/**
 * A collapsible enrichment card: a title, a body text and a frame for the section's content.
 * Tapping the title collapses or expands the card, and the choice is kept in [PrefsHolder] per
 * title. The content frame shows only while the section has content (setContentVisible) and the
 * card is expanded.
 */
class SectionCard(activity: MainActivity, private val title: String, private val prefs: PrefsHolder) {
    @JvmField val root: View
    @JvmField val bodyText: TextView
    @JvmField val contentFrame: FrameLayout
    private val chevron: TextView
    /**
     * Starts false, so the content frame stays hidden until the caller reports that the section
     * has content.
     */
    private var contentVisible = false
    /**
     * Read once per card and keyed by title alone, so two cards with the same title share one
     * stored collapsed state.
     */
    private var collapsed = prefs.isCollapsed(title)

    init {
        val density = activity.resources.displayMetrics.density
        // Truncates to whole pixels: at density 2.75, dp(12) gives 33.
        fun dp(value: Int) = (value * density).toInt()

        val card = MaterialCardView(activity)
        card.radius = dp(12).toFloat()
        card.cardElevation = dp(2).toFloat()
        card.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.white))

        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(dp(16), dp(12), dp(16), dp(12))

        val header = LinearLayout(activity)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        // The whole header row takes the tap, chevron included, not only the title text.
        header.isClickable = true
        header.isFocusable = true
        val titleView = TextView(activity)
        titleView.text = title
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.card_heading))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleView.setTypeface(titleView.typeface, android.graphics.Typeface.BOLD)
        // Zero width with weight 1 gives the title all the width left over, which pushes the
        // chevron to the end of the row.
        header.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        chevron = TextView(activity)
        chevron.setTextColor(ContextCompat.getColor(activity, R.color.card_muted))
        chevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        header.addView(chevron)
        header.setOnClickListener {
            // The new state is written to prefs before refresh, so a card built later with this
            // title opens the same way.
            collapsed = !collapsed
            prefs.setCollapsed(title, collapsed)
            refresh()
        }
        column.addView(header)

        bodyText = TextView(activity)
        bodyText.setTextColor(ContextCompat.getColor(activity, R.color.card_body))
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        bodyText.setPadding(0, dp(4), 0, 0)
        column.addView(bodyText)

        contentFrame = FrameLayout(activity)
        val frameParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frameParams.topMargin = dp(8)
        column.addView(contentFrame, frameParams)

        card.addView(column)
        root = card
        // Applies the stored collapsed state before the card is first shown.
        refresh()
    }

    fun setContentVisible(visible: Boolean) {
        contentVisible = visible
        refresh()
    }

    private fun refresh() {
        // One glyph marks a collapsed card and another an expanded one; the header itself never
        // hides.
        chevron.text = if (collapsed) "\u25B8" else "\u25BE"
        bodyText.visibility = if (collapsed) View.GONE else View.VISIBLE
        // The frame needs both flags: an expanded card without content shows only its body, and a
        // collapsed card shows only its header.
        contentFrame.visibility = if (contentVisible && !collapsed) View.VISIBLE else View.GONE
    }
}
