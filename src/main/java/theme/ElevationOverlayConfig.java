/*
 * Reads the elevation-overlay theme attributes and the display density from a context once, at
 * construction, into final fields.
 */
package theme;

import android.content.Context;

import app.text.AppTextUtils;

import com.xr.aidictionary.R;

import com.google.android.material.color.MaterialColors;

public final class ElevationOverlayConfig {
    public static final int MIN_ELEVATION_DP =
        (int) Math.round(5.1000000000000005);
    public final int accentColor;

    public final float density;
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlayConfig(Context context) {
        this.overlayEnabled = AppTextUtils.getThemeBoolean(
            context, R.attr.elevationOverlayEnabled, false);
        // MaterialColors.getColor returns the given default, 0, when the theme does not define the
        // attribute.
        this.overlayColor = MaterialColors.getColor(
            context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(
            context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Density is pixels per dp, so at 2.0 a 4 dp value spans 8 pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
