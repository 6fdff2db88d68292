/*
 * Groups phrasal verb items under a date kept as a plain, unparsed string.
 */
package app.dictionary.model

data class DailyPhrasalVerbs(
    val date: String,
    val items: List<PhrasalVerbItem>
)
