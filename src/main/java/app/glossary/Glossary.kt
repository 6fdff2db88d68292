package app.glossary

/**
 * A list of glossary words; a tapped word goes to onWordClick.
 */
class Glossary(val onWordClick: (String) -> Unit)
