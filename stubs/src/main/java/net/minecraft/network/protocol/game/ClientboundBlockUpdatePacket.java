package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ClientboundBlockUpdatePacket: tells one client that a block changed.
 */
public final class ClientboundBlockUpdatePacket implements Packet<Object> {
    private final BlockPos pos;
    private final BlockState state;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    @Override
    public String toString() {
        // The text a sent packet prints as; the game's packet defines no such toString.
        return "block " + state + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
