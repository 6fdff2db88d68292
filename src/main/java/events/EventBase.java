package events;

/**
 * Base type of the events this package builds.
 */
public abstract class EventBase {
}
