/*
 * Records one side of a shape in a local frame. lineTo appends a drawable segment to operations
 * and a matching shadow operation, while addArc inserts the turn between line directions into
 * shadowOperations only. applyTo replays operations into a Path through a matrix, and the builder
 * copies shadowOperations when it groups shadows. The current point and angle carry from call to
 * call until reset clears both lists.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class ShapeEdge
{
    /**
     * These are the drawable segments replayed by applyTo; arcs are never added to this list.
     */
    public final ArrayList operations;
    public final ArrayList shadowOperations;
    public float currentX;
    public float currentY;
    public float originY;
    public float endAngle;
    public float currentAngle;

    public ShapeEdge()
    {
        this.operations = new ArrayList();
        this.shadowOperations = new ArrayList();
        this.reset(0.0F, 270.0F, 0.0F);
    }

    public final void addArc(float targetAngle)
    {
        float curAngle;
        float sweepAngle;

        curAngle = this.currentAngle;
        if (curAngle != targetAngle) {
            // Sweep is the turn measured from the current angle, in the range 0 to 360. From 270
            // to 0 it is (0 - 270 + 360) % 360 = 90.
            sweepAngle = (targetAngle - curAngle + 360.0F) % 360.0F;
            // A turn over 180 degrees adds nothing and leaves currentAngle unchanged. For example,
            // 0 to 270 gives 270.
            if (!(sweepAngle > 180.0F)) {
                float cx = this.currentX;
                float cy = this.currentY;
                // The oval has zero size and sits at the current point.
                ArcPath arcPath = new ArcPath(cx, cy, cx, cy);
                arcPath.startAngle = this.currentAngle;
                arcPath.sweepAngle = sweepAngle;
                ShadowOperation shadowOp = new ShadowOperation(arcPath);
                this.shadowOperations.add(shadowOp);
                this.currentAngle = targetAngle;
            }
        }
    }

    public final void applyTo(Matrix matrix, Path path)
    {
        ArrayList operations = this.operations;
        int size = operations.size();

        for (int i = 0; i < size; i++) {
            ShapePath shapePath;
            shapePath = (ShapePath) operations.get(i);
            shapePath.addToPath(matrix, path);
        }
    }

    public final void lineTo(float x, float y)
    {
        LinePath line = new LinePath();
        line.targetX = x;
        line.targetY = y;
        this.operations.add(line);
        EdgeLineOperation op = new EdgeLineOperation(line, this.currentX, this.currentY);
        // Both angles are the segment's angle plus 270, so the turn before the segment and the
        // heading after it are the same value.
        float startAngle = op.getAngle() + 270.0F;
        float endAngle = op.getAngle() + 270.0F;
        this.addArc(startAngle);
        this.shadowOperations.add(op);
        // Set even when addArc skipped the turn, so the next segment measures from this line's
        // heading.
        this.currentAngle = endAngle;
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * x sets originY and currentY, currentX becomes 0, y sets currentAngle, and endAngle is (y +
     * startAngle) % 360. With (0, 270, 0), as the constructor passes, the edge starts at (0, 0)
     * with both angles at 270.
     */
    public final void reset(float x, float y, float startAngle) {
        this.originY = x;
        this.currentX = 0.0F;
        this.currentY = x;
        this.currentAngle = y;
        this.endAngle = (y + startAngle) % 360.0F;
        this.operations.clear();
        this.shadowOperations.clear();
    }
}
