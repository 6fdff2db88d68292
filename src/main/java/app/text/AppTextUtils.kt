/*
 * Gathers static helpers in the companion of an abstract class whose instance side only declares
 * four abstract hooks and two empty lifecycle methods. The text helpers pick the best of several
 * explanation strings, build the two Hinglish prompts for a word and test an answer for romanized
 * Hindi; that test reads the section that follows the labels the explain prompt asks for.
 * parsePathData splits path text into one command per letter, reads each command's numbers with
 * getFloats and copyOfFloats, and turns each command into a node through addNode. parseWordInfo
 * maps a JSON object onto the vocabulary model, falling back to defaults, empty lists or null for
 * missing parts, and headersOf trims each name/value pair and runs it through checkHeaderName and
 * checkHeaderValue before building Headers. The only mutable shared state is canSuppressLayout,
 * which suppressLayoutCompat clears after the first failed call and does not set again.
 */
package app.text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.graphics.PathParser
import androidx.core.graphics.PathParser.PathDataNode
import androidx.core.os.BundleCompat
import app.dictionary.model.ConfusedPair
import app.dictionary.model.ContextExample
import app.dictionary.model.ContextType
import app.dictionary.model.Etymology
import app.dictionary.model.Morpheme
import app.dictionary.model.ScaleWord
import app.dictionary.model.SynonymScale
import app.dictionary.model.VocabularyEnrichment
import app.dictionary.model.WordFrequency
import app.util.jsonStringList
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted as interceptedContinuation
import kotlin.coroutines.resume
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import java.io.Closeable
import java.io.IOException
import java.net.Socket
import java.util.Collections
import java.util.Locale
import okhttp3.Headers
import okhttp3.TlsVersion
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.isSensitiveHeader
import org.json.JSONObject
import app.dictionary.CompositeComparator
import app.dictionary.SortComparator
import kotlin.text.isBlank as isBlankText
import kotlin.text.substringAfter as textAfter
import kotlin.text.trim as trimText

abstract class AppTextUtils {
    companion object {

        /**
         * Cleared once calling the layout suppression method below API 29 fails with
         * [NoSuchMethodError], so it is not tried again.
         */
        @JvmField
        var canSuppressLayout: Boolean = true

        /**
         * Drops blank strings, then keeps the greatest remaining item by the composite comparator,
         * breaking ties by length so that the longer string wins. A candidate replaces the current
         * best only when it compares strictly greater, so between full ties the earlier argument
         * stays. With no arguments, or only blank ones, the result is the empty string. For
         * example, ("", "  ", "abc") reduces to the single candidate "abc".
         */
        @JvmStatic
        fun bestExplanation(vararg items: String): String {
            val list = ArrayList<String>()
            for (item in items) {
                if (!item.isBlankText()) {
                    list.add(item)
                }
            }
            val comparator = CompositeComparator(1, CompositeComparator(0, SortComparator(0)))
            val iterator = list.iterator()
            val chosen: String?
            if (!iterator.hasNext()) {
                chosen = null
            } else {
                var best = iterator.next()
                while (iterator.hasNext()) {
                    val candidate = iterator.next()
                    var compare = comparator.compare(best, candidate)
                    if (compare == 0) {
                        // Tie-break on length: if the comparator ties "cat" with "horse",
                        // compareNullable(3, 5) gives a negative value, so "horse" becomes the
                        // best. The lengths are never null, so this is a plain Int comparison.
                        compare = compareNullable(best.length, candidate.length)
                    }
                    if (compare < 0) {
                        best = candidate
                    }
                }
                chosen = best
            }
            return chosen ?: ""
        }

        @JvmStatic
        fun resolveThemeAttribute(context: Context, attr: Int): TypedValue? {
            val value = TypedValue()
            // Passing true for resolveRefs follows attribute references to their final value. A
            // theme that does not define the attribute makes this return null rather than an empty
            // TypedValue.
            return if (context.theme.resolveAttribute(attr, value, true)) {
                value
            } else null
        }

        @JvmStatic
        fun getThemeBoolean(context: Context, attr: Int, defaultValue: Boolean): Boolean {
            val value = resolveThemeAttribute(context, attr)
                ?: return defaultValue

            // Only a value typed as a boolean counts. An attribute that resolves to an integer, a
            // reference or any other type yields defaultValue even though it was found.
            return if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
                value.data != 0
            } else defaultValue
        }

