package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's packet: what a connection sends.
 */
public interface Packet<T> {
}
