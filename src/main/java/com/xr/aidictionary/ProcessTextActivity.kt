/*
 * Handles text that another app passes in for processing, reduces it to at most three cleaned-up
 * words, and shows a short definition and example looked up online. onCreate either rebuilds the
 * screen from saved state or reads the incoming extra, then calls startFetch. startFetch runs the
 * blocking request from fetchQuickDefinition on the IO dispatcher and writes the result back on
 * the main thread. The fields normalizedText, incomingText and fetchInFlight, along with the shown
 * result text, are what onSaveInstanceState keeps across recreation.
 */
package com.xr.aidictionary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

class ProcessTextActivity : AppCompatActivity() {

    private lateinit var selectedWordText: TextView
    private lateinit var popupResultText: TextView
    private lateinit var btnOpenApp: Button
    private lateinit var btnClose: Button
    private lateinit var loadingText: TextView

    /**
     * True from startFetch until its coroutine writes a result; it is saved with the state but, on
     * restore, a blank result refetches whether or not it was set.
     */
    private var fetchInFlight = false
    /**
     * The cleaned lookup term; it is shown in preference to incomingText and passed on when
     * opening MainActivity.
     */
    @JvmField internal var normalizedText = ""
    /**
     * The trimmed raw extra, or empty when none arrived; it is shown only when normalizedText is
     * blank.
     */
    @JvmField internal var incomingText = ""
    /**
     * Shared by every call to fetchQuickDefinition, which reaches it through the activity it is
     * given.
     */
    @JvmField internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val lazyFragmentManager by lazy { supportFragmentManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_text)

        selectedWordText = findViewById(R.id.selectedWordText)
        popupResultText = findViewById(R.id.popupResultText)
        btnOpenApp = findViewById(R.id.btnOpenApp)
        btnClose = findViewById(R.id.btnClose)
        loadingText = findViewById(R.id.loadingText)

        // Restoring skips re-reading the intent, so the cleaning rules are not applied a second
        // time.
        if (savedInstanceState != null) {
            incomingText = savedInstanceState.getString(STATE_INCOMING_TEXT).orEmpty()
            normalizedText = savedInstanceState.getString(STATE_NORMALIZED_TEXT).orEmpty()
            fetchInFlight = savedInstanceState.getBoolean(STATE_FETCH_IN_FLIGHT, false)

            // A result shown before recreation is reused, so a finished lookup is not requested
            // again.
            val restoredResult = savedInstanceState.getString(STATE_RESULT).orEmpty()

            bindButtons()
            selectedWordText.text = if (normalizedText.isBlank()) incomingText else normalizedText

            when {
                restoredResult.isNotBlank() -> {
                    loadingText.visibility = View.GONE
                    popupResultText.text = restoredResult
                }

                normalizedText.isBlank() -> {
                    loadingText.visibility = View.GONE
                    popupResultText.text = "No valid word or phrase was selected."
                }

                // The saved result is "" while a fetch runs, because startFetch clears it, so an
                // interrupted lookup reaches this branch and starts over.
                fetchInFlight -> {
                    startFetch(normalizedText)
                }

                else -> {
                    startFetch(normalizedText)
                }
            }
            return
        }

        // A missing extra becomes "", which then leads to the "No valid word" message.
        intent?.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
            ?.trim()
            .orEmpty()
            .also {
                incomingText = it
                // Strip punctuation and filler words such as "meaning of", then keep at most three words
                val cleaned = it
                    .trim()
                    .lowercase()
                    .replace(Pattern.compile("[^a-zA-Z\\s-]").toRegex(), " ")
                    .replace(
                        Pattern.compile("\\b(meaning|define|definition|explain|what is|what's|of|the|word|for|an|a)\\b")
                            .toRegex(),
                        " "
                    )
                    .replace(Pattern.compile("\\s+").toRegex(), " ")
                    .trim()
                // Example: "What is the meaning of Ephemeral?" lowercases and drops "?" and the
                // filler words, leaving "ephemeral"; input such as "123" cleans to blank, so the
                // trimmed original "123" is used instead.
                normalizedText = if (cleaned.isBlank()) {
                    it.trim()
                } else {
                    // Only the first three words are kept, so "big red fast car" becomes "big red
                    // fast".
                    cleaned.split(" ")
                        .filter { part -> !part.isBlank() }
                        .take(3)
                        .joinToString(" ")
                }
            }

        bindButtons()
        selectedWordText.text = if (normalizedText.isBlank()) incomingText else normalizedText

        if (normalizedText.isBlank()) {
            loadingText.visibility = View.GONE
            popupResultText.text = "No valid word or phrase was selected."
            return
        }

