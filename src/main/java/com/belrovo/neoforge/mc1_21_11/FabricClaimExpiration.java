package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBlockLedger;
import com.belrovo.claims.ClaimExpirationPolicy;
import com.belrovo.claims.ClaimExpirationSettings;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.KnownPlayer;
import com.belrovo.claims.LastSeenStore;
import com.belrovo.claims.PermissionDefaults;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Claim expiry on the server's ticks: every {@code checkRateSeconds} one owner of top-level claims is
 * checked against the core's {@link ClaimExpirationPolicy}. Expiring claims are deleted unless a
 * {@link NeoForgeClaimEvents.ClaimExpirationEvent} listener cancels, then restored to nature where
 * the settings say so. It also answers {@code /checkclaimexpiry [player]}.
 */
final class FabricClaimExpiration {
    private static final int TICKS_PER_SECOND = 20;
    /** The first check waits 60 seconds, which is 1200 ticks, after the start. */
    private static final long FIRST_CHECK_DELAY_TICKS = 60L * TICKS_PER_SECOND;
    private static final String DONT_EXPIRE_PERMISSION = "griefprevention.dontexpire";

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final LastSeenStore lastSeen;
    private final FabricRestoreNature restoreNature;
    private final Logger logger;
    private @NotNull Iterator<UUID> owners = Collections.emptyIterator();
    private long tick;
    private long nextCheckTick = FIRST_CHECK_DELAY_TICKS;

    FabricClaimExpiration(@NotNull FabricClaimRepository claims, @NotNull FabricSettings settings,
            @NotNull LastSeenStore lastSeen, @NotNull FabricRestoreNature restoreNature, @NotNull Logger logger) {
        this.claims = claims;
        this.settings = settings;
        this.lastSeen = lastSeen;
        this.restoreNature = restoreNature;
        this.logger = logger;
    }

    /** Counts the server's ticks, to check one owner each interval. */
    void register() {
        ModPlatform.current().onEndServerTick(this::onTick);
    }

    private void onTick(@NotNull MinecraftServer server) {
        tick++;
        if (tick < nextCheckTick) {
            return;
        }
        ClaimExpirationSettings expiration = settings.expiration();
        // Rescheduled before the enabled test, so a disabled setting is read again one interval
        // later; a rate of zero or less makes every tick a check.
        nextCheckTick = tick + expiration.checkRateSeconds() * (long) TICKS_PER_SECOND;
        if (!expiration.enabled()) {
            return;
        }
        // An interval that finds the owners used up only deals them again, in a fresh random order,
        // so each later interval checks exactly one owner.
        if (owners.hasNext()) {
            check(server, owners.next());
            return;
        }
        List<UUID> shuffled = new ArrayList<>(claims.snapshots().stream()
                .filter(claim -> claim.parentId() == null && !claim.subdivision())
                .map(ClaimSnapshot::ownerId).filter(Objects::nonNull).distinct().toList());
        Collections.shuffle(shuffled);
        logger.debug("Checking {} claim owners for inactivity.", shuffled.size());
        owners = shuffled.iterator();
    }

    private void check(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        Assessment assessment = assess(server, ownerId);
        // Unreadable claim blocks keep the claims until the next round.
        if (assessment == null) {
            logger.debug("Claims of {} stay: unreadable claim blocks.", ownerId);
            return;
        }
        // Claims the main rule keeps may still expire as small unused claims in creative worlds.
        Assessment expiring = assessment.decision().expires() ? assessment : assessUnusedClaims(server, ownerId);
        if (expiring == null) {
            logger.debug("Claims of {} stay: {}.", ownerId, assessment.decision().reason());
        } else if (exempt(server, ownerId)) {
            logger.debug("Claims of {} stay: {}.", ownerId, DONT_EXPIRE_PERMISSION);
        } else {
            expire(server, ownerId, expiring);
        }
    }

