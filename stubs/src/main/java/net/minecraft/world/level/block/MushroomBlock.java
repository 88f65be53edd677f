package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's mushroom block: named by a mixin, which the stand-in host does not
 * apply.
 */
public class MushroomBlock extends Block {
    public MushroomBlock(String id) {
        super(id);
    }
}
