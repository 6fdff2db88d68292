/*
 * Appends a straight segment to (targetX, targetY), given in the matrix's local frame, using the
 * same map-back, add, map-forward steps as the arc operation.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LinePath extends ShapePath
{
    public float targetX;
    public float targetY;

    @Override
    public final void addToPath(Matrix matrix, Path path)
    {
        Matrix inverse = this.inverse;
        matrix.invert(inverse);
        path.transform(inverse);
        // lineTo starts from the path's last point, which the inverse transform has just moved
        // into the local frame.
        path.lineTo(this.targetX, this.targetY);
        path.transform(matrix);
    }
}
