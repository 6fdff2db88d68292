package app.translate

/** Holds the process-wide [TranslatorManager], created once under [lock]. */
object TranslatorManagerHolder {
    @JvmField
    val lock = Any()

    @JvmField
    var instance: TranslatorManager? = null
}
