/*
 * Appends an arc to an android Path in the frame of a given matrix. The whole path is mapped back
 * into local coordinates, and the arc is added there from the stored oval and angles. The path is
 * then mapped forward again, so earlier points return to where they were.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPath extends ShapePath
{
    public float startAngle;

    public float sweepAngle;
    /**
     * One rectangle is shared by every instance. It is filled just before each arcTo, so its
     * contents only matter within a single addToPath call.
     */
    public static final RectF bounds = new RectF();

    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ArcPath(float left, float top, float right, float bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void addToPath(Matrix matrix, Path path)
    {
        Matrix inverse = this.inverse;
        matrix.invert(inverse);
        // The path's last point is now in the local frame, which lets arcTo connect to it with
        // local coordinates.
        path.transform(inverse);

        RectF bounds = ArcPath.bounds;
        bounds.set(left, top, right, bottom);
        path.arcTo(bounds, startAngle, sweepAngle, false);
        path.transform(matrix);
    }
}
