/*
 * Declares event types for claim creation, modification, deletion, transfer and expiration that
 * listeners on NeoForge's bus can receive. Each is a plain carrier: fields are final and set only
 * by the constructor, and getters return them unchanged, so every listener sees the values given
 * at construction. The acting player is nullable throughout. Only the expiration event is
 * cancellable, which pairs with ModPlatform.fireClaimExpiration, the only fire method that returns
 * a result.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimSnapshot;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NeoForge custom events fired when GriefPrevention claims change.
 */
public final class NeoForgeClaimEvents {
    /**
     * Not instantiable; the class only groups the nested event types.
     */
    private NeoForgeClaimEvents() {
    }

    /**
     * Extends Event without ICancellableEvent, so listeners can observe this event but cannot
     * cancel it.
     */
    public static final class ClaimCreatedEvent extends Event {
        private final ClaimSnapshot claim;
        private final @Nullable ServerPlayer player;

        public ClaimCreatedEvent(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
            this.claim = claim;
            this.player = player;
        }

        public @NotNull ClaimSnapshot getClaim() {
            return claim;
        }

        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    /**
     * Carries both snapshots so listeners can compare them; getPreviousClaim and getUpdatedClaim
     * return exactly the references passed to the constructor.
     */
    public static final class ClaimModifiedEvent extends Event {
        private final ClaimSnapshot previous;
        private final ClaimSnapshot updated;
        private final @Nullable ServerPlayer player;

        public ClaimModifiedEvent(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable ServerPlayer player) {
            this.previous = previous;
            this.updated = updated;
            this.player = player;
        }

        public @NotNull ClaimSnapshot getPreviousClaim() {
            return previous;
        }

        public @NotNull ClaimSnapshot getUpdatedClaim() {
            return updated;
        }

        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    public static final class ClaimDeletedEvent extends Event {
        private final ClaimSnapshot claim;
        private final @Nullable ServerPlayer player;

        public ClaimDeletedEvent(@NotNull ClaimSnapshot claim, @Nullable ServerPlayer player) {
            this.claim = claim;
            this.player = player;
        }

        public @NotNull ClaimSnapshot getClaim() {
            return claim;
        }

        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    public static final class ClaimTransferredEvent extends Event {
        private final ClaimSnapshot claim;
        /**
         * The constructor accepts null here without checks, and getNewOwner returns it as given.
         */
        private final @Nullable UUID newOwner;
        private final @Nullable ServerPlayer player;

        public ClaimTransferredEvent(@NotNull ClaimSnapshot claim, @Nullable UUID newOwner, @Nullable ServerPlayer player) {
            this.claim = claim;
            this.newOwner = newOwner;
            this.player = player;
        }

        public @NotNull ClaimSnapshot getClaim() {
            return claim;
        }

        public @Nullable UUID getNewOwner() {
            return newOwner;
        }

        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    /**
     * Implementing ICancellableEvent lets listeners call setCanceled; what a canceled expiration
     * leads to is decided by whatever posts the event and reads isCanceled.
     */
    public static final class ClaimExpirationEvent extends Event implements ICancellableEvent {
        private final ClaimSnapshot claim;

        public ClaimExpirationEvent(@NotNull ClaimSnapshot claim) {
            this.claim = claim;
        }

        public @NotNull ClaimSnapshot getClaim() {
            return claim;
        }
    }
}
