/*
 * Drives claim expiry from the server tick: after a first delay, each check interval either checks
 * the next owner from a shuffled list of top-level claim owners or, once that list is used up,
 * builds a new one. For each owner, check builds an Assessment from the claim-block entitlement
 * and the expiration policy, then runs the offline permission lookup, whose callback comes back on
 * the server thread, assesses again, and deletes claims that expire, with optional nature
 * restoration. The pending set keeps at most one lookup per owner in flight. checkExpiry gives the
 * read-only command report and uses the same entitlement, ownership and exemption helpers.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimExpirationPolicy;
import com.belrovo.claims.ClaimExpirationSettings;
import com.belrovo.claims.ClaimSnapshot;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Tick-driven claim expiry: one owner is checked per check interval. The offline permission lookup
 * never blocks the server thread.
 */
final class FabricClaimExpiration {
    private static final int TICKS_PER_SECOND = 20;
    private static final long FIRST_CHECK_DELAY_TICKS = 60L * TICKS_PER_SECOND;
    private static final String DONT_EXPIRE_PERMISSION = "griefprevention.dontexpire";

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricLastSeenStore lastSeen;
    private final FabricRestoreNature restoreNature;
    private final Logger logger;
    /**
     * Owners whose exemption lookup is still outstanding: each is added just before whenExempt and
     * removed first thing in its callback.
     */
    private final Set<UUID> pending = Collections.synchronizedSet(new HashSet<>());
    @NotNull
    private Iterator<UUID> owners = Collections.emptyIterator();
    private boolean ownersLoaded;
    /**
     * Counts END_SERVER_TICK calls since register; the first check happens when it reaches
     * FIRST_CHECK_DELAY_TICKS (1200).
     */
    private long tick;
    private long nextCheckTick = FIRST_CHECK_DELAY_TICKS;

    FabricClaimExpiration(@NotNull FabricClaimRepository claims,
                          @NotNull FabricSettings settings,
                          @NotNull FabricLastSeenStore lastSeen,
                          @NotNull FabricRestoreNature restoreNature,
                          @NotNull Logger logger) {
        this.claims = claims;
        this.settings = settings;
        this.lastSeen = lastSeen;
        this.restoreNature = restoreNature;
        this.logger = logger;
    }

