package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's SignBlockEntity: a sign, who may edit it and whether it is waxed.
 */
public class class_2625 extends class_2586 {
    private @Nullable UUID editor;
    /** Whether the sign is waxed. */
    public boolean waxed;

    public class_2625(class_1937 level, class_2338 pos) {
        super(level, pos);
    }

    /** ≈getPlayerWhoMayEdit. */
    public @Nullable UUID method_11305() {
        return editor;
    }

    /** ≈setAllowedPlayerEditor. */
    public void method_11306(@Nullable UUID player) {
        editor = player;
    }

    /** ≈isWaxed. */
    public boolean method_49855() {
        return waxed;
    }
}
