/*
 * A predicate that tests whether a string equals a stored value when case is ignored, and returns
 * the answer boxed for Kotlin callers.
 */
package app.dictionary;

import kotlin.jvm.functions.Function1;

public final class EqualsIgnoreCaseFilter implements Function1 {
    public final int mode;
    public final String expected;

    public EqualsIgnoreCaseFilter(String expected, int mode) {
        this.mode = mode;
        this.expected = expected;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        String expected = this.expected;
        // The argument must be a String: any other type fails the cast, and null throws when
        // equalsIgnoreCase is called on it. "Apple" against "apple" gives true.
        String candidate = (String) value;
        boolean matches;
        // Every mode, including unknown ones, runs the same comparison, so mode never changes the
        // result.
        switch (mode) {
            case 0:
                 {
                    matches = candidate.equalsIgnoreCase(expected);
                    break;
                }
            case 1:
                 {
                    matches = candidate.equalsIgnoreCase(expected);
                    break;
                }
            case 2:
                 {
                    matches = candidate.equalsIgnoreCase(expected);
                    break;
                }
            default:
                 {
                    matches = candidate.equalsIgnoreCase(expected);
                    break;
                }
        }
        return matches;
    }
}
