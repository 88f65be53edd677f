package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's AreaEffectCloud: a lingering potion's cloud and who made it.
 */
public class class_1295 extends class_1297 {
    private final @Nullable class_1309 owner;

    public class_1295(class_1937 level, @Nullable class_1309 owner) {
        super(level);
        this.owner = owner;
    }

    /** ≈getOwner. */
    public @Nullable class_1309 method_24921() {
        return owner;
    }
}
