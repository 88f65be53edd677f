package net.minecraft;

/**
 * Stand-in for Minecraft's ItemStack: an item and a count.
 */
public final class class_1799 {
    /** ≈EMPTY. */
    public static final class_1799 field_8037 = new class_1799(new class_1792("air"), 0);

    private final class_1792 item;
    /** How many items the stack holds. */
    public int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** ≈getItem. */
    public class_1792 method_7909() {
        return item;
    }

    /** ≈isEmpty. */
    public boolean method_7960() {
        return count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
