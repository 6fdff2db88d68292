package panel

/**
 * An item whose input field reports focus through onFocus.
 */
class PanelEntry(val item: Any?, val onFocus: (Any?, Boolean) -> Unit)
