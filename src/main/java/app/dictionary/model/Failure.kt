package app.dictionary.model

import app.common.Resource

/**
 * A section whose data could not be loaded; it offers a retry.
 */
object Failure : Resource()
