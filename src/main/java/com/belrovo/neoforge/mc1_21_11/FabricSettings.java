package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSettings;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/** The mod's settings, from {@code config/<mod id>/config.yml}, with the checks that need game types. */
final class FabricSettings extends ClaimSettings {
    FabricSettings(@NotNull Path configDir) throws IOException {
        super(configDir, ModPlatform.MOD_ID);
    }

    /** Whether the stack holds the item configured as the claim modification tool. */
    boolean isModificationTool(@NotNull ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(tools().modificationTool());
    }
}
