/*
 * Checks that starting a session installs FabricModPlatform as ModPlatform.current(), and that
 * hooks registered through it fire when the host fires them: join and leave for the scripted
 * lines, then stopping and stopped when the session ends.
 */
package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @TempDir
    Path gameDir;

    @Test
    void theEntrypointInstallsThePlatformWhoseHooksRunWhenTheHostFiresThem() throws Exception {
        List<String> seen = new ArrayList<>();
        // The runnable registers the hooks once the mod has started and before any line runs, so
        // the join is seen.
        FabricSession.run(gameDir, List.of(), () -> {
            ModPlatform platform = ModPlatform.current();
            platform.onPlayerJoin((player, server) -> seen.add("join " + player.method_5820()));
            platform.onPlayerDisconnect((player, server) -> seen.add("leave " + player.method_5820()));
            platform.onServerStopping(server -> seen.add("stopping"));
            platform.onServerStopped(server -> seen.add("stopped"));
        }, "join Alice", "leave Alice");
        assertInstanceOf(FabricModPlatform.class, ModPlatform.current());
        assertEquals(List.of("join Alice", "leave Alice", "stopping", "stopped"), seen);
    }
}
