package com.belrovo.neoforge.mc1_21_11;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import net.neoforged.fml.standin.NeoForgeStandinServer;

/**
 * Runs the stand-in NeoForge server for Minecraft 1.21.11 with the mod over console lines, then
 * stop, and returns what it printed. A step in place of a line runs when the console reaches it,
 * once the mod has started. A line {@code await <text>} ticks the server, as time passes in the
 * game, until the text is printed anew (10 seconds at most): work the mod does off the server
 * thread lands on a later tick.
 */
final class NeoForgeSession {
    private static final long AWAIT_MILLIS = 10_000L;

    /** Code run between console lines. */
    interface Step {
        void run() throws Exception;
    }

    private NeoForgeSession() {
    }

    /** Writes the mod's config.yml into the game folder. */
    static void config(Path gameDir, String yaml) throws IOException {
        Files.writeString(Files.createDirectories(gameDir.resolve("config").resolve(ModPlatform.MOD_ID))
                .resolve("config.yml"), yaml);
    }

    static void assertPrinted(String printed, String... lines) {
        for (String line : lines) {
            assertTrue(printed.contains(line + "\n"), () -> "missing: " + line + "\nin:\n" + printed);
        }
    }

    static String run(Path gameDir, Object... lines) throws Exception {
        return runWithMods(gameDir, List.of(), lines);
    }

    /** As {@link #run}, with the stand-ins of the optional mods loaded. */
    static String runWithMods(Path gameDir, List<String> mods, Object... lines) throws Exception {
        Iterator<Object> next = List.of(lines).iterator();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        BufferedReader console = new BufferedReader(Reader.nullReader()) {
            private String awaited;
            private int from;
            private long until;

            @Override
            public String readLine() {
                if (awaited != null && !printed.toString(StandardCharsets.UTF_8).substring(from).contains(awaited)
                        && System.currentTimeMillis() < until) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    return "tick";
                }
                awaited = null;
                while (next.hasNext()) {
                    Object line = next.next();
                    if (line instanceof String text && text.startsWith("await ")) {
                        awaited = text.substring("await ".length());
                        from = printed.size();
                        until = System.currentTimeMillis() + AWAIT_MILLIS;
                        return readLine();
                    }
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
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            NeoForgeStandinServer.run(gameDir, "1.21.11", mods, console);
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
