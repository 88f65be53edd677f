package net.minecraft;

/**
 * Stand-in for Minecraft's Inventory: the 36 main slots (the first 9 the hotbar), the off hand and
 * the selected hotbar slot.
 */
public class class_1661 {
    /** The main slots; index 0 to 8 are the hotbar. */
    public final class_1799[] main = new class_1799[36];
    /** The off hand. */
    public class_1799 offhand = class_1799.field_8037;
    /** ≈selected: the selected hotbar slot. */
    private int field_7545;

    public class_1661() {
        java.util.Arrays.fill(main, class_1799.field_8037);
    }

    /** The selected hotbar slot. */
    public int selected() {
        return field_7545;
    }

    /** Selects a hotbar slot, 0 to 8. */
    public void select(int slot) {
        field_7545 = slot;
    }
}
