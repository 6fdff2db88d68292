/*
 * Orders strings with a delegate comparator and breaks ties with an extra rule chosen by mode.
 * Mode 0 wraps a SortComparator and ranks heading text. Any other mode wraps another
 * CompositeComparator and counts Devanagari characters. Because that branch casts its delegate to
 * this class, instances can be stacked, each adding one more tie-breaker below the ones before it.
 */
package app.dictionary;

import app.text.AppTextUtils;

import kotlin.text.StringsKt;

import java.util.Comparator;

public final class CompositeComparator implements Comparator {
    public CompositeComparator(int mode, Object delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public final int compare(Object obj, Object obj2) {
        // Only 0 selects the heading rule, and every other mode value takes the default branch;
        // the tie-breaker runs only when the delegate returns 0.
        switch (this.mode) {
            case 0: {
                int result = ((SortComparator) this.delegate).compare(obj, obj2);
                if (result == 0) {
                    // Prefer headings named "Meaning & Easy Explanation", then "Meaning and Easy Explanation".
                    String str = (String) obj;
                    // Starts at 1 so the "and" phrase needs no branch of its own. It becomes 2 for
                    // the ampersand phrase or 0 when neither occurs, and matching ignores case, so
                    // "MEANING & EASY EXPLANATION" ranks 2.
                    int secondRank = 1;
                    Integer firstRank = StringsKt.contains(str, "Meaning & Easy Explanation", true) ? 2
                            : StringsKt.contains(str, "Meaning and Easy Explanation", true) ? 1 : 0;
                    String str2 = (String) obj2;
                    if (StringsKt.contains(str2, "Meaning & Easy Explanation", true)) {
                        secondRank = 2;
                    } else if (!StringsKt.contains(str2, "Meaning and Easy Explanation", true)) {
                        secondRank = 0;
                    }
                    result = AppTextUtils.compareNullable(firstRank, secondRank);
                }
                return result;
            }
            default: {
                int result = ((CompositeComparator) this.delegate).compare(obj, obj2);
                if (result == 0) {
                    // Order by the number of Devanagari characters.
                    String str = (String) obj;
                    // getClass() throws NullPointerException for a null element before any
                    // counting starts.
                    str.getClass();
                    int firstCount = 0;
                    for (int index = 0; index < str.length(); index++) {
                        char charAt = str.charAt(index);
                        // U+0900 up to but not including U+0980 is the Devanagari block, so a
                        // string in Latin letters only counts 0 and ties with any other such
                        // string.
                        if ('\u0900' <= charAt && charAt < '\u0980') {
                            firstCount++;
                        }
                    }
                    Integer firstValue = firstCount;
                    String str2 = (String) obj2;
                    str2.getClass();
                    int secondCount = 0;
                    for (int index = 0; index < str2.length(); index++) {
                        char charAt = str2.charAt(index);
                        if ('\u0900' <= charAt && charAt < '\u0980') {
                            secondCount++;
                        }
                    }
                    result = AppTextUtils.compareNullable(firstValue, secondCount);
                }
                return result;
            }
        }
    }

    public final int mode;

    public final Object delegate;
}
