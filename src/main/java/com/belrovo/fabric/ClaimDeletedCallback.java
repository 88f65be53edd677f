package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired after a claim has been deleted.
 */
@FunctionalInterface
public interface ClaimDeletedCallback {
    /**
     * Every listener is called, in registration order.
     */
    Event<ClaimDeletedCallback> EVENT = EventFactory.createArrayBacked(ClaimDeletedCallback.class,
            listeners -> (claim, player) -> {
                for (ClaimDeletedCallback listener : listeners) {
                    listener.onClaimDeleted(claim, player);
                }
            });

    /**
     * @param claim the deleted claim
     * @param player the player who deleted it, or {@code null}
     */
    void onClaimDeleted(@NotNull ClaimSnapshot claim, @Nullable class_3222 player);
}
