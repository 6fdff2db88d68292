package events;

/**
 * Delivery priority of an event.
 */
public enum Priority {
    VERY_LOW
}
