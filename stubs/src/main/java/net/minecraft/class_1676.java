package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's Projectile: a thrown or shot entity and who threw or shot it.
 */
public class class_1676 extends class_1297 {
    private @Nullable class_1297 owner;

    public class_1676(class_1937 level) {
        super(level);
    }

    /** ≈getOwner. */
    public @Nullable class_1297 method_24921() {
        return owner;
    }

    /** ≈setOwner. */
    public void method_7432(@Nullable class_1297 owner) {
        this.owner = owner;
    }
}
