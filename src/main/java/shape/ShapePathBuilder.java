/*
 * Builds a rectangle-based outline for a ShapeAppearanceModel into outPath, and optionally
 * collects per-corner and per-side shadow groups into a ShapeShadowState. A first pass gives each
 * of the four corners a corner matrix (rotate, then move onto the rectangle corner) and an edge
 * matrix anchored where that corner's path ends. A second pass walks the corners clockwise from
 * top-right, joining each corner's start point, its operations and then a straight side to the
 * next corner. Sides that overlap a corner outline go to a separate path that is unioned in at the
 * end. All Paths, matrices and scratch arrays are fields reused by every call.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;

public final class ShapePathBuilder
{
    public final ShapeEdge[] cornerPaths = new ShapeEdge[4];
    public final Matrix[] cornerMatrices = new Matrix[4];
    public final Matrix[] edgeMatrices = new Matrix[4];
    public final PointF tempPoint = new PointF();
    public final Path edgePath = new Path();
    /**
     * Holds the bounds rectangle, used as the region subtracted from overlapping sides.
     */
    public final Path interiorPath = new Path();
    /**
     * One scratch edge serves all four sides and is reset for each.
     */
    public final ShapeEdge tempEdge = new ShapeEdge();
    public final float[] tempPoints = new float[2];
    public final float[] tempPointsOut = new float[2];
    public final Path edgeOutlinePath = new Path();
    public final Path scratchPath = new Path();
    // Edges that overlap a corner are cut against the bounds rectangle
    public final boolean clipCorners;

    public ShapePathBuilder()
    {
        clipCorners = true;
        for (int i = 0; i < 4; i++) {
            cornerPaths[i] = new ShapeEdge();
            cornerMatrices[i] = new Matrix();
            edgeMatrices[i] = new Matrix();
        }
    }

    public final void buildPath(ShapeAppearanceModel appearance, float scale, RectF bounds, ShapeShadowState shadowState, Path outPath)
    {
        Path edgePath;
        Path interiorPath;
        ShapeEdge[] cornerPaths = this.cornerPaths;
        Matrix[] cornerMatrices = this.cornerMatrices;
        Matrix[] edgeMatrices = this.edgeMatrices;
        float[] tempPoints = this.tempPoints;
        float[] pointsOut;
        PointF point;

        outPath.rewind();
        (edgePath = this.edgePath).rewind();
        (interiorPath = this.interiorPath).rewind();
        interiorPath.addRect(bounds, Path.Direction.CW);

        for (int i = 0; i < 4; i++) {
            // Index i picks cornerSize i and cornerTreatment i; the nested conditions fall through
            // to the top-right corner.
            CornerSize cornerSize = (i != 1) ? (i != 2) ? (i != 3) ?
                appearance.getTopRightCornerSize() : appearance.getTopLeftCornerSize() : appearance.getBottomLeftCornerSize() : appearance.getBottomRightCornerSize();
            CornerTreatment cornerTreatment = (i != 1) ? (i != 2) ? (i != 3) ?
                appearance.getTopRightCorner() : appearance.getTopLeftCorner() : appearance.getBottomLeftCorner() : appearance.getBottomRightCorner();

            ShapeEdge corner = cornerPaths[i];
            // The corner path itself is not built: material's public CornerTreatment.getCornerPath
            // writes only into its own ShapePath, not into a ShapeEdge.

            int nextCornerIndex = (i + 1) % 4;
            // Rotation is the next corner's index times 90: 90 for top-right, 180 for
            // bottom-right, 270 for bottom-left and 0 for top-left. A local +x axis therefore
            // points down the right side, left along the bottom, up the left side and right along
            // the top.
            float angle = nextCornerIndex * 90;

            cornerMatrices[i].reset();
            point = tempPoint;
            switch (i) {
                case 1: point.set(bounds.right, bounds.bottom); break;
                case 2: point.set(bounds.left, bounds.bottom); break;
                case 3: point.set(bounds.left, bounds.top); break;
                default: point.set(bounds.right, bounds.top); break;
            }

            cornerMatrices[i].setTranslate(point.x, point.y);
            // preRotate makes the rotation act first, so a local point is turned and then moved
            // onto the corner. Local (0, 0) lands exactly on the corner.
            cornerMatrices[i].preRotate(angle);

            corner = cornerPaths[i];
            tempPoints[0] = corner.currentX;
            tempPoints[1] = corner.currentY;
            cornerMatrices[i].mapPoints(tempPoints);

            edgeMatrices[i].reset();
            // The edge frame starts where the corner's current point maps to and shares the
            // corner's rotation.
            edgeMatrices[i].setTranslate(tempPoints[0], tempPoints[1]);
            edgeMatrices[i].preRotate(angle);
        }

        for (int i = 0; i < 4; i++) {
            ShapeEdge corner = cornerPaths[i];
            tempPoints[0] = 0.0F;
            // Each corner's start point is local (0, originY).
            tempPoints[1] = corner.originY;
            cornerMatrices[i].mapPoints(tempPoints);

            if (i == 0) {
                // The first corner opens the contour. Later corners are joined by a straight line
                // from wherever the path ended.
                outPath.moveTo(tempPoints[0], tempPoints[1]);
            } else {
                outPath.lineTo(tempPoints[0], tempPoints[1]);
            }

            cornerPaths[i].applyTo(cornerMatrices[i], outPath);

            if (shadowState != null) {
                ShapeEdge edgeI = cornerPaths[i];
                Matrix matrix = cornerMatrices[i];
                // Index i flags corner i; side i uses index i + 4 further down.
                shadowState.visibleSides.set(i, false);
                ShadowPath[] cornerGroups = shadowState.cornerGroups;
                // Closes the turn back to endAngle before the operations are copied.
                edgeI.addArc(edgeI.endAngle);
                // Copies are taken because cornerMatrices and the edge lists are reused by the
                // next call.
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList list = new ArrayList<>(edgeI.shadowOperations);
                cornerGroups[i] = new PathGroup(list, matrixCopy);
            }

            int nextCornerIndex = (i + 1) % 4;
            corner = cornerPaths[i];
            float endX = corner.currentX;
            tempPoints[0] = endX;
            float endY = corner.currentY;
            tempPoints[1] = endY;
            cornerMatrices[i].mapPoints(tempPoints);

            corner = cornerPaths[nextCornerIndex];
            pointsOut = tempPointsOut;
            pointsOut[0] = 0.0F;
            pointsOut[1] = corner.originY;
            cornerMatrices[nextCornerIndex].mapPoints(pointsOut);

            // Side length is the distance from this corner's mapped end to the next corner's
            // mapped start. For bounds 0..100 by 0..50 with both points on their corners, side 0
            // runs from (100, 0) to (100, 50). That gives 50, or 49.999 after the trim below.
            float maxEdge = (float) Math.hypot(tempPoints[0] - tempPointsOut[0],
                    tempPoints[1] - tempPointsOut[1]);
            // Trims 0.001 and clamps at 0, so corners that meet or overlap yield a zero-length
            // side rather than a negative one.
            maxEdge = Math.max(maxEdge - 0.001F, 0.0F);

            corner = cornerPaths[i];
            tempPoints[0] = corner.currentX;
            tempPoints[1] = corner.currentY;
            cornerMatrices[i].mapPoints(tempPoints);

            float total = (i != 1 && i != 3) ? Math.abs(bounds.centerY() - tempPoints[1]) :
                    Math.abs(bounds.centerX() - tempPoints[0]);
            ShapeEdge edge = tempEdge;
            // Clearing here empties the list that the previous side's shadow group was copied
            // from.
            edge.reset(0.0F, 270.0F, 0.0F);
            // A line along local +x; edgeMatrices[i] turns it onto side i.
            edge.lineTo(maxEdge, 0.0F);

            Path edgeOutline = edgeOutlinePath;
            edgeOutline.reset();
            // The side is built into its own path first so the overlap test can compare it against
            // the corner outlines.
            edge.applyTo(edgeMatrices[i], edgeOutline);

            // hasIntersection leaves edgeOutline as it is. Because of ||, the
            // second test runs only when the first is false. Edges that overlap a corner go to
            // edgePath as a separate contour and are merged at the end; the others extend outPath
            // directly.
            if (clipCorners && (hasIntersection(edgeOutline, i) || hasIntersection(edgeOutline, nextCornerIndex))) {
                edgeOutline.op(edgeOutline, interiorPath, Path.Op.DIFFERENCE);
                tempPoints[0] = 0.0F;
                tempPoints[1] = edge.originY;
                edgeMatrices[i].mapPoints(tempPoints);
                // Starts a new contour in edgePath at the side's start, so this side is not joined
                // to outPath's line.
                edgePath.moveTo(tempPoints[0], tempPoints[1]);
                edge.applyTo(edgeMatrices[i], edgePath);
            } else {
                edge.applyTo(edgeMatrices[i], outPath);
            }

            if (shadowState != null) {
                Matrix matrix = edgeMatrices[i];
                shadowState.visibleSides.set(i + 4, false);
                ShadowPath[] edgeGroups = shadowState.edgeGroups;
                edge.addArc(edge.endAngle);
                Matrix matrixCopy = new Matrix(matrix);
                // Copying matters here because tempEdge's list is cleared for the next side;
                // without it all four groups would share one list.
                ArrayList list = new ArrayList<>(edge.shadowOperations);
                edgeGroups[i] = new PathGroup(list, matrixCopy);
            }
        }

        // Both paths are closed before the union. edgePath is unioned only when at least one side
        // was routed to it.
        outPath.close();
        edgePath.close();
        if (!edgePath.isEmpty()) {
            outPath.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * True when the given path and corner index's outline intersect with non-empty bounds.
     * Leaves edgeOutline as it is and builds that intersection in scratchPath.
     */
    public final boolean hasIntersection(Path edgeOutline, int index)
    {
        Path intersectionPath;
        intersectionPath = scratchPath;
        intersectionPath.reset();
        // Replays the corner outline for the given index through its corner matrix into the reused
        // scratch path.
        cornerPaths[index].applyTo(cornerMatrices[index], intersectionPath);

        RectF bounds = new RectF();
        edgeOutline.computeBounds(bounds, true);
        intersectionPath.computeBounds(bounds, true);

        // INTERSECT stores the overlap in scratchPath, so the bounds read next describe the
        // overlap alone.
        intersectionPath.op(edgeOutline, Path.Op.INTERSECT);
        intersectionPath.computeBounds(bounds, true);

        return !bounds.isEmpty() ||
                (bounds.width() > 1.0F && bounds.height() > 1.0F);
    }
}
