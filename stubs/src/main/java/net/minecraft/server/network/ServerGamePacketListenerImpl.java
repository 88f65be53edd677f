package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's play connection of a player: the movement packets it handles, the
 * server-side teleport, and the packets sent, which the player prints and keeps as
 * {@code [packet to Alice] ...}.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Moves the player to the packet's position and look angles. */
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        player.snapTo(packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ()),
                packet.getYRot(player.getYRot()), packet.getXRot(player.getXRot()));
    }

    /** Moves the player to the given place and look angles and, as the game does with a position packet, tells the client. */
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.snapTo(x, y, z, yaw, pitch);
        player.receive("[packet to " + player.getScoreboardName() + "] position " + x + " " + y + " " + z);
    }

    public void send(Packet<?> packet) {
        player.receive("[packet to " + player.getScoreboardName() + "] " + packet);
    }
}
