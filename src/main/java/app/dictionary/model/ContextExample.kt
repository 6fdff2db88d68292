package app.dictionary.model

/**
 * An example sentence and the setting it comes from.
 */
data class ContextExample(val sentence: String, val contextType: ContextType)
