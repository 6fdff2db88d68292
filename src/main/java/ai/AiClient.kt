package ai

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The AI backends over HTTP: Groq's chat completions (Llama) and Gemini's generateContent.
 * Every call blocks, so callers run them on the IO dispatcher.
 */
class AiClient(val httpClient: OkHttpClient) {

    /** Groq's OpenAI-style chat completion: the reply's text, or null when no reply arrives. */
    fun callGroqChat(prompt: String, apiKey: String, jsonMode: Boolean, systemPrompt: String?): String? {
        val messages = JSONArray()
        if (systemPrompt != null) {
            messages.put(JSONObject().put("role", "system").put("content", systemPrompt))
        }
        messages.put(JSONObject().put("role", "user").put("content", prompt))
        val body = JSONObject().put("model", GROQ_MODEL).put("messages", messages)
        if (jsonMode) {
            body.put("response_format", JSONObject().put("type", "json_object"))
        }
        val request = Request.Builder()
            .url("https://api.groq.com/openai/v1/chat/completions")
            .header("Authorization", "Bearer $apiKey")
            .post(body.toString().toRequestBody(JSON_TYPE))
            .build()
        return send(request) { reply ->
            reply.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content")
        }
    }

    /** Gemini's generateContent: the first candidate's text, or null when no reply arrives. */
    fun generate(prompt: String, apiKey: String, jsonMode: Boolean): String? {
        val parts = JSONArray().put(JSONObject().put("text", prompt))
        val body = JSONObject().put("contents", JSONArray().put(JSONObject().put("parts", parts)))
        if (jsonMode) {
            body.put("generationConfig", JSONObject().put("responseMimeType", "application/json"))
        }
        val url = "https://generativelanguage.googleapis.com/v1beta/models/$GEMINI_MODEL:generateContent"
            .toHttpUrl().newBuilder().addQueryParameter("key", apiKey).build()
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody(JSON_TYPE))
            .build()
        return send(request) { reply ->
            reply.getJSONArray("candidates").getJSONObject(0)
                .getJSONObject("content").getJSONArray("parts").getJSONObject(0).getString("text")
        }
    }

    /** Asks Groq for a JSON answer, then Gemini; null when neither gives a JSON object. */
    fun requestJson(prompt: String, groqKey: String, googleKey: String): JSONObject? =
        parseObject(callGroqChat(prompt, groqKey, true, null))
            ?: parseObject(generate(prompt, googleKey, true))

    // A failed call, an error status or an answer of another shape all give null.
    private fun send(request: Request, read: (JSONObject) -> String): String? =
        try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                read(JSONObject(response.body?.string() ?: ""))
            }
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }

    private fun parseObject(text: String?): JSONObject? =
        try {
            if (text == null) null else JSONObject(text.trim())
        } catch (e: JSONException) {
            null
        }

    private companion object {
        const val GROQ_MODEL = "llama-3.3-70b-versatile"
        const val GEMINI_MODEL = "gemini-2.0-flash"
        val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
