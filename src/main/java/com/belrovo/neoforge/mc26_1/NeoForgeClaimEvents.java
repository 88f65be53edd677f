/*
 * Groups the claim event classes that the NeoForge platform posts on the game bus after calling
 * its own Java listeners. Each event is an immutable carrier of the claim snapshot or snapshots
 * and, where relevant, the acting player and new owner. Only the expiration event is cancellable,
 * and its canceled state is what the platform returns as the expiration decision.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimSnapshot;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Claim event types posted on the NeoForge bus.
 */
public final class NeoForgeClaimEvents {
    /**
     * Container class only; the nested event types are used directly.
     */
    private NeoForgeClaimEvents() {
    }

    /** Claim creation event. */
    public static final class ClaimCreatedEvent extends Event {
        /**
         * Final fields set once in the constructor, so subscribers cannot swap the claim or actor.
         */
        private final ClaimSnapshot claim;
        /**
         * Null when the claim was created without an acting player.
         */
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

    /** Claim modification event. */
    public static final class ClaimModifiedEvent extends Event {
        /**
         * Snapshot of the claim before the change, paired with the updated snapshot below.
         */
        private final ClaimSnapshot previous;
        private final ClaimSnapshot updated;
        /**
         * Null when the modification had no acting player.
         */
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

    /** Claim deletion event. */
    public static final class ClaimDeletedEvent extends Event {
        /**
         * Snapshot of the claim being deleted, held unchanged for all subscribers.
         */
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

    /** Claim transfer event. */
    public static final class ClaimTransferredEvent extends Event {
        private final ClaimSnapshot claim;
        /**
         * May be null; subscribers must not assume a new owner id is present.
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

    /** Pre-expiration event. */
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
