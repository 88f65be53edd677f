/*
 * Points the message catalog at the mod's own folder, made by joining the mod id to the given
 * config directory.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.messages.MessageCatalog;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** The localized messages, from {@code config/<mod id>/messages.yml}. */
final class FabricMessages extends MessageCatalog {
    FabricMessages(@NotNull Path configDir) throws IOException {
        super(configDir.resolve(ModPlatform.MOD_ID));
    }
}
