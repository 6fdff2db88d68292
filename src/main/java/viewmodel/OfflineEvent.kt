package viewmodel

/**
 * Emitted by the translator when it needs the network and there is none.
 */
object OfflineEvent
