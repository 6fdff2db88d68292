/*
 * STAND-IN for Wiktionary's REST page summary (en.wiktionary.org), not the real site:
 * GET /api/rest_v1/page/summary/{word} answers {"title", "extract"}, the extract built from WordNet 3.1 (through
 * DictionaryApi's entry): each part of speech with its definitions, "happy (adjective): enjoying ...; marked by ...".
 * A word WordNet lacks answers 404 with the REST API's "Not found." error.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class WiktionaryApi implements StandInServer.Host {
    private static final String PREFIX = "/api/rest_v1/page/summary/";

    @Override
    public StandInServer.Reply answer(String method, String rawPath, String rawQuery, String body) throws Exception {
        JSONObject entry = null;
        if ("GET".equals(method) && rawPath.startsWith(PREFIX)) {
            // a path segment: "%20" is a space, and a "+" stays a plus sign as on the real site
            String word = URLDecoder.decode(rawPath.substring(PREFIX.length()).replace("+", "%2B"), StandardCharsets.UTF_8)
                    .trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
            entry = DictionaryApi.entryFor(word);
        }
        if (entry == null) {
            return new StandInServer.Reply(404, new JSONObject()
                    .put("type", "https://mediawiki.org/wiki/HyperSwitch/errors/not_found")
                    .put("title", "Not found.")
                    .put("method", method.toLowerCase(Locale.ROOT))
                    .put("uri", rawPath).toString());
        }
        String title = entry.getString("word");
        List<String> parts = new ArrayList<>();
        JSONArray meanings = entry.getJSONArray("meanings");
        for (int i = 0; i < meanings.length(); i++) {
            JSONObject meaning = meanings.getJSONObject(i);
            JSONArray definitions = meaning.getJSONArray("definitions");
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < definitions.length(); j++) {
                texts.add(definitions.getJSONObject(j).getString("definition"));
            }
            parts.add(title + " (" + meaning.getString("partOfSpeech") + "): " + String.join("; ", texts) + ".");
        }
        return new StandInServer.Reply(200, new JSONObject()
                .put("title", title)
                .put("extract", String.join(" ", parts)).toString());
    }
}
