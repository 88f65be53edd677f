package com.belrovo.neoforge.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.neoforge.mc1_21_11.ModPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.VersionInfo;
import net.neoforged.fml.standin.NeoForgeStandinServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    @TempDir
    Path gameDir;

    /** The selection is kept for the process; each test resolves afresh, as a new game process would, and leaves none. */
    @BeforeEach
    @AfterEach
    void forgetTheSelection() throws ReflectiveOperationException {
        // getDeclaredField reaches the field whatever its access, setAccessible allows the write,
        // and null works as the target because the field is static.
        Field cached = NeoForgeAdapters.class.getDeclaredField("cached");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    void theStartRunsTheAdapterFor1_21_11WhosePlatformHooksRunWhenTheServerPostsEvents() throws Exception {
        List<String> seen = new ArrayList<>();
        // The console is first read once the mod has started: the hooks are registered then.
        BufferedReader console = new BufferedReader(new StringReader("join Alice\nchat Alice hi\ntick\nstop\n")) {
            // Starts false so the hooks are registered on the first readLine only and each hook is
            // added once.
            private boolean hooked;

            @Override
            public String readLine() throws IOException {
                if (!hooked) {
                    hooked = true;
                    ModPlatform platform = ModPlatform.current();
                    platform.onChatMessage((player, text) -> seen.add(player.getScoreboardName() + ": " + text));
                    platform.onEndServerTick(server -> seen.add("tick"));
                    platform.onServerStopping(server -> seen.add("stopping"));
                    platform.onServerStopped(server -> seen.add("stopped"));
                }
                return super.readLine();
            }
        };
        // The lines drive the server in order: Alice joins, Alice chats, one tick passes and stop
        // shuts it down.
        NeoForgeStandinServer.run(gameDir, "1.21.11", List.of(), console);
        assertEquals("NeoForge", ModPlatform.current().loaderName());
        assertEquals("1.21.11", ModPlatform.current().minecraftVersion());
        // The join line adds nothing because no join hook was registered, which leaves exactly
        // these four entries in order.
        assertEquals(List.of("Alice: hi", "tick", "stopping", "stopped"), seen);
    }

    @Test
    void anUnsupportedVersionIsRefusedNamingTheBundledRanges() {
        // The stop line is never reached, because the start throws before any adapter runs.
        String refusal = assertThrows(IllegalStateException.class, () -> NeoForgeStandinServer.run(gameDir, "1.21.9",
                List.of(), new BufferedReader(new StringReader("stop\n")))).getMessage();
        // The message names the requested version and ends with the index's ranges, here only the
        // 1.21.11 adapter's range.
        assertTrue(refusal.contains("Minecraft 1.21.9") && refusal.endsWith("cover: [1.21.11,1.21.12)."), refusal);
    }

    /** Whether a target class exists is asked of the Mixin service: on the stand-in hosts, the stubs' one. */
    @Test
    void theMixinGateEnablesOnlyTheSelectedAdaptersPackage() throws ReflectiveOperationException {
        // The gate takes the game version from the current FMLLoader, so that loader is set before
        // any gate loads.
        FMLLoader.setCurrent(new FMLLoader(new VersionInfo("1.21.11")));
        NeoForgeAdapterMixinGate selected = new NeoForgeAdapterMixinGate();
        // onLoad receives a mixin package: this one belongs to the adapter chosen for 1.21.11, the
        // next to an adapter that is not chosen.
        selected.onLoad("com.belrovo.neoforge.mc1_21_11.mixin");
        NeoForgeAdapterMixinGate other = new NeoForgeAdapterMixinGate();
        other.onLoad("com.belrovo.neoforge.mc1_21_10.mixin");
        selected.acceptTargets(Set.of("a.Selected"), Set.of("a.Other"));
        other.acceptTargets(Set.of("a.Other"), Set.of("a.Selected"));
        // A mixin from a package that was not chosen is refused even though its target class
        // exists.
        assertFalse(other.shouldApplyMixin("net.minecraft.world.entity.Entity", "a.OtherMixin"));
        assertTrue(selected.shouldApplyMixin("net.minecraft.world.entity.Entity", "a.SelectedMixin"));
        // This target class is unknown to the Mixin service, so even the chosen package's mixin is
        // skipped.
        assertFalse(selected.shouldApplyMixin("net.minecraft.world.entity.Nothing", "a.SelectedMixin"));

        // Clearing the cache makes the next gate resolve the adapter again, now for 1.21.9, which
        // no adapter covers.
        forgetTheSelection();
        FMLLoader.setCurrent(new FMLLoader(new VersionInfo("1.21.9")));
        NeoForgeAdapterMixinGate unsupported = new NeoForgeAdapterMixinGate();
        unsupported.onLoad("com.belrovo.neoforge.mc1_21_11.mixin");
        unsupported.acceptTargets(Set.of("a.Unsupported"), Set.of());
        // With no adapter for 1.21.9 no package is enabled, so even the mc1_21_11 package is
        // refused.
        assertFalse(unsupported.shouldApplyMixin("net.minecraft.world.entity.Entity", "a.SelectedMixin"));
        // Only a.Selected is recorded: the targets given to the refused gates add nothing.
        assertEquals(List.of("a.Selected"), NeoForgeAdapterMixinGate.appliedTargets());
    }
}
