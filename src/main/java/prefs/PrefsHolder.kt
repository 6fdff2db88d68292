package prefs

import android.content.Context

/**
 * The preferences behind the enrichment cards.
 */
class PrefsHolder(context: Context)