        startFetch(normalizedText)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_INCOMING_TEXT, incomingText)
        outState.putString(STATE_NORMALIZED_TEXT, normalizedText)
        // The visible result text is saved, whether it is a definition, an error message or empty.
        outState.putString(STATE_RESULT, popupResultText.text?.toString().orEmpty())
        outState.putBoolean(STATE_FETCH_IN_FLIGHT, fetchInFlight)
        super.onSaveInstanceState(outState)
    }

    private fun bindButtons() {
        btnClose.setOnClickListener {
            finish()
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the task and removes
        // activities above it, rather than stacking a new copy.
        btnOpenApp.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).apply {
                // The key is MainActivity's simple class name followed by "search_word", so the
                // receiving side must build the same string.
                putExtra(MainActivity::class.java.simpleName + "search_word", normalizedText)
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
            finish()
        }
    }

    /**
     * The loading label stays visible and the result stays empty until the coroutine resumes on
     * the main thread.
     */
    private fun startFetch(word: String) {
        fetchInFlight = true
        loadingText.visibility = View.VISIBLE
        popupResultText.text = ""

        // lifecycleScope cancels this job when the activity is destroyed, so a late result is
        // never written to views that are gone.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                fetchQuickDefinition(this@ProcessTextActivity, word)
            }
            fetchInFlight = false
            loadingText.visibility = View.GONE
            popupResultText.text = result
        }
    }

    companion object {
        private const val STATE_INCOMING_TEXT = "process_text_incoming"
        private const val STATE_NORMALIZED_TEXT = "process_text_normalized"
        private const val STATE_RESULT = "process_text_result"
        private const val STATE_FETCH_IN_FLIGHT = "process_text_fetch_in_flight"

        /**
         * Every failure path, including network errors and JSON that cannot be parsed, ends in the
         * same "No quick dictionary result" message.
         */
        private fun fetchQuickDefinition(activity: ProcessTextActivity, word: String): String {
            return try {
                // A path segment: spaces become %20, so "big red" becomes "big%20red".
                val encodedWord = URLEncoder.encode(word, "UTF-8").replace("+", "%20")
                val url = "https://api.dictionaryapi.dev/api/v2/entries/en/$encodedWord"
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                // The returns inside this inline use block leave fetchQuickDefinition directly,
                // and the response is closed on every path.
                activity.httpClient
                    .newCall(request)
                    .execute().use { response ->
                        val body = response.body?.string().orEmpty()
                        // The body is read before this check, but on a non-success status it is
                        // thrown away.
                        if (!response.isSuccessful) {
                            return "No quick dictionary result found for \"$word\"."
                        }

                        val rootArray = JSONArray(body)
                        if (rootArray.length() == 0) {
                            return "No quick dictionary result found for \"$word\"."
                        }

                        val firstEntry = rootArray.optJSONObject(0)
                            ?: return "No quick dictionary result found for \"$word\"."

                        // Only the first entry is read; meaning and example are the first
                        // non-blank values found in it, and they may come from different
                        // definitions or meanings.
                        var meaning = ""
                        var example = ""
                        val meanings = firstEntry.optJSONArray("meanings") ?: JSONArray()
                        for (meaningIndex in 0 until meanings.length()) {
                            val meaningItem = meanings.optJSONObject(meaningIndex) ?: continue
                            val definitions = meaningItem.optJSONArray("definitions") ?: continue
                            for (definitionIndex in 0 until definitions.length()) {
                                val definitionItem: JSONObject = definitions.optJSONObject(definitionIndex) ?: continue
                                // optString gives "" for a missing key, so a definition without an
                                // example leaves the search for an example running.
                                if (meaning.isBlank()) {
                                    meaning = definitionItem.optString("definition").trim()
                                }
                                if (example.isBlank()) {
                                    example = definitionItem.optString("example").trim()
                                }
                                if (meaning.isNotBlank() && example.isNotBlank()) {
                                    break
                                }
                            }
                            // This repeats the inner test so the outer loop also stops once both
                            // values have been found.
                            if (meaning.isNotBlank() && example.isNotBlank()) {
                                break
                            }
                        }

                        // With only an example, the output starts at "Example:" without the
                        // blank-line separator; with neither value, the fallback message is used.
                        buildString {
                            if (meaning.isNotBlank()) {
                                append("Meaning:\n")
                                append(meaning)
                            }
                            if (example.isNotBlank()) {
                                if (isNotBlank()) append("\n\n")
                                append("Example:\n")
                                append(example)
                            }
                            if (isBlank()) {
                                append("No quick dictionary result found for \"$word\".")
                            }
                        }
                    }
            } catch (e: Exception) {
                "No quick dictionary result found for \"$word\"."
            }
        }
    }
}
