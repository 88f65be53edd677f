package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's display entity: named by invoker mixins, which the stand-in host does
 * not
 * apply.
 */
public abstract class Display extends Entity {
    protected Display(Level level) {
        super(level);
    }

    /**
     * Stand-in for Minecraft's block display entity.
     */
    public static class BlockDisplay extends Display {
        public BlockDisplay(Level level) {
            super(level);
        }
    }
}