        /**
         * Returns true when the explanation part of [text] has few Devanagari letters
         * and contains romanized Hindi words.
         */
        @JvmStatic
        fun looksLikeRomanHindi(text: String): Boolean {
            if (text.isBlankText()) return false
            // Each substringAfter falls back to the whole original text when its label is missing.
            // For "Hindi Meaning: X / Hinglish Explanation: / Meaning & Easy Explanation: Yeh
            // ...", the first cut leaves everything after the Hinglish label, and the second cut
            // starts after the "Meaning" of the next label, leaving " & Easy Explanation: Yeh ..."
            // before trimming.
            val hindiOnly = text
                .textAfter("Hinglish Explanation", text)
                .textAfter("Meaning", text)
                .trimText()
                .toString()
            if (hindiOnly.isBlankText()) return false
            var devanagariCount = 0
            for (ch in hindiOnly) {
                // U+0900 to U+097F is the Devanagari block, so only those characters count toward
                // the limit below.
                if (ch.code in 0x0900..0x097F) devanagariCount++
            }
            // Twelve or more Devanagari characters mark the text as properly scripted, and no
            // Latin word is checked after that.
            if (devanagariCount >= 12) return false
            // The match is case-insensitive and anchored on word boundaries, so "Hai" matches on
            // its own but the "hai" inside "chair" does not. One hit anywhere in the sliced text
            // is enough.
            val romanHindi = Regex(
                "(?i)\\b(yeh|ye|woh|vo|hamesha|hameshaa|ke liye|koi bhi|kuch log|apne|apni|apna|sach|galat|baat|bolte|bolta|bolti|nahi|nahin|lekin|par|karte|karta|karti|hain|hai|ho|hoti|hota|cheez|chiz|galtiy|maujood|jagah|liye|utha|karne|shabd|vastu)\\b",
            )
            return romanHindi.containsMatchIn(hindiOnly)
        }

        /**
         * Places word and previous into the prompt verbatim. Some template lines start at column
         * zero, so trimIndent finds no common indent to remove; it only drops the blank first and
         * last lines, and the other lines keep their leading spaces.
         */
        @JvmStatic
        fun buildRewritePrompt(word: String, previous: String): String =
            """
        You write for Indian students in natural classroom Hinglish.
STRICT SCRIPT RULE: Hindi must use Devanagari only (देवनागरी). Roman Hindi is forbidden.
Never write Hindi as: yeh, log, hamesha, ke liye, koi bhi, sach, galat, apne, lekin, baat, bolte, nahi.
Keep common English words in English: Internet, Smartphone, Social Media, Business, Education, World, Life, Service, AI, Data, politician, problem, etc.

        Rewrite the explanation for '$word'.
        The previous answer wrongly used Roman/transliterated Hindi (Latin letters) or skipped required sections.

        Previous answer to fix:
        $previous

        Rewrite using the exact same label structure:
        Hindi Meaning:
        Hinglish Explanation:
        Meaning & Easy Explanation:
        Real Life Analogy & Examples:

        Every Hindi word must be in Devanagari script. Keep common English words in English.
        Include BOTH required sections with at least 3 numbered English examples (one line each).
        Follow the GOOD STYLE EXAMPLE from the Ubiquitous sample in your training instructions above.
    """.trimIndent()

