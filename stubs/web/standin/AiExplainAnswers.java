/*
 * STAND-IN answers, not a language model: the AI chat stand-in's answers to four of the app's prompts, each in
 * the format its prompt asks for and computed from WordNet 3.1 for the word or words the prompt names:
 * - the explanation (AppTextUtils.buildExplainPrompt, and buildRewritePrompt): "Meaning & Easy Explanation:"
 *   from the word's definitions, synonyms and hypernyms, "Real Life Analogy & Examples:" from its hypernym's
 *   family and antonyms, then three numbered English sentences using the word (WordNet's own examples first);
 * - the follow-up answer (AiExplainCoroutine's prompt): a numbered list matching the question's count and kind
 *   (sentences using the word, synonyms, opposites, or its meanings);
 * - the difference of two words (MainActivity's difference prompt): "English Difference:", "<word> Example:"
 *   for each word and "Tip:", from each word's main part of speech, definitions and examples.
 * WordNet holds no Hindi, so the Hindi labels are left out. Any other prompt gets null.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;

/**
 * Prompts are recognised only by fixed regular expressions on their exact wording, tried in order:
 * follow-up, then difference, then explain or rewrite. Answers are templates filled from WordNet
 * senses. So, unlike a language model, the class answers nothing whose wording strays from these
 * patterns.
 */
final class AiExplainAnswers implements AiApi.Answerer {
    private static final Pattern EXPLAIN = Pattern.compile("Explain the word '(.+)' for Indian learners\\.");
    private static final Pattern REWRITE = Pattern.compile("Rewrite the explanation for '(.+)'\\.");
    private static final Pattern FOLLOW_UP = Pattern.compile(
            "(?s)The user is learning the word or phrase \"(.+?)\"\\.\\n.*\\bUser question: ([^\\n]*)\\n.*PRIMARY RULE: Answer exactly what the user asked");
    private static final Pattern DIFFERENCE = Pattern.compile(
            "(?s)Explain the difference between the English words '(.+?)' and '(.+?)' for Indian learners\\..*\\bTip:");
    private static final Pattern COUNT = Pattern.compile("(?i)\\b(\\d+|one|two|three|four|five|six|seven|eight|nine|ten)\\b");
    private static final List<String> NUMBER_WORDS =
            List.of("one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten");

    /** One WordNet sense of the word, with what the answers use of it. */
    private static final class Sense {
        final POS pos;
        final String definition;
        final List<String> examples;
        final List<String> synonyms = new ArrayList<>();
        final List<String> antonyms = new ArrayList<>();
        final List<String> broader = new ArrayList<>();
        final List<String> broaderDefinitions = new ArrayList<>();
        final List<String> siblings = new ArrayList<>();
        final List<String> similar = new ArrayList<>();
        /** Derivationally related forms of the word: {lemma, part of speech}. */
        final List<String[]> derived = new ArrayList<>();

        Sense(POS pos, Synset synset) {
            this.pos = pos;
            this.definition = WordNet.definitionOf(synset.getGloss());
            this.examples = WordNet.examplesOf(synset.getGloss());
        }
    }

    @Override
    public String answer(String prompt) throws Exception {
        Matcher m = FOLLOW_UP.matcher(prompt);
        if (m.find()) {
            return followUp(m.group(1).trim(), m.group(2).trim());
        }
        m = DIFFERENCE.matcher(prompt);
        if (m.find()) {
            return difference(m.group(1).trim(), m.group(2).trim());
        }
        m = EXPLAIN.matcher(prompt);
        if (!m.find()) {
            m = REWRITE.matcher(prompt);
            if (!m.find()) {
                return null;
            }
        }
        return explanation(m.group(1).trim());
    }

    // ------------------------------------------------------------------ the three formats

