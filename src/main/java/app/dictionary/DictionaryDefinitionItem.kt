/*
 * Pairs one definition text with its example sentence as a value.
 */
package app.dictionary

data class DictionaryDefinitionItem(val definition: String, val example: String)
