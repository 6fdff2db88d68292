package proto;

/**
 * Message of two doubles, width and height, written through PointBuilder.
 */
public final class PointMessage {
    private double width;

    private double height;

    static void setWidth(PointMessage message, double value) {
        message.width = value;
    }

    static void setHeight(PointMessage message, double value) {
        message.height = value;
    }
}
