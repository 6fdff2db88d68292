/*
 * Orders strings by their characters from index 4 onward, ignoring the first four, then by length;
 * for example, "aaaaZ" sorts after "zzzzA", and strings shorter than five characters compare by
 * length only.
 */
package keys

class PrefixSkipComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val prefixLength = 4
        val minLength = minOf(a.length, b.length)
        var i = prefixLength
        while (i < minLength) {
            val ca = a[i]
            val cb = b[i]
            if (ca != cb) {
                return if (ca < cb) -1 else 1
            }
            i++
        }
        return a.length.compareTo(b.length)
    }
}
