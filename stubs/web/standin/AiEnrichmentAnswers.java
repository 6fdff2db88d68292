/*
 * STAND-IN answerer for the AI stand-in (AiApi), not a language model: it answers the vocabulary-enrichment prompt
 * (the JSON with "frequency", "etymology", "synonymScale", "contextExamples" and "confusedPairs") for the word the
 * prompt names, computed from WordNet 3.1. Frequency: the word's tag counts (and syllables) on 1-5 stars, exams picked
 * by that level from the prompt's own list. Etymology: the stem shared with its derivational relatives, the affixes
 * those relatives add, the lemmas built on the stem; the original meaning from a shorter lemma the word starts with
 * (else its rarest sense), the modern one from its commonest sense; the root language is only guessed from the
 * spelling's affixes (WordNet has no etymology). Synonym scale: see-also, similar and synonym words ordered from
 * common (mild) to rare (strong) around the word, with short glosses as hints; antonyms from antonym pointers.
 * Context examples: the glosses' quoted examples, labelled with the prompt's context types in turn. Confused pairs:
 * the closest spellings (DatamuseApi). Any other prompt gets null.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerTarget;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answers come from fixed rules over WordNet and Datamuse data, so the same prompt always gets
 * the same JSON, whereas the chat models behind the real APIs generate their text.
 */
final class AiEnrichmentAnswers implements AiApi.Answerer {
    private static final Pattern WORD = Pattern.compile("For the English word \"([^\"]+)\" \\(([^)]*)\\)");
    private static final Pattern EXAMS = Pattern.compile("examRelevance: pick \\d+-\\d+ from ([^\\n]+?) based on");
    private static final Pattern TYPES = Pattern.compile("\"contextType\": \"([^\"]+)\"");
    private static final String[] LABELS = {"Rare", "Uncommon", "Moderate", "Common", "Very Common"};

    @Override
    public String answer(String prompt) throws Exception {
        Matcher named = WORD.matcher(prompt);
        // Only a prompt that holds both keys and the "For the English word ... (...)" phrase is
        // taken. Any other prompt gets null, so AiApi tries the next answerer, whereas a real
        // model replies to any prompt.
        if (!prompt.contains("\"synonymScale\"") || !prompt.contains("\"confusedPairs\"") || !named.find()) {
            return null;
        }
        String word = named.group(1).trim().toLowerCase(Locale.ROOT);
        List<IndexWord> entries = WordNet.indexWords(word);
        // the part of speech the prompt names comes first
        String namedPos = named.group(2).trim();
        entries.sort(Comparator.comparingInt(entry -> entry.getPOS().getLabel().equalsIgnoreCase(namedPos) ? 0 : 1));
        JSONObject answer = new JSONObject();
        // A word that WordNet lacks gets only a frequency (count 0 and 0 senses give 1 star,
        // "Rare") and empty contextExamples and confusedPairs, with no etymology or synonymScale
        // keys at all. A language model would still write about an unknown word.
        if (entries.isEmpty()) {
            answer.put("frequency", frequency(word, 0, 0, prompt));
            return answer.put("contextExamples", new JSONArray()).put("confusedPairs", new JSONArray()).toString();
        }
        word = entries.get(0).getLemma();
        List<Synset> senses = new ArrayList<>();
        for (IndexWord entry : entries) {
            senses.addAll(entry.getSenses());
        }
        answer.put("frequency", frequency(word, tagCount(word), senses.size(), prompt));
        answer.put("etymology", etymology(word, senses));
        answer.put("synonymScale", scale(word, senses));
        answer.put("contextExamples", examples(word, senses, prompt));
        answer.put("confusedPairs", confusedPairs(word, senses));
        return answer.toString();
    }

