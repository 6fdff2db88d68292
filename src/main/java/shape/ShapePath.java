/*
 * Base for path operations. Each instance owns a scratch Matrix that subclasses overwrite with the
 * inverse on every addToPath call.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class ShapePath
{
    public final Matrix inverse = new Matrix();

    public abstract void addToPath(Matrix matrix, Path path);
}
