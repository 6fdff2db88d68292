/*
 * Compares elements by one rule chosen by mode: whether strings look like Roman Hindi, string
 * length, or SpellingSuggestion score.
 */
package app.dictionary;

import app.text.AppTextUtils;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public SortComparator(int mode) {
        this.mode = mode;
    }

    public final int compare(Object obj, Object obj2) {
        int firstRank;
        int secondRank;
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                if (AppTextUtils.looksLikeRomanHindi(str)) {
                    // Strings that look like Roman Hindi rank 0 and others rank 1, so two strings
                    // of the same kind tie.
                    firstRank = 0;
                } else {
                    firstRank = 1;
                }
                if (AppTextUtils.looksLikeRomanHindi((String) obj2)) {
                    secondRank = 0;
                } else {
                    secondRank = 1;
                }
                return AppTextUtils.compareNullable(Integer.valueOf(firstRank), Integer.valueOf(secondRank));
            case 1:
                // The arguments are swapped, so lengths 3 and 5 are passed as (5, 3), reversing
                // the order of the call's arguments; the default branch swaps scores the same way.
                return AppTextUtils.compareNullable(((String) obj2).length(), ((String) obj).length());
            default:
                return AppTextUtils.compareNullable(((SpellingSuggestion) obj2).score, ((SpellingSuggestion) obj).score);
        }
    }

    public final int mode;
}
