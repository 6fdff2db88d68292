/*
 * STAND-IN for the two AI chat APIs the app calls, not the real models (a language model can't be rebuilt
 * here): Groq's OpenAI-style chat completions (POST api.groq.com/openai/v1/chat/completions) and Gemini's
 * generateContent (POST generativelanguage.googleapis.com/v1beta/models/<model>:generateContent). It takes the
 * prompt out of either request shape, hands it to the first answerer that knows the format the prompt asks for,
 * and wraps that text in the API's reply shape. Answers are built from WordNet data for the words the prompt
 * names; a prompt that no answerer knows gets a 400, as an API refuses a request it can't serve.
 */
package standin;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class AiApi implements StandInServer.Host {

    /** One prompt format: the answer's text, or null when the prompt asks for another format. */
    interface Answerer {
        String answer(String prompt) throws Exception;
    }

    private static final List<Answerer> ANSWERERS =
            List.of(new AiExplainAnswers(), new AiListAnswers(), new AiEnrichmentAnswers());

    private final boolean gemini;

    AiApi(boolean gemini) {
        this.gemini = gemini;
    }

    @Override
    public StandInServer.Reply answer(String method, String rawPath, String rawQuery, String body) throws Exception {
        boolean known = gemini ? rawPath.matches("/v1beta/models/[^/:]+:generateContent")
                : rawPath.equals("/openai/v1/chat/completions");
        if (!known || !"POST".equals(method)) {
            return new StandInServer.Reply(404, "{\"error\":{\"message\":\"Not found\"}}");
        }
        String prompt = promptOf(new JSONObject(body));
        String text = null;
        for (Answerer answerer : ANSWERERS) {
            text = answerer.answer(prompt);
            if (text != null) {
                break;
            }
        }
        if (text == null) {
            return new StandInServer.Reply(400, "{\"error\":{\"message\":\"The stand-in has no answer for this prompt\"}}");
        }
        return new StandInServer.Reply(200, gemini ? geminiReply(text) : groqReply(text));
    }

    /** The user's text: Groq's last message, or Gemini's first content's parts. */
    private String promptOf(JSONObject request) throws Exception {
        StringBuilder prompt = new StringBuilder();
        if (gemini) {
            JSONArray parts = request.getJSONArray("contents").getJSONObject(0).getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                prompt.append(parts.getJSONObject(i).optString("text"));
            }
        } else {
            JSONArray messages = request.getJSONArray("messages");
            prompt.append(messages.getJSONObject(messages.length() - 1).getString("content"));
        }
        return prompt.toString();
    }

    private static String groqReply(String text) throws Exception {
        JSONObject message = new JSONObject().put("role", "assistant").put("content", text);
        JSONObject choice = new JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop");
        return new JSONObject().put("object", "chat.completion").put("model", "llama-3.3-70b-versatile")
                .put("choices", new JSONArray().put(choice)).toString();
    }

    private static String geminiReply(String text) throws Exception {
        JSONObject content = new JSONObject().put("role", "model")
                .put("parts", new JSONArray().put(new JSONObject().put("text", text)));
        JSONObject candidate = new JSONObject().put("content", content).put("finishReason", "STOP");
        return new JSONObject().put("candidates", new JSONArray().put(candidate)).toString();
    }
}
