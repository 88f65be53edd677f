package net.minecraft;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerLevel: a level of a running server.
 */
public class class_3218 extends class_1937 implements class_5425 {
    public class_3218(MinecraftServer server, class_5321<class_1937> dimension, String biome) {
        super(server, dimension, biome);
    }
}
