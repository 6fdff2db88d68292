/*
 * Holds a list of words beside the private "ai_dictionary_cache" preferences file, with
 * case-insensitive lookup and whole-list saving as one JSON array string.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

public final class SpotlightWordCache {
    public final SharedPreferences prefs;
    public final ArrayList<String> words;

    public SpotlightWordCache(Context context) {
        this.prefs = context.getSharedPreferences("ai_dictionary_cache", 0);
        this.words = new ArrayList<>();
    }

    /**
     * Blank or whitespace-only input never matches; otherwise a linear scan ignores case, so
     * "Apple" finds "apple".
     */
    public final boolean containsWord(String word) {
        if (kotlin.text.StringsKt.isBlank(word)) {
            return false;
        }
        if (this.words.isEmpty()) {
            return false;
        }
        for (String str : this.words) {
            if (kotlin.text.StringsKt.equals(str, word, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites "saved_spotlight_words" with the current list; apply() writes to disk
     * asynchronously.
     */
    public final void save() {
        this.prefs.edit().putString("saved_spotlight_words", new JSONArray(this.words).toString()).apply();
    }
}
