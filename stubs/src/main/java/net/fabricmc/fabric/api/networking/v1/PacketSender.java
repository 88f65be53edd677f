package net.fabricmc.fabric.api.networking.v1;

/**
 * Stand-in for Fabric API's PacketSender: sends a joined player custom packets; the mod sends none.
 */
public interface PacketSender {
}
