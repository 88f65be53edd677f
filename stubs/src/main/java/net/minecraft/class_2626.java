package net.minecraft;

/**
 * Stand-in for Minecraft's ClientboundBlockUpdatePacket: tells one client that a block changed.
 */
public final class class_2626 implements class_2596<Object> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    @Override
    public String toString() {
        return "block " + state + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