    private static JSONObject frequency(String word, int count, int senses, String prompt) throws Exception {
        int stars = count >= 100 ? 5 : count >= 25 ? 4 : count >= 6 ? 3 : count >= 1 || senses >= 3 ? 2 : 1;
        int syllables = syllables(word);
        int longWord = syllables >= 3 ? 1 : 0;
        int shortWord = syllables <= 1 ? 1 : 0;
        // easy-to-moderate words suit school boards and entry-level exams, rarer ones the competitive and graduate tests
        List<String> tier = stars >= 3 ? List.of("BOARD EXAMS", "SSC", "BANK", "RAILWAYS")
                : stars == 2 ? List.of("SSC", "BANK", "UPSC", "CDS", "NDA") : List.of("GRE", "CAT", "CLAT", "UPSC");
        // The exams are drawn only from the fixed tier for the star level and kept where the
        // prompt's list also names them. The reply can therefore hold fewer than the "pick N-M"
        // count the prompt asks for, or none when the prompt has no such line.
        Matcher listed = EXAMS.matcher(prompt);
        List<String> offered = listed.find() ? List.of(listed.group(1).split(",\\s*")) : List.of();
        JSONArray exams = new JSONArray();
        for (String exam : tier) {
            if (offered.contains(exam)) {
                exams.put(exam);
            }
        }
        return new JSONObject()
                .put("overallStars", stars)
                .put("spoken", clamp(stars - longWord))
                .put("written", stars)
                .put("academic", clamp(stars + longWord - shortWord))
                .put("overallLabel", LABELS[stars - 1])
                .put("examRelevance", exams);
    }

    private static JSONObject etymology(String word, List<Synset> senses) throws Exception {
        // the derivational family: lemmas the word's own senses point to
        Set<String> family = new LinkedHashSet<>();
        Set<String> opposites = new LinkedHashSet<>();
        for (Synset synset : senses) {
            Word own = own(synset, word);
            for (Pointer pointer : own == null ? List.<Pointer>of() : own.getPointers()) {
                PointerType type = pointer.getType();
                if (type == PointerType.DERIVATION || type == PointerType.PERTAINYM || type == PointerType.ANTONYM
                        || type == PointerType.PARTICIPLE_OF) {
                    String lemma = lemmaOf(pointer.getTarget());
                    if (single(lemma) && !lemma.equals(word)) {
                        family.add(lemma);
                        if (type == PointerType.ANTONYM) {
                            opposites.add(lemma);
                        }
                    }
                }
            }
        }
        String stem = word;
        for (String relative : family) {
            int common = commonPrefix(word, relative);
            if (common >= 3 && common < stem.length()) {
                stem = word.substring(0, common);
            }
        }
        // a shorter lemma as the root only where the word's family changes its ending (happy, happiness: hap)
        String base = null;
        for (int end = word.length() - 1; !stem.equals(word) && end >= Math.max(3, (word.length() * 3 + 4) / 5); end--) {
            if (single(word.substring(0, end)) && WordNet.lemmaSenses().containsKey(word.substring(0, end))) {
                base = word.substring(0, end);
                break;
            }
        }
        String modern = definition(senses.get(0));
        JSONArray morphemes = new JSONArray();
        morphemes.put(morpheme(stem.equals(word) ? word : stem + "-", base != null ? definition(base) : modern));
        Set<String> affixes = new LinkedHashSet<>();
        if (!stem.equals(word)) {
            affixes.add("-" + word.substring(stem.length()) + "|" + word + " (" + senses.get(0).getPOS().getLabel() + ")");
        }
        for (String relative : family) {
            String pos = posOf(relative);
            if (relative.startsWith(stem) && relative.length() > stem.length()) {
                affixes.add("-" + relative.substring(stem.length()) + "|" + relative + " (" + pos + ")");
            } else if (relative.endsWith(word) && relative.length() > word.length()) {
                String prefix = relative.substring(0, relative.length() - word.length()).replaceAll("-$", "");
                affixes.add(prefix + "-|" + relative + (opposites.contains(relative) ? ", the opposite" : " (" + pos + ")"));
            }
        }
        Set<String> roots = new LinkedHashSet<>();
        for (String affix : affixes) {
            String[] parts = affix.split("\\|");
            if (roots.size() < 3 && roots.add(parts[0])) {
                morphemes.put(morpheme(parts[0], "as in " + parts[1]));
            }
        }
        // the family that shares the stem or holds the word, then the commonest lemmas built on the stem
        Set<String> related = new LinkedHashSet<>();
        for (String relative : family) {
            if (commonPrefix(word, relative) >= Math.min(3, word.length()) || relative.contains(word)) {
                related.add(relative);
            }
        }
        List<String> built = new ArrayList<>();
        Map<String, Integer> lemmas = WordNet.lemmaSenses();
        for (String lemma : lemmas.keySet()) {
            if (single(lemma) && !lemma.equals(word) && (stem.length() >= 3 && lemma.startsWith(stem) || lemma.endsWith(word))) {
                built.add(lemma);
            }
        }
        built.sort(Comparator.comparingInt((String lemma) -> -lemmas.get(lemma)).thenComparingInt(String::length)
                .thenComparing(lemma -> lemma));
        related.addAll(built);
        JSONArray relatedWords = new JSONArray();
        for (String lemma : related) {
            if (relatedWords.length() < 8) {
                relatedWords.put(lemma);
            }
        }
        String original = base != null ? "\"" + base + "\": " + definition(base) : definition(senses.get(senses.size() - 1));
        return new JSONObject()
                .put("rootLanguage", rootLanguage(word))
                .put("morphemes", morphemes)
                .put("originalMeaning", original)
                .put("modernMeaning", modern)
                .put("relatedWords", relatedWords);
    }

