/*
 * Produces a word's vocabulary enrichment (frequency, etymology, synonym scale, context examples
 * and confused pairs) and stores it as JSON in shared preferences. generate returns a cached
 * result if one exists. Otherwise it either builds an empty result for entries marked to skip,
 * parses an AI JSON answer section by section, or, when no answer arrives, builds a reduced result
 * from a Wiktionary summary and the entry's own synonym lists. Every newly built result is
 * serialized under a per-word key before it is returned. generateAndPublish runs that blocking
 * work on the IO dispatcher through a second instance in mode 0 and reports either the result or
 * the failure to the repository.
 */
package app.enrichment

import android.content.SharedPreferences
import app.dictionary.ExamCategories
import app.dictionary.model.ConfusedPair
import app.dictionary.model.ContextExample
import app.dictionary.model.ContextType
import app.dictionary.model.Etymology
import app.dictionary.model.InteractionState
import app.dictionary.model.Morpheme
import app.dictionary.model.ScaleWord
import app.dictionary.model.SynonymScale
import app.dictionary.model.VocabularyEnrichment
import app.dictionary.model.WordEntry
import app.dictionary.model.WordFrequency
import app.util.jsonStringList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs in one of two modes. Mode 0 builds the enrichment and blocks on network calls; any other
 * mode runs generateAndPublish, which runs mode 0 on the IO dispatcher and publishes the outcome.
 */
