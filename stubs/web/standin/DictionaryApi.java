/*
 * STAND-IN for the free dictionary web service (api.dictionaryapi.dev), not the real one:
 * GET /api/v2/entries/en/{word} answers an array with one entry in the service's shape, built from
 * WordNet 3.1: one meaning per part of speech, definitions from the glosses, examples from the quoted
 * examples in them, synonyms from the synsets, antonyms from the antonym pointers. An unknown word
 * answers 404 with {"title":"No Definitions Found",...}.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries built by this stub always carry an empty phonetics array. They have no phonetic, license
 * or sourceUrls fields, unlike the real service, whose entries usually include them. The stub
 * answers the same way whatever the request method is. Each part of speech's lemma becomes one
 * meaning. The synonyms and antonyms of that meaning are the union of its per-sense sets, in
 * first-seen order.
 */
final class DictionaryApi implements StandInServer.Host {
    private static final String PREFIX = "/api/v2/entries/en/";

    @Override
    public StandInServer.Reply answer(String method, String rawPath, String rawQuery, String body) throws Exception {
        if (!rawPath.startsWith(PREFIX)) {
            return new StandInServer.Reply(404, "{\"title\":\"Not Found\"}");
        }
        // a path segment: "big%20red" is "big red", and a "+" stays a plus sign as on the real service
        String word = URLDecoder.decode(rawPath.substring(PREFIX.length()).replace("+", "%2B"), StandardCharsets.UTF_8)
                .trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        JSONObject entry = entryFor(word);
        if (entry == null) {
            return new StandInServer.Reply(404, new JSONObject()
                    .put("title", "No Definitions Found")
                    .put("message", "WordNet has no entry for \"" + word + "\".")
                    .put("resolution", "Check the spelling, or search for another word.").toString());
        }
        return new StandInServer.Reply(200, new JSONArray().put(entry).toString());
    }

    static JSONObject entryFor(String word) throws Exception {
        if (word.isEmpty()) {
            return null;
        }
        List<IndexWord> found = WordNet.indexWords(word);
        if (found.isEmpty()) {
            return null;
        }
        String headword = found.get(0).getLemma();
        JSONArray meanings = new JSONArray();
        for (IndexWord indexWord : found) {
            meanings.put(meaning(indexWord));
        }
        return new JSONObject()
                .put("word", headword)
                .put("phonetics", new JSONArray())
                .put("meanings", meanings);
    }

    private static JSONObject meaning(IndexWord indexWord) throws Exception {
        Set<String> allSynonyms = new LinkedHashSet<>();
        Set<String> allAntonyms = new LinkedHashSet<>();
        JSONArray definitions = new JSONArray();
        for (Synset synset : indexWord.getSenses()) {
            Set<String> synonyms = new LinkedHashSet<>();
            Set<String> antonyms = new LinkedHashSet<>();
            for (Word w : synset.getWords()) {
                if (w.getLemma().equalsIgnoreCase(indexWord.getLemma())) {
                    for (Pointer p : w.getPointers(PointerType.ANTONYM)) {
                        if (p.getTarget() instanceof Word) {
                            antonyms.add(((Word) p.getTarget()).getLemma());
                        }
                    }
                } else {
                    synonyms.add(w.getLemma());
                }
            }
            String gloss = synset.getGloss();
            JSONObject definition = new JSONObject()
                    .put("definition", WordNet.definitionOf(gloss))
                    .put("synonyms", new JSONArray(synonyms))
                    .put("antonyms", new JSONArray(antonyms));
            List<String> examples = WordNet.examplesOf(gloss);
            if (!examples.isEmpty()) {
                definition.put("example", examples.get(0));
            }
            definitions.put(definition);
            allSynonyms.addAll(synonyms);
            allAntonyms.addAll(antonyms);
        }
        return new JSONObject()
                .put("partOfSpeech", indexWord.getPOS().getLabel())
                .put("definitions", definitions)
                .put("synonyms", new JSONArray(allSynonyms))
                .put("antonyms", new JSONArray(allAntonyms));
    }
}
