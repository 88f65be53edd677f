package com.belrovo.neoforge.mc1_21_11;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import net.neoforged.fml.standin.NeoForgeStandinServer;

/**
 * Runs the stand-in NeoForge server for Minecraft 1.21.11 with the mod over console lines, then
 * stop, and returns what it printed. A step in place of a line runs when the console reaches it,
 * once the mod has started.
 */
final class NeoForgeSession {
    /** Code run between console lines. */
    interface Step {
        void run() throws Exception;
    }

    private NeoForgeSession() {
    }

    static String run(Path gameDir, Object... lines) throws Exception {
        Iterator<Object> next = List.of(lines).iterator();
        BufferedReader console = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (next.hasNext()) {
                    Object line = next.next();
                    if (line instanceof String text) {
                        return text;
                    }
                    try {
                        ((Step) line).run();
                    } catch (Exception failure) {
                        throw new IllegalStateException(failure);
                    }
                }
                return "stop";
            }
        };
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            NeoForgeStandinServer.run(gameDir, "1.21.11", List.of(), console);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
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
