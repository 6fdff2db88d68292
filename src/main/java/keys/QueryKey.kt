package keys

import okhttp3.internal.tls.CertificateChainCleaner

class QueryKey(val keys: Set<String>, val certificateChainCleaner: CertificateChainCleaner?) {
    companion object {
        /**
         * Its hash is 62197: 41 × 37, plus 0 for the empty set, then times 41, plus 0 for the null
         * certificateChainCleaner.
         */
        val EMPTY = QueryKey(emptySet(), null)
    }

    override fun equals(other: Any?): Boolean =
        other is QueryKey && other.keys == this.keys && other.certificateChainCleaner == this.certificateChainCleaner

    override fun hashCode(): Int {
        var r = 37
        r = 41 * r + keys.hashCode()
        r = 41 * r + (certificateChainCleaner?.hashCode() ?: 0)
        return r
    }
}
