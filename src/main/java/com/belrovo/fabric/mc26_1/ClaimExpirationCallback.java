/*
 * Fabric event that lets listeners veto a claim's expiration. The combined invoker asks each
 * registered listener in turn and returns false at the first one that refuses, so later listeners
 * are not consulted; with every listener allowing, or none registered, expiration is allowed.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimSnapshot;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ClaimExpirationCallback {
    Event<ClaimExpirationCallback> EVENT = EventFactory.createArrayBacked(ClaimExpirationCallback.class,
            listeners -> claim -> {
                for (ClaimExpirationCallback listener : listeners) {
                    if (!listener.allowExpiration(claim)) {
                        return false;
                    }
                }
                return true;
            });

    boolean allowExpiration(@NotNull ClaimSnapshot claim);
}
