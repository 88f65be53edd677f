/*
 * Maps the three block-break registration points of ModPlatform onto NeoForge's
 * BlockEvent.BreakEvent on the global event bus. Each call adds a new bus listener that skips
 * events whose level accessor is not a full Level and passes the block entity looked up from that
 * level. The before hook can cancel the event; the after and canceled hooks run at LOWEST priority
 * and split events by their canceled state.
 */
package com.belrovo.neoforge.mc1_21_10;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.NotNull;

final class NeoForgeBlockBreakHook {
    private NeoForgeBlockBreakHook() {
    }

    static void onBlockBreakBefore(@NotNull ModPlatform.BlockBreakBeforeListener listener) {
        // Registered without an explicit priority, so it runs ahead of the LOWEST listeners below;
        // canceling here keeps the event from onBlockBreakAfter and hands it to
        // onBlockBreakCanceled.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            LevelAccessor levelAccessor = event.getLevel();
            // The listener signature and getBlockEntity need a Level, so other accessors are
            // ignored and the break goes on uncanceled.
            if (!(levelAccessor instanceof Level level)) {
                return;
            }
            if (!listener.allowBlockBreak(level, event.getPlayer(), event.getPos(),
                    event.getState(), level.getBlockEntity(event.getPos()))) {
                event.setCanceled(true);
            }
        });
    }

    static void onBlockBreakAfter(@NotNull ModPlatform.BlockBreakListener listener) {
        // The false argument keeps canceled events out, so this sees only breaks still uncanceled
        // when the LOWEST listeners run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, (BlockEvent.BreakEvent event) -> {
            if (event.getLevel() instanceof Level level) {
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(),
                        event.getState(), level.getBlockEntity(event.getPos()));
            }
        });
    }

    static void onBlockBreakCanceled(@NotNull ModPlatform.BlockBreakListener listener) {
        // Receives canceled events too, but only reports those that ended up canceled
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, (BlockEvent.BreakEvent event) -> {
            if (event.isCanceled() && event.getLevel() instanceof Level level) {
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(),
                        event.getState(), level.getBlockEntity(event.getPos()));
            }
        });
    }
}
