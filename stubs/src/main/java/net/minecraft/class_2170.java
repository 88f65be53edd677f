package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/**
 * Stand-in for Minecraft's Commands: the builders typed for command sources, and the kind of server
 * commands are registered for.
 */
public final class class_2170 {
    private class_2170() {
    }

    /** ≈literal. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** ≈argument. */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Stand-in for Minecraft's Commands.CommandSelection. */
    public enum class_5364 {
        /** ≈DEDICATED. */
        field_25421
    }
}
