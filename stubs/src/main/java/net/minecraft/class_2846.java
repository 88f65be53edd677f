package net.minecraft;

/**
 * Stand-in for Minecraft's ServerboundPlayerActionPacket: a player action such as dropping items.
 */
public class class_2846 implements class_2596<Object> {
    private final class_2847 action;

    public class_2846(class_2847 action) {
        this.action = action;
    }

    /** ≈getAction. */
    public class_2847 method_12363() {
        return action;
    }

    /** Stand-in for Minecraft's ServerboundPlayerActionPacket.Action: the actions the mod tells apart. */
    public enum class_2847 {
        /** ≈DROP_ALL_ITEMS. */
        field_12970,
        /** ≈DROP_ITEM. */
        field_12975,
        /** ≈SWAP_ITEM_WITH_OFFHAND. */
        field_12969
    }
}
