package cards

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.xr.aidictionary.MainActivity
import prefs.PrefsHolder

/**
 * A collapsible enrichment card: a title, a body text and a frame for the section's content.
 */
class SectionCard(activity: MainActivity, title: String, prefs: PrefsHolder) {
    @JvmField val root: View = TODO("contract")
    @JvmField val bodyText: TextView = TODO("contract")
    @JvmField val contentFrame: FrameLayout = TODO("contract")
    fun setContentVisible(visible: Boolean): Unit = TODO("contract")
}
