package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when
 * there is none), on which server, with which permission level. Feedback goes to the player, or is
 * printed as {@code [to console] text}.
 */
public class class_2168 {
    private final MinecraftServer server;
    private final @Nullable class_3222 player;
    private final int permissionLevel;

    public class_2168(MinecraftServer server, @Nullable class_3222 player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** ≈getServer. */
    public MinecraftServer method_9211() {
        return server;
    }

    /** ≈getPlayer: the player running the command, or null. */
    public @Nullable class_3222 method_44023() {
        return player;
    }

    /** ≈hasPermission(int). */
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** ≈sendSuccess. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        send(message.get());
    }

    /** ≈sendFailure. */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_64398(message);
        } else {
            System.out.println("[to console] " + message.getString());
        }
    }
}
