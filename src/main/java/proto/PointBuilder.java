package proto;

import com.google.protobuf.i0_2;
import com.google.protobuf.n0_2;
import com.google.protobuf.v1_2;

public final class PointBuilder extends i0_2 implements v1_2 {
    public final void setWidth(double value) {
        // copyOnWrite runs before each setter so the change lands on this builder's own message
        // copy, not on a shared instance.
        copyOnWrite();
        PointMessage.setWidth((PointMessage) this.instance, value);
    }

    public final void setHeight(double value) {
        copyOnWrite();
        PointMessage.setHeight((PointMessage) this.instance, value);
    }

    public PointBuilder(n0_2 defaultInstance) {
        super(defaultInstance);
    }
}
