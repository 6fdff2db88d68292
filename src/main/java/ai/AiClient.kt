package ai

import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The AI backends over HTTP: Groq's chat completions (Llama) and Gemini's generateContent.
 */
class AiClient(val httpClient: OkHttpClient) {
    fun callGroqChat(prompt: String, apiKey: String, jsonMode: Boolean, systemPrompt: String?): String? = TODO("contract")
    fun generate(prompt: String, apiKey: String, jsonMode: Boolean): String? = TODO("contract")
    fun requestJson(prompt: String, groqKey: String, googleKey: String): JSONObject? = TODO("contract")
}
