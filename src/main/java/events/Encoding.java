package events;

import util.HashBuilder;

import compat.Logger2;

/**
 * Named encoding.
 */
public final class Encoding {

    public final String name;

    /**
     * A null name is rejected with NullPointerException.
     */
    public Encoding(String str) {
        if (str != null) {
            this.name = str;
        } else {
            Logger2.throwNullPointer("name is null");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    public final int hashCode() {
        // Depends only on name, matching equals.
        return this.name.hashCode() ^ 1000003;
    }

    public final String toString() {
        // For name x the output is Encoding{name="x"}.
        return HashBuilder.finishString(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
