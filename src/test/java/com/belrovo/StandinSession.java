package com.belrovo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

/**
 * A session on a stand-in server, for both loaders' tests: console lines in, then stop, and what the
 * server printed out. A {@link Step} in place of a line runs when the console reaches it, once the
 * mod has started. A line {@code await <text>} ticks the server, as time passes in the game, until
 * the text is printed anew (10 seconds at most): work the mod does off the server thread lands on a
 * later tick.
 */
public final class StandinSession {
    private static final long AWAIT_MILLIS = 10_000L;

    /** Code run between console lines. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs a stand-in server over the given console. */
    public interface Host {
        void run(BufferedReader console) throws Exception;
    }

    private StandinSession() {
    }

    public static String run(Host host, Object... lines) throws Exception {
        Iterator<Object> next = List.of(lines).iterator();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        BufferedReader console = new BufferedReader(Reader.nullReader()) {
            private String awaited;
            private int from;
            private long until;

            @Override
            public String readLine() throws IOException {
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
                while (next.hasNext()) {
                    Object line = next.next();
                    if (line instanceof String text && text.startsWith("await ")) {
                        awaited = text.substring("await ".length());
                        from = printed.toString(StandardCharsets.UTF_8).length();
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
            host.run(console);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Writes the mod's config.yml into the game folder. */
    public static void config(Path gameDir, String modId, String yaml) throws IOException {
        Files.writeString(Files.createDirectories(gameDir.resolve("config").resolve(modId)).resolve("config.yml"), yaml);
    }

    public static void assertPrinted(String printed, String... lines) {
        for (String line : lines) {
            assertTrue(printed.contains(line + "\n"), () -> "missing: " + line + "\nin:\n" + printed);
        }
    }
}
