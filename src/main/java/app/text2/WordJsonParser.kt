package app.text2

import app.dictionary.DictionaryDefinitionItem
import app.util.jsonStringList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the lists of a stored word entry (the JSON written by CompatUtils.toJson).
 */
object WordJsonParser {

    // The word entry's string lists read like every other: see app.util.jsonStringList.
    @JvmStatic
    fun parseStringList(array: JSONArray?): List<String> = jsonStringList(array)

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
