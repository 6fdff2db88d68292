/*
 * Holds a non-null encoding name and gives it value semantics: two encodings are equal exactly
 * when their names are equal.
 */
package events;

/**
 * Named encoding.
 */
public final class Encoding {

    public final String name;

    public Encoding(String str) {
        if (str != null) {
            this.name = str;
        } else {
            throw new NullPointerException("name is null");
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
        // The hash depends only on the name, which keeps it consistent with equals.
        return this.name.hashCode() ^ 1000003;
    }

    public final String toString() {
        return new StringBuilder("Encoding{name=\"").append(this.name).append("\"}").toString();
    }
}
