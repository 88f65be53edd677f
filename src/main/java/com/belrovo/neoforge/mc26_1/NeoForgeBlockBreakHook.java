/*
 * Adapts the block-break gate and notification listeners onto NeoForge's BreakBlockEvent. The gate
 * runs at default priority and can cancel the event. The after and canceled notifications run at
 * LOWEST priority, so they see the final canceled state. One receives only uncanceled events and
 * the other only canceled ones. Events whose level is not a Level are ignored by all three.
 */
package com.belrovo.neoforge.mc26_1;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Block-break listeners on the NeoForge bus.
 */
final class NeoForgeBlockBreakHook {
    /**
     * Static helpers only; no instances.
     */
    private NeoForgeBlockBreakHook() {
    }

    static void onBlockBreakBefore(@NotNull ModPlatform.BlockBreakBeforeListener listener) {
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent event) -> {
            // Returning early leaves the event uncanceled, so breaks in non-Level worlds are never
            // gated.
            if (!(event.getLevel() instanceof Level level)) return;
            if (!listener.allowBlockBreak(level, event.getPlayer(), event.getPos(), event.getState(), level.getBlockEntity(event.getPos()))) {
                event.setCanceled(true);
            }
        });
    }

    static void onBlockBreakAfter(@NotNull ModPlatform.BlockBreakListener listener) {
        // LOWEST priority with receiveCanceled false means this runs after other listeners and
        // only if none canceled the break.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, (BreakBlockEvent event) -> {
            if (event.getLevel() instanceof Level level) {
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(), event.getState(), level.getBlockEntity(event.getPos()));
            }
        });
    }

    static void onBlockBreakCanceled(@NotNull ModPlatform.BlockBreakListener listener) {
        // receiveCanceled true is required for canceled events to reach this listener at all; the
        // check below then drops the uncanceled ones.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, (BreakBlockEvent event) -> {
            if (!event.isCanceled()) return;
            if (event.getLevel() instanceof Level level) {
                listener.onBlockBreak(level, event.getPlayer(), event.getPos(), event.getState(), level.getBlockEntity(event.getPos()));
            }
        });
    }
}
