package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's play connection of a player: the server-side teleport, and the packets
 * sent, which the player prints and keeps as {@code [packet to Alice] ...}.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Moves the player to the given place and look angles. */
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.snapTo(x, y, z, yaw, pitch);
    }

    public void send(Packet<?> packet) {
        player.receive("[packet to " + player.getScoreboardName() + "] " + packet);
    }
}
