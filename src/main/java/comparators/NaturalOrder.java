/*
 * Compares Comparable values in natural or reverse order, keeping one shared instance of each
 * ordering so that reversing one returns the other constant instead of a new object.
 */
package comparators;

import java.util.Comparator;

/**
 * Comparator for a type's natural ordering and its reverse.
 */
public final class NaturalOrder implements Comparator {

    /**
     * The ordering to use for natural ordering.
     */
    public static final NaturalOrder NATURAL = new NaturalOrder(0);

    /**
     * The ordering to use for reverse natural ordering.
     */
    public static final NaturalOrder REVERSE = new NaturalOrder(1);

    public NaturalOrder(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Only 0 means natural order; any other value reverses it by swapping the arguments, so
        // comparing 1 with 2 is negative in natural order and positive when reversed. Both values
        // are null-checked with getClass() first.
        switch (this.order) {
            case 0:
                Comparable comparable = (Comparable) obj;
                Comparable comparable2 = (Comparable) obj2;
                comparable.getClass();
                comparable2.getClass();
                return comparable.compareTo(comparable2);
            default:
                Comparable comparable3 = (Comparable) obj;
                Comparable comparable4 = (Comparable) obj2;
                comparable3.getClass();
                comparable4.getClass();
                return comparable4.compareTo(comparable3);
        }
    }

    @Override
    public final Comparator reversed() {
        // Any non-zero order maps to NATURAL, so reversing twice always lands on one of the two
        // constants.
        switch (this.order) {
            case 0:
                return REVERSE;
            default:
                return NATURAL;
        }
    }

    public final int order;
}
