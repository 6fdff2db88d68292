package app.text2

import app.dictionary.DictionaryDefinitionItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the lists of a stored word entry (the JSON written by CompatUtils.toJson).
 */
object WordJsonParser {

    // Entries are trimmed, and blanks and repeats are dropped, keeping first-seen order. A missing
    // array gives an empty list.
    @JvmStatic
    fun parseStringList(array: JSONArray?): List<String> {
        if (array == null) {
            return emptyList()
        }
        val list = ArrayList<String>()
        for (index in 0 until array.length()) {
            val text = array.optString(index).trim()
            if (!text.isBlank() && !list.contains(text)) {
                list.add(text)
            }
        }
        return list
    }

    // Reads "dictionaryDefinitionItems" as {definition, example} objects, trimmed. Entries that are
    // not objects or have a blank definition are skipped; a missing example becomes "".
    @JvmStatic
    fun parseDefinitionItems(json: JSONObject): List<DictionaryDefinitionItem> {
        val array = json.optJSONArray("dictionaryDefinitionItems") ?: return emptyList()
        val items = ArrayList<DictionaryDefinitionItem>()
        for (index in 0 until array.length()) {
            val itemJson = array.optJSONObject(index) ?: continue
            val definition = itemJson.optString("definition").trim()
            if (!definition.isBlank()) {
                items.add(DictionaryDefinitionItem(definition, itemJson.optString("example").trim()))
            }
        }
        return items
    }
}