        /**
         * The label order requested here (Hindi Meaning, Hinglish Explanation, then Meaning & Easy
         * Explanation) is the order looksLikeRomanHindi slices on when it checks the reply. As in
         * the rewrite prompt, trimIndent removes only the blank first and last lines, because some
         * lines have no indent.
         */
        @JvmStatic
        fun buildExplainPrompt(word: String): String =
            """
        You write for Indian students in natural classroom Hinglish.
STRICT SCRIPT RULE: Hindi must use Devanagari only (देवनागरी). Roman Hindi is forbidden.
Never write Hindi as: yeh, log, hamesha, ke liye, koi bhi, sach, galat, apne, lekin, baat, bolte, nahi.
Keep common English words in English: Internet, Smartphone, Social Media, Business, Education, World, Life, Service, AI, Data, politician, problem, etc.

        Explain the word '$word' for Indian learners.

        Return plain text with each label on its own line, exactly in this order:

        Hindi Meaning: <short Devanagari translation only>

        Hinglish Explanation:

        Meaning & Easy Explanation:
        <one concise paragraph, 2-4 sentences max — REQUIRED, never skip this section>

        Real Life Analogy & Examples:
        <one short real-life analogy paragraph, 2-3 sentences max>
        1. <English example sentence using the word '$word'>
        2. <English example sentence using the word '$word'>
        3. <English example sentence using the word '$word'>

        GOOD STYLE EXAMPLE (for word "Ubiquitous"):

        Meaning & Easy Explanation:
        "Ubiquitous" का अर्थ है "सर्वव्यापी" — ऐसी technology या idea जो लगभग हर जगह present हो। जब कोई चीज़ daily life का common हिस्सा बन जाए, तब उसे ubiquitous कहते हैं।

        Real Life Analogy & Examples:
        आज Internet, Smartphones और Social Media ubiquitous हैं क्योंकि ये करोड़ों लोगों की life में मौजूद हैं।
        1. The smartphone has become ubiquitous in modern life.
        2. Social media is now ubiquitous among teenagers.
        3. Coffee shops are ubiquitous in every major city.

        BAD STYLE (never do this):
        - Skipping Meaning & Easy Explanation and jumping straight to examples.
        - Mendacious log hamesha ke liye sach nahi bolte.
        - Yeh shabd kisi aisi vastu ko darshata hai jo har jagah maujood ho.
        - Fully formal Hindi with no English mix.
        - Putting the number on a separate line from the example sentence.

        Rules:
        - You MUST include both sections: Meaning & Easy Explanation AND Real Life Analogy & Examples.
        - Each numbered example must be on ONE line: "1. Full sentence here."
        - Keep total response about 40% shorter than a long essay — tight and readable.
        - Hindi sentences in Devanagari; common nouns/concepts stay in English.
        - Sound like a knowledgeable Indian teacher, not a machine translation.
        - No markdown bullets or bold.
        - No extra commentary outside the labels.
    """.trimIndent()

        /**
         * Returns the platform's emoji consistency set, or an empty set when it is
         * unavailable or holds anything other than code point arrays.
         */
        @JvmStatic
        fun loadEmojiConsistencySet(): Set<Any?> {
            // Reflection lets this run on platforms where the class does not exist. A
            // ClassNotFoundException, a missing method, or a result that is not a Set is caught
            // below and gives an empty set. The method is static, so invoke receives null as its
            // target.
            return try {
                val cls = Class.forName("android.text.EmojiConsistency")
                val method = cls.getMethod("getEmojiConsistencySet")
                val result = method.invoke(null) ?: return Collections.emptySet()
                @Suppress("UNCHECKED_CAST")
                val rv = result as Set<Any?>
                // The cast above is unchecked, so every element is verified here. A single element
                // that is not an IntArray discards the whole set.
                for (item in rv) {
                    if (item !is IntArray) return Collections.emptySet()
                }
                rv
            } catch (e: Throwable) {
                Collections.emptySet()
            }
        }

        @JvmStatic
        fun parsePathData(pathData: String): Array<PathDataNode>? {
            // start marks the command letter of the current segment. end begins at 1 so that the
            // letter at index 0 is not taken as the start of the next segment.
            var start = 0
            var end = 1

            val list = mutableListOf<PathDataNode>()
            while (end < pathData.length) {
                // Advances end to the next command letter, or to the length of the string when no
                // letter follows.
                end = nextStart(pathData, end)
                // Takes one command with its numbers and trims control characters and spaces from
                // both ends. For "M1,2L3,4" the segments are "M1,2" and then "L3,4".
                val s = pathData.substring(start, end).trimText { it <= ' ' }
                if (s.isNotEmpty()) {
                    val values = try {
                        getFloats(s)
                    } catch (e: NumberFormatException) {
                        // The first malformed number rejects the whole path.
                        throw RuntimeException("error in parsing \"$s\"", e)
                    }
                    // The first character of the trimmed segment is its command letter. Any
                    // numbers after it come from getFloats.
                    addNode(list, s[0], values)
                }
                start = end
                end++
            }
            // This handles a final command letter with nothing after it, which the loop exits
            // before reading. For "M1,2Z" the loop ends with start at the 'Z' and end one past it,
            // so Z is added with no values. An empty pathData skips both the loop and this step
            // and gives an empty array.
            if (end - start == 1 && start < pathData.length) {
                addNode(list, pathData.get(start), FloatArray(0))
            }
            return list.toTypedArray<PathDataNode>()
        }

