package app.dictionary.model

/**
 * The interaction state of the synonym-scale and confused-pair cards; a new one resets them.
 */
class InteractionState
