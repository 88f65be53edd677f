package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's FishingHook: a cast fishing line and who cast it.
 */
public class class_1536 extends class_1676 {
    private final @Nullable class_1657 owner;

    public class_1536(class_1937 level, @Nullable class_1657 owner) {
        super(level);
        this.owner = owner;
    }

    /** ≈getPlayerOwner. */
    public @Nullable class_1657 method_6947() {
        return owner;
    }
}