        /**
         * Formats the values with their default Float text, joins them with commas after the
         * letter, and takes the first node that PathParser builds from that string. A null or
         * empty value array leaves the bare letter.
         */
        private fun addNode(list: MutableList<PathDataNode>, cmd: Char, values: FloatArray?) {
            // A node's constructor is package-private in androidx.core: the public parser builds it.
            list.add(PathParser.createNodesFromPathData(cmd + (values?.joinToString(",") ?: ""))!![0])
        }

        /**
         * Returns the index of the first ASCII letter at or after end, skipping e and E. Returns
         * s.length when there is none.
         */
        private fun nextStart(s: String, end: Int): Int {
            var end = end
            while (end < s.length) {
                val c = s.get(end)
                // Note that 'e' or 'E' are not valid path commands, but could be
                // used for floating point numbers' scientific notation.
                // Therefore, when searching for next command, we should ignore 'e'
                // and 'E'.
                if ((((c.code - 'A'.code) * (c.code - 'Z'.code) <= 0) || ((c.code - 'a'.code) * (c.code - 'z'.code) <= 0)) && c != 'e' && c != 'E') {
                    return end
                }
                end++
            }
            return end
        }

        /** Parses the numbers after the command letter; throws [NumberFormatException] on bad input. */
        private fun getFloats(s: String): FloatArray? {
            // Close commands take no numbers, so anything after z or Z is ignored.
            if (s.get(0) == 'z' || s.get(0) == 'Z') return FloatArray(0)
            // A segment cannot hold more numbers than it has characters, so s.length is a safe
            // upper bound. The array is trimmed to count at the end.
            val results = FloatArray(s.length)
            var count = 0
            // Index 0 is the command letter, so scanning starts at 1. For "l-1.5.5e-2" the scan
            // produces "-1.5", then ".5e-2", which gives [-1.5, 0.005].
            var startPosition = 1

            val len: Int = s.length

            while (startPosition < len) {
                var isPrevExponential = false
                var seenDot = false
                var endOfNumber = false
                var keepCharacter = false
                var endPosition = startPosition

                while (endPosition < s.length) {
                    when (s.get(endPosition)) {
                        ' ' -> {
                            isPrevExponential = false
                            endOfNumber = true
                        }

                        'e', 'E' -> isPrevExponential = true
                        ',' -> {
                            isPrevExponential = false
                            endOfNumber = true
                        }

                        '-' -> {
                            // A minus sign starts the next number unless it belongs to an exponent.
                            if (endPosition != startPosition && !isPrevExponential) {
                                endOfNumber = true
                                keepCharacter = true
                            }
                            isPrevExponential = false
                        }

                        '.' -> {
                            // A second dot starts the next number.
                            if (!seenDot) {
                                seenDot = true
                            } else {
                                endOfNumber = true
                                keepCharacter = true
                            }
                            isPrevExponential = false
                        }

                        else -> isPrevExponential = false
                    }
                    if (endOfNumber) break
                    endPosition++
                }
                // Back-to-back separators, as in "1, 2", produce an empty span that is skipped
                // rather than parsed.
                if (startPosition < endPosition) {
                    results[count++] = s.substring(startPosition, endPosition).toFloat()
                }
                // A minus sign or second dot that ended the number also begins the next one, so
                // scanning restarts on it. A space or comma is skipped.
                startPosition = if (keepCharacter) endPosition else endPosition + 1
            }

            // Trims the array to the numbers actually parsed.
            return results.copyOfFloats(count)
        }

