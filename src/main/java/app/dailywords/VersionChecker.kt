package app.dailywords

import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import app.dictionary.ActionDialogShowListener
import app.dictionary.ActivityHolder
import app.dictionary.ConsentDialogListener
import app.dictionary.ResultHandler
import app.dictionary.OptionalUpdateDialogShowListener
import app.dictionary.UpdateRequirement
import app.dictionary.VersionConfig
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Reads the remote version document, caches it, and applies its policy.
 */
class VersionChecker(@JvmField val prefs: SharedPreferences) {

    /**
     * Fetches the version document "app_config/version". ResultHandler(0) caches and applies it
     * (or the cached copy when it is missing or incomplete); a failed fetch uses the cached copy,
     * and with none the consent dialog opens.
     */
    fun check(callback: ActivityHolder) {
        FirebaseFirestore.getInstance().collection("app_config").document("version").get()
            .addOnSuccessListener { snapshot -> ResultHandler(0, this, callback).invoke(snapshot) }
            .addOnFailureListener {
                val cached = loadCachedConfig()
                if (cached == null) callback.activity.showConsentDialog() else applyConfig(callback, cached, false)
            }
    }

    /**
     * The config last cached by ResultHandler, or null when no fetch has ever given both version
     * codes.
     */
    fun loadCachedConfig(): VersionConfig? {
        if (!prefs.contains("minimum_version_code") || !prefs.contains("latest_version_code")) return null
        return VersionConfig(
            prefs.getLong("minimum_version_code", 0L),
            prefs.getLong("latest_version_code", 0L),
            prefs.getString("status", null),
            prefs.getString("discontinue_message", null),
            prefs.getString("update_message", null),
            prefs.getString("play_store_url", null),
        )
    }

    /**
     * A discontinued app shows its message and closes; an installed version below the minimum gets
     * the forced update dialog, one below the latest the optional one; otherwise the consent dialog
     * opens. A fetched and a cached config ([fromRemote]) follow the same policy.
     */
    fun applyConfig(callback: ActivityHolder, config: VersionConfig, fromRemote: Boolean) {
        val activity = callback.activity
        // The fetch may answer after the activity is gone; a dialog can no longer be shown then.
        if (activity.isFinishing || activity.isDestroyed) return
        if (config.status.equals("DISCONTINUED", ignoreCase = true)) {
            AlertDialog.Builder(activity)
                .setTitle("App discontinued")
                .setMessage(config.discontinueMessage)
                .setCancelable(false)
                .setPositiveButton("Close", ConsentDialogListener(activity, 0))
                .show()
            return
        }
        val installed = PackageInfoCompat.getLongVersionCode(
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        )
        val requirement = when {
            installed < config.minimumVersionCode -> UpdateRequirement.FORCE_UPDATE
            installed < config.latestVersionCode -> UpdateRequirement.OPTIONAL_UPDATE
            else -> UpdateRequirement.CONTINUE
        }
        when (requirement) {
            UpdateRequirement.FORCE_UPDATE -> {
                // ActionDialogShowListener rebinds "Update" to open the store without dismissing,
                // so the dialog stays until the app is updated.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("Update required")
                    .setMessage(config.updateMessage)
                    .setCancelable(false)
                    .setPositiveButton("Update", null)
                    .create()
                activity.forceUpdateDialog = dialog
                dialog.setOnShowListener(ActionDialogShowListener(activity, config))
                dialog.show()
            }
            UpdateRequirement.OPTIONAL_UPDATE -> {
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("Update available")
                    .setMessage(config.updateMessage)
                    .setPositiveButton("Update", null)
                    .setNegativeButton("Later", null)
                    .create()
                dialog.setOnShowListener(OptionalUpdateDialogShowListener(dialog, activity, config))
                // "Later", Back or an outside tap goes on to the consent dialog.
                dialog.setOnDismissListener { activity.showConsentDialog() }
                dialog.show()
            }
            UpdateRequirement.CONTINUE -> activity.showConsentDialog()
        }
    }
}
