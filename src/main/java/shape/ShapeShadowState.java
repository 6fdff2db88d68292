package shape;

import java.util.BitSet;

/**
 * Shadow pieces ShapePathBuilder records for the four corners and the four edges; visibleSides
 * holds corner i at bit i and edge i at bit i + 4.
 */
public final class ShapeShadowState
{
    public final BitSet visibleSides = new BitSet(8);
    public final ShadowPath[] cornerGroups = new ShadowPath[4];
    public final ShadowPath[] edgeGroups = new ShadowPath[4];
}