    private void expire(@NotNull MinecraftServer server, @NotNull UUID ownerId, @NotNull Assessment assessment) {
        ClaimExpirationPolicy.Outcome outcome = assessment.decision().outcome();
        boolean unused = outcome == ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM;
        boolean newPlayer = outcome == ClaimExpirationPolicy.Outcome.EXPIRE_NEW_PLAYER_CLAIM;
        // A new player loses only the oldest claim; the other outcomes take every claim listed.
        List<ClaimSnapshot> expiring = newPlayer ? assessment.claims().subList(0, 1) : assessment.claims();
        String ownerName = FabricPlayerLookup.name(server, ownerId);
        int deleted = 0;
        for (ClaimSnapshot claim : expiring) {
            Long id = claim.id();
            // A listener on the bus may keep any single claim without stopping the others.
            if (id == null || !ModPlatform.fireClaimExpirationIfInstalled(claim)) {
                continue;
            }
            try {
                // A claim that is gone already is neither counted nor restored.
                if (claims.deleteClaimAs(id, null, null) != null) {
                    deleted++;
                    autoRestoreOnExpiration(server, claim);
                    logger.info(unused ? "Removed {}'s unused claim at {}." : "Expired {}'s claim at {}.",
                            ownerName, FabricClaimCommands.friendlyLocation(claim));
                }
            } catch (IOException exception) {
                logger.error("Could not delete {}'s {} claim at {}.", ownerName, unused ? "unused" : "expired",
                        FabricClaimCommands.friendlyLocation(claim), exception);
            }
        }
        if (deleted == 0) {
            return;
        }
        if (unused) {
            logger.info("{} unused claim(s) of {} expired after {} days away.",
                    deleted, ownerName, settings.expiration().unusedClaimDays());
        } else if (newPlayer) {
            logger.info("{}'s new player claim expired.", ownerName);
        } else {
            logger.info("{} of {}'s claims expired after {} days away.",
                    deleted, ownerName, settings.expiration().daysInactive());
        }
    }

    /** Restores an expired claim in creative-rule worlds, or anywhere when survival restoration is on. */
    private void autoRestoreOnExpiration(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        // Admin claims and subdivisions are never restored.
        if (claim.adminClaim() || claim.parentId() != null) {
            return;
        }
        if (!settings.world().creativeRulesApply(claim.worldKey())
                && !settings.expiration().automaticNatureRestorationSurvivalWorlds()) {
            return;
        }
        // A claim whose world is not loaded is deleted without restoring.
        ServerLevel level = level(server, claim);
        if (level != null) {
            restoreNature.restoreClaim(level, claim, 0L);
        }
    }

