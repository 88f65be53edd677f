/*
 * Event classes that carry claim snapshots over the NeoForge event bus, one for each claim change
 * that ModPlatform can fire. Each class stores its constructor arguments in final fields and hands
 * them back unchanged through its getters; the player is nullable in every class that has one.
 * Only ClaimExpirationEvent implements ICancellableEvent, so it is the one event a subscriber can
 * cancel, while the others only report a change that has already been made.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSnapshot;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NeoForge event bus wrappers for claim events, so modders can subscribe via
 * standard NeoForge idioms:
 *
 * <pre>{@code
 * @SubscribeEvent
 * public static void onClaimCreated(NeoForgeClaimEvents.ClaimCreatedEvent e) { … }
 * }</pre>
 */
public final class NeoForgeClaimEvents {
    private NeoForgeClaimEvents() {}

    /** Fires after a claim has been created. */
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

        /**
         * Returns null when the event was built without a player, so subscribers must check before
         * using it.
         */
        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    /** Fires after a claim has been modified. */
    public static final class ClaimModifiedEvent extends Event {
        private final ClaimSnapshot previous;
        private final ClaimSnapshot updated;
        private final @Nullable ServerPlayer player;
        /**
         * Keeps the snapshot from before the change and the one after it as separate fields, so a
         * subscriber can compare the two.
         */
        public ClaimModifiedEvent(@NotNull ClaimSnapshot previous,
                                  @NotNull ClaimSnapshot updated,
                                  @Nullable ServerPlayer player) {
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

        /**
         * Nullable like the player in the other events: a modification may be posted with no
         * ServerPlayer attached.
         */
        public @Nullable ServerPlayer getPlayer() {
            return player;
        }
    }

    /** Fires when a claim has been deleted. */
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

    /** Fires when a claim is reassigned to a different player. */
    public static final class ClaimTransferredEvent extends Event {
        private final ClaimSnapshot claim;
        /**
         * The new owner is held only as a UUID that may be null, separate from the nullable
         * ServerPlayer field, so the two can differ or both be absent.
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
     * Fires before a claim expires; subscribers can cancel the event
     * to prevent expiration.
     */
    public static final class ClaimExpirationEvent extends Event implements ICancellableEvent {
        /**
         * Holds only the snapshot and no player. Because the class implements ICancellableEvent, a
         * subscriber blocks expiration by cancelling the event itself rather than by returning a
         * value.
         */
        private final ClaimSnapshot claim;
        public ClaimExpirationEvent(@NotNull ClaimSnapshot claim) {
            this.claim = claim;
        }

        public @NotNull ClaimSnapshot getClaim() {
            return claim;
        }
    }
}
