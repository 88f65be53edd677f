package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's LivingEntity: an entity that holds items in its hands.
 */
public class class_1309 extends class_1297 {
    public class_1309(class_1937 level) {
        super(level);
    }

    protected class_1309(class_1937 level, UUID uuid) {
        super(level, uuid);
    }

    /** ≈getItemInHand; a plain living entity holds nothing. */
    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }

    /** ≈getMainHandItem. */
    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** ≈isInvertedHealAndHarm: true for undead. */
    public boolean method_5999() {
        return false;
    }

    /** ≈onClimbable: the feet are in a climbable block. */
    public boolean method_6101() {
        return field_6002.method_8320(method_24515()).method_26164(class_3481.field_22414);
    }

    /** ≈isFallFlying. */
    public boolean method_6128() {
        return false;
    }
}
