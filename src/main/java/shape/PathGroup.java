/*
 * Bundles a list of shadow operations with the matrix they were recorded under, and draws them one
 * by one in list order with the same renderer, elevation and canvas.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

import java.util.ArrayList;

public final class PathGroup extends ShadowPath
{
    /**
     * Each element must be a ShadowPath, or the cast in draw throws ClassCastException.
     */
    public final ArrayList shapes;

    public final Matrix matrix;

    public PathGroup(ArrayList list, Matrix matrix)
    {
        shapes = list;
        this.matrix = matrix;
    }

    @Override
    public final void draw(Matrix parentMatrix,
                            ShadowRenderer shadowRenderer,
                            int elevation,
                            Canvas canvas)
    {
        ArrayList shapes;
        shapes = this.shapes;
        int size = shapes.size();
        int index = 0;

        while (index < size)
        {
            ShadowPath shadowPath = (ShadowPath) shapes.get(index);
            index++;
            Matrix matrix = this.matrix;

            // Every child receives the group's stored matrix, so placement depends on the copy
            // taken when the group was built.
            shadowPath.draw(matrix, shadowRenderer, elevation, canvas);
        }
    }
}