    void register() {
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);
    }

    private void onTick(@NotNull MinecraftServer server) {
        tick++;
        if (tick < nextCheckTick) {
            return;
        }
        ClaimExpirationSettings expiration = settings.expiration();
        // The next check is scheduled before the enabled test, so a disabled config keeps polling
        // at the configured rate. The long cast avoids int overflow; for example, checkRateSeconds
        // 30 puts the next check 600 ticks later.
        nextCheckTick = tick + expiration.checkRateSeconds() * (long) TICKS_PER_SECOND;
        if (!expiration.enabled()) {
            return;
        }
        // A tick that finds the list used up only rebuilds it, so each full pass costs one extra
        // interval with no owner checked.
        if (ownersLoaded && owners.hasNext()) {
            check(server, owners.next());
            return;
        }
        owners = shuffledOwners().iterator();
        ownersLoaded = true;
    }

    /**
     * Top-level claim owners in random order.
     */
    @NotNull
    private List<UUID> shuffledOwners() {
        // LinkedHashSet removes duplicate owners who hold several claims; only owned top-level,
        // non-subdivision claims count.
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
        if (pending.contains(ownerId)) {
            return; // one permission lookup in flight per owner is enough
        }
        Assessment assessment = assess(server, ownerId);
        if (assessment == null) {
            logger.debug("Claims of {} stay: unreadable claim blocks.", ownerId);
            return; // unreadable claim-block file — never delete claims off zeroes
        }
        // A lookup is skipped only when the main decision keeps the claims and unused-claim expiry
        // is off. With unusedClaimDays above zero, kept owners still go through the lookup so
        // their small creative claims can be checked.
        if (!assessment.decision.expires() && settings.expiration().unusedClaimDays() <= 0) {
            logger.debug("Claims of {} stay: {}.", ownerId, assessment.decision.reason());
            return;
        }
        pending.add(ownerId);
        whenExempt(server, ownerId, exempt -> {
            pending.remove(ownerId);
            if (exempt) {
                logger.debug("Claims of {} stay: {}.", ownerId, DONT_EXPIRE_PERMISSION);
                return;
            }
            // The owner may have logged in, gained blocks or lost claims while the lookup ran; a
            // null result means the blocks are now unreadable, and the claims stay.
            Assessment current = assess(server, ownerId); // state may have changed mid-lookup
            if (current == null) {
                return;
            }
            if (current.decision.expires()) {
                expire(server, ownerId, current);
                return;
            }
            // The unused-claim path is tried only when the regular decision keeps the owner's
            // claims.
            Assessment unused = assessUnusedClaims(server, ownerId); // unused small creative claims
            if (unused != null && unused.decision.expires()) {
                expire(server, ownerId, unused);
                return;
            }
            logger.debug("Claims of {} stay: {}.", ownerId, current.decision.reason());
        });
    }

    private void expire(@NotNull MinecraftServer server,
                        @NotNull UUID ownerId,
                        @NotNull Assessment assessment) {
        ClaimExpirationPolicy.Decision decision = assessment.decision;
        String ownerName = FabricPlayerLookup.name(server, ownerId);
        // For unused claims the assessment already holds only the claims that qualified, so each
        // of them is tried, and the total is reported against unusedClaimDays.
        if (decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM) {
            int deleted = 0;
            for (ClaimSnapshot claim : assessment.claims) {
                Long id = claim.id();
                // Claims without an id are skipped, and any ClaimExpirationCallback listener can
                // veto a single claim; a deletion counts only when deleteClaimAs returns non-null.
                if (id != null && ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim)) {
                    try {
                        if (claims.deleteClaimAs(id, null, null) != null) {
                            deleted++;
                            autoRestoreOnExpiration(server, claim);
                            logger.info("Removed {}'s unused claim at {}.",
                                    ownerName, FabricClaimCommands.friendlyLocation(claim));
                        }
                    } catch (IOException exception) {
                        logger.error("Could not delete {}'s unused claim at {}.", ownerName,
                                FabricClaimCommands.friendlyLocation(claim), exception);
                    }
                }
            }
            if (deleted > 0) {
                logger.info("{} unused claim(s) of {} expired after {} days away.",
                        deleted, ownerName, settings.expiration().unusedClaimDays());
            }
            return;
        }
        // A new-player expiry removes only the first claim, which is the lowest id after
        // ownedByAge sorting; other outcomes remove every top-level claim in the assessment.
        List<ClaimSnapshot> expiring = decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_NEW_PLAYER_CLAIM
                ? Collections.singletonList(assessment.claims.get(0))
                : assessment.claims;
        int deleted = 0;
        for (ClaimSnapshot claim : expiring) {
            Long id = claim.id();
            if (id != null && ClaimExpirationCallback.EVENT.invoker().allowExpiration(claim)) {
                try {
                    if (claims.deleteClaimAs(id, null, null) != null) {
                        deleted++;
                        autoRestoreOnExpiration(server, claim);
                        logger.info("Expired {}'s claim at {}.", ownerName,
                                FabricClaimCommands.friendlyLocation(claim));
                    }
                } catch (IOException exception) {
                    logger.error("Could not delete {}'s expired claim at {}.",
                            ownerName, FabricClaimCommands.friendlyLocation(claim), exception);
                }
            }
        }
        // Nothing is logged when every claim was vetoed, had no id, or failed to delete.
        if (deleted == 0) {
            return;
        }
        // Totals count only the claims that were actually deleted.
        if (decision.outcome() == ClaimExpirationPolicy.Outcome.EXPIRE_NEW_PLAYER_CLAIM) {
            logger.info("{}'s new player claim expired.", ownerName);
        } else {
            logger.info("{} of {}'s claims expired after {} days away.",
                    deleted, ownerName, settings.expiration().daysInactive());
        }
    }

    /** Restores nature on an expired top-level, non-admin claim when the world's settings allow it. */
    private void autoRestoreOnExpiration(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        // Admin claims and subclaims are never restored here.
        if (claim.adminClaim() || claim.parentId() != null) {
            return;
        }
        String worldKey = claim.worldKey();
        boolean creative = settings.world().creativeRulesApply(worldKey);
        boolean survivalRestore = settings.expiration().automaticNatureRestorationSurvivalWorlds();
        // Restoration runs in creative-rules worlds, or in any world when survival restoration is
        // switched on.
        if (!creative && !survivalRestore) {
            return;
        }
        // The claim's world must be loaded; if no level matches its key, nothing is restored.
        for (ServerLevel level : server.getAllLevels()) {
            if (claims.worldKey(level).equals(worldKey)) {
                restoreNature.restoreClaim(level, claim, 0L);
                return;
            }
        }
    }

    /** Read-only expiry report for the claim at the player's position or, for admins, a named player. */
    boolean checkExpiry(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // Returns false only when more than one argument is given; every other path, denials
        // included, returns true.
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
            ServerPlayer player = sender.requirePlayer();
            if (player == null) {
                return true;
            }
            // topLevel walks up from a subdivision, so standing inside a subclaim reports on the
            // owner of its top-level claim.
            ClaimSnapshot claim = topLevel(claims.findClaimAt(player.level(), player.blockPosition()));
            if (claim == null) {
                sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
                return true;
            }
            ownerId = claim.ownerId();
            // A top-level claim with no owner is reported as never expiring.
            if (ownerId == null) {
                sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
                return true;
            }
            ownerName = FabricPlayerLookup.name(server, ownerId);
        } else {
            // Naming another player needs the extra admin permission, on top of the base one
            // checked above.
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

    private void report(@NotNull FabricCommandSender sender,
                        @NotNull MinecraftServer server,
                        @NotNull UUID ownerId,
                        @NotNull String ownerName) {
        ClaimExpirationSettings expiration = settings.expiration();
        boolean online = server.getPlayerList().getPlayer(ownerId) != null;
        // An online owner counts as seen right now, so only offline owners get a last-active line.
        Long seen = online ? System.currentTimeMillis() : lastSeen.lastSeen(ownerId);
        long now = System.currentTimeMillis();
        sender.send(FabricDenialFeedback.TextMode.INFO,
                MessageKey.CLAIM_EXPIRY_PLAYER_HEADING, ownerName);
        sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_OWNER_STATUS,
                ownerName, sender.format(online
                        ? MessageKey.CLAIM_EXPIRY_OWNER_ONLINE : MessageKey.CLAIM_EXPIRY_OWNER_OFFLINE));
        if (seen == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_LAST_ACTIVE_UNKNOWN);
        } else if (!online) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_LAST_ACTIVE,
                    friendlyDuration(now - seen));
        }
        List<ClaimSnapshot> owned = ownedByAge(ownerId);
        if (owned.isEmpty()) {
            sender.send(FabricDenialFeedback.TextMode.INFO,
                    MessageKey.CLAIM_EXPIRY_PLAYER_NO_CLAIMS, ownerName);
            return;
        }
        if (!expiration.enabled()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
            return;
        }
        FabricClaimBlockService.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Could not read " + ownerName + "'s claim blocks.");
            return;
        }
        // Owners with enough bonus blocks, or enough bonus plus accrued blocks, are reported
        // exempt; the long cast keeps the sum from overflowing int.
        if (blocks.bonus() >= expiration.exceptWhenOwnerHasBonusClaimBlocks()
                || (long) blocks.bonus() + blocks.accrued() >= expiration.exceptWhenOwnerHasTotalClaimBlocks()) {
            sender.send(FabricDenialFeedback.TextMode.INFO,
                    MessageKey.CLAIM_EXPIRY_EXEMPT, "enough claim blocks");
            return;
        }
        if (seen == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO,
                    MessageKey.CLAIM_EXPIRY_EXEMPT, "not seen since the server started recording");
            return;
        }
        // Expiry is derived from last-seen time, claim count and the area of the oldest claim, the
        // same inputs assess passes to decide.
        Long expiresAt = ClaimExpirationPolicy.expiresAtMillis(
                expiration, seen, owned.size(), owned.get(0).bounds().area());
        if (expiresAt == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
            return;
        }
        // The permission check comes last and answers asynchronously; now was taken earlier, so
        // the remaining time is measured from when the report began.
        whenExempt(server, ownerId, exempt -> {
            if (exempt) {
                sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXEMPT,
                        DONT_EXPIRE_PERMISSION);
            } else if (expiresAt <= now) {
                sender.send(FabricDenialFeedback.TextMode.WARNING, MessageKey.CLAIM_EXPIRY_EXPIRED,
                        friendlyDuration(now - expiresAt));
            } else {
                sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXPIRES_IN,
                        friendlyDuration(expiresAt - now));
            }
        });
    }

    /**
     * Small non-admin claims in creative-rules worlds that the policy treats as unused.
     */
    @Nullable
    private Assessment assessUnusedClaims(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        ClaimExpirationSettings expiration = settings.expiration();
        // Zero or a negative number of days turns unused-claim expiry off.
        if (expiration.unusedClaimDays() <= 0) {
            return null;
        }
        boolean online = server.getPlayerList().getPlayer(ownerId) != null;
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
            // Only non-admin claims in creative-rules worlds that fit within the policy's width
            // (x) and height (z) limits are considered.
            if (!creative || claim.adminClaim()
                    || claim.bounds().xLength() > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_WIDTH
                    || claim.bounds().zLength() > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_HEIGHT) {
                continue;
            }
            // Null when the claim's world is not loaded; the policy receives that null as it
            // stands.
            Long score = playerInvestmentScore(server, claim);
            ClaimExpirationPolicy.Decision decision = ClaimExpirationPolicy.decideUnusedClaim(
                    expiration, online, lastSeen, true, false,
                    claim.bounds().xLength(), claim.bounds().zLength(), score, now);
            if (decision.expires()) {
                unused.add(claim);
            }
        }
        if (unused.isEmpty()) {
            return null;
        }
        // The result wraps only the qualifying claims under one EXPIRE_UNUSED_CLAIM decision,
        // which expire then deletes claim by claim.
        return new Assessment(ClaimExpirationPolicy.Decision.expired(
                ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM), unused);
    }

    /** Investment score of the claim in its loaded world, or null if that world is not loaded. */
    @Nullable
    private Long playerInvestmentScore(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        ServerLevel level = null;
        // Linear search of the loaded levels for the one whose key matches the claim's world.
        for (ServerLevel candidate : server.getAllLevels()) {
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

    @Nullable
    private Assessment assess(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        // Unreadable claim blocks give null, which every caller treats as keeping the claims.
        FabricClaimBlockService.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            return null;
        }
        List<ClaimSnapshot> owned = ownedByAge(ownerId);
        ClaimExpirationPolicy.Decision decision = ClaimExpirationPolicy.decide(
                settings.expiration(),
                server.getPlayerList().getPlayer(ownerId) != null,
                lastSeen.lastSeen(ownerId),
                blocks.accrued(),
                blocks.bonus(),
                owned.size(),
                owned.isEmpty() ? 0 : owned.get(0).bounds().area(),
                System.currentTimeMillis());
        return new Assessment(decision, owned);
    }

    /** Calls back on the server thread; never blocks it on the lookup. */
    private void whenExempt(@NotNull MinecraftServer server,
                            @NotNull UUID ownerId,
                            @NotNull Consumer<Boolean> then) {
        // Operator status is read on the calling thread and passed into the asynchronous
        // permission lookup.
        boolean operator = FabricOfflineOperators.isOperator(server, ownerId);
        claims.hasPermissionOffline(ownerId, DONT_EXPIRE_PERMISSION, operator).whenComplete((exempt, failure) -> {
            if (failure != null) {
                logger.warn("Could not look up {} for {}; their claims stay for now.",
                        DONT_EXPIRE_PERMISSION, ownerId, failure);
            }
            // A failed lookup counts as exempt, so an error never leads to deletion.
            boolean keep = failure != null || Boolean.TRUE.equals(exempt);
            // The result is handed back to the server thread, where the callbacks read and change
            // claims.
            server.execute(() -> then.accept(keep));
        });
    }

    @Nullable
    private FabricClaimBlockService.Entitlement entitlement(@NotNull UUID ownerId) {
        try {
            // An IOException is logged and turned into null instead of being thrown.
            return claims.claimBlockService().entitlement(ownerId);
        } catch (IOException exception) {
            logger.warn("Could not read the claim blocks of {}.", ownerId, exception);
            return null;
        }
    }

    @NotNull
    private List<ClaimSnapshot> ownedByAge(@NotNull UUID ownerId) {
        // Copies the repository's result into a new list before sorting. Ids ascend, so the oldest
        // claim comes first, and claims without an id sort last as Long.MAX_VALUE.
        List<ClaimSnapshot> owned = new ArrayList<>(claims.topLevelClaimsOwnedBy(ownerId));
        owned.sort(Comparator.comparing(claim -> claim.id() == null ? Long.MAX_VALUE : claim.id()));
        return owned;
    }

    @Nullable
    private ClaimSnapshot topLevel(@Nullable ClaimSnapshot claim) {
        ClaimSnapshot cursor = claim;
        int depth = 0;
        // Follows parent ids up to 16 steps, which ends the loop even if the parents form a cycle.
        // A parent that claimById cannot find gives null.
        while (cursor != null && cursor.parentId() != null && depth < 16) {
            cursor = claims.claimById(cursor.parentId());
            depth++;
        }
        return cursor;
    }

    @NotNull
    static String friendlyDuration(long durationMillis) {
        if (durationMillis < 0) {
            return "0 seconds";
        }
        long seconds = durationMillis / 1000;
        if (seconds < 60) {
            return plural(seconds, "second");
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return plural(minutes, "minute");
        }
        long hours = minutes / 60;
        minutes %= 60;
        if (hours < 24) {
            return minutes > 0 ? plural(hours, "hour") + ", " + plural(minutes, "minute") : plural(hours, "hour");
        }
        long days = hours / 24;
        hours %= 24;
        return hours > 0 ? plural(days, "day") + ", " + plural(hours, "hour") : plural(days, "day");
    }

    @NotNull
    private static String plural(long amount, @NotNull String unit) {
        // Only exactly 1 takes the singular form, so 0 becomes "0 seconds".
        return amount + " " + unit + (amount == 1 ? "" : "s");
    }

    /**
     * Pairs a policy decision with the claims it covers: every owned top-level claim from assess,
     * or only the qualifying claims from assessUnusedClaims.
     */
    private static final class Assessment {
        @NotNull
        private final ClaimExpirationPolicy.Decision decision;
        @NotNull
        private final List<ClaimSnapshot> claims;

        private Assessment(@NotNull ClaimExpirationPolicy.Decision decision,
                           @NotNull List<ClaimSnapshot> claims) {
            this.decision = decision;
            this.claims = claims;
        }
    }

}
