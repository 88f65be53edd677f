package net.minecraft;

/**
 * Stand-in for Minecraft's ServerboundSetCarriedItemPacket: the client selected a hotbar slot.
 */
public class class_2868 implements class_2596<Object> {
    private final int slot;

    public class_2868(int slot) {
        this.slot = slot;
    }

    /** ≈getSlot. */
    public int method_12442() {
        return slot;
    }
}
