package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerPlayer: a player on the server with its connection. What the
 * player is sent is printed and kept, one line each, e.g. {@code [to Alice] text}.
 */
public class class_3222 extends class_1657 {
    /** ≈connection. */
    public final class_3244 field_13987;
    /** Every line the player was sent, as printed. */
    public final List<String> received = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 level, UUID uuid, String name) {
        super(level, uuid, name);
        field_13987 = new class_3244(this);
    }

    /** ≈serverLevel. */
    public class_3218 method_51469() {
        return (class_3218) field_6002;
    }

    /** ≈sendSystemMessage. */
    public void method_64398(class_2561 message) {
        method_43502(message, false);
    }

    /** ≈sendSystemMessage(Component, overlay): an overlay goes to the action bar. */
    public void method_43502(class_2561 message, boolean overlay) {
        receive((overlay ? "[action bar to " : "[to ") + method_5820() + "] " + message.getString());
    }

    /** Prints and keeps a line the player was sent. */
    public void receive(String line) {
        received.add(line);
        System.out.println(line);
    }
}