    /** Reports when the claims of the owner of the claim here, or of a named player, expire. */
    boolean checkExpiry(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        if (!sender.checkPermission("griefprevention.checkclaimexpiry")) {
            return true;
        }
        // More than one argument shows the usage.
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
            // Standing in a subdivision reports on its top-level claim, whose owner is the one
            // whose claims expire.
            BlockPos at = player.blockPosition();
            ClaimSnapshot claim = claims.findClaimAt(claims.worldKey(FabricVersionCompat.level(player)),
                    at.getX(), at.getY(), at.getZ(), false, true).orElse(null);
            if (claim == null) {
                sender.sendError(MessageKey.CLAIM_EXPIRY_NO_CLAIM);
                return true;
            }
            ownerId = claim.ownerId();
            if (ownerId == null) {
                sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
                return true;
            }
            ownerName = FabricPlayerLookup.name(server, ownerId);
        } else {
            // Naming another player needs the admin permission on top of the base one.
            if (!sender.checkPermission("griefprevention.admin.checkclaimexpiry")) {
                return true;
            }
            KnownPlayer known = FabricPlayerLookup.find(server, args[0]);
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
        boolean online = online(server, ownerId);
        long now = System.currentTimeMillis();
        // An online owner counts as seen right now, so the last-active line is for offline owners.
        Long seen = online ? Long.valueOf(now) : lastSeen.lastSeen(ownerId);
        sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_PLAYER_HEADING, ownerName);
        sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_OWNER_STATUS, ownerName,
                sender.format(online ? MessageKey.CLAIM_EXPIRY_OWNER_ONLINE : MessageKey.CLAIM_EXPIRY_OWNER_OFFLINE));
        if (seen == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_LAST_ACTIVE_UNKNOWN);
        } else if (!online) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_LAST_ACTIVE,
                    ClaimExpirationPolicy.friendlyDuration(now - seen));
        }
        List<ClaimSnapshot> owned = List.copyOf(claims.topLevelClaimsOwnedBy(ownerId));
        if (owned.isEmpty()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_PLAYER_NO_CLAIMS, ownerName);
            return;
        }
        if (!expiration.enabled()) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
            return;
        }
        ClaimBlockLedger.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read " + ownerName + "'s claim blocks.");
            return;
        }
        // Summed in long, so two large block counts cannot overflow into a small total.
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
        // The estimate uses the claim count and the area of the oldest claim only.
        Long expiresAt = ClaimExpirationPolicy.expiresAtMillis(expiration, seen, owned.size(),
                owned.get(0).bounds().area());
        if (expiresAt == null) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_NEVER_EXPIRES);
        } else if (exempt(server, ownerId)) {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXEMPT, DONT_EXPIRE_PERMISSION);
        } else if (expiresAt <= now) {
            sender.send(FabricDenialFeedback.TextMode.WARNING, MessageKey.CLAIM_EXPIRY_EXPIRED,
                    ClaimExpirationPolicy.friendlyDuration(now - expiresAt));
        } else {
            sender.send(FabricDenialFeedback.TextMode.INFO, MessageKey.CLAIM_EXPIRY_EXPIRES_IN,
                    ClaimExpirationPolicy.friendlyDuration(expiresAt - now));
        }
    }

    /** The owner's small claims in creative-rule worlds that count as unused, or null when none do. */
    private @Nullable Assessment assessUnusedClaims(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        ClaimExpirationSettings expiration = settings.expiration();
        // A value of zero or less turns off unused-claim expiry.
        if (expiration.unusedClaimDays() <= 0) {
            return null;
        }
        boolean online = online(server, ownerId);
        Long seen = lastSeen.lastSeen(ownerId);
        long now = System.currentTimeMillis();
        List<ClaimSnapshot> unused = new ArrayList<>();
        for (ClaimSnapshot claim : claims.topLevelClaimsOwnedBy(ownerId)) {
            boolean creative = settings.world().creativeRulesApply(claim.worldKey());
            int width = claim.bounds().xLength();
            int length = claim.bounds().zLength();
            // Only the claims that can count as unused are scanned for their investment score.
            if (!creative || claim.adminClaim() || width > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_WIDTH
                    || length > ClaimExpirationPolicy.UNUSED_CLAIM_MAX_HEIGHT) {
                continue;
            }
            // Without its loaded world a claim has no score, which the policy counts as invested.
            ServerLevel level = level(server, claim);
            Long score = level == null ? null : FabricClaimInvestmentScore.score(level, claim, creative);
            if (ClaimExpirationPolicy.decideUnusedClaim(expiration, online, seen, creative, claim.adminClaim(), width,
                    length, score, now).expires()) {
                unused.add(claim);
            }
        }
        return unused.isEmpty() ? null : new Assessment(
                ClaimExpirationPolicy.Decision.expired(ClaimExpirationPolicy.Outcome.EXPIRE_UNUSED_CLAIM), unused);
    }

    /** The policy's decision on the owner's top-level claims, or null when their claim blocks are unreadable. */
    private @Nullable Assessment assess(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        ClaimBlockLedger.Entitlement blocks = entitlement(ownerId);
        if (blocks == null) {
            return null;
        }
        List<ClaimSnapshot> owned = List.copyOf(claims.topLevelClaimsOwnedBy(ownerId));
        return new Assessment(ClaimExpirationPolicy.decide(settings.expiration(), online(server, ownerId),
                lastSeen.lastSeen(ownerId), blocks.accrued(), blocks.bonus(), owned.size(),
                owned.isEmpty() ? 0 : owned.get(0).bounds().area(), System.currentTimeMillis()), owned);
    }

    /**
     * Whether the owner holds the node that keeps claims from expiring. With no permission mod on this
     * loader it follows operator status, read from the server's operator list for an offline owner.
     */
    private boolean exempt(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        ServerPlayer player = server.getPlayerList().getPlayer(ownerId);
        return player != null ? claims.hasPermission(player, DONT_EXPIRE_PERMISSION)
                : PermissionDefaults.holds(DONT_EXPIRE_PERMISSION,
                        PermissionDefaults.isListedOperator(server.getServerDirectory(), ownerId));
    }

    private static boolean online(@NotNull MinecraftServer server, @NotNull UUID ownerId) {
        return server.getPlayerList().getPlayer(ownerId) != null;
    }

    /** The loaded level the claim lies in, or null. */
    private @Nullable ServerLevel level(@NotNull MinecraftServer server, @NotNull ClaimSnapshot claim) {
        for (ServerLevel level : server.getAllLevels()) {
            if (claims.worldKey(level).equals(claim.worldKey())) {
                return level;
            }
        }
        return null;
    }

    private @Nullable ClaimBlockLedger.Entitlement entitlement(@NotNull UUID ownerId) {
        try {
            return claims.claimBlockService().entitlement(ownerId);
        } catch (IOException exception) {
            logger.warn("Could not read the claim blocks of {}.", ownerId, exception);
            return null;
        }
    }

    /** A decision with the claims it covers, oldest first. */
    private record Assessment(@NotNull ClaimExpirationPolicy.Decision decision, @NotNull List<ClaimSnapshot> claims) {
    }
}
