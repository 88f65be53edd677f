package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft's piston structure resolver: which blocks a piston would push and break.
 * The stand-in runs no pistons; the lists stay as given.
 */
public class PistonStructureResolver {
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Direction pushDirection) {
        this.pushDirection = pushDirection;
    }

    public boolean resolve() {
        return true;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
