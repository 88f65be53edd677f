package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.StandinSession;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.standin.NeoForgeStandinServer;

/** A {@link StandinSession} on the stand-in NeoForge server for Minecraft 1.21.11. */
final class NeoForgeSession {
    /** Code run between console lines. */
    interface Step extends StandinSession.Step {
    }

    private NeoForgeSession() {
    }

    /** Writes the mod's config.yml into the game folder. */
    static void config(Path gameDir, String yaml) throws IOException {
        StandinSession.config(gameDir, ModPlatform.MOD_ID, yaml);
    }

    static void assertPrinted(String printed, String... lines) {
        StandinSession.assertPrinted(printed, lines);
    }

    static String run(Path gameDir, Object... lines) throws Exception {
        return runWithMods(gameDir, List.of(), lines);
    }

    /** As {@link #run}, with the stand-ins of the optional mods loaded. */
    static String runWithMods(Path gameDir, List<String> mods, Object... lines) throws Exception {
        return StandinSession.run(console -> NeoForgeStandinServer.run(gameDir, "1.21.11", mods, console), lines);
    }

    /** The started mod's claim repository, which the climb protection it installed holds. */
    static FabricClaimRepository claims() throws ReflectiveOperationException {
        Field active = FabricBlockPlaceClimbProtection.class.getDeclaredField("active");
        Field claims = FabricBlockPlaceClimbProtection.class.getDeclaredField("claims");
        active.setAccessible(true);
        claims.setAccessible(true);
        return (FabricClaimRepository) claims.get(active.get(null));
    }
}
