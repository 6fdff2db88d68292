package app.dictionary

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.text2.CompatUtils
import app.text2.WordJsonParser
import org.json.JSONArray
import org.json.JSONObject
import quiz.QuizState
import java.io.File
import java.util.Locale
import kotlin.random.Random

/**
 * QuizActivity's view model: builds one quiz session from the words the user looked up (the
 * entries MainActivity.saveEntry keeps in the "ai_dictionary_cache" prefs, CompatUtils.toJson
 * form, one per key [entryKey]) and keeps its live [QuizState] across configuration changes.
 */
class QuizViewModel(application: Application) : AndroidViewModel(application) {

    val session: QuizSessionResult by lazy {
        buildSession(loadEntries(getApplication<Application>()), Random.Default)
    }

    val quizState: QuizState by lazy { QuizState(session.questions) }

    companion object {
        const val CACHE_PREFS = "ai_dictionary_cache"
        const val ENTRY_KEY_PREFIX = "word_entry_"
        const val MAX_QUESTIONS = 10
        const val MIN_WORDS = 4
        const val NOT_ENOUGH_WORDS =
            "Look up a few more words first: the quiz is built from at least $MIN_WORDS words you have searched."

        /** The prefs key of a saved word entry: the prefix and the trimmed, lower-cased word. */
        @JvmStatic
        fun entryKey(word: String): String = ENTRY_KEY_PREFIX + word.trim().lowercase(Locale.ROOT)

        /**
         * The saved entries of the words the user keeps: recent history, favorites and saved
         * spotlight words (as MainActivity stores them), one per word (ignoring case), as quiz
         * source records. A word without a saved entry is skipped.
         */
        @JvmStatic
        fun loadEntries(context: Context): List<CachedQuizEntry> {
            val prefs = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
            val history = prefs.getString("history_words", null)
                ?: File(context.filesDir, "history_words.json").takeIf { it.exists() }?.let {
                    try { CompatUtils.readFileText(it) } catch (e: Exception) { null }
                }
            val words = listOf(history, prefs.getString("favorite_words", null), prefs.getString("saved_spotlight_words", null))
                .flatMap { wordList(it) }
            val entries = LinkedHashMap<String, CachedQuizEntry>()
            for (word in words) {
                val value = prefs.getString(entryKey(word), null) ?: continue
                val json = try {
                    JSONObject(value)
                } catch (e: org.json.JSONException) {
                    continue
                }
                val entry = toQuizEntry(json) ?: continue
                entries.getOrPut(entry.word.lowercase(Locale.ROOT)) { entry }
            }
            return ArrayList(entries.values)
        }

        /**
         * Definitions exclude AI text (CompatUtils.getDefinitions); synonyms and antonyms prefer
         * the dictionary lists and skip AI-generated ones the same way.
         */
        @JvmStatic
        fun toQuizEntry(json: JSONObject): CachedQuizEntry? {
            val word = json.optString("word").trim()
            if (word.isBlank()) {
                return null
            }
            return CachedQuizEntry(
                word,
                json.optString("partOfSpeech").trim(),
                CompatUtils.getDefinitions(json),
                wordList(json, "dictionarySynonyms", "synonyms", "aiGeneratedSynonyms"),
                wordList(json, "dictionaryAntonyms", "antonyms", "aiGeneratedAntonyms"),
                CompatUtils.hindiTranslationOf(json),
            )
        }

        private fun wordList(raw: String?): List<String> {
            if (raw.isNullOrBlank()) {
                return emptyList()
            }
            return try {
                WordJsonParser.parseStringList(JSONArray(raw))
            } catch (e: org.json.JSONException) {
                emptyList()
            }
        }

        private fun wordList(json: JSONObject, dictionaryKey: String, key: String, aiFlag: String): List<String> {
            val dictionary = WordJsonParser.parseStringList(json.optJSONArray(dictionaryKey))
            if (dictionary.isNotEmpty() || json.optBoolean(aiFlag)) {
                return dictionary
            }
            return WordJsonParser.parseStringList(json.optJSONArray(key))
        }

        /**
         * Up to [MAX_QUESTIONS] questions, first one per word, then more kinds for the same words.
         * Each has the right answer and three distractors taken from the other words' data.
         */
        @JvmStatic
        fun buildSession(entries: List<CachedQuizEntry>, random: Random): QuizSessionResult {
            if (entries.size < MIN_WORDS) {
                return QuizSessionResult(emptyList(), NOT_ENOUGH_WORDS)
            }
            val candidates = entries.flatMap { entry -> QuizMode.values().map { entry to it } }.shuffled(random)
            val questions = ArrayList<QuizQuestion>()
            val usedWords = HashSet<String>()
            for (pass in 0..1) {
                for ((entry, mode) in candidates) {
                    if (questions.size >= MAX_QUESTIONS) {
                        break
                    }
                    val key = entry.word.lowercase(Locale.ROOT)
                    if (pass == 0 && key in usedWords) {
                        continue
                    }
                    if (questions.any { it.sourceWord == entry.word && it.type == mode }) {
                        continue
                    }
                    val question = buildQuestion(entry, mode, entries, random) ?: continue
                    questions.add(question)
                    usedWords.add(key)
                }
            }
            if (questions.isEmpty()) {
                return QuizSessionResult(emptyList(), NOT_ENOUGH_WORDS)
            }
            return QuizSessionResult(questions, null)
        }

        private fun buildQuestion(
            entry: CachedQuizEntry,
            mode: QuizMode,
            entries: List<CachedQuizEntry>,
            random: Random,
        ): QuizQuestion? {
            val others = entries.filter { !it.word.equals(entry.word, ignoreCase = true) }
            // For the word-to-X kinds the answer is one of the entry's values and the distractors
            // are other words' values that are not also the entry's; for X-to-word the clue is
            // one of the entry's values and the distractors are words that do not share it.
            val answer: String
            val clue: String
            val pool: List<String>
            when (mode) {
                QuizMode.WordToDefinition, QuizMode.WordToSynonym, QuizMode.WordToAntonym, QuizMode.WordToHindi -> {
                    val own = values(entry, mode)
                    if (own.isEmpty()) {
                        return null
                    }
                    answer = own.random(random)
                    clue = CompatUtils.displayWord(entry)
                    pool = others.flatMap { values(it, mode) }
                        .filter { value -> own.none { it.equals(value, ignoreCase = true) } && !value.equals(entry.word, ignoreCase = true) }
                }
                QuizMode.DefinitionToWord, QuizMode.SynonymToWord, QuizMode.AntonymToWord, QuizMode.HindiToWord -> {
                    val own = values(entry, mode).filter { !it.equals(entry.word, ignoreCase = true) }
                    if (own.isEmpty()) {
                        return null
                    }
                    clue = own.random(random)
                    answer = entry.word
                    pool = others.filter { other -> values(other, mode).none { it.equals(clue, ignoreCase = true) } }
                        .map { it.word }
                }
            }
            val distractors = CompatUtils.pickRandomWords(answer, ArrayList(pool)) ?: return null
            val options = (distractors + answer).shuffled(random)
            val questionText = CompatUtils.questionText(mode, entry, clue) ?: return null
            return QuizQuestion(mode, questionText, clue, options, options.indexOf(answer), entry.word)
        }

        private fun values(entry: CachedQuizEntry, mode: QuizMode): List<String> = when (mode) {
            QuizMode.WordToDefinition, QuizMode.DefinitionToWord -> entry.definitions
            QuizMode.WordToSynonym, QuizMode.SynonymToWord -> entry.synonyms
            QuizMode.WordToAntonym, QuizMode.AntonymToWord -> entry.antonyms
            QuizMode.WordToHindi, QuizMode.HindiToWord -> listOfNotNull(entry.hindiTranslation.takeIf { it.isNotBlank() })
        }
    }
}
