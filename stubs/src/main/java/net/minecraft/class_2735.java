package net.minecraft;

/**
 * Stand-in for Minecraft's ClientboundSetCarriedItemPacket: tells the client which hotbar slot is
 * selected.
 */
public class class_2735 implements class_2596<Object> {
    private final int slot;

    public class_2735(int slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "set carried item " + slot;
    }
}
