package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;

import java.util.UUID;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired after a claim has been given to a new owner.
 */
@FunctionalInterface
public interface ClaimTransferredCallback {
    /**
     * Every listener is called, in registration order.
     */
    Event<ClaimTransferredCallback> EVENT = EventFactory.createArrayBacked(ClaimTransferredCallback.class,
            listeners -> (claim, newOwnerId, player) -> {
                for (ClaimTransferredCallback listener : listeners) {
                    listener.onClaimTransferred(claim, newOwnerId, player);
                }
            });

    /**
     * @param claim the transferred claim
     * @param newOwnerId the new owner, or {@code null} for an admin claim
     * @param player the player who transferred it, or {@code null}
     */
    void onClaimTransferred(@NotNull ClaimSnapshot claim, @Nullable UUID newOwnerId, @Nullable class_3222 player);
}
