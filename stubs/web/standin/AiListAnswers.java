/*
 * STAND-IN answerer for the AI chat stand-in (AiApi), not a language model: it answers the app's three list
 * prompts from WordNet 3.1. Daily phrasal verbs ({"items": [{"phrase", "meaning", "example"}]}) are WordNet's
 * two-word verb lemmas whose second word is an adverb particle ("give up"), with the gloss of a sense whose
 * quoted example uses the verb. Daily misspelt words ({"items": [{"wrong", "correct", "hint", "example"}]}) are
 * real words with one letter doubled or dropped, "ie"/"ei" swapped, or an ending's vowel swapped for its
 * sound-alike ("-ant" for "-ent"), into a spelling WordNet doesn't know; the hint says what the right spelling
 * has, the example comes from the word's glosses. Both draw from the date in the prompt and the number of lists
 * asked so far, so a refresh gets a new list. A topic's words ({"words": [...]}) are the lemmas of the synsets
 * related to the topic's senses: its domain's members, its parts and its hyponyms, then theirs.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import org.json.JSONArray;
import org.json.JSONObject;

final class AiListAnswers implements AiApi.Answerer {
    private static final Pattern COUNT = Pattern.compile("List (\\d+) ");
    private static final Pattern DATE = Pattern.compile("Today is (\\S+?)\\.");
    private static final Pattern ENDING = Pattern.compile("(ent|ant|ence|ance|ible|able)$");
    private static final Pattern TOPIC = Pattern.compile("for the topic \"(.*)\"\\. Return", Pattern.DOTALL);
    private static final PointerType[] TOPIC_LINKS = {
        PointerType.CATEGORY_MEMBER, PointerType.PART_MERONYM, PointerType.HYPONYM, PointerType.MEMBER_MERONYM
    };
    /** How many verb lemmas an adverb must end to count as a particle. */
    private static final int PARTICLE_USES = 25;
    /** Lists asked so far: each list draws from a new seed. */
    private static final AtomicInteger LISTS = new AtomicInteger();
    private static List<String> phrasalLemmas;
    private static List<String> spellingLemmas;

    @Override
    public String answer(String prompt) throws Exception {
        if (prompt.contains("\"phrase\"") && prompt.contains("\"meaning\"")) {
            return new JSONObject().put("items", phrasalVerbs(count(prompt, 8), random(prompt))).toString();
        }
        if (prompt.contains("\"wrong\"") && prompt.contains("\"correct\"")) {
            return new JSONObject().put("items", misspellings(count(prompt, 8), random(prompt))).toString();
        }
        Matcher topic = TOPIC.matcher(prompt);
        if (prompt.contains("{\"words\"") && topic.find()) {
            return new JSONObject().put("words", new JSONArray(topicWords(topic.group(1).trim(), count(prompt, 15)))).toString();
        }
        return null;
    }

    private static int count(String prompt, int otherwise) {
        Matcher m = COUNT.matcher(prompt);
        return m.find() ? Integer.parseInt(m.group(1)) : otherwise;
    }

    private static Random random(String prompt) {
        Matcher m = DATE.matcher(prompt);
        String date = m.find() ? m.group(1) : "";
        return new Random(date.hashCode() * 31L + LISTS.getAndIncrement());
    }

    // ---------------------------------------------------------------- phrasal verbs

    private static JSONArray phrasalVerbs(int count, Random random) throws Exception {
        List<String> lemmas = new ArrayList<>(phrasalLemmas());
        Collections.shuffle(lemmas, random);
        JSONArray items = new JSONArray();
        for (String lemma : lemmas) {
            if (items.length() >= count) {
                break;
            }
            String verb = lemma.substring(0, lemma.indexOf(' '));
            String particle = lemma.substring(lemma.indexOf(' ') + 1);
            IndexWord indexWord = WordNet.dictionary().getIndexWord(POS.VERB, lemma);
            for (Synset sense : indexWord.getSenses()) {
                String example = exampleUsing(sense.getGloss(), stem(verb), particle);
                if (example != null) {
                    items.put(new JSONObject().put("phrase", lemma)
                            .put("meaning", WordNet.definitionOf(sense.getGloss())).put("example", WordNet.sentence(example)));
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Two-word verb lemmas whose first word is a verb and whose second is an adverb that ends many such lemmas:
     * the particles ("give up", "set out").
     */
    private static synchronized List<String> phrasalLemmas() throws Exception {
        if (phrasalLemmas == null) {
            List<String> found = new ArrayList<>();
            Map<String, Integer> particles = new HashMap<>();
            Iterator<IndexWord> words = WordNet.dictionary().getIndexWordIterator(POS.VERB);
            while (words.hasNext()) {
                String lemma = words.next().getLemma();
                String[] parts = lemma.split(" ");
                if (parts.length == 2 && parts[0].matches("[a-z]+") && parts[1].matches("[a-z]+")
                        && WordNet.dictionary().getIndexWord(POS.ADVERB, parts[1]) != null
                        && WordNet.dictionary().getIndexWord(POS.VERB, parts[0]) != null) {
                    found.add(lemma);
                    particles.merge(parts[1], 1, Integer::sum);
                }
            }
            found.removeIf(lemma -> particles.get(lemma.substring(lemma.indexOf(' ') + 1)) < PARTICLE_USES);
            phrasalLemmas = found;
        }
        return phrasalLemmas;
    }

    // ---------------------------------------------------------------- misspelt words

    private static JSONArray misspellings(int count, Random random) throws Exception {
        List<String> lemmas = new ArrayList<>(spellingLemmas());
        Collections.shuffle(lemmas, random);
        JSONArray items = new JSONArray();
        for (String word : lemmas) {
            if (items.length() >= count) {
                break;
            }
            String example = null;
            for (POS pos : POS.getAllPOS()) {
                IndexWord indexWord = WordNet.dictionary().getIndexWord(pos, word);
                for (Synset sense : indexWord == null ? List.<Synset>of() : indexWord.getSenses()) {
                    example = example != null ? example : exampleUsing(sense.getGloss(), stem(word), null);
                }
            }
            String[] wrong = example == null ? null : misspell(word, random);
            if (wrong != null) {
                items.put(new JSONObject().put("wrong", wrong[0]).put("correct", word)
                        .put("hint", wrong[1]).put("example", WordNet.sentence(example)));
            }
        }
        return items;
    }

    /** A spelling of [word] that WordNet doesn't know, with the hint for the right one; null when none is found. */
    private static String[] misspell(String word, Random random) throws Exception {
        List<String[]> tries = new ArrayList<>();
        List<String[]> lastTries = new ArrayList<>();
        // from the third letter on, where slips happen: a double letter made single, "ie" and "ei" swapped,
        // a single consonant between vowels doubled; failing those, an inner vowel dropped
        for (int i = 2; i < word.length() - 1; i++) {
            char a = word.charAt(i - 1);
            char b = word.charAt(i);
            char c = word.charAt(i + 1);
            if (a == b) {
                tries.add(new String[] {word.substring(0, i) + word.substring(i + 1),
                        "Spelt with a double \"" + a + a + "\"."});
            } else if ((a == 'i' && b == 'e') || (a == 'e' && b == 'i')) {
                tries.add(new String[] {word.substring(0, i - 1) + b + a + word.substring(i + 1),
                        "\"" + a + b + "\", not \"" + b + a + "\"."});
            } else if ("bcdfglmnprst".indexOf(b) >= 0 && isVowel(a) && isVowel(c)) {
                tries.add(new String[] {word.substring(0, i) + b + word.substring(i),
                        "Only one \"" + b + "\" after \"" + word.substring(0, i) + "\"."});
            } else if (isVowel(b) && !isVowel(a) && !isVowel(c) && i > 2) {
                lastTries.add(new String[] {word.substring(0, i) + word.substring(i + 1),
                        "Don't drop the \"" + b + "\" after \"" + word.substring(0, i) + "\"."});
            }
        }
        // the ending's vowel swapped with its sound-alike: -ent/-ant, -ence/-ance, -ible/-able
        Matcher ending = ENDING.matcher(word);
        if (word.length() > 6 && ending.find()) {
            String right = ending.group();
            String wrong = (right.charAt(0) == 'e' ? "a" : right.charAt(0) == 'a' && !right.endsWith("ble") ? "e"
                    : right.charAt(0) == 'i' ? "a" : "i") + right.substring(1);
            tries.add(new String[] {word.substring(0, ending.start()) + wrong,
                    "Ends in \"-" + right + "\", not \"-" + wrong + "\"."});
        }
        Collections.shuffle(tries, random);
        Collections.shuffle(lastTries, random);
        tries.addAll(lastTries);
        for (String[] attempt : tries) {
            if (!known(attempt[0])) {
                return attempt;
            }
        }
        return null;
    }

    private static boolean known(String spelling) throws Exception {
        for (POS pos : POS.getAllPOS()) {
            if (WordNet.dictionary().getIndexWord(pos, spelling) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVowel(char c) {
        return "aeiou".indexOf(c) >= 0;
    }

    /** Single lowercase words of 7 to 12 letters with four senses or more: everyday words long enough to trip on. */
    private static synchronized List<String> spellingLemmas() throws Exception {
        if (spellingLemmas == null) {
            Set<String> found = new LinkedHashSet<>();
            for (POS pos : POS.getAllPOS()) {
                Iterator<IndexWord> words = WordNet.dictionary().getIndexWordIterator(pos);
                while (words.hasNext()) {
                    IndexWord word = words.next();
                    if (word.getLemma().matches("[a-z]{7,12}") && word.getSynsetOffsets().length >= 4) {
                        found.add(word.getLemma());
                    }
                }
            }
            spellingLemmas = new ArrayList<>(found);
        }
        return spellingLemmas;
    }

    // ---------------------------------------------------------------- topic words

    private static List<String> topicWords(String topic, int count) throws Exception {
        String lemma = topic.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        IndexWord indexWord = WordNet.dictionary().lookupIndexWord(POS.NOUN, lemma);
        if (indexWord == null && lemma.contains(" ")) {
            // "space travel" without an entry of its own: its head word
            indexWord = WordNet.dictionary().lookupIndexWord(POS.NOUN, lemma.substring(lemma.lastIndexOf(' ') + 1));
        }
        Set<String> words = new LinkedHashSet<>();
        if (indexWord == null) {
            return new ArrayList<>(words);
        }
        // breadth first: the senses' own links, then the links of what they reached
        List<Synset> level = new ArrayList<>(indexWord.getSenses().subList(0, Math.min(2, indexWord.getSenses().size())));
        Set<Synset> seen = new LinkedHashSet<>(level);
        for (int depth = 0; depth < 3 && words.size() < count && !level.isEmpty(); depth++) {
            List<Synset> next = new ArrayList<>();
            for (Synset synset : level) {
                for (PointerType type : TOPIC_LINKS) {
                    for (Pointer pointer : synset.getPointers(type)) {
                        Synset target = pointer.getTargetSynset();
                        if (seen.add(target)) {
                            next.add(target);
                        }
                    }
                }
            }
            for (Synset synset : next) {
                addFirstLemma(synset, indexWord.getLemma(), words, count);
            }
            level = next;
        }
        // a narrow topic ("space travel") borrows its neighbours: the other kinds of what it is a kind of
        for (Synset sense : indexWord.getSenses().subList(0, 1)) {
            for (Pointer up : sense.getPointers(PointerType.HYPERNYM)) {
                for (Pointer down : up.getTargetSynset().getPointers(PointerType.HYPONYM)) {
                    addFirstLemma(down.getTargetSynset(), indexWord.getLemma(), words, count);
                }
            }
        }
        return new ArrayList<>(words);
    }

    /** The synset's first plain lemma (no proper name), unless it is the topic or the list is full. */
    private static void addFirstLemma(Synset synset, String topic, Set<String> words, int count) {
        for (Word word : synset.getWords()) {
            String w = word.getLemma();
            if (words.size() < count && w.matches("[a-z][a-z -]*") && !w.equals(topic)) {
                words.add(w);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- glosses

    /** The first quoted example of [gloss], four words or more, holding a word that starts with [stem] (and the [particle], if any). */
    private static String exampleUsing(String gloss, String stem, String particle) {
        for (String example : WordNet.examplesOf(gloss)) {
            String lower = " " + example.toLowerCase(Locale.ROOT).replaceAll("[^a-z]+", " ") + " ";
            if (lower.trim().split(" ").length >= 4 && lower.contains(" " + stem) && (particle == null || lower.contains(" " + particle + " "))) {
                return example;
            }
        }
        return null;
    }

    /** The part of a word its inflections keep: "give" -> "giv", "carry" -> "carr". */
    private static String stem(String word) {
        return word.length() > 3 && (word.endsWith("e") || word.endsWith("y")) ? word.substring(0, word.length() - 1) : word;
    }

    /** An example as a sentence: capitalised, with a full stop unless it has its own end mark. */}
