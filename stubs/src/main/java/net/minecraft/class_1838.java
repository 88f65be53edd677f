package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's UseOnContext: a player using an item on a block.
 */
public class class_1838 {
    final @Nullable class_1657 player;
    final class_1268 hand;
    final class_1799 stack;
    final class_3965 hit;

    public class_1838(@Nullable class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    /** ≈getPlayer. */
    public @Nullable class_1657 method_8036() {
        return player;
    }
}
