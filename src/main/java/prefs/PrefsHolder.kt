/*
 * Stores, per card title, whether the user collapsed an enrichment card, in a private preferences
 * file; a title never stored reads as expanded.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The preferences behind the enrichment cards: which cards the user has collapsed.
 */
class PrefsHolder(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("enrichment_cards", Context.MODE_PRIVATE)

    /**
     * The key is the prefix plus the raw title, so cards with equal titles share one flag.
     */
    fun isCollapsed(title: String): Boolean = prefs.getBoolean(KEY_COLLAPSED_PREFIX + title, false)

    fun setCollapsed(title: String, collapsed: Boolean) {
        // apply() writes asynchronously, but later reads in this process already see the new
        // value.
        prefs.edit().putBoolean(KEY_COLLAPSED_PREFIX + title, collapsed).apply()
    }

    companion object {
        private const val KEY_COLLAPSED_PREFIX = "collapsed_"
    }
}
