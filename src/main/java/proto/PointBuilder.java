/*
 * Forwards width and height values to PointMessage's static setters, always targeting the one
 * instance given to the constructor.
 */
package proto;

public final class PointBuilder {
    public final PointMessage instance;

    public final void setWidth(double value) {
        PointMessage.setWidth((PointMessage) this.instance, value);
    }

    public final void setHeight(double value) {
        PointMessage.setHeight((PointMessage) this.instance, value);
    }

    public PointBuilder(PointMessage defaultInstance) {
        this.instance = defaultInstance;
    }
}
