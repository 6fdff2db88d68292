/*
 * Fetches spelling suggestions for one word from a remote word API and judges whether the best one
 * is a likely correction. fetchSuggestions makes a blocking GET, keeps up to five scored
 * candidates other than the query and sorts them; isCloseMatch treats that list's first element as
 * the top candidate.
 */
package app.dictionary;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WordSuggester {
    /**
     * Applied after filtering and sorting; the request itself asks for up to seven.
     */
    private static final int MAX_CANDIDATES = 5;
    private static final String SUGGESTION_API_BASE_URL = "https://api.datamuse.com/words?sp=";

    /**
     * Returns an empty list on every failure, including network and JSON errors, so no exception reaches
     * the caller.
     */
    public static List fetchSuggestions(okhttp3.OkHttpClient httpClient, String query) {
        String word = kotlin.text.StringsKt.trim((CharSequence) query).toString();
        if (kotlin.text.StringsKt.isBlank(word)) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        // Phrases with an inner space get no suggestions, as in isCloseMatch.
        if (kotlin.text.StringsKt.contains(word, ' ', false)) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        try {
            String encodedWord = URLEncoder.encode(word, "UTF-8");
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(new StringBuilder().append(SUGGESTION_API_BASE_URL).append(encodedWord).append("&max=7").toString());
            requestBuilder.get();
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Call call = httpClient.newCall(request);
            // execute() is synchronous, so this blocks the calling thread until a response or
            // failure.
            okhttp3.Response response = call.execute();
            List suggestions;
            try {
                if (!response.isSuccessful()) {
                    suggestions = kotlin.collections.CollectionsKt.emptyList();
                } else {
                    okhttp3.ResponseBody body = response.body();
                    String bodyText = body != null ? body.string() : null;
                    if (bodyText == null) {
                        bodyText = "";
                    }
                    // An empty body becomes "", which JSONArray rejects, so the outer catch
                    // returns an empty list.
                    JSONArray json = new JSONArray(bodyText);
                    List result = new ArrayList<>();
                    int length = json.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject item = json.optJSONObject(index);
                        if (item != null) {
                            String optString = item.optString("word");
                            String candidate = kotlin.text.StringsKt.trim((CharSequence) optString).toString();
                            // Drops the query itself, ignoring case, so a correctly spelled word
                            // never suggests itself.
                            if (!kotlin.text.StringsKt.isBlank(candidate) && !candidate.equalsIgnoreCase(word)) {
                                // A missing score counts as 0, under isCloseMatch's threshold of
                                // 30.
                                result.add(new SpellingSuggestion(candidate, item.optInt("score", 0)));
                            }
                        }
                    }
                    // Sorting comes before the cut, so the kept five follow SortComparator's
                    // order.
                    List sorted = kotlin.collections.CollectionsKt.sortedWith(result, new SortComparator(2));
                    suggestions = kotlin.collections.CollectionsKt.take(sorted, MAX_CANDIDATES);
                }
            } catch (Throwable e) {
                // Close the response while keeping the original failure
                kotlin.io.CloseableKt.closeFinally(response, e);
                throw e;
            }
            response.close();
            return suggestions;
        } catch (Exception e2) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
    }

    /**
     * Decides whether the first suggestion counts as a correction of the query. Edit distance 1 to
     * 3 with a score of at least 30 accepts at once; otherwise prefix checks decide.
     */
    public static boolean isCloseMatch(String query, List suggestions) {
        String trimmed = kotlin.text.StringsKt.trim((CharSequence) query).toString();
        if (kotlin.text.StringsKt.isBlank(trimmed)) {
            return false;
        }
        if (kotlin.text.StringsKt.contains(trimmed, ' ', false) || suggestions.isEmpty()) {
            return false;
        }
        String normalizedQuery = trimmed.toLowerCase(Locale.ROOT);
        if (!suggestions.isEmpty()) {
            // If any suggestion matches the query ignoring case, no correction is offered.
            for (Object item : suggestions) {
                if (kotlin.text.StringsKt.equals(((SpellingSuggestion) item).word, trimmed, true)) {
                    return false;
                }
            }
        }
        // Taken as the top candidate, so the result depends on the list already being sorted.
        SpellingSuggestion top = (SpellingSuggestion) kotlin.collections.CollectionsKt.first(suggestions);
        String normalizedTop = top.word.toLowerCase(Locale.ROOT);
        if (normalizedTop.equals(normalizedQuery)) {
            return false;
        }
        // Levenshtein edit distance between the query and the top suggestion
        int distance;
        if (normalizedQuery.equals(normalizedTop)) {
            distance = 0;
        } else if (normalizedQuery.length() == 0) {
            distance = normalizedTop.length();
        } else if (normalizedTop.length() == 0) {
            distance = normalizedQuery.length();
        } else {
            // One rolling row: before pass i, row[j] is the distance from the first i-1 query
            // characters to the first j top characters, and diagonal keeps the old row[j-1]. For
            // "cat" and "cut" the row goes [0,1,2,3], [1,0,1,2], [2,1,1,2], [3,2,2,1], so distance
            // 1.
            int[] row = new int[normalizedTop.length() + 1];
            for (int j = 0; j < row.length; j++) {
                row[j] = j;
            }
            for (int i = 1; i <= normalizedQuery.length(); i++) {
                int diagonal = row[0];
                row[0] = i;
                for (int j = 1; j <= normalizedTop.length(); j++) {
                    int above = row[j];
                    int cost = normalizedQuery.charAt(i - 1) == normalizedTop.charAt(j - 1) ? 0 : 1;
                    row[j] = Math.min(row[j] + 1, Math.min(row[j - 1] + 1, diagonal + cost));
                    diagonal = above;
                }
            }
            distance = row[normalizedTop.length()];
        }
        if (distance < 1 || distance >= 4 || top.score < 30) {
            // Fallback one: distance 1 to 3 with the first min(3, shorter length) characters equal
            // ignoring case, at least two compared. Query "cat", top "cart", score 10: distance 1,
            // but "cat" and "car" differ, so this fails.
            if (distance >= 1 && distance < 4) {
                int min = Math.min(3, Math.min(normalizedQuery.length(), normalizedTop.length()));
                if (min >= 2 && normalizedQuery.regionMatches(true, 0, normalizedTop, 0, min)) {
                    return true;
                }
            }
            // Fallback two, for queries of four or more characters: shared prefix as above,
            // lengths within 2 and distance at most 4. This admits distance 4, while "cat" above,
            // being three characters, returns false.
            if (trimmed.length() >= 4) {
                int min = Math.min(3, Math.min(normalizedQuery.length(), normalizedTop.length()));
                if (min < 2 || !normalizedQuery.regionMatches(true, 0, normalizedTop, 0, min) || Math.abs(normalizedQuery.length() - normalizedTop.length()) > 2 || distance > 4) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