    private static String explanation(String word) throws Exception {
        List<Sense> senses = senses(word);
        if (senses.isEmpty()) {
            // A word WordNet doesn't hold gets null here, whereas a language model would still
            // write an explanation for it.
            return null;
        }
        Sense first = senses.get(0);
        List<String> meaning = new ArrayList<>();
        meaning.add(capitalize(word) + " is " + withArticle(first.pos.getLabel()) + " that means " + definitionPhrase(first) + ".");
        if (senses.size() > 1) {
            Sense second = senses.get(1);
            meaning.add((second.pos == first.pos ? "It" : "As " + withArticle(second.pos.getLabel()) + ", it")
                    + " can also mean " + definitionPhrase(second) + ".");
        }
        List<String> close = closeWords(first);
        if (!close.isEmpty()) {
            meaning.add((close.size() == 1 ? "A word close to it is " : "Words close to it are ")
                    + joinAnd(close.subList(0, Math.min(3, close.size()))) + ".");
        } else if (!first.broader.isEmpty()) {
            meaning.add(first.pos == POS.VERB ? "It is one way to " + first.broader.get(0) + "."
                    : "It is a kind of " + first.broader.get(0) + ".");
        }

        List<String> analogy = new ArrayList<>();
        if (!first.broader.isEmpty()) {
            String family = first.pos == POS.VERB ? "\"to " + first.broader.get(0) + "\" as a big family of actions"
                    : first.broader.get(0) + " as a big family";
            String member = first.pos == POS.VERB ? "\"to " + word + "\"" : word;
            List<String> siblings = first.siblings.subList(0, Math.min(2, first.siblings.size()));
            analogy.add("Think of " + family + " and " + member + " as one of its members"
                    + (siblings.isEmpty() ? "" : ", next to " + joinAnd(siblings)) + ".");
            String to = first.pos == POS.VERB ? "to " : "";
            analogy.add(capitalize(to + first.broader.get(0)) + " means " + to + first.broaderDefinitions.get(0) + ", and "
                    + to + word + " is one special case of it.");
        }
        for (Sense sense : senses) {
            if (!sense.antonyms.isEmpty()) {
                analogy.add("It sits opposite " + sense.antonyms.get(0) + ": where one fits, the other does not.");
                break;
            }
        }
        String example = firstExampleUsing(word, senses);
        if (example != null) {
            analogy.add("In real life you meet it in lines like \"" + example + "\".");
        }
        if (analogy.isEmpty()) {
            analogy.add("In daily life it " + (first.pos == POS.NOUN ? "names " : "describes ") + first.definition + ".");
        }

        StringBuilder text = new StringBuilder("Meaning & Easy Explanation:\n")
                .append(String.join(" ", meaning)).append("\n\nReal Life Analogy & Examples:\n")
                .append(String.join(" ", analogy.subList(0, Math.min(3, analogy.size()))));
        List<String> sentences = usageSentences(word, senses);
        for (int i = 0; i < Math.min(3, sentences.size()); i++) {
            text.append('\n').append(i + 1).append(". ").append(sentences.get(i));
        }
        return text.toString();
    }

    private static String followUp(String word, String question) throws Exception {
        List<String> words = new ArrayList<>();
        if (!senses(word).isEmpty()) {
            words.add(word);
        } else {
            // a compared pair ("affect vs effect") or an unknown phrase: its parts that WordNet knows
            for (String part : word.split("\\s+(?:vs\\.?|versus|and)\\s+|\\s+")) {
                if (!part.isBlank() && !senses(part).isEmpty() && !words.contains(part)) {
                    words.add(part);
                }
            }
        }
        // A word or phrase with no part WordNet knows gets null here, where a language model would
        // still answer the question.
        if (words.isEmpty()) {
            return null;
        }
        String q = question.toLowerCase(Locale.ROOT);
        int count = requestedCount(q);
        List<String> items = new ArrayList<>();
        String lead = null;
        // The kind of question is found only by keywords, and any question without them gets the
        // word's meanings. The length comes only from the first number or number word in the
        // question, clamped to 1–10 and three when there is none. A language model would instead
        // read the whole question.
        if (q.matches(".*\\b(synonyms?|similar|same meaning|other words?)\\b.*")) {
            for (String w : words) {
                for (Sense sense : senses(w)) {
                    for (String close : closeWords(sense)) {
                        items.add(close + " (" + definitionPhrase(sense) + ")");
                    }
                }
            }
            if (items.isEmpty()) {
                lead = "There is no exact synonym; these broader words come closest:";
                items.addAll(broaderWords(words));
            }
        } else if (q.matches(".*\\b(antonyms?|opposites?)\\b.*")) {
            for (String w : words) {
                for (Sense sense : senses(w)) {
                    for (String antonym : sense.antonyms) {
                        items.add(antonym + " (the opposite of " + w + " as in: " + sense.definition + ")");
                    }
                }
            }
            if (items.isEmpty()) {
                lead = "There is no direct opposite; these broader words show its family instead:";
                items.addAll(broaderWords(words));
            }
        } else if (q.matches(".*\\b(sentences?|examples?|use|using|usage)\\b.*")) {
            items.addAll(interleave(words));
        } else {
            for (String w : words) {
                for (Sense sense : senses(w)) {
                    items.add((words.size() > 1 ? w + ", " : "") + "as " + withArticle(sense.pos.getLabel()) + ": "
                            + sense.definition + (sense.examples.isEmpty() ? "" : " (\"" + sense.examples.get(0) + "\")"));
                }
            }
        }
        List<String> distinct = new ArrayList<>(new LinkedHashSet<>(items));
        StringBuilder text = new StringBuilder(lead == null ? "" : lead + "\n");
        for (int i = 0; i < Math.min(count, distinct.size()); i++) {
            text.append(i + 1).append(". ").append(distinct.get(i)).append('\n');
        }
        return text.toString().trim();
    }

