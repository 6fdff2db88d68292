package app.ui

import android.view.View
import android.widget.TextView
import app.enrichment.TranslatorViewModel

/**
 * The translator panel's views and its view model.
 */
class TranslatorViewHolder(@JvmField val viewModel: TranslatorViewModel, @JvmField val root: View, @JvmField val outputText: TextView)
