/*
 * Pairs a title with its body text as one value.
 */
package app.dictionary

data class AiSubsection(val title: String, val body: String)