    private static JSONObject scale(String word, List<Synset> senses) throws Exception {
        Set<String> antonyms = new LinkedHashSet<>();
        Set<String> synonyms = new LinkedHashSet<>();
        Set<String> near = new LinkedHashSet<>();
        for (Synset synset : senses) {
            Word own = own(synset, word);
            for (Pointer pointer : own == null ? List.<Pointer>of() : own.getPointers(PointerType.ANTONYM)) {
                antonyms.add(lemmaOf(pointer.getTarget()));
            }
            for (Word member : synset.getWords()) {
                if (single(member.getLemma()) && !member.getLemma().equalsIgnoreCase(word)) {
                    synonyms.add(member.getLemma());
                }
            }
            for (Pointer pointer : synset.getPointers()) {
                PointerType type = pointer.getType();
                boolean wordSense = synset == senses.get(0) || synset.getPOS() == POS.ADJECTIVE;
                if (type == PointerType.SEE_ALSO || type == PointerType.SIMILAR_TO
                        || wordSense && (type == PointerType.HYPERNYM || type == PointerType.HYPONYM)) {
                    String lemma = lemmaOf(pointer.getTarget());
                    if (single(lemma) && !lemma.equals(word)) {
                        near.add(lemma);
                    }
                }
            }
        }
        Set<String> candidates = new LinkedHashSet<>(near);
        candidates.addAll(synonyms);
        candidates.removeAll(antonyms);
        List<String> line = new ArrayList<>();
        for (String candidate : candidates) {
            if (line.size() < 5) {
                line.add(candidate);
            }
        }
        // a commoner word reads milder, a rarer one stronger; the searched word sits in the middle
        Map<String, Integer> counts = new HashMap<>();
        for (String lemma : line) {
            counts.put(lemma, tagCount(lemma));
        }
        line.sort(Comparator.comparingInt((String lemma) -> -counts.get(lemma)));
        line.add(line.size() / 2, word);
        JSONArray intensityLine = new JSONArray();
        for (String lemma : line) {
            intensityLine.put(new JSONObject().put("word", lemma).put("hint", hint(lemma)));
        }
        JSONArray closest = new JSONArray();
        for (String lemma : synonyms.isEmpty() ? near : synonyms) {
            if (closest.length() < 4) {
                closest.put(lemma);
            }
        }
        return new JSONObject()
                .put("intensityLine", intensityLine)
                .put("antonyms", new JSONArray(antonyms))
                .put("closestAlternatives", closest);
    }