class EnrichmentBuilder(
    private val mode: Int,
    private val repository: EnrichmentRepository,
    private val request: WordEntry,
) : suspend (CoroutineScope) -> Any {

    /**
     * Lets an instance serve directly as a withContext block. The scope argument is unused, and
     * the result is a VocabularyEnrichment in mode 0 and Unit in any other mode, so callers must
     * cast it.
     */
    override suspend fun invoke(scope: CoroutineScope): Any =
        when (mode) {
            0 -> generate()
            else -> generateAndPublish()
        }

    /**
     * Blocking: the AI request and the Wiktionary call both execute synchronously on the calling
     * thread, so this must run off the main thread. Any exception from the AI client is not caught
     * here and propagates to the caller.
     */
    private fun generate(): VocabularyEnrichment {
        val services = repository.services
        val cache = services.cache
        val word = request.word
        // On a cache hit nothing below runs, including the write at the end, so a stored
        // enrichment is never refreshed by this method.
        val cached = cache.load(word)
        if (cached != null) return cached

        // Declared var because the fallback branch may replace it with the curated list before it
        // builds the scale.
        var synonyms: Collection<String> = request.synonyms
        val curatedSynonyms: Collection<String> = request.curatedSynonyms
        val enrichment: VocabularyEnrichment
        // Skipped entries still reach the cache write below, so an empty enrichment gets stored
        // and is served from the cache on later calls.
        if (request.shouldSkipEnrichment()) {
            enrichment = VocabularyEnrichment()
        } else {
            // Curated synonyms take priority as prompt seeds. Only the first six are listed, so
            // eight curated synonyms yield six comma-separated seeds.
            val seedSynonyms = if (curatedSynonyms.isEmpty()) synonyms else curatedSynonyms
            val partOfSpeech = request.partOfSpeech
            val posLabel = if (partOfSpeech.isBlank()) "unknown POS" else partOfSpeech
            val seeds = seedSynonyms.take(6).joinToString(", ")
            // The field names in this JSON template are the ones the parsing below reads with opt
            // calls. Renaming a key in only one place silently produces defaults instead of an
            // error.
            val prompt = """
        You are a vocabulary learning assistant. For the English word "$word" ($posLabel), return valid JSON only:
        {
          "frequency": {
            "overallStars": 1-5,
            "spoken": 1-5,
            "written": 1-5,
            "academic": 1-5,
            "overallLabel": "Very Common|Common|Moderate|Uncommon|Rare",
            "examRelevance": ["SSC", "BANK", "BOARD EXAMS"]
          },
          "etymology": {
            "rootLanguage": "Latin|Greek|French|Old English|etc",
            "morphemes": [{"root": "...", "meaning": "..."}],
            "originalMeaning": "...",
            "modernMeaning": "...",
            "relatedWords": ["...", "..."]
          },
          "synonymScale": {
            "intensityLine": [
              {"word": "weakest synonym", "hint": "short mild meaning"},
              {"word": "$word", "hint": "short meaning"},
              {"word": "strongest synonym", "hint": "stronger meaning"}
            ],
            "antonyms": ["..."],
            "closestAlternatives": ["..."]
          },
          "contextExamples": [
            {"sentence": "...", "contextType": "conversation|academic|news|literature|professional"}
          ],
          "confusedPairs": [
            {
              "wordA": "...", "wordB": "...",
              "definitionA": "...", "definitionB": "...",
              "usageA": "...", "usageB": "...",
              "exampleA": "...", "exampleB": "...",
              "commonMistake": "..."
            }
          ]
        }
        Rules:
        - intensityLine must include "$word" and be ordered weak to strong (5-7 words).
        - Each intensityLine item should include a short hint of 3-6 words.
        - etymology.relatedWords should contain 4-8 English words from the same root family and should not repeat "$word".
        - Provide 3-5 contextExamples from different contextTypes.
        - Provide 1-2 confusedPairs of commonly confused words related to "$word".
        - examRelevance: pick 0-5 from SSC, BANK, UPSC, NDA, GRE, CAT, CLAT, CDS, RAILWAYS, BOARD EXAMS based on usefulness for Indian competitive exams, state board exams, and graduate tests. Include BOARD EXAMS for easy-to-moderate school-level vocabulary.
        - Seed synonyms if helpful: $seeds
    """.trimIndent()
            val json = services.aiClient.requestJson(
                prompt,
                "YOUR_GROQ_API_KEY".trim(),
                "YOUR_GOOGLE_API_KEY".trim(),
            )
            // A null answer selects the Wiktionary fallback. Within an answer, each section is
            // parsed on its own, so a missing or malformed section becomes null or an empty list
            // without discarding the others.
            if (json != null) {
                val frequencyJson = json.optJSONObject("frequency")
                val frequency = if (frequencyJson != null) {
                    // Ratings default to 3 when missing or non-numeric and are clamped to 1..5, so
                    // 7 becomes 5 and 0 becomes 1.
                    val overallStars = frequencyJson.optInt("overallStars", 3).coerceIn(1, 5)
                    val spoken = frequencyJson.optInt("spoken", 3).coerceIn(1, 5)
                    val written = frequencyJson.optInt("written", 3).coerceIn(1, 5)
                    val academic = frequencyJson.optInt("academic", 3).coerceIn(1, 5)
                    val stars = frequencyJson.optInt("overallStars", 3).coerceIn(1, 5)
                    // A label supplied in the answer wins. The star-derived label applies only
                    // when the key is absent. For example, two stars with no label give
                    // "Uncommon", and a clamped 1 falls to "Rare".
                    val overallLabel = frequencyJson.optString(
                        "overallLabel",
                        when (stars) {
                            2 -> "Uncommon"
                            3 -> "Moderate"
                            4 -> "Common"
                            5 -> "Very Common"
                            else -> "Rare"
                        },
                    )
                    val examArray = frequencyJson.optJSONArray("examRelevance")
                    val examRelevance: List<String> = if (examArray == null) {
                        emptyList()
                    } else {
                        val exams = ArrayList<String>()
                        // Blank entries and exact duplicates are dropped before normalization. The
                        // duplicate check is case-sensitive, so "SSC" and "ssc" both reach
                        // ExamCategories.normalizeCategories.
                        for (index in 0 until examArray.length()) {
                            val exam = examArray.optString(index).trim()
                            if (!exam.isBlank() && !exams.contains(exam)) {
                                exams.add(exam)
                            }
                        }
                        ExamCategories.normalizeCategories(exams)
                    }
                    WordFrequency(overallStars, spoken, written, academic, overallLabel, examRelevance)
                } else {
                    null
                }

                val etymologyJson = json.optJSONObject("etymology")
                val etymology = if (etymologyJson != null) {
                    val morphemes = ArrayList<Morpheme>()
                    val morphemeArray = etymologyJson.optJSONArray("morphemes")
                    if (morphemeArray != null) {
                        for (index in 0 until morphemeArray.length()) {
                            // Non-object items are skipped. A morpheme object missing root or
                            // meaning still gets added, with an empty string for the missing
                            // field.
                            val morphemeJson = morphemeArray.optJSONObject(index) ?: continue
                            val root = morphemeJson.optString("root")
                            val meaning = morphemeJson.optString("meaning")
                            morphemes.add(Morpheme(root, meaning))
                        }
                    }
                    val rootLanguage = etymologyJson.optString("rootLanguage")
                    val originalMeaning = etymologyJson.optString("originalMeaning")
                    val modernMeaning = etymologyJson.optString("modernMeaning")
                    val relatedArray = etymologyJson.optJSONArray("relatedWords")
                    val relatedWords: List<String> = if (relatedArray == null) {
                        emptyList()
                    } else {
                        val related = ArrayList<String>()
                        for (index in 0 until relatedArray.length()) {
                            val relatedWord = relatedArray.optString(index).trim()
                            // Related words are trimmed, and blank entries are skipped. Duplicates
                            // are removed case-sensitively, with the first occurrence kept in its
                            // original order.
                            if (!relatedWord.isBlank() && !related.contains(relatedWord)) {
                                related.add(relatedWord)
                            }
                        }
                        related
                    }
                    // The final true marks this etymology as AI-generated. The fallback path
                    // passes false, and the flag is persisted as aiGenerated.
                    Etymology(rootLanguage, morphemes, originalMeaning, modernMeaning, relatedWords, true)
                } else {
                    null
                }

                val scaleJson = json.optJSONObject("synonymScale")
                val synonymScale = if (scaleJson != null) {
                    val intensityLine = ArrayList<ScaleWord>()
                    val lineArray = scaleJson.optJSONArray("intensityLine")
                    if (lineArray != null) {
                        for (index in 0 until lineArray.length()) {
                            // Items may be plain strings or objects with word and hint. Items of
                            // any other type, such as numbers or nested arrays, are ignored.
                            when (val item = lineArray.opt(index)) {
                                is String -> intensityLine.add(
                                    ScaleWord(word = item, isSearchedWord = item.equals(word, ignoreCase = true)),
                                )
                                is JSONObject -> {
                                    val scaleWord = item.optString("word")
                                    val hint = item.optString("hint")
                                    // An item counts as the searched word if the answer flags it
                                    // or if its text matches case-insensitively.
                                    val isSearched = item.optBoolean("isSearchedWord") ||
                                        scaleWord.equals(word, ignoreCase = true)
                                    intensityLine.add(ScaleWord(scaleWord, hint, isSearched))
                                }
                            }
                        }
                    }
                    // Make sure the searched word is marked on the scale, inserting it in the middle if absent.
                    if (intensityLine.none { it.isSearchedWord }) {
                        val index = intensityLine.indexOfFirst { it.word.equals(word, ignoreCase = true) }
                        if (index >= 0) {
                            intensityLine[index] = intensityLine[index].copy(isSearchedWord = true)
                        } else if (intensityLine.isNotEmpty()) {
                            // Insertion is at the midpoint: with four items the word lands at
                            // index 2, and with three at index 1. An empty line stays empty,
                            // leaving no searched word on the scale.
                            intensityLine.add(intensityLine.size / 2, ScaleWord(word = word, isSearchedWord = true))
                        }
                    }
                    val antonyms = jsonStringList(scaleJson.optJSONArray("antonyms"))
                    val closestAlternatives = jsonStringList(scaleJson.optJSONArray("closestAlternatives"))
                    SynonymScale(intensityLine, antonyms, closestAlternatives)
                } else {
                    null
                }

                val exampleArray = json.optJSONArray("contextExamples")
                val contextExamples: List<ContextExample> = if (exampleArray == null) {
                    emptyList()
                } else {
                    val examples = ArrayList<ContextExample>()
                    for (index in 0 until exampleArray.length()) {
                        val exampleJson = exampleArray.optJSONObject(index) ?: continue
                        val sentence = exampleJson.optString("sentence")
                        // Matching ignores case. Any missing or unrecognized type, as well as
                        // "conversation" itself, maps to CONVERSATION.
                        val contextType = when (exampleJson.optString("contextType").lowercase(Locale.ROOT)) {
                            "literature" -> ContextType.LITERATURE
                            "news" -> ContextType.NEWS
                            "professional" -> ContextType.PROFESSIONAL
                            "academic" -> ContextType.ACADEMIC
                            else -> ContextType.CONVERSATION
                        }
                        // Sentences are kept even when empty. Only items that are not JSON objects
                        // are dropped.
                        examples.add(ContextExample(sentence, contextType))
                    }
                    examples
                }

                val pairArray = json.optJSONArray("confusedPairs")
                val confusedPairs: List<ConfusedPair> = if (pairArray == null) {
                    emptyList()
                } else {
                    val pairs = ArrayList<ConfusedPair>()
                    for (index in 0 until pairArray.length()) {
                        // Fields missing from a pair become empty strings rather than dropping the
                        // pair.
                        val pairJson = pairArray.optJSONObject(index) ?: continue
                        val wordA = pairJson.optString("wordA")
                        val wordB = pairJson.optString("wordB")
                        val definitionA = pairJson.optString("definitionA")
                        val definitionB = pairJson.optString("definitionB")
                        val usageA = pairJson.optString("usageA")
                        val usageB = pairJson.optString("usageB")
                        val exampleA = pairJson.optString("exampleA")
                        val exampleB = pairJson.optString("exampleB")
                        val commonMistake = pairJson.optString("commonMistake")
                        pairs.add(
                            ConfusedPair(
                                wordA, wordB, definitionA, definitionB,
                                usageA, usageB, exampleA, exampleB, commonMistake,
                            ),
                        )
                    }
                    pairs
                }

                // On this path contextExamples and confusedPairs are always non-null lists,
                // possibly empty, while the other three sections may be null.
                enrichment = VocabularyEnrichment(etymology, synonymScale, contextExamples, frequency, confusedPairs)
            } else {
                // Without an AI answer, fall back to the Wiktionary summary and the entry's own synonyms.
                if (curatedSynonyms.isNotEmpty()) {
                    // Curated synonyms, when present, replace the general ones for both the scale
                    // and the closest alternatives built below.
                    synonyms = curatedSynonyms
                }
                val extract: String? = try {
                    // The word is encoded as one path segment: slashes become %2F and spaces %20.
                    val url = "https://en.wiktionary.org/api/rest_v1/page/summary/" +
                        URLEncoder.encode(word, "UTF-8").replace("+", "%20")
                    val httpRequest = Request.Builder().url(url).get().build()
                    // The request runs synchronously. use closes the response on every path,
                    // including the early null returns.
                    services.wiktionary.httpClient.newCall(httpRequest).execute().use { response ->
                        if (!response.isSuccessful) return@use null
                        // A missing body becomes an empty string. JSONObject rejects it with a
                        // JSONException, which the catch below turns into a null extract.
                        val body = response.body?.string() ?: ""
                        val text = JSONObject(body).optString("extract").trim()
                        if (text.isBlank()) return@use null
                        // Runs of whitespace collapse to single spaces, and the first sentence is
                        // everything before the first period. If that is under 20 characters, up
                        // to 200 characters of the uncollapsed text are used instead; a
                        // 12-character first sentence therefore falls back.
                        val normalized = Pattern.compile("\\s+").matcher(text).replaceAll(" ")
                        val firstSentence = normalized.substringBefore(".").trim()
                        if (firstSentence.length < 20) text.take(200).trim() else firstSentence
                    }
                } catch (e: Exception) {
                    // Any network, HTTP-body or JSON failure yields null, which only leaves
                    // etymology null below instead of failing the whole build.
                    null
                }

                // Without AI data, frequency is a fixed mid rating of 3 everywhere, labelled
                // "Moderate", with no exam tags.
                val frequency = WordFrequency(3, 3, 3, 3, "Moderate", emptyList())
                val etymology = if (extract != null) {
                    val modernMeaning = request.definitions.firstOrNull() ?: ""
                    // The summary text is stored as the original meaning and the entry's first
                    // definition, or an empty string, as the modern meaning. false marks the
                    // result as not AI-generated.
                    Etymology("See etymology", emptyList(), extract, modernMeaning, emptyList(), false)
                } else {
                    null
                }
                val synonymScale = if (synonyms.isNotEmpty()) {
                    val core = synonyms.take(3) + word
                    // Example: with synonyms [a, b, c, d, e, f] and word w, core is [a, b, c, w]
                    // and the line is [d, e, a, b, c, w]. With only [a, b] the line is [a, b, w].
                    // distinct removes only exact, case-sensitive repeats.
                    val intensityLine = (synonyms.drop(3).take(2) + core).distinct().map {
                        ScaleWord(word = it, isSearchedWord = it.equals(word, ignoreCase = true))
                    }
                    // Curated antonyms are preferred when present, otherwise the entry's general
                    // antonyms are used.
                    val antonyms = if (request.curatedAntonyms.isEmpty()) request.antonyms else request.curatedAntonyms
                    // The closest alternatives are the first three synonyms, so they repeat part
                    // of the scale.
                    SynonymScale(intensityLine, antonyms, synonyms.take(3))
                } else {
                    null
                }
                // contextExamples and confusedPairs are omitted here, so they take
                // VocabularyEnrichment's default values.
                enrichment = VocabularyEnrichment(
                    etymology = etymology,
                    synonymScale = synonymScale,
                    frequency = frequency,
                )
            }
        }

        val editor: SharedPreferences.Editor = cache.prefs.edit()
        // The key lowercases the word, so "Apple" and "apple" share the single entry
        // enrichment_apple.
        val key = "enrichment_" + word.lowercase(Locale.ROOT)
        val stored = JSONObject()
        // The stored field names mirror the AI response schema, plus enrichmentVersion and
        // aiGenerated.
        stored.put("enrichmentVersion", enrichment.enrichmentVersion)
        val storedFrequency = enrichment.frequency
        if (storedFrequency != null) {
            val frequencyJson = JSONObject()
            frequencyJson.put("overallStars", storedFrequency.overallStars)
            frequencyJson.put("spoken", storedFrequency.spoken)
            frequencyJson.put("written", storedFrequency.written)
            frequencyJson.put("academic", storedFrequency.academic)
            frequencyJson.put("overallLabel", storedFrequency.overallLabel)
            frequencyJson.put("examRelevance", JSONArray(storedFrequency.examRelevance))
            stored.put("frequency", frequencyJson)
        }
        val storedEtymology = enrichment.etymology
        if (storedEtymology != null) {
            val etymologyJson = JSONObject()
            etymologyJson.put("rootLanguage", storedEtymology.rootLanguage)
            val morphemeArray = JSONArray()
            for (morpheme in storedEtymology.morphemes) {
                val morphemeJson = JSONObject()
                morphemeJson.put("root", morpheme.root)
                morphemeJson.put("meaning", morpheme.meaning)
                morphemeArray.put(morphemeJson)
            }
            etymologyJson.put("morphemes", morphemeArray)
            etymologyJson.put("originalMeaning", storedEtymology.originalMeaning)
            etymologyJson.put("modernMeaning", storedEtymology.modernMeaning)
            etymologyJson.put("relatedWords", JSONArray(storedEtymology.relatedWords))
            etymologyJson.put("aiGenerated", storedEtymology.aiGenerated)
            stored.put("etymology", etymologyJson)
        }
        val storedScale = enrichment.synonymScale
        if (storedScale != null) {
            val scaleJson = JSONObject()
            val lineArray = JSONArray()
            for (scaleWord in storedScale.intensityLine) {
                val wordJson = JSONObject()
                wordJson.put("word", scaleWord.word)
                wordJson.put("hint", scaleWord.hint)
                wordJson.put("isSearchedWord", scaleWord.isSearchedWord)
                lineArray.put(wordJson)
            }
            scaleJson.put("intensityLine", lineArray)
            scaleJson.put("antonyms", JSONArray(storedScale.antonyms))
            scaleJson.put("closestAlternatives", JSONArray(storedScale.closestAlternatives))
            stored.put("synonymScale", scaleJson)
        }
        // Examples and pairs are always written, as empty arrays when there are none. Null
        // frequency, etymology or scale sections are left out of the stored object entirely.
        val exampleArray = JSONArray()
        for (example in enrichment.contextExamples) {
            val exampleJson = JSONObject()
            exampleJson.put("sentence", example.sentence)
            // Context types are stored as lowercase enum names, so ACADEMIC becomes "academic".
            // These match the spellings the parser above accepts.
            exampleJson.put("contextType", example.contextType.name.lowercase(Locale.ROOT))
            exampleArray.put(exampleJson)
        }
        stored.put("contextExamples", exampleArray)
        val pairArray = JSONArray()
        for (pair in enrichment.confusedPairs) {
            val pairJson = JSONObject()
            pairJson.put("wordA", pair.wordA)
            pairJson.put("wordB", pair.wordB)
            pairJson.put("definitionA", pair.definitionA)
            pairJson.put("definitionB", pair.definitionB)
            pairJson.put("usageA", pair.usageA)
            pairJson.put("usageB", pair.usageB)
            pairJson.put("exampleA", pair.exampleA)
            pairJson.put("exampleB", pair.exampleB)
            pairJson.put("commonMistake", pair.commonMistake)
            pairArray.put(pairJson)
        }
        stored.put("confusedPairs", pairArray)
        // apply updates the in-memory preferences immediately and writes to disk asynchronously,
        // so returning does not wait for the disk write.
        editor.putString(key, stored.toString()).apply()
        return enrichment
    }

    /**
     * Routes the outcome of a mode-0 build to the repository and returns Unit, which is what
     * invoke yields in this mode.
     */
    private suspend fun generateAndPublish() {
        try {
            // A fresh mode-0 instance is passed as the withContext block itself. The cast is
            // needed because invoke is declared to return Any.
            val enrichment = withContext(
                Dispatchers.IO,
                EnrichmentBuilder(0, repository, request),
            ) as VocabularyEnrichment
            repository.onEnrichmentLoaded(enrichment)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine cancels normally instead of being reported
            // as an error by the branch below.
            throw e
        } catch (e: Exception) {
            // On any other failure onEnrichmentLoaded is never called. Instead, both interaction
            // states are reset to fresh InteractionState values.
            repository.enrichmentState.update {
                it.copy(scaleInteraction = InteractionState(), pairInteraction = InteractionState())
            }
            // The exception's message, which may be null, becomes the screen's error message.
            repository.screenState.update { it.copy(errorMessage = e.message) }
        }
    }
}
