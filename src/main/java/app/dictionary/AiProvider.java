/*
 * The two AI back ends; their ordinals, 0 and 1, pick the request path.
 */
package app.dictionary;

public enum AiProvider {
    LLAMA,
    GEMINI
}
