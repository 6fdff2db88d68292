package app.common

/**
 * The state of one enrichment section: IdleTextState (hidden), Loading, Failure or Success(data).
 */
abstract class Resource
