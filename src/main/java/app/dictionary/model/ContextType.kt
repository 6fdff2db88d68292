package app.dictionary.model

/**
 * The setting of a context example; the order is the one the labels and the prompt use.
 */
enum class ContextType {
    CONVERSATION,
    ACADEMIC,
    NEWS,
    LITERATURE,
    PROFESSIONAL
}
