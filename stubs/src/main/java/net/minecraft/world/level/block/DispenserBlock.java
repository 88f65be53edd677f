package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's dispenser block: a type that callers test with instanceof.
 */
public class DispenserBlock extends Block {
    public DispenserBlock(String id) {
        super(id);
    }
}
