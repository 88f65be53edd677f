package com.belrovo.fabric;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.standin.FabricStandinServer;

/** Runs the stand-in Fabric server with the mod over console lines, then stop, and returns what it printed. */
final class FabricSession {
    private FabricSession() {
    }

    static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    static String run(Path gameDir, List<String> mods, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            FabricStandinServer.run(gameDir, mods,
                    new BufferedReader(new StringReader(String.join("\n", lines) + "\nstop\n")));
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
