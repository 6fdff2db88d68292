package app.dictionary.model

import app.common.Resource

/**
 * A section with nothing to show; it stays collapsed.
 */
object IdleTextState : Resource()