    private static String difference(String left, String right) throws Exception {
        List<Sense> a = senses(left);
        List<Sense> b = senses(right);
        // If either word is unknown to WordNet the difference gets null, where a language model
        // would still compare the two words.
        if (a.isEmpty() || b.isEmpty()) {
            return null;
        }
        Sense mainA = a.get(0);
        Sense mainB = b.get(0);
        StringBuilder english = new StringBuilder()
                .append(mainPosPhrase(left, a)).append(" that means ").append(definitionPhrase(mainA)).append(". ")
                .append(mainPosPhrase(right, b)).append(" that means ").append(definitionPhrase(mainB)).append('.');
        for (Sense sense : a) {
            if (sense.synonyms.contains(right)) {
                english.append(" They share one meaning: ").append(sense.definition).append('.');
                break;
            }
        }
        String tip;
        if (mainA.pos != mainB.pos) {
            tip = "Use '" + left + "' when you need " + withArticle(role(mainA.pos)) + " and '" + right
                    + "' when you need " + withArticle(role(mainB.pos)) + ".";
        } else if (mainA.antonyms.contains(right)) {
            tip = "'" + left + "' and '" + right + "' are opposites: pick the one that matches what you mean.";
        } else if (!mainA.broader.isEmpty() && !mainB.broader.isEmpty() && !mainA.broader.get(0).equals(mainB.broader.get(0))) {
            String kind = mainA.pos == POS.VERB ? "' as one way to " : "' as a kind of ";
            tip = "Think of '" + left + kind + mainA.broader.get(0) + " and '" + right + kind + mainB.broader.get(0) + ".";
        } else {
            tip = "Remember '" + left + "' as \"" + mainA.definition + "\" and '" + right + "' as \"" + mainB.definition + "\".";
        }
        return "English Difference: " + english + "\n"
                + left + " Example: " + usageSentences(left, a).get(0) + "\n"
                + right + " Example: " + usageSentences(right, b).get(0) + "\n"
                + "Tip: " + tip;
    }

    // ------------------------------------------------------------------ WordNet

    /** The word's senses, its most used part of speech first (WordNet's sense order within each). */
    private static List<Sense> senses(String word) throws Exception {
        String lemma = word.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        List<IndexWord> found = new ArrayList<>(WordNet.indexWords(lemma));
        found.sort(Comparator.comparingInt((IndexWord w) -> -w.getSenses().size()));
        List<Sense> senses = new ArrayList<>();
        for (IndexWord indexWord : found) {
            for (Synset synset : indexWord.getSenses()) {
                senses.add(sense(indexWord, synset));
            }
        }
        return senses;
    }

    private static Sense sense(IndexWord indexWord, Synset synset) throws Exception {
        Sense sense = new Sense(indexWord.getPOS(), synset);
        for (Word w : synset.getWords()) {
            if (w.getLemma().equalsIgnoreCase(indexWord.getLemma())) {
                for (Pointer p : w.getPointers(PointerType.ANTONYM)) {
                    if (p.getTarget() instanceof Word) {
                        sense.antonyms.add(((Word) p.getTarget()).getLemma());
                    }
                }
                for (Pointer p : w.getPointers(PointerType.DERIVATION)) {
                    if (p.getTarget() instanceof Word && !((Word) p.getTarget()).getLemma().equalsIgnoreCase(w.getLemma())) {
                        Word target = (Word) p.getTarget();
                        sense.derived.add(new String[] {target.getLemma(), target.getPOS().getLabel()});
                    }
                }
            } else {
                sense.synonyms.add(w.getLemma());
            }
        }
        for (Pointer p : synset.getPointers(PointerType.HYPERNYM)) {
            Synset parent = p.getTargetSynset();
            sense.broader.add(parent.getWords().get(0).getLemma());
            sense.broaderDefinitions.add(WordNet.definitionOf(parent.getGloss()));
            for (Pointer child : parent.getPointers(PointerType.HYPONYM)) {
                Synset sibling = child.getTargetSynset();
                if (!sibling.equals(synset) && sense.siblings.size() < 4) {
                    sense.siblings.add(sibling.getWords().get(0).getLemma());
                }
            }
        }
        for (Pointer p : synset.getPointers(PointerType.SIMILAR_TO)) {
            sense.similar.add(p.getTargetSynset().getWords().get(0).getLemma());
        }
        return sense;
    }

    // ------------------------------------------------------------------ sentences from the data

