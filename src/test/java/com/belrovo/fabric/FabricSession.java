package com.belrovo.fabric;

import com.belrovo.StandinSession;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.standin.FabricStandinServer;

/** A {@link StandinSession} on the stand-in Fabric server. */
final class FabricSession {
    private FabricSession() {
    }

    /** Writes the mod's config.yml into the game folder. */
    static void config(Path gameDir, String yaml) throws IOException {
        StandinSession.config(gameDir, ModPlatform.MOD_ID, yaml);
    }

    static void assertPrinted(String printed, String... lines) {
        StandinSession.assertPrinted(printed, lines);
    }

    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    static String run(Path gameDir, List<String> mods, String... lines) throws Exception {
        return run(gameDir, mods, () -> { }, lines);
    }

    /** As {@link #run(Path, List, String...)}, running {@code started} once the mod has started and registered its hooks. */
    static String run(Path gameDir, List<String> mods, Runnable started, String... lines) throws Exception {
        List<Object> steps = new ArrayList<>();
        steps.add((StandinSession.Step) started::run);
        steps.addAll(List.of(lines));
        return StandinSession.run(console -> FabricStandinServer.run(gameDir, mods, console), steps.toArray());
    }
}
