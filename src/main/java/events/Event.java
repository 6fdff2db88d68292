package events;

/**
 * Event with a payload, no code and very low priority.
 */
public final class Event extends EventBase {

    /**
     * The event payload.
     */
    public final Object payload;

    /**
     * A null payload is rejected with NullPointerException.
     */
    public Event(Object obj) {
        if (obj != null) {
            this.payload = obj;
        } else {
            throw new NullPointerException("Null payload");
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EventBase)) {
            return false;
        }
        Event event = (Event) obj;
        // Priority is always VERY_LOW, so equality rests on the payload alone.
        return this.payload.equals(event.payload) && Priority.VERY_LOW.equals(Priority.VERY_LOW);
    }

    public final int hashCode() {
        // Mixes the payload hash with the fixed priority hash. Int multiplication wraps silently,
        // and equal payloads give equal hashes.
        return (((1000003 * 1000003) ^ this.payload.hashCode())
                * 1000003) ^ Priority.VERY_LOW.hashCode();
    }

    @Override
    public String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + Priority.VERY_LOW + "}";
    }
}
