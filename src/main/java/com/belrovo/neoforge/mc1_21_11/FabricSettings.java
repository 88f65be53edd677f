package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSettings;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** The mod's settings, from {@code config/<mod id>/config.yml}. */
final class FabricSettings extends ClaimSettings {
    FabricSettings(@NotNull Path configDir) throws IOException {
        super(configDir, ModPlatform.MOD_ID);
    }
}
