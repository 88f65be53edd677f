/*
 * Binds the three block-break registrations of ModPlatform to NeoForge's BlockEvent.BreakEvent on
 * the global NeoForge.EVENT_BUS, adding one lambda per listener. Each lambda skips events whose
 * level accessor is not a full Level, and looks up the block entity at the broken position before
 * calling the listener. The before hook runs at default priority and can cancel the event; the
 * after and canceled hooks run at LOWEST priority, so they run after listeners at higher
 * priorities.
 */
package com.belrovo.neoforge.mc1_21_11;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.NotNull;

/** NeoForge block break listener registration isolated from the common platform contract. */
final class NeoForgeBlockBreakHook {
    private NeoForgeBlockBreakHook() {}

    static void onBlockBreakBefore(@NotNull ModPlatform.BlockBreakBeforeListener listener) {
        // Uses the default registration options, so it is skipped for events that an earlier
        // listener has already canceled.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            LevelAccessor accessor = event.getLevel();
            if (!(accessor instanceof Level level)) {
                return;
            }
            if (!listener.allowBlockBreak(level, event.getPlayer(), event.getPos(),
                event.getState(), level.getBlockEntity(event.getPos()))
            ) {
                event.setCanceled(true);
            }
        });
    }

    static void onBlockBreakAfter(@NotNull ModPlatform.BlockBreakListener listener) {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
            (BlockEvent.BreakEvent event) -> {
                LevelAccessor accessor = event.getLevel();
                if (!(accessor instanceof Level level)) {
                    return;
                }
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(),
                    event.getState(), level.getBlockEntity(event.getPos()));
            });
    }

    static void onBlockBreakCanceled(@NotNull ModPlatform.BlockBreakListener listener) {
        // The true flag makes this listener receive canceled events as well, and the isCanceled
        // check then keeps only those.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
            (BlockEvent.BreakEvent event) -> {
                LevelAccessor accessor = event.getLevel();
                if (!event.isCanceled() || !(accessor instanceof Level level)) {
                    return;
                }
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(),
                    event.getState(), level.getBlockEntity(event.getPos()));
            });
    }
}
