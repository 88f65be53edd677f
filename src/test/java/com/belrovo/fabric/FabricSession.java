package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.standin.FabricStandinServer;

/**
 * Runs the stand-in Fabric server with the mod over console lines, then stop, and returns what it printed.
 * A line {@code await <text>} ticks the server, as time passes in the game, until the text is printed
 * anew (10 seconds at most): work the mod does off the server thread lands on a later tick.
 */
final class FabricSession {
    private static final long AWAIT_MILLIS = 10_000L;

    private FabricSession() {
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

    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    static String run(Path gameDir, List<String> mods, String... lines) throws Exception {
        return run(gameDir, mods, () -> { }, lines);
    }

    /** As {@link #run(Path, List, String...)}, running {@code started} once the mod has started and registered its hooks. */
    static String run(Path gameDir, List<String> mods, Runnable started, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            FabricStandinServer.run(gameDir, mods, new BufferedReader(
                    new StringReader(String.join("\n", lines) + "\nstop\n")) {
                private boolean hooked;
                private String awaited;
                private int from;
                private long until;

                @Override
                public String readLine() throws IOException {
                    if (!hooked) {
                        hooked = true;
                        started.run();
                    }
                    if (awaited != null && !printed.toString(StandardCharsets.UTF_8).substring(from).contains(awaited)
                            && System.currentTimeMillis() < until) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        return "tick";
                    }
                    awaited = null;
                    String line = super.readLine();
                    if (line != null && line.startsWith("await ")) {
                        awaited = line.substring("await ".length());
                        from = printed.toString(StandardCharsets.UTF_8).length();
                        until = System.currentTimeMillis() + AWAIT_MILLIS;
                        return readLine();
                    }
                    return line;
                }
            });
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
