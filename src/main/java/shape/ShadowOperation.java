/*
 * Draws the shadow of one rounded corner by passing the arc's oval bounds and its start and sweep
 * angles to the renderer, with the caller's matrix unchanged.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * Corner shadow along the oval and angles of an ArcPath.
 */
public final class ShadowOperation extends ShadowPath
{
    public final ArcPath arcPath;

    public ShadowOperation(ArcPath arcPath)
    {
        this.arcPath = arcPath;
    }

    @Override
    public final void draw(Matrix matrix, ShadowRenderer shadowRenderer, int elevation, Canvas canvas)
    {
        ArcPath arcPath = this.arcPath;
        // A new rect is built from the oval bounds on each draw.
        RectF rect = new RectF(arcPath.left, arcPath.top, arcPath.right, arcPath.bottom);
        shadowRenderer.drawCornerShadow(canvas, matrix, rect, elevation, arcPath.startAngle, arcPath.sweepAngle);
    }
}
