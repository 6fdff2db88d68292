/*
 * STAND-IN for the Datamuse word API (api.datamuse.com), not the real one, computed from WordNet 3.1's lemmas:
 * GET /words?sp=<w>&max=N answers the close spellings of w (Damerau-Levenshtein distance at most 2), and
 * GET /sug?s=<prefix>&max=N the completions of the prefix, both as [{"word","score"}]. A word's commonness is
 * its number of WordNet senses; a spelling's score falls with its distance, then with rarity.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Datamuse reads sp as a spelling pattern, so "ca*" matches words starting with "ca". This stub
 * instead treats sp as a plain word, and the * and ? wildcards are not treated as wildcards. It
 * returns lemmas within two edits of that word. Each one scores (3 − distance) × 1000 plus its
 * sense count, capped at 999. For example, one edit and 5 senses gives 2005. Any other parameter,
 * such as ml or rel_syn, falls through to a 404.
 */
final class DatamuseApi implements StandInServer.Host {
    private static final int MAX_DISTANCE = 2;
    /** Every lemma, in order, with its number of senses over all parts of speech. */

    @Override
    public StandInServer.Reply answer(String method, String rawPath, String rawQuery, String body) throws Exception {
        Map<String, String> query = new TreeMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int max = Integer.parseInt(query.getOrDefault("max", "10"));
        List<String[]> found;
        if (rawPath.equals("/words") && query.containsKey("sp")) {
            found = closeSpellings(normalize(query.get("sp")));
        } else if (rawPath.equals("/sug") && query.containsKey("s")) {
            found = completions(normalize(query.get("s")));
        } else {
            return new StandInServer.Reply(404, "{\"error\":\"unknown endpoint\"}");
        }
        JSONArray answer = new JSONArray();
        for (String[] word : found.subList(0, Math.min(max, found.size()))) {
            answer.put(new JSONObject().put("word", word[0]).put("score", Integer.parseInt(word[1])));
        }
        return new StandInServer.Reply(200, answer.toString());
    }

    private static String normalize(String text) {
        return text.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    static List<String[]> closeSpellings(String word) throws Exception {
        List<String[]> found = new ArrayList<>();
        for (Map.Entry<String, Integer> lemma : WordNet.lemmaSenses().entrySet()) {
            String candidate = lemma.getKey();
            if (Math.abs(candidate.length() - word.length()) > MAX_DISTANCE) {
                continue;
            }
            int distance = distance(word, candidate);
            if (distance <= MAX_DISTANCE) {
                found.add(new String[] {candidate, String.valueOf((MAX_DISTANCE + 1 - distance) * 1000 + Math.min(999, lemma.getValue()))});
            }
        }
        found.sort(Comparator.comparingInt((String[] w) -> -Integer.parseInt(w[1])).thenComparing(w -> w[0]));
        return found;
    }

    static List<String[]> completions(String prefix) throws Exception {
        List<String[]> found = new ArrayList<>();
        for (Map.Entry<String, Integer> lemma : WordNet.lemmaSenses().tailMap(prefix, true).entrySet()) {
            if (!lemma.getKey().startsWith(prefix)) {
                break;
            }
            found.add(new String[] {lemma.getKey(), String.valueOf(lemma.getValue())});
        }
        found.sort(Comparator.comparingInt((String[] w) -> -Integer.parseInt(w[1])).thenComparing(w -> w[0]));
        return found;
    }

    /** The optimal-string-alignment distance: insertions, deletions, substitutions and swaps of neighbours. */
    static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }
}
