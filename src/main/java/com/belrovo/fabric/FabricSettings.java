package com.belrovo.fabric;

import com.belrovo.claims.ClaimSettings;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/** The mod's settings, from {@code config/<mod id>/config.yml}, with the checks that need game types. */
final class FabricSettings extends ClaimSettings
{
    FabricSettings(final @NotNull Path configDir) throws IOException
    {
        super(configDir, ModPlatform.MOD_ID);
    }

    /** Whether the stack holds the item configured as the claim modification tool. */
    boolean isModificationTool(final @NotNull class_1799 stack)
    {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(tools().modificationTool());
    }
}
