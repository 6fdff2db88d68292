/*
 * Draws the shadow of one straight edge. A zero-height rect as long as the line is moved to the
 * start point and turned to the line's direction, then shaded by the renderer.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * Edge shadow along a LinePath, from the start point the line was drawn from.
 */
public final class EdgeLineOperation extends ShadowPath
{
    public final LinePath linePath;
    public final float startX;
    public final float startY;

    public EdgeLineOperation(LinePath linePath, float startX, float startY)
    {
        this.linePath = linePath;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void draw(Matrix matrix, ShadowRenderer shadowRenderer, int elevation, Canvas canvas)
    {
        LinePath linePath = this.linePath;
        float height = linePath.targetY - startY;
        float width = linePath.targetX - startX;
        // Line length as the rect's width: start (0,0) and target (3,4) give a rect 5 wide.
        RectF rect = new RectF(0.0F, 0.0F, (float) Math.hypot(height, width), 0.0F);
        Matrix edgeMatrix = new Matrix(matrix);
        // The pre-operations act on the rect before the caller's matrix: it is rotated about the
        // origin first, then moved to the start point.
        edgeMatrix.preTranslate(startX, startY);
        edgeMatrix.preRotate(getAngle());
        shadowRenderer.drawEdgeShadow(canvas, edgeMatrix, rect, elevation);
    }

    /**
     * Direction of the line in degrees.
     */
    public final float getAngle()
    {
        // Turns the slope into degrees: from (0,0) to (3,4), atan(4/3) is about 53.13.
        return (float) Math.toDegrees(Math.atan((linePath.targetY - startY) / (linePath.targetX - startX)));
    }
}