        /**
         * Compares two nullable values, ordering null before any value.
         */
        @JvmStatic
        fun <T : Comparable<T>?> compareNullable(a: T?, b: T?): Int {
            // Identity check first: two nulls, or the same instance, compare equal without calling
            // compareTo.
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        /**
         * Returns a log tag named after the receiver's simple class name.
         */
        @JvmStatic
        fun Any.tag(): String {
            return this.javaClass.getSimpleName()
        }

        @JvmStatic
        fun checkState(value: Any?, message: String, condition: Boolean) {
            // The exception message is the message followed by ": " and the value's string form,
            // including "null".
            if (!condition) {
                throw IllegalStateException("$message: $value")
            }
        }

        @JvmStatic
        fun FloatArray.copyOfFloats(size: Int): FloatArray? {
            // The result always has exactly size elements. A shorter source leaves zeros at the
            // end, and a longer one is cut off: [1, 2, 3] with size 5 gives [1, 2, 3, 0, 0], and
            // with size 2 gives [1, 2].
            if (size >= 0) {
                val length = this.size
                if (length < 0) {
                    throw ArrayIndexOutOfBoundsException()
                }
                return FloatArray(size).also {
                    System.arraycopy(this, 0, it, 0, Math.min(size, length))
                }
            }
            // A negative size throws IllegalArgumentException.
            throw IllegalArgumentException()
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // toIndex is an exclusive end, so toIndex equal to size passes and only larger values
            // throw.
            if (toIndex > size)
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }

        @JvmStatic
        fun suppressLayoutCompat(group: ViewGroup, suppress: Boolean) {
            // From API 29 the method exists on ViewGroup and is called directly.
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
                return
            }
            // Below API 29 the call is attempted until the first NoSuchMethodError. After that,
            // the shared flag turns every later call, for any group, into a silent no-op.
            if (canSuppressLayout) {
                try {
                    group.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    canSuppressLayout = false
                }
            }
        }

