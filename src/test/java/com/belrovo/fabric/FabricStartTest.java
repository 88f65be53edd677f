package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.standin.FabricStandinServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @TempDir
    Path gameDir;

    @Test
    void theEntrypointInstallsThePlatformWhoseHooksRunWhenTheHostFiresThem() throws Exception {
        List<String> seen = new ArrayList<>();
        // The console is first read once the mod has started: the hooks are registered then.
        BufferedReader console = new BufferedReader(new StringReader("join Alice\nleave Alice\nstop\n")) {
            private boolean hooked;

            @Override
            public String readLine() throws java.io.IOException {
                if (!hooked) {
                    hooked = true;
                    ModPlatform platform = ModPlatform.current();
                    platform.onPlayerJoin((player, server) -> seen.add("join " + player.method_5820()));
                    platform.onPlayerDisconnect((player, server) -> seen.add("leave " + player.method_5820()));
                    platform.onServerStopping(server -> seen.add("stopping"));
                    platform.onServerStopped(server -> seen.add("stopped"));
                }
                return super.readLine();
            }
        };
        FabricStandinServer.run(gameDir, List.of(), console);
        assertInstanceOf(FabricModPlatform.class, ModPlatform.current());
        assertEquals(List.of("join Alice", "leave Alice", "stopping", "stopped"), seen);
    }
}