    /** English sentences using the word: WordNet's examples that use it, then sentences built from its relations. */
    private static List<String> usageSentences(String word, List<Sense> senses) {
        Set<String> out = new LinkedHashSet<>();
        for (Sense sense : senses) {
            for (String e : sense.examples) {
                if (uses(e, word)) {
                    out.add(WordNet.sentence(e));
                }
            }
        }
        Sense first = senses.get(0);
        out.add(first.pos == POS.VERB ? "To " + word + " means " + definitionPhrase(first) + "."
                : capitalize(word) + " means " + first.definition + ".");
        for (Sense sense : senses.subList(0, Math.min(2, senses.size()))) {
            if (!sense.broader.isEmpty()) {
                out.add(sense.pos == POS.VERB ? "To " + word + " is one way to " + sense.broader.get(0) + "."
                        : capitalize(word) + " is a kind of " + sense.broader.get(0) + ".");
                String broaderDefinition = sense.broaderDefinitions.get(0);
                if (sense.pos == POS.NOUN && broaderDefinition.matches("(?i)(a|an|any|the) .*")) {
                    out.add(capitalize(word) + " is " + broaderDefinition + ".");
                }
            }
            if (!sense.antonyms.isEmpty()) {
                out.add("The opposite of " + word + " is " + sense.antonyms.get(0) + ".");
            }
            for (String close : closeWords(sense).subList(0, Math.min(2, closeWords(sense).size()))) {
                out.add(capitalize(word) + " is close in meaning to " + close + ".");
            }
            for (String[] related : sense.derived) {
                out.add(capitalize(word) + " is related to the " + related[1] + " " + related[0] + ".");
            }
        }
        if (senses.size() > 1) {
            out.add(capitalize(word) + " can also mean " + senses.get(1).definition + ".");
        }
        return new ArrayList<>(out);
    }

    private static String firstExampleUsing(String word, List<Sense> senses) {
        for (Sense sense : senses) {
            for (String e : sense.examples) {
                if (uses(e, word)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Whether a sentence uses the word or one of its inflections ("affects", "happier"). */
    private static boolean uses(String sentence, String word) {
        String w = word.toLowerCase(Locale.ROOT);
        String stem = w.length() > 4 && (w.endsWith("e") || w.endsWith("y")) ? w.substring(0, w.length() - 1) : w;
        return Pattern.compile("(?i)\\b" + Pattern.quote(stem)).matcher(sentence).find();
    }

    private static List<String> closeWords(Sense sense) {
        List<String> close = new ArrayList<>(sense.synonyms);
        close.addAll(sense.similar);
        return close;
    }

    private static List<String> broaderWords(List<String> words) throws Exception {
        List<String> items = new ArrayList<>();
        for (String w : words) {
            for (Sense sense : senses(w)) {
                for (int i = 0; i < sense.broader.size(); i++) {
                    items.add(sense.broader.get(i) + " (" + sense.broaderDefinitions.get(i) + ")");
                }
            }
        }
        return items;
    }

    /** The sentences of one or more words taken in turn, so that a short list names each of them. */
    private static List<String> interleave(List<String> words) throws Exception {
        List<List<String>> lists = new ArrayList<>();
        for (String w : words) {
            lists.add(usageSentences(w, senses(w)));
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; out.size() < lists.stream().mapToInt(List::size).sum(); i++) {
            for (List<String> list : lists) {
                if (i < list.size()) {
                    out.add(list.get(i));
                }
            }
        }
        return out;
    }

    private static int requestedCount(String question) {
        Matcher m = COUNT.matcher(question);
        if (!m.find()) {
            return 3;
        }
        String n = m.group(1).toLowerCase(Locale.ROOT);
        int count = NUMBER_WORDS.contains(n) ? NUMBER_WORDS.indexOf(n) + 1 : Integer.parseInt(n);
        return Math.max(1, Math.min(10, count));
    }

    private static String mainPosPhrase(String word, List<Sense> senses) {
        boolean several = senses.stream().anyMatch(s -> s.pos != senses.get(0).pos);
        return "'" + word + "' is " + (several ? "mostly " : "") + withArticle(senses.get(0).pos.getLabel());
    }

    private static String role(POS pos) {
        return pos == POS.VERB ? "verb (an action)" : pos == POS.NOUN ? "noun (a thing or idea)" : pos.getLabel();
    }

    /** A verb's definition reads after "means" with "to": "means to have an effect upon". */
    private static String definitionPhrase(Sense sense) {
        return sense.pos == POS.VERB ? "to " + sense.definition : sense.definition;
    }

    private static String withArticle(String noun) {
        return ("aeiou".indexOf(Character.toLowerCase(noun.charAt(0))) >= 0 ? "an " : "a ") + noun;
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String joinAnd(List<String> items) {
        if (items.size() < 2) {
            return String.join("", items);
        }
        return String.join(", ", items.subList(0, items.size() - 1)) + " and " + items.get(items.size() - 1);
    }
}