    private static JSONArray examples(String word, List<Synset> senses, String prompt) throws Exception {
        Matcher typed = TYPES.matcher(prompt);
        String[] types = typed.find() ? typed.group(1).split("\\|") : new String[] {"conversation"};
        List<String> withWord = new ArrayList<>();
        List<String> others = new ArrayList<>();
        // the word's own glosses, then (for too few) the glosses of the senses they point to
        List<Synset> sources = new ArrayList<>(senses);
        for (Synset synset : senses) {
            for (Pointer pointer : synset.getPointers()) {
                if (pointer.getType() != PointerType.HYPONYM) {
                    sources.add(pointer.getTarget().getSynset());
                }
            }
        }
        for (Synset synset : sources) {
            for (String example : WordNet.examplesOf(synset.getGloss())) {
                if (example.toLowerCase(Locale.ROOT).contains(word)) {
                    withWord.add(example);
                } else if (senses.contains(synset) || withWord.size() + others.size() < 3) {
                    others.add(example);
                }
            }
        }
        withWord.addAll(others);
        JSONArray examples = new JSONArray();
        for (String example : new LinkedHashSet<>(withWord)) {
            if (examples.length() < 5) {
                examples.put(new JSONObject()
                        .put("sentence", WordNet.sentence(example))
                        .put("contextType", types[examples.length() % types.length].trim()));
            }
        }
        return examples;
    }

    private static JSONArray confusedPairs(String word, List<Synset> senses) throws Exception {
        List<String[]> spellings = new ArrayList<>();
        for (String[] spelling : DatamuseApi.closeSpellings(word)) {
            String other = spelling[0];
            if (single(other) && !other.equals(word) && !other.contains(word) && !word.contains(other)) {
                spellings.add(spelling);
            }
        }
        // closest first (the score falls with the distance), then the same first letter, then the commonest
        spellings.sort(Comparator.comparingInt((String[] s) -> -(Integer.parseInt(s[1]) / 1000))
                .thenComparingInt(s -> s[0].charAt(0) == word.charAt(0) ? 0 : 1)
                .thenComparingInt(s -> -(Integer.parseInt(s[1]) % 1000)).thenComparing(s -> s[0]));
        // among the closest ten, those with a quoted example of their own come first
        Map<String, List<Synset>> chosen = new LinkedHashMap<>();
        Map<String, List<Synset>> plain = new LinkedHashMap<>();
        for (String[] spelling : spellings.subList(0, Math.min(10, spellings.size()))) {
            List<Synset> otherSenses = new ArrayList<>();
            for (IndexWord entry : WordNet.indexWords(spelling[0])) {
                otherSenses.addAll(entry.getSenses());
            }
            if (!otherSenses.isEmpty()) {
                (firstExample(otherSenses).isEmpty() ? plain : chosen).put(spelling[0], otherSenses);
            }
        }
        chosen.putAll(plain);
        JSONArray pairs = new JSONArray();
        for (Map.Entry<String, List<Synset>> pick : chosen.entrySet()) {
            if (pairs.length() == 2) {
                break;
            }
            String other = pick.getKey();
            List<Synset> otherSenses = pick.getValue();
            pairs.put(new JSONObject()
                    .put("wordA", word).put("wordB", other)
                    .put("definitionA", definition(senses.get(0))).put("definitionB", definition(otherSenses.get(0)))
                    .put("usageA", usage(senses)).put("usageB", usage(otherSenses))
                    .put("exampleA", firstExample(senses)).put("exampleB", firstExample(otherSenses))
                    .put("commonMistake", mistake(word, other, senses.get(0), otherSenses.get(0))));
        }
        return pairs;
    }

    private static String usage(List<Synset> senses) {
        String pos = senses.get(0).getPOS().getLabel();
        String domain = senses.get(0).getLexFileName().replaceFirst("^[a-z]+\\.", "");
        return "Use it as " + article(pos) + pos + (domain.matches("all|pert|ppl|tops") ? "" : " (" + domain + ")")
                + (senses.size() > 1 ? "; it can also mean: " + definition(senses.get(1)) : "");
    }

