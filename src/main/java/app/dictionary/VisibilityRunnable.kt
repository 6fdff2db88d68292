package app.dictionary

import com.xr.aidictionary.MainActivity

/**
 * isOffline true shows the target (0, VISIBLE) and false hides it (8, GONE). Kind 0 targets the
 * brand row, any other kind the compact logo.
 */
class VisibilityRunnable(val host: Any, val isOffline: Boolean, val kind: Int) : Runnable {
    override fun run() {
        val i = this.kind
        var i2 = 0
        if (i != 0) {
            val activity = this.host as MainActivity
            val homeLogoCompact = activity.homeLogoCompact
            if (!this.isOffline) {
                i2 = 8
            }
            homeLogoCompact.setVisibility(i2)
            return
        }
        val activity = this.host as MainActivity
        val homeBrandRow = activity.homeBrandRow
        if (!this.isOffline) {
            i2 = 8
        }
        homeBrandRow.setVisibility(i2)
    }
}
