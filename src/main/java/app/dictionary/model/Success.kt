/*
 * Carries an untyped, nullable payload as a Resource, so readers must cast data.
 */
package app.dictionary.model

import app.common.Resource

data class Success(val data: Any?) : Resource()
