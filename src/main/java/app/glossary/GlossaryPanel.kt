package app.glossary

/**
 * The panel that shows a glossary; a tapped word goes to onWordClick.
 */
class GlossaryPanel(val onWordClick: (String) -> Unit)
