package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired after a claim has been created.
 */
@FunctionalInterface
public interface ClaimCreatedCallback {
    /**
     * Every listener is called, in registration order.
     */
    Event<ClaimCreatedCallback> EVENT = EventFactory.createArrayBacked(ClaimCreatedCallback.class,
            listeners -> (claim, player) -> {
                for (ClaimCreatedCallback listener : listeners) {
                    listener.onClaimCreated(claim, player);
                }
            });

    /**
     * @param claim the created claim
     * @param player the player who created it, or {@code null}
     */
    void onClaimCreated(@NotNull ClaimSnapshot claim, @Nullable class_3222 player);
}
