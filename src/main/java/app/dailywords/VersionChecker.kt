package app.dailywords

import android.content.SharedPreferences
import app.dictionary.ActivityHolder
import app.dictionary.VersionConfig

/**
 * Reads the remote version document, caches it, and applies its policy.
 */
class VersionChecker(@JvmField val prefs: SharedPreferences) {
    fun loadCachedConfig(): VersionConfig? = TODO("contract")
    fun applyConfig(callback: ActivityHolder, config: VersionConfig, fromRemote: Boolean): Unit = TODO("contract")
}
