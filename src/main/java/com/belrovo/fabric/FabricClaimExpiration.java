/*
 * Runs inactivity-based claim expiration on a Fabric server and answers a command that reports
 * when a player's claims would expire. A tick listener waits about a minute, then once per
 * configured check interval takes one owner from a shuffled list of top-level claim owners,
 * rebuilding the list whenever it runs out. Each check assesses the owner with
 * ClaimExpirationPolicy and asks asynchronously whether the owner holds
 * griefprevention.dontexpire. It then reassesses on the server thread before deleting claims and
 * possibly restoring nature. The pending set stops an owner from being checked again while its
 * permission lookup is still in flight.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimExpirationPolicy;
import com.belrovo.claims.ClaimExpirationSettings;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.LastSeenStore;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

final class FabricClaimExpiration {

    private static final int TICKS_PER_SECOND = 20;

    /**
     * 60 seconds at 20 ticks per second is 1200 ticks before the first check.
     */
    private static final long FIRST_CHECK_DELAY_TICKS = 60L * TICKS_PER_SECOND;

    private final FabricClaimRepository claims;

    private final FabricSettings settings;

    private final LastSeenStore lastSeen;

    private final FabricRestoreNature restoreNature;

    private final Logger logger;

    /**
     * Synchronized because entries are added before an asynchronous permission lookup and removed
     * in its callback.
     */
    private final Set<UUID> pending = Collections.synchronizedSet(new HashSet<>());

    /**
     * Walks the current round of owners; it stays empty until the first round is loaded.
     */
    private @NotNull Iterator<UUID> owners = Collections.emptyIterator();

    /**
     * Tells the very first pass apart from a finished round, since both need a fresh owner list.
     */
    private boolean ownersLoaded;

    /**
     * Counts END_SERVER_TICK events since registration and is read and written only inside onTick.
     */
    private long tick;

    private long nextCheckTick = FIRST_CHECK_DELAY_TICKS;

    FabricClaimExpiration(@NotNull FabricClaimRepository claims, @NotNull FabricSettings settings,
                          @NotNull LastSeenStore lastSeen, @NotNull FabricRestoreNature restoreNature,
                          @NotNull Logger logger) {
        this.claims = claims;
        this.settings = settings;
        this.lastSeen = lastSeen;
        this.restoreNature = restoreNature;
        this.logger = logger;
    }

    /**
     * Each call adds another tick listener, and every listener advances the same tick counter.
     */
    void register() {
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);
    }

    private void onTick(@NotNull MinecraftServer server) {
        tick++;
        if (tick < nextCheckTick) {
            return;
        }

        ClaimExpirationSettings expiration = settings.expiration();
        // The next check is scheduled before the enabled test, so while expiration is off the
        // settings are still read only once per interval. With checkRateSeconds 30 the next check
        // is 600 ticks later.
        nextCheckTick = tick + (expiration.checkRateSeconds() * (long) TICKS_PER_SECOND);
        if (!expiration.enabled()) {
            return;
        }

        // Loading a round uses up this check, so the first owner of a round is checked one
        // interval later. If no claims have owners, every interval just reloads an empty list.
        if (!ownersLoaded || !owners.hasNext()) {
            owners = shuffledOwners().iterator();
            ownersLoaded = true;
            return;
        }

        check(server, owners.next());
    }

    /**
     * The LinkedHashSet keeps each owner once even if they hold several top-level claims; only
     * claims with an owner, no parent and no subdivision flag count. Shuffling changes the order
     * of every round.
     */
    private @NotNull List<UUID> shuffledOwners() {
        Set<UUID> owners = new LinkedHashSet<>();
        for (ClaimSnapshot claim : claims.snapshots()) {
            if (claim.ownerId() != null && claim.parentId() == null && !claim.subdivision()) {
                owners.add(claim.ownerId());
            }
        }

        List<UUID> shuffled = new ArrayList<>(owners);
        Collections.shuffle(shuffled);
        logger.debug("Checking {} claim owners for inactivity.", shuffled.size());
        return shuffled;
    }

    private void check(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        // An owner whose permission lookup has not come back yet is skipped until a later round.
        if (pending.contains(ownerId)) {
            return;
        }

        Assessment assessment = assess(server, ownerId);
        if (assessment == null) {
            logger.debug("Claims of {} stay: unreadable claim blocks.", ownerId);
            return;
        }

        // Even when the main policy keeps the claims, the unused-claim rule can still remove some
        // when unusedClaimDays is above zero, so the permission lookup is needed in both cases.
        boolean mightExpire = assessment.decision.expires()
                || settings.expiration().unusedClaimDays() > 0;
        if (!mightExpire) {
            logger.debug("Claims of {} stay: {}.", ownerId, assessment.decision.reason());
            return;
        }

        // Marked before the asynchronous lookup starts, and cleared inside the callback whatever
        // the lookup result is.
        pending.add(ownerId);
        whenExempt(server, ownerId, exempt -> {
            pending.remove(ownerId);
            if (exempt) {
                logger.debug("Claims of {} stay: griefprevention.dontexpire.", ownerId);
                return;
            }

            // The lookup finished some time later, so the owner may have logged in or lost claims
            // since then; the decision is made again from current data.
            Assessment current = assess(server, ownerId);
            if (current == null) {
                return;
            }
            if (current.decision.expires()) {
                expire(server, ownerId, current);
                return;
            }

            // The unused-claim rule is tried only when the main policy keeps the claims.
            Assessment unused = assessUnusedClaims(server, ownerId);
            if (unused != null && unused.decision.expires()) {
                expire(server, ownerId, unused);
            } else {
                logger.debug("Claims of {} stay: {}.", ownerId, current.decision.reason());
            }
        });
    }

    /**
     * Deletes the claims the assessment lists. Each claim still needs a non-null id and the
     * ClaimExpirationCallback's approval, and it is counted only when deleteClaimAs returns a
     * non-null result.
     */
    private void expire(@NotNull MinecraftServer server, @NotNull UUID ownerId, @NotNull Assessment assessment) {
        ClaimExpirationPolicy.Decision decision = assessment.decision;
        String ownerName = FabricPlayerLookup.name(server, ownerId);
        if (decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM) {
            int deleted = 0;
            for (ClaimSnapshot claim : assessment.claims) {
                Long id = claim.id();
                // A listener on ClaimExpirationCallback can veto each claim on its own; vetoed
                // claims and claims without an id are skipped.
                if (id == null || !ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim)) {
                    continue;
                }

                try {
                    if (claims.deleteClaimAs(id, null, null) != null) {
                        deleted++;
                        // Nature is restored only after the delete succeeded, so a failed delete
                        // leaves the land as it was.
                        autoRestoreOnExpiration(server, claim);
                        logger.info("Removed {}'s unused claim at {}.",
                                ownerName, FabricClaimCommands.friendlyLocation(claim));
                    }
                } catch (IOException exception) {
                    logger.error("Could not delete {}'s unused claim at {}.",
                            ownerName, FabricClaimCommands.friendlyLocation(claim), exception);
                }
            }
            if (deleted > 0) {
                logger.info("{} unused claim(s) of {} expired after {} days away.",
                        deleted, ownerName, settings.expiration().unusedClaimDays());
            }
            return;
        }

        // For a new-player expiry only the first claim of the list is removed. The list comes from
        // ownedByAge, so that is the claim with the lowest id; every other outcome removes them
        // all.
        List<ClaimSnapshot> expiring = decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_NEW_PLAYER_CLAIM
                ? Collections.singletonList(assessment.claims.get(0))
                : assessment.claims;
        int deleted = 0;
        for (ClaimSnapshot claim : expiring) {
            Long id = claim.id();
            if (id == null || !ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim)) {
                continue;
            }

            try {
                if (claims.deleteClaimAs(id, null, null) != null) {
                    deleted++;
                    autoRestoreOnExpiration(server, claim);
                    logger.info("Expired {}'s claim at {}.", ownerName, FabricClaimCommands.friendlyLocation(claim));
                }
            } catch (IOException exception) {
                logger.error("Could not delete {}'s expired claim at {}.",
                        ownerName, FabricClaimCommands.friendlyLocation(claim), exception);
            }
        }
        // When nothing was deleted, for example because every claim was vetoed, no summary line is
        // logged.
        if (deleted == 0) {
            return;
        }

        if (decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_NEW_PLAYER_CLAIM) {
            logger.info("{}'s new player claim expired.", ownerName);
        } else {
            logger.info("{} of {}'s claims expired after {} days away.",
                    deleted, ownerName, settings.expiration().daysInactive());
        }
    }

    /**
     * Admin claims and subclaims are never restored. Other claims are restored when their world
     * uses creative rules or when survival restoration is turned on, and the first loaded world
     * whose key matches is used.
     */
    private void autoRestoreOnExpiration(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        if (claim.adminClaim() || claim.parentId() != null) {
            return;
        }

        String worldKey = claim.worldKey();
        boolean creative = settings.world().creativeRulesApply(worldKey);
        boolean survivalRestore = settings.expiration().automaticNatureRestorationSurvivalWorlds();
        if (!creative && !survivalRestore) {
            return;
        }

        for (class_3218 level : server.method_3738()) {
            if (claims.worldKey(level).equals(worldKey)) {
                restoreNature.restoreClaim(level, claim, 0L);
                return;
            }
        }
    }

    /**
     * Returns false only when more than one argument is given, so the caller can show usage; every
     * other path, including denied permission, returns true. With no argument it reports on the
     * owner of the claim the player stands in. With one argument it looks up the named player and
     * needs the admin permission as well.
     */
    boolean checkExpiry(@NotNull FabricCommandSender sender, @NotNull String[] args) {
        if (!sender.checkPermission("griefprevention.checkclaimexpiry")) {
            return true;
        }
        if (args.length > 1) {
            return false;
        }

        MinecraftServer server = sender.server();
        UUID ownerId;
        String ownerName;
        if (args.length == 0) {
            class_3222 player = sender.requirePlayer();
            if (player == null) {
                return true;
            }

            // A subclaim is walked up to its top-level claim so that the owner and age reported
            // are those of the whole claim.
            ClaimSnapshot claim = topLevel(claims.findClaimAt(player.method_51469(), player.method_24515()));
            if (claim == null) {
                sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
                return true;
            }
            ownerId = claim.ownerId();
            // A claim without an owner is reported as never expiring.
            if (ownerId == null) {
                sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
                return true;
            }
            ownerName = FabricPlayerLookup.name(server, ownerId);
        } else {
            if (!sender.checkPermission("griefprevention.admin.checkclaimexpiry")) {
                return true;
            }

            FabricPlayerLookup.KnownPlayer known = FabricPlayerLookup.find(server, args[0]);
            if (known == null) {
                sender.sendError(MessageKey.CLAIM_EXPIRY_PLAYER_NOT_FOUND, args[0]);
                return true;
            }
            ownerId = known.id();
            ownerName = known.name();
        }

        report(sender, server, ownerId, ownerName);
        return true;
    }

    private void report(@NotNull FabricCommandSender sender, @NotNull MinecraftServer server,
                        @NotNull UUID ownerId, @NotNull String ownerName) {
        ClaimExpirationSettings expiration = settings.expiration();
        boolean online = server.method_3760().method_14602(ownerId) != null;
        // An online owner counts as seen right now, so the time since last activity is only shown
        // for offline owners.
        Long seen = online ? Long.valueOf(System.currentTimeMillis()) : lastSeen.lastSeen(ownerId);
        long now = System.currentTimeMillis();

        sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_PLAYER_HEADING, ownerName);
        sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_OWNER_STATUS, ownerName, sender.format(
                online ? MessageKey.CLAIM_EXPIRY_OWNER_ONLINE : MessageKey.CLAIM_EXPIRY_OWNER_OFFLINE));
        if (seen == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_LAST_ACTIVE_UNKNOWN);
        } else if (!online) {
            sender.send(FabricDenialFeedback.TextMode.INFO,
                    MessageKey.CLAIM_EXPIRY_LAST_ACTIVE, ClaimExpirationPolicy.friendlyDuration(now - seen));
        }

        List<ClaimSnapshot> owned = ownedByAge(ownerId);
        if (owned.isEmpty()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_PLAYER_NO_CLAIMS, ownerName);
            return;
        }
        if (!expiration.enabled()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
            return;
        }

        FabricClaimBlockService.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read " + ownerName + "'s claim blocks.");
            return;
        }
        // The owner is exempt if the bonus blocks alone, or bonus plus accrued, reach their
        // thresholds. The sum is widened to long so that two large ints cannot overflow. Example:
        // bonus 100, accrued 900, total threshold 1000 gives 1000 >= 1000, so the owner is exempt.
        if (blocks.bonus() >= expiration.exceptWhenOwnerHasBonusClaimBlocks()
                || (long) blocks.bonus() + blocks.accrued() >= expiration.exceptWhenOwnerHasTotalClaimBlocks()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXEMPT, "enough claim blocks");
            return;
        }
        if (seen == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXEMPT,
                    "not seen since the server started recording");
            return;
        }

        // The area of the oldest claim in id order is passed, the same value assess gives to the
        // policy.
        Long expiresAt = ClaimExpirationPolicy.expiresAtMillis(expiration, seen, owned.size(),
                owned.get(0).bounds().area());
        // A null expiry time from the policy means these claims never expire under the current
        // settings.
        if (expiresAt == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
            return;
        }
        // The reply comes after the asynchronous permission lookup and runs on the server thread.
        // now was taken before the lookup, so durations are measured from when the command ran.
        whenExempt(server, ownerId, exempt -> {
            if (exempt) {
                sender.send(FabricDenialFeedback.TextMode.INFO,
                        MessageKey.CLAIM_EXPIRY_EXEMPT, "griefprevention.dontexpire");
            } else if (expiresAt <= now) {
                sender.send(FabricDenialFeedback.TextMode.WARNING,
                        MessageKey.CLAIM_EXPIRY_EXPIRED, ClaimExpirationPolicy.friendlyDuration(now - expiresAt));
            } else {
                sender.send(FabricDenialFeedback.TextMode.INFO,
                        MessageKey.CLAIM_EXPIRY_EXPIRES_IN, ClaimExpirationPolicy.friendlyDuration(expiresAt - now));
            }
        });
    }

    /**
     * Returns null when the rule is off (unusedClaimDays zero or less), when the owner has no
     * claims, or when none of their claims qualify; otherwise an EXPIRE_UNUSED_CLAIM assessment of
     * only the qualifying claims.
     */
    @Nullable
    private Assessment assessUnusedClaims(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        ClaimExpirationSettings expiration = settings.expiration();
        if (expiration.unusedClaimDays() <= 0) {
            return null;
        }

        boolean online = server.method_3760().method_14602(ownerId) != null;
        Long lastSeen = this.lastSeen.lastSeen(ownerId);
        long now = System.currentTimeMillis();
        List<ClaimSnapshot> owned = ownedByAge(ownerId);
        if (owned.isEmpty()) {
            return null;
        }

        List<ClaimSnapshot> unused = new ArrayList<>();
        for (ClaimSnapshot claim : owned) {
            if (claim.id() == null) {
                continue;
            }

            String worldKey = claim.worldKey();
            boolean creative = settings.world().creativeRulesApply(worldKey);
            // Only non-admin claims in worlds with creative rules, and no wider or longer than the
            // policy's limits, can count as unused.
            if (!creative || claim.adminClaim() || claim.bounds().xLength() > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_WIDTH
                || claim.bounds().zLength() > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_HEIGHT) {
                continue;
            }

            // The score is null when the claim's world is not loaded, and the policy is handed
            // that null as it is.
            Long score = playerInvestmentScore(server, claim);
            ClaimExpirationPolicy.Decision decision = ClaimExpirationPolicy.decideUnusedClaim(
                    expiration, online, lastSeen, true, false, claim.bounds().xLength(),
                    claim.bounds().zLength(), score, now);
            if (decision.expires()) {
                unused.add(claim);
            }
        }

        if (unused.isEmpty()) {
            return null;
        }
        return new Assessment(ClaimExpirationPolicy.Decision.expired(
                ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM), unused);
    }

    /**
     * Finds the loaded world whose key matches the claim and scores what the player has built
     * there; it returns null when no such world is loaded.
     */
    private @Nullable Long playerInvestmentScore(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        class_3218 level = null;
        for (class_3218 candidate : server.method_3738()) {
            if (claims.worldKey(candidate).equals(claim.worldKey())) {
                level = candidate;
                break;
            }
        }
        if (level == null) {
            return null;
        }
        return FabricClaimInvestmentScore.score(level, claim, settings.world().creativeRulesApply(claim.worldKey()));
    }

    /**
     * Returns null only when the claim-block entitlement cannot be read. An owner without claims
     * is still assessed, with a count of zero and an area of zero.
     */
    private @Nullable Assessment assess(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        FabricClaimBlockService.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            return null;
        }

        List<ClaimSnapshot> owned = ownedByAge(ownerId);
        ClaimExpirationPolicy.Decision decision = ClaimExpirationPolicy.decide(settings.expiration(),
                server.method_3760().method_14602(ownerId) != null, lastSeen.lastSeen(ownerId),
                blocks.accrued(), blocks.bonus(), owned.size(),
                owned.isEmpty() ? 0 : owned.get(0).bounds().area(), System.currentTimeMillis());
        return new Assessment(decision, owned);
    }

    /**
     * A failed lookup counts as exempt, so claims stay rather than being deleted on missing data.
     * Since the future may complete on another thread, the continuation is always passed to
     * server.execute to run on the server thread.
     */
    private void whenExempt(@NotNull MinecraftServer server, @NotNull UUID ownerId,
                            @NotNull Consumer<Boolean> then) {
        boolean operator = FabricOfflineOperators.isOperator(server, ownerId);
        claims.hasPermissionOffline(ownerId, "griefprevention.dontexpire", operator).whenComplete((exempt, failure) -> {
            if (failure != null) {
                logger.warn("Could not look up {} for {}; their claims stay for now.",
                        "griefprevention.dontexpire", ownerId, failure);
            }
            boolean keep = failure != null || Boolean.TRUE.equals(exempt);
            server.execute(() -> then.accept(keep));
        });
    }

    /**
     * Read errors are logged and turned into null so that callers can keep the claims instead of
     * failing.
     */
    private @Nullable FabricClaimBlockService.Entitlement entitlement(@NotNull UUID ownerId) {
        try {
            return claims.claimBlockService().entitlement(ownerId);
        } catch (IOException exception) {
            logger.warn("Could not read the claim blocks of {}.", ownerId, exception);
            return null;
        }
    }

    private @NotNull List<ClaimSnapshot> ownedByAge(@NotNull UUID ownerId) {
        List<ClaimSnapshot> owned = new ArrayList<>(claims.topLevelClaimsOwnedBy(ownerId));
        // Sorted by claim id ascending, and claims without an id go last because they take
        // Long.MAX_VALUE. Example: ids 7, null, 3 become 3, 7, null.
        owned.sort(Comparator.comparing(claim -> claim.id() == null ? Long.MAX_VALUE : claim.id()));
        return owned;
    }

    private @Nullable ClaimSnapshot topLevel(@Nullable ClaimSnapshot claim) {
        ClaimSnapshot cursor = claim;
        int depth = 0;
        // The depth limit of 16 stops the loop if parent links form a cycle; a parent id that
        // resolves to no claim ends the walk with null.
        while (cursor != null && cursor.parentId() != null && depth < 16) {
            cursor = claims.claimById(cursor.parentId());
            depth++;
        }
        return cursor;
    }

    /**
     * Pairs a policy decision with the claims it applies to, so expire can act on exactly the list
     * the decision was made from.
     */
    private static final class Assessment {

        private final @NotNull ClaimExpirationPolicy.Decision decision;

        private final @NotNull List<ClaimSnapshot> claims;

        private Assessment(@NotNull ClaimExpirationPolicy.Decision decision,
                           @NotNull List<ClaimSnapshot> claims) {
            this.decision = decision;
            this.claims = claims;
        }
    }
}
