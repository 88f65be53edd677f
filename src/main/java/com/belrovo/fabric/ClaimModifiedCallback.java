package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired after a claim has been changed, with its snapshots before and after the change.
 */
@FunctionalInterface
public interface ClaimModifiedCallback {
    /**
     * Every listener is called, in registration order.
     */
    Event<ClaimModifiedCallback> EVENT = EventFactory.createArrayBacked(ClaimModifiedCallback.class,
            listeners -> (previous, updated, player) -> {
                for (ClaimModifiedCallback listener : listeners) {
                    listener.onClaimModified(previous, updated, player);
                }
            });

    /**
     * @param previous the claim before the change
     * @param updated the claim after the change
     * @param player the player who changed it, or {@code null}
     */
    void onClaimModified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable class_3222 player);
}
