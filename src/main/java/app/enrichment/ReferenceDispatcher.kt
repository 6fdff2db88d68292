package app.enrichment

/**
 * A kind that does not match the receiver or value type throws ClassCastException.
 */
internal class ReferenceDispatcher(
    private val kind: Int,
    private val receiver: Any,
) : (Any?) -> Unit {
    // Kinds 0 and 1 pass an Int to the view model; any other kind does nothing.
    override fun invoke(value: Any?) {
        when (kind) {
            // Any Number is accepted; toInt() truncates, so 2.9 becomes 2.
            0 -> (receiver as TranslatorViewModel).reportDownloadProgress((value as Number).toInt())
            1 -> (receiver as TranslatorViewModel).reportDownloadProgress((value as Number).toInt())
        }
    }
}
