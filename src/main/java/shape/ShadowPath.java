package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * One piece of a compatibility shadow, drawn with the given matrix.
 */
public abstract class ShadowPath
{
    public abstract void draw(Matrix matrix, ShadowRenderer shadowRenderer, int elevation, Canvas canvas);
}
