/*
 * Groups misspelt-word items under a date kept as a plain, unparsed string.
 */
package app.dictionary.model

data class DailyMisspeltWords(
    val date: String,
    val items: List<MisspeltWordItem>
)