    private static String mistake(String word, String other, Synset sense, Synset otherSense) {
        int at = commonPrefix(word, other);
        String letters = at < word.length() && at < other.length()
                ? "where \"" + word + "\" has \"" + word.charAt(at) + "\" and \"" + other + "\" has \"" + other.charAt(at) + "\""
                : "at the end, one a little longer";
        String pos = sense.getPOS().getLabel();
        String otherPos = otherSense.getPOS().getLabel();
        String kinds = pos.equals(otherPos) ? "both are " + pos + "s" : "one is " + article(pos) + pos
                + ", the other " + article(otherPos) + otherPos;
        return "Writing \"" + other + "\" for \"" + word + "\": the spellings part " + letters + "; " + kinds
                + ", with different meanings.";
    }

    private static String article(String pos) {
        return pos.matches("[aeiou].*") ? "an " : "a ";
    }

    private static String firstExample(List<Synset> senses) {
        for (Synset synset : senses) {
            List<String> examples = WordNet.examplesOf(synset.getGloss());
            if (!examples.isEmpty()) {
                return examples.get(0);
            }
        }
        return "";
    }

    /** A short hint: the first clause of 3-6 words among the word's first senses, else the first 6 words. */
    private static String hint(String lemma) throws Exception {
        List<String> clauses = new ArrayList<>();
        for (IndexWord entry : WordNet.indexWords(lemma)) {
            for (Synset synset : entry.getSenses()) {
                clauses.add(definition(synset).split("[;,(]")[0].trim());
            }
        }
        for (String clause : clauses.subList(0, Math.min(3, clauses.size()))) {
            int words = clause.split("\\s+").length;
            if (words >= 3 && words <= 6) {
                return clause;
            }
        }
        if (clauses.isEmpty()) {
            return "";
        }
        String[] words = clauses.get(0).split("\\s+");
        return String.join(" ", List.of(words).subList(0, Math.min(6, words.length)));
    }

    /** The spelling's clue to a root language: Greek and French letter groups and endings, else Latin endings. */
    private static String rootLanguage(String word) {
        if (word.matches(".*(ph|rh|psy|chr).*|.*(ology|osis|ism|itis|graph|phobia)")) {
            return "Greek";
        }
        if (word.matches(".*(eur|ette|esque|ique|eau|oir|age)")) {
            return "French";
        }
        if (word.matches(".*(tion|sion|ity|ous|ive|ate|ent|ant|ence|ance|ure|ible|able|al|ile)")) {
            return "Latin";
        }
        return "Old English";
    }

    private static JSONObject morpheme(String root, String meaning) throws Exception {
        return new JSONObject().put("root", root).put("meaning", meaning);
    }

    private static String definition(Synset synset) {
        return WordNet.definitionOf(synset.getGloss());
    }

    private static String definition(String lemma) throws Exception {
        List<IndexWord> found = WordNet.indexWords(lemma);
        return found.isEmpty() ? "" : definition(found.get(0).getSenses().get(0));
    }

    private static String posOf(String lemma) throws Exception {
        List<IndexWord> found = WordNet.indexWords(lemma);
        return found.isEmpty() ? "" : found.get(0).getPOS().getLabel();
    }

    private static Word own(Synset synset, String word) {
        for (Word member : synset.getWords()) {
            if (member.getLemma().equalsIgnoreCase(word)) {
                return member;
            }
        }
        return null;
    }

    private static String lemmaOf(PointerTarget target) {
        return target instanceof Word ? ((Word) target).getLemma() : ((Synset) target).getWords().get(0).getLemma();
    }

    private static boolean single(String lemma) {
        return lemma.matches("[a-z]+(-[a-z]+)*");
    }

    private static int commonPrefix(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }

    private static int syllables(String word) {
        Matcher vowels = Pattern.compile("[aeiouy]+").matcher(word.replaceAll("e$", ""));
        int count = 0;
        while (vowels.find()) {
            count++;
        }
        return Math.max(1, count);
    }

    private static int clamp(int stars) {
        return Math.max(1, Math.min(5, stars));
    }

    /** How often the word's senses are tagged in WordNet's sense-tagged texts, over all its parts of speech. */
    private static int tagCount(String word) throws Exception {
        int count = 0;
        for (IndexWord entry : WordNet.indexWords(word)) {
            for (Synset synset : entry.getSenses()) {
                Word own = own(synset, entry.getLemma());
                count += own == null ? 0 : own.getUseCount();
            }
        }
        return count;
    }
}
