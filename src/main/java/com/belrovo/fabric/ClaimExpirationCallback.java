package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Fired before GriefPrevention deletes an expired inactive claim.
 */
@FunctionalInterface
public interface ClaimExpirationCallback {
    /**
     * Fired when GriefPrevention considers deleting an inactive claim.
     * Expiration is allowed only if every listener allows it.
     */
    Event<ClaimExpirationCallback> EVENT = EventFactory.createArrayBacked(ClaimExpirationCallback.class,
            listeners -> claim -> {
                // Stops at the first veto, so later listeners are not called. With no listeners
                // the loop is skipped and expiration is allowed.
                for (ClaimExpirationCallback listener : listeners) {
                    if (!listener.allowExpiration(claim)) return false;
                }
                return true;
            });

    /**
     * @param claim the claim being expired
     * @return {@code false} to keep the claim
     */
    boolean allowExpiration(@NotNull ClaimSnapshot claim);
}
