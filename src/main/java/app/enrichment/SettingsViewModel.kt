package app.enrichment

import androidx.lifecycle.ViewModel

/**
 * The settings' view model; it holds no state of its own.
 */
class SettingsViewModel : ViewModel()