        @JvmStatic
        fun startCoroutine(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>,
        ) {
            // Any failure while creating or dispatching is both passed to completion and rethrown.
            try {
                // Builds the coroutine without a dispatcher, wraps it with the interceptor from
                // completion's context, and resumes it with Unit to run the first step. The cast
                // treats block as a suspending lambda that takes the receiver.
                val intercepted = (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion).intercepted()
                intercepted.resume(Unit)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        /**
         * Delegates to the standard library's intercepted under a renamed import. Calling it by
         * its own name here would resolve to this extension and recurse.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> Continuation<T>.intercepted(): Continuation<T> =
            this.interceptedContinuation()

        /** A source that reads from a socket and closes it if reads time out.  */
        @JvmStatic
        @Throws(IOException::class)
        fun openSource(socket: Socket): Source {
            return socket.source()
        }

        /** A sink that writes to a socket and closes it if writes time out.  */
        @JvmStatic
        @Throws(IOException::class)
        fun openSink(socket: Socket): Sink {
            return socket.sink()
        }

        /**
         * Returns true if the assertion error carries a cause and reports "getsockname failed".
         */
        @JvmStatic
        fun isGetsockNameError(e: AssertionError): Boolean {
            return (e.cause != null && e.message != null
                    && e.message!!.contains("getsockname failed"))
        }

        /** Closes [closeable], adding a failure on close to [cause] when there is one. */
        @JvmStatic
        @Throws(IOException::class)
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // With no pending cause, an exception from close propagates normally. With a
                // cause, a close failure is only attached to it as suppressed, so the caller still
                // has to throw that cause. A null closeable does nothing.
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        @JvmStatic
        fun javaClassOf(container: kotlin.jvm.internal.ClassBasedDeclarationContainer): Class<*> {
            // Returns the Java class the container wraps, without boxing primitive types.
            return container.jClass
        }

        /** Returns the boxed class for a primitive type, otherwise the class itself. */
        @JvmStatic
        fun javaObjectTypeOf(container: kotlin.jvm.internal.ClassBasedDeclarationContainer): Class<*> {
            // The cast throws ClassCastException for any container that is not a ClassReference. A
            // primitive maps to its wrapper, so int gives java.lang.Integer and void gives
            // java.lang.Void. Non-primitive classes are returned unchanged.
            val type = (container as kotlin.jvm.internal.ClassReference).jClass
            if (type.isPrimitive) {
                when (type.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return type
        }

        @JvmStatic
        fun parseWordInfo(json: JSONObject): VocabularyEnrichment {
            // Missing strings become "", missing booleans become false, and enrichmentVersion
            // defaults to 1. Missing etymology, synonymScale or frequency objects become null,
            // while missing arrays become empty lists. Each frequency star value defaults to 3 and
            // is clamped to 1..5, so 0 becomes 1 and 7 becomes 5. Array entries of the wrong type
            // are skipped.
            return VocabularyEnrichment(
                enrichmentVersion = json.optInt("enrichmentVersion", 1),
                etymology = json.optJSONObject("etymology")?.let { ety ->
                    val rootLanguage = ety.optString("rootLanguage")
                    Etymology(
                        morphemes = ety.optJSONArray("morphemes")?.let { arr ->
                            buildList {
                                for (i in 0 until arr.length()) {
                                    arr.optJSONObject(i)?.let {
                                        val root = it.optString("root")
                                        add(
                                            Morpheme(
                                                root = root,
                                                meaning = it.optString("meaning")
                                            )
                                        )
                                    }
                                }
                            }
                        } ?: emptyList(),
                        rootLanguage = rootLanguage,
                        originalMeaning = ety.optString("originalMeaning"),
                        modernMeaning = ety.optString("modernMeaning"),
                        relatedWords = ety.optJSONArray("relatedWords")?.let { arr ->
                            buildList {
                                for (i in 0 until arr.length()) {
                                    val s = arr.optString(i).trimText().toString()
                                    // Trims each entry, drops blanks, and keeps only the first
                                    // copy of a duplicate while preserving order. Matching is
                                    // case-sensitive: ["Latin", " latin", "Latin "] gives
                                    // ["Latin", "latin"].
                                    if (!s.isBlankText() && s !in this) add(s)
                                }
                            }
                        } ?: emptyList(),
                        aiGenerated = ety.optBoolean("aiGenerated")
                    )
                },
                synonymScale = json.optJSONObject("synonymScale")?.let { scale ->
                    SynonymScale(
                        intensityLine = scale.optJSONArray("intensityLine")?.let { arr ->
                            buildList {
                                for (i in 0 until arr.length()) {
                                    // A scale entry may be a bare string, which becomes a word
                                    // with no hint or flag, or an object with word, hint and
                                    // isSearchedWord. Numbers, nested arrays and nulls are
                                    // dropped.
                                    when (val item = arr.opt(i)) {
                                        is String -> add(ScaleWord(item))
                                        is JSONObject -> {
                                            val word = item.optString("word")
                                            add(
                                                ScaleWord(
                                                    word,
                                                    item.optString("hint"),
                                                    item.optBoolean("isSearchedWord")
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        } ?: emptyList(),
                        antonyms = jsonStringList(scale.optJSONArray("antonyms")),
                        closestAlternatives = jsonStringList(scale.optJSONArray("closestAlternatives"))
                    )
                },
                contextExamples = json.optJSONArray("contextExamples")?.let { arr ->
                    buildList {
                        for (i in 0 until arr.length()) {
                            arr.optJSONObject(i)?.let { ex ->
                                val sentence = ex.optString("sentence")
                                // contextType is lowercased before matching, so "News" maps to
                                // NEWS. A missing or unknown type falls back to CONVERSATION.
                                add(
                                    ContextExample(
                                        sentence = sentence,
                                        contextType = when (ex.optString("contextType").lowercase()) {
                                            "news" -> ContextType.NEWS
                                            "academic" -> ContextType.ACADEMIC
                                            "literature" -> ContextType.LITERATURE
                                            "professional" -> ContextType.PROFESSIONAL
                                            else -> ContextType.CONVERSATION
                                        }
                                    )
                                )
                            }
                        }
                    }
                } ?: emptyList(),
                frequency = json.optJSONObject("frequency")?.let { f ->
                    WordFrequency(
                        overallStars = f.optInt("overallStars", 3).coerceIn(1, 5),
                        spoken = f.optInt("spoken", 3).coerceIn(1, 5),
                        written = f.optInt("written", 3).coerceIn(1, 5),
                        academic = f.optInt("academic", 3).coerceIn(1, 5),
                        overallLabel = f.optString("overallLabel", "Moderate"),
                        examRelevance = f.optJSONArray("examRelevance")?.let { arr ->
                            buildList {
                                for (i in 0 until arr.length()) {
                                    val s = arr.optString(i).trimText().toString()
                                    // Same trimming, blank removal and first-copy deduplication as
                                    // relatedWords.
                                    if (!s.isBlankText() && s !in this) add(s)
                                }
                            }
                        } ?: emptyList()
                    )
                },
                confusedPairs = json.optJSONArray("confusedPairs")?.let { arr ->
                    buildList {
                        for (i in 0 until arr.length()) {
                            // Only object entries become pairs. Every missing field in a pair,
                            // including commonMistake, becomes an empty string.
                            arr.optJSONObject(i)?.let { obj ->
                                val wordA = obj.optString("wordA")
                                val wordB = obj.optString("wordB")
                                val definitionA = obj.optString("definitionA")
                                val definitionB = obj.optString("definitionB")
                                val usageA = obj.optString("usageA")
                                val usageB = obj.optString("usageB")
                                val exampleA = obj.optString("exampleA")
                                val exampleB = obj.optString("exampleB")
                                add(
                                    ConfusedPair(
                                        wordA = wordA,
                                        wordB = wordB,
                                        definitionA = definitionA,
                                        definitionB = definitionB,
                                        usageA = usageA,
                                        usageB = usageB,
                                        exampleA = exampleA,
                                        exampleB = exampleB,
                                        commonMistake = obj.optString("commonMistake")
                                    )
                                )
                            }
                        }
                    }
                } ?: emptyList()
            )
        }

        @JvmStatic
        fun getParcelableCompat(
            bundle: Bundle,
            key: String,
        ): Any? = if (Build.VERSION.SDK_INT >= 34)
            /**
             * From API 34 the typed lookup is used. Below it the deprecated call is used, and any
             * value that is not a Parcelable gives null.
             */
            BundleCompat.getParcelable(bundle, key, Parcelable::class.java)
        else
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(key)?.takeIf { Parcelable::class.java.isInstance(it) }

        @JvmStatic
        fun mixHash(hash: Int): Int {
            // Multiplying by the Long constant and then calling toInt keeps the low 32 bits, the
            // same as Int overflow. The bits are rotated left by 15 and multiplied again, with Int
            // wraparound. An input of 0 stays 0.
            return (hash * 0xcc9e2d51L).toInt().rotateLeft(15) * 0x1b873593
        }

        @JvmStatic
        fun clamp(x: Float, minVal: Float, maxVal: Float): Float {
            // Values below minVal return minVal and values above maxVal return maxVal, so clamp(7,
            // 0, 5) is 5. A NaN x fails both comparisons and comes back as NaN.
            return if (x < minVal) minVal else if (x > maxVal) maxVal else x
        }

        @JvmStatic
        fun checkHeaderName(name: String) {
            // Only visible ASCII from '!' to '~' is allowed, so spaces, tabs, control characters
            // and non-ASCII characters throw. For "X Y" the message reports 0x20 at index 1. An
            // empty name throws as well.
            if (name.isNotEmpty()) {
                for (i in 0 until name.length) {
                    val c = name[i]
                    if (c < '!' || c > '~') {
                        throw IllegalArgumentException(
                            String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s",
                                c.code, i, name)
                        )
                    }
                }
                return
            }
            throw IllegalArgumentException("name is empty")
        }

        @JvmStatic
        fun checkHeaderValue(value: String, name: String) {
            var c: Char
            var i = 0
            val length = value.length
            while (i < length) {
                c = value[i]
                // Tab and printable ASCII from space to '~' are allowed, and an empty value
                // passes. The value is appended to the message only when
                // isSensitiveHeader(name) is false.
                if (c.code != 9 && (c.code < 32 || c.code > 126)) {
                    throw IllegalArgumentException(
                        String.format(Locale.US, "Unexpected char %#04x at %d in %s value", c.code, i, name) +
                                if (isSensitiveHeader(
                                        name
                                    )
                                ) "" else ": $value"
                    )
                }
                i++
            }
        }

        @JvmStatic
        fun headersOf(vararg namesAndValues: String): Headers? {
            // An odd count means some name has no value, so it fails before any copying or
            // trimming.
            if (namesAndValues.size % 2 != 0) {
                throw IllegalArgumentException("Expected alternating header names and values")
            }

            // Make a defensive copy and clean it up.
            @Suppress("UNCHECKED_CAST")
            val cleaned = namesAndValues.clone() as Array<String>
            for (i in cleaned.indices) {
                val item: String? = cleaned[i]
                // The Kotlin type rules out null, but a Java caller can still pass one through
                // this @JvmStatic method, so it is checked here.
                if (item == null) {
                    throw IllegalArgumentException("Headers cannot be null")
                }
                // Whitespace is trimmed before validation, so " X-A " is checked and stored as
                // "X-A". A value of only spaces becomes empty, which checkHeaderValue accepts.
                cleaned[i] = item.trimText().toString()
            }

            // Check for malformed headers.
            for (i in cleaned.indices step 2) {
                val name = cleaned[i]
                val value = cleaned[i + 1]
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }

            return Headers.headersOf(*cleaned)
        }

        @JvmStatic
        fun tlsVersionOf(s: String): TlsVersion? {
            // Names must match exactly, case included; anything else throws
            // IllegalArgumentException.
            return when (s) {
                "SSLv3" -> TlsVersion.SSL_3_0
                "TLSv1" -> TlsVersion.TLS_1_0

                "TLSv1.1" -> {
                    TlsVersion.TLS_1_1
                }

                "TLSv1.2" -> {
                    TlsVersion.TLS_1_2
                }

                "TLSv1.3" -> {
                    TlsVersion.TLS_1_3
                }

                else -> {
                    throw IllegalArgumentException("Unexpected TLS version: $s")
                }
            }
        }

        @JvmStatic
        fun formatDuration(nanoSeconds: Long): String {
            // Each branch rounds half away from zero: adding or subtracting half a unit and then
            // dividing, which truncates toward zero. The thresholds sit at 999.5 units so that a
            // value which would round up to 1000 moves to the next unit. For example, 999_499 ns
            // gives 999 µs, while 999_500 ns gives 1 ms, and 0 gives 0 µs.
            val value = when {
                nanoSeconds <= -999_500_000 -> (nanoSeconds - 500_000_000) / 1_000_000_000 to " s "
                nanoSeconds <= -999_500 -> (nanoSeconds - 500_000) / 1_000_000 to " ms"
                nanoSeconds <= 0 -> (nanoSeconds - 500) / 1_000 to " \u00b5s"
                nanoSeconds < 999_500 -> (nanoSeconds + 500) / 1_000 to " \u00b5s"
                nanoSeconds < 999_500_000 -> (nanoSeconds + 500_000) / 1_000_000 to " ms"
                else -> (nanoSeconds + 500_000_000) / 1_000_000_000 to " s "
            }
            // Right-aligns the text in six columns. The seconds suffix carries a trailing space so
            // all units take the same width: 1 ms becomes "  1 ms" and 1.5 s becomes "  2 s ".
            return String.format("%6s", "${value.first}${value.second}")
        }

        @JvmStatic
        fun createChannel(
            capacity: Int,
            onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
        ): Channel<Any?>? {
            // Maps the capacity codes of Channel (RENDEZVOUS 0, CONFLATED -1, BUFFERED -2 and
            // UNLIMITED Int.MAX_VALUE) together with the overflow policy onto a concrete channel.
            return when (capacity) {
                0 -> { // rendezvous
                    // A zero-size buffer has nothing to drop, so a non-suspending policy turns
                    // rendezvous into a one-slot buffer. For example, (0, DROP_OLDEST) gives
                    // Channel(1, DROP_OLDEST).
                    if (onBufferOverflow == BufferOverflow.SUSPEND) Channel(0)
                    else Channel(1, onBufferOverflow)
                }

                -1 -> { // conflated
                    // Conflated means one slot that drops the oldest element; any other policy is
                    // refused with IllegalArgumentException.
                    if (onBufferOverflow == BufferOverflow.SUSPEND) Channel(1, BufferOverflow.DROP_OLDEST)
                    else {
                        throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    }
                }

                -2 -> { // buffered with the default capacity
                    // With a drop policy, the buffered code becomes a single slot rather than the
                    // default buffer size.
                    if (onBufferOverflow == BufferOverflow.SUSPEND) Channel(Channel.BUFFERED)
                    else Channel(1, onBufferOverflow)
                }

                Int.MAX_VALUE -> Channel(Int.MAX_VALUE) // unlimited: ignores onBufferOverflow

                else -> {
                    // Any other capacity is passed straight through, with the policy added only
                    // when it is not SUSPEND.
                    if (onBufferOverflow == BufferOverflow.SUSPEND) {
                        Channel(capacity)
                    } else {
                        Channel(capacity, onBufferOverflow)
                    }
                }
            }
        }

        @JvmStatic
        fun logTask(task: Task, queue: TaskQueue, message: String) {
            // The message is left-aligned in 22 columns, so the task names line up.
            TaskRunner.logger.fine(queue.toString() + " " + String.format("%-22s", message) + ": " + task.name)
        }
    }

    abstract fun setOptionEnabled(enabled: Boolean)

    abstract fun setFeatureEnabled(enabled: Boolean)

    /**
     * onStart and onStop are empty and not open, so subclasses cannot override them, and calling
     * them has no effect.
     */
    fun onStart() {
    }

    fun onStop() {
    }

    /**
     * Both the items and the result are star-projected lists, so an implementation must check or
     * cast the element type itself.
     */
    abstract fun filterItems(query: String, items: List<*>): List<*>

    abstract fun wrapFilters(filters: Array<InputFilter>): Array<InputFilter>
}
