package app.dictionary.model

import app.common.Resource

/**
 * A section whose data is being fetched.
 */
object Loading : Resource()
