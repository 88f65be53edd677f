package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.editor.ScrollResizeGeometry;
import com.belrovo.fabric.mc26_1.mixin.InventoryAccessor;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Scroll-wheel resizing of claims on Fabric.
 *
 * <p>A player holding the claim modification tool enters resize mode for a claim and scrolls the
 * hotbar to push or pull the face they are aiming at, one step per scroll. The held slot is
 * switched back on the client after every accepted step. Nothing is applied until the player
 * right-clicks to confirm. Any attack, dropping or swapping an item, switching away from the tool,
 * leaving the level, dying, or the idle timeout ends the mode with the claim left untouched.
 */
@ApiStatus.Internal
public final class FabricScrollResize {

    /**
     * Confirm attempts also count as activity, so the limit runs from the last accepted scroll or
     * right-click, starting when the session is created.
     */
    private static final long IDLE_TIMEOUT_MILLIS = 60_000L;
    /**
     * How soon after an accepted scroll a further slot change still continues that scroll,
     * measured from the slot the client was last known to hold.
     */
    private static final long SCROLL_BURST_MILLIS = 250L;
    /**
     * Repeated use events arriving within this window after an accepted confirm are ignored.
     */
    private static final long USE_REPEAT_MILLIS = 150L;
    /**
     * Minimum ticks between redraws caused by the player moving to another block.
     */
    private static final long REDRAW_TICKS = 40L;
    /**
     * Reach, in blocks, used to find the block the player is aiming at when entering the mode.
     */
    private static final double TARGET_RANGE = 6.0;
    /**
     * Nearby top-level claims are searched this many blocks past the preview on X and Z only.
     */
    private static final int NEARBY_MARGIN = 16;
    /**
     * The registered instance, so the static hooks called from the packet mixins can reach it.
     */
    @Nullable
    private static volatile FabricScrollResize active;

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final FabricClaimResizer resizer;
    private final FabricClaimToolHooks tools;
    private final Logger logger;
    private final Map<UUID, Session> sessions = new HashMap<>();
    private long tick;

    FabricScrollResize(@NotNull FabricClaimRepository claims, @NotNull FabricFakeBlockVisualization visualization,
                       @NotNull FabricDenialFeedback feedback, @NotNull FabricSettings settings,
                       @NotNull FabricClaimResizer resizer, @NotNull FabricClaimToolHooks tools,
                       @NotNull Logger logger) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.settings = settings;
        this.resizer = resizer;
        this.tools = tools;
        this.logger = logger;
    }

    // Lifecycle

    /**
     * Wires the tick loop, the session cleanup on disconnect, the attacks that cancel the mode and
     * the right-clicks that confirm it.
     */
    void register() {
        // Each call replaces the instance the static hooks reach.
        active = this;

        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // Drops the session at once so the map does not keep disconnected players.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                sessions.remove(handler.getPlayer().getUUID()));

        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
                cancelOnAttack(player));
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                cancelOnAttack(player));

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> confirmOnUse(player, hand));
        UseItemCallback.EVENT.register((player, level, hand) -> confirmOnUse(player, hand));
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> confirmOnUse(player, hand));
    }

    /**
     * Called when the player changes the held hotbar slot. Returns whether the change was taken
     * as a resize scroll; the held slot is then switched back on the client.
     */
    public static boolean onHotbarSlot(@NotNull ServerPlayer player, int newSlot) {
        final FabricScrollResize resize = active;
        // Sessions live in a plain HashMap that the tick loop also uses, so calls off the server
        // thread are not handled and the slot change is left to normal handling.
        return resize != null && onServerThread(player) && resize.hotbarSlot(player, newSlot);
    }

    /**
     * Called for every player-action packet. Dropping items or swapping with the offhand cancels
     * resize mode and the action itself; other actions pass through.
     */
    public static boolean onPlayerAction(@NotNull ServerPlayer player, ServerboundPlayerActionPacket.@NotNull Action action) {
        final FabricScrollResize resize = active;
        if (resize == null || !onServerThread(player)) {
            return false;
        }

        if (action != ServerboundPlayerActionPacket.Action.DROP_ITEM
                && action != ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS
                && action != ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            return false;
        }

        Session session = resize.sessions.get(player.getUUID());
        if (session == null) {
            return false;
        }

        resize.cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
        // Resync the inventory so the client's predicted drop or swap is undone.
        player.inventoryMenu.sendAllDataToRemote();
        return true;
    }

    private static boolean onServerThread(@NotNull ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server != null && server.isSameThread();
    }

    private boolean hotbarSlot(@NotNull ServerPlayer player, int newSlot) {
        final Session session = sessions.get(player.getUUID());
        if (session == null) {
            return false;
        }

        int heldSlot = ((InventoryAccessor) player.getInventory()).griefPrevention$getSelected();
        if (newSlot == heldSlot) {
            return true; // An echo of the slot the server itself just switched back to.
        }

        // `lastScrollMillis` is refreshed only by accepted scrolls, so a burst ends
        // SCROLL_BURST_MILLIS after the last accepted step.
        long now = System.currentTimeMillis();
        // Outside a burst, a stale client slot is discarded so the step is measured from the
        // server's held slot alone.
        if (now - session.lastScrollMillis > SCROLL_BURST_MILLIS) {
            session.clientSlot = heldSlot; // A new burst starts from the slot the server holds.
        }
        int step = ScrollResizeGeometry.scrollStep(heldSlot, newSlot, session.clientSlot);
        if (step == 0) {
            // Not a scroll: ending the mode touches nothing but the preview.
            cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
            // Returning false lets the slot change go through as a normal hotbar switch.
            return false;
        }

        // Puts the client back on the tool slot. The reset may reach the client after it has
        // scrolled further, so the next change in this burst is measured from newSlot.
        player.connection.send(new ClientboundSetHeldSlotPacket(heldSlot));
        session.clientSlot = newSlot;
        session.lastScrollMillis = now;
        session.lastActivityMillis = now;
        applyStep(player, session, step);
        return true;
    }

    // Entering resize mode

    /** Enters resize mode for the claim the player aims at, has a corner selected in, or stands in. */
    boolean start(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        final ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.scrollresize")) {
            // A non-player or a sender without the permission is already handled, so the usage
            // text is not shown.
            return true;
        }
        if (args.length > 0) {
            return false; // the usage text
        }

        if (!settings.isModificationTool(player.getMainHandItem())) {
            sender.sendError(MessageKey.SCROLL_RESIZE_NEED_TOOL);
            return true;
        }

        final ServerLevel level = player.level();
        // A repeated start replaces any earlier session, even when this start is then refused.
        Session previous = sessions.get(player.getUUID());
        if (previous != null) {
            cancel(player, previous, null);
        }

        // The claim looked at wins when it is nested deeper than both the selected claim and the
        // one stood in; otherwise a selected corner wins over merely standing in a claim.
        FabricClaimToolHooks.SelectedCorner selection = tools.selectedCorner(player);
        ClaimSnapshot selected = selection == null ? null : claims.claimById(selection.claimId());
        ClaimSnapshot standingIn = claims.findClaimAt(level, player.blockPosition());
        ClaimSnapshot lookingAt = claimAtTarget(player, level);
        BlockPos corner = null;
        ClaimSnapshot claim;
        // depth() of a missing claim is -1, so any claim looked at beats an absent one. Looking at
        // a subdivision (depth 1) while standing in its parent (0) with no selection (-1) picks
        // the subdivision. On a tie the selection wins, then the claim stood in.
        if (lookingAt != null && depth(lookingAt) > depth(selected) && depth(lookingAt) > depth(standingIn)) {
            claim = lookingAt;
        } else if (selected != null) {
            claim = selected;
            corner = selection.corner();
        } else {
            claim = standingIn;
        }
        // Session needs a non-null id, so a claim without one is refused here.
        if (claim == null || claim.id() == null) {
            sender.sendError(MessageKey.SCROLL_RESIZE_NO_CLAIM);
            return true;
        }

        if (!claims.allows(claim, player, ClaimTrustLevel.EDIT)) {
            sender.sendError(MessageKey.NOT_YOUR_CLAIM);
            return true;
        }
        if (claim.bounds().isShaped()) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Shaped claims can't be scroll-resized on Fabric yet.");
            return true;
        }

        // The session takes over from any pending corner selection.
        tools.clearSelection(player);

        // The claim-block balance is read once, here. Every later check measures against that
        // value.
        Session session = new Session(claim, level, corner, remainingClaimBlocks(player, claim));
        // The first scroll is measured from the slot held when the mode starts.
        session.clientSlot = ((InventoryAccessor) player.getInventory()).griefPrevention$getSelected();
        sessions.put(player.getUUID(), session);
        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, session.cornerSelection
                ? MessageKey.SCROLL_RESIZE_START_CORNER
                : MessageKey.SCROLL_RESIZE_START);
        return true;
    }

    // Confirming and cancelling

    @NotNull
    private InteractionResult cancelOnAttack(@NotNull Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        Session session = sessions.get(serverPlayer.getUUID());
        if (session == null) {
            return InteractionResult.PASS;
        }

        cancel(serverPlayer, session, MessageKey.SCROLL_RESIZE_CANCELLED);
        return InteractionResult.FAIL; // Cancel the swing on the server as well.
    }

    @NotNull
    private InteractionResult confirmOnUse(@NotNull Player player, @NotNull InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        Session session = sessions.get(serverPlayer.getUUID());
        if (session == null) {
            return InteractionResult.PASS;
        }

        // Both hands fire for one right-click; only the main hand confirms.
        if (hand == InteractionHand.MAIN_HAND) {
            confirm(serverPlayer, session);
        }
        // Both hands report SUCCESS so neither hand's normal use runs while the session is open.
        return InteractionResult.SUCCESS;
    }

    private void confirm(@NotNull ServerPlayer player, @NotNull Session session) {
        long now = System.currentTimeMillis();
        if (now - session.lastUseMillis < USE_REPEAT_MILLIS) {
            return;
        }
        session.lastUseMillis = now;
        session.lastActivityMillis = now;

        UUID playerId = player.getUUID();
        // Re-resolve the claim: it may have changed or been deleted since the session started.
        ClaimSnapshot claim = claims.claimById(session.claimId);
        if (claim == null) {
            sessions.remove(playerId);
            feedback.sendError(player, MessageKey.SCROLL_RESIZE_CLAIM_GONE);
            visualization.clear(player);
            return;
        }

        if (!session.hasChanges()) {
            sessions.remove(playerId);
            feedback.send(player, FabricDenialFeedback.TextMode.INFO, MessageKey.SCROLL_RESIZE_UNCHANGED);
            restoreOutline(player, session);
            return;
        }

        // A refused confirm keeps the mode on so the player can adjust the preview.
        final ClaimBounds preview = session.preview();
        // Placement is checked again here because the value from the last render may be out of
        // date.
        session.conflict = conflict(session, preview);
        if (session.conflict != null) {
            feedback.sendText(player, FabricDenialFeedback.TextMode.ERROR, session.conflict);
            return;
        }

        // The session ends before the trust check, so losing trust ends the mode instead of
        // leaving it open.
        sessions.remove(playerId);
        if (!claims.allows(claim, player, ClaimTrustLevel.EDIT)) {
            // The player's rights were removed mid-resize.
            feedback.sendError(player, MessageKey.NOT_YOUR_CLAIM);
            restoreOutline(player, session);
            return;
        }

        // The session is already removed, so the resizer's result decides what the player sees
        // next.
        resizer.resize(player, session.level, session.claimId, preview, eyeBlock(player));
    }

    private void cancel(@NotNull ServerPlayer player, @NotNull Session session, @Nullable MessageKey message) {
        // Removes only when this exact session is still registered. A session that was already
        // ended or replaced sends no second message and does not touch the newer preview.
        if (!sessions.remove(player.getUUID(), session)) {
            return;
        }
        restoreOutline(player, session);
        if (message != null) {
            feedback.send(player, FabricDenialFeedback.TextMode.INFO, message);
        }
    }

    /**
     * Shows the claim's current outline again, or clears the fake blocks when the claim is gone
     * or the player is no longer in the session's level.
     */
    private void restoreOutline(@NotNull ServerPlayer player, @NotNull Session session) {
        ClaimSnapshot claim = claims.claimById(session.claimId);
        // The outline is drawn only in the session's level; elsewhere the fake blocks are just
        // cleared.
        if (claim != null && player.level() == session.level) {
            visualization.visualizeClaim(player, session.level, claim, eyeBlock(player));
        } else {
            visualization.clear(player);
        }
    }

    // Stepping

    /**
     * One scroll: {@code scroll} is the signed number of slots scrolled. The face the player is
     * aiming at is moved, with the direction adjusted by which way the player faces it.
     */
    private void applyStep(@NotNull ServerPlayer player, @NotNull Session session, int scroll) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        ScrollResizeGeometry.Face face = ScrollResizeGeometry.targetFace(
                eye.x, eye.y, eye.z, look.x, look.y, look.z,
                session.bounds, session.threeDimensional, session.allowedFaces);

        int[] next = null;
        if (face != null) {
            double facing = ScrollResizeGeometry.facing(face, look.x, look.y, look.z);
            next = ScrollResizeGeometry.step(session.bounds, face, ScrollResizeGeometry.directedStep(scroll, facing));
        }
        // Both no face in view and a refused step leave the bounds unchanged and only show the
        // limit message.
        if (next == null) {
            feedback.sendActionBar(player, FabricDenialFeedback.TextMode.ERROR,
                    feedback.format(MessageKey.SCROLL_RESIZE_LIMIT));
            return;
        }

        session.bounds = next;
        // Drawing waits for the next tick, so several scrolls in one tick render once.
        session.redraw = true;
    }

    // The loop

    private void tick(@NotNull MinecraftServer server) {
        // Counted even with no sessions, so drawnAtTick stays comparable in server ticks.
        tick++;
        if (sessions.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Iterates over a copy because cancel() and render() remove entries during the loop.
        for (Map.Entry<UUID, Session> entry : new ArrayList<>(sessions.entrySet())) {
            Session session = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                sessions.remove(entry.getKey()); // disconnect listener should have beaten us here
                continue;
            }

            // Dying, leaving the level, or no longer holding the tool ends the mode without
            // touching the claim.
            if (!player.isAlive() || player.level() != session.level
                    || !settings.isModificationTool(player.getMainHandItem())) {
                cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
                continue;
            }
            if (now - session.lastActivityMillis >= IDLE_TIMEOUT_MILLIS) {
                cancel(player, session, MessageKey.SCROLL_RESIZE_TIMED_OUT);
                continue;
            }

            // Movement alone redraws at most every REDRAW_TICKS, which is 2 seconds at 20 ticks
            // per second. drawnFrom starts null, but redraw starts true, so the first pass always
            // draws.
            if (session.redraw || (tick - session.drawnAtTick >= REDRAW_TICKS
                    && !player.blockPosition().equals(session.drawnFrom))) {
                render(player, session);
            }
        }
    }

    /** Draws the preview (and nearby claims) and keeps the size text current. */
    private void render(@NotNull ServerPlayer player, @NotNull Session session) {
        // The draw state is updated first, so a claim found gone below is not drawn again on later
        // ticks.
        session.redraw = false;
        session.drawnAtTick = tick;
        session.drawnFrom = player.blockPosition();

        ClaimSnapshot claim = claims.claimById(session.claimId);
        if (claim == null) {
            sessions.remove(player.getUUID());
            feedback.sendError(player, MessageKey.SCROLL_RESIZE_CLAIM_GONE);
            visualization.clear(player);
            return;
        }

        final ClaimBounds preview = session.preview();
        session.conflict = conflict(session, preview);
        visualization.visualizeResizePreview(player, session.level, claim, preview,
                session.conflict != null, around(claim, preview));
        sendSize(player, session, preview);
    }

    /** The size in the action bar, with the height for 3D claims and the blocks left when known. */
    private void sendSize(@NotNull ServerPlayer player, @NotNull Session session, @NotNull ClaimBounds preview) {
        String width = String.valueOf(preview.xLength());
        String length = String.valueOf(preview.zLength());
        String size = session.threeDimensional
                ? feedback.format(MessageKey.SCROLL_RESIZE_SIZE_3D, width, length, String.valueOf(preview.yHeight()))
                : feedback.format(MessageKey.SCROLL_RESIZE_SIZE, width, length);
        if (session.conflict != null) {
            // While there is a conflict, the blocks-left figure is replaced by the reason.
            feedback.sendActionBar(player, FabricDenialFeedback.TextMode.ERROR, size + " - " + session.conflict);
            return;
        }

        Integer remaining = session.remainingAfter(preview);
        if (remaining != null) {
            size = feedback.format(MessageKey.SCROLL_RESIZE_BLOCKS_LEFT, size, String.valueOf(remaining));
        }
        feedback.sendActionBar(player, FabricDenialFeedback.TextMode.INSTRUCTION, size);
    }

    /**
     * Why the preview cannot be confirmed, or {@code null} when it can. Placement is checked
     * first, then the claim-block balance.
     */
    @Nullable
    private String conflict(@NotNull Session session, @NotNull ClaimBounds preview) {
        FabricClaimRepository.UpdateClaimResult refused = claims.checkPlacement(session.claimId, preview);
        if (refused != null) {
            return feedback.format(refused.isMissing()
                    ? MessageKey.SCROLL_RESIZE_CLAIM_GONE
                    : MessageKey.SCROLL_RESIZE_CONFLICT);
        }
        Integer remaining = session.remainingAfter(preview);
        if (remaining != null && remaining < 0) {
            // The shortfall is shown as a positive number: remaining -30 shows 30.
            return feedback.format(MessageKey.SCROLL_RESIZE_NOT_ENOUGH_BLOCKS,
                    String.valueOf(-remaining));
        }
        return null;
    }

    /**
     * Claims drawn for context: the parent and siblings, the claim's own subdivisions, and other
     * top-level claims near the preview.
     */
    @NotNull
    private List<ClaimSnapshot> around(@NotNull ClaimSnapshot claim, @NotNull ClaimBounds preview) {
        Map<Long, ClaimSnapshot> shown = new LinkedHashMap<>();
        Long parentId = claim.parentId();
        if (parentId != null) {
            ClaimSnapshot parent = claims.claimById(parentId);
            if (parent != null) {
                shown.put(parentId, parent);
            }
            for (ClaimSnapshot sibling : claims.subdivisionsOf(parentId)) {
                shown.put(sibling.id(), sibling);
            }
        }
        for (ClaimSnapshot child : claims.subdivisionsOf(Objects.requireNonNull(claim.id()))) {
            shown.put(child.id(), child);
        }

        // The claim's own top-level ancestor is kept out of the nearby claims. A parent is shown
        // only through the parentId branch above.
        long topLevelId = topLevelId(claim);
        // Only X and Z are widened. A preview of x 0..31 searches x -16..47 over the same Y range.
        ClaimBounds area = ClaimBounds.rectangle(
                preview.minX() - NEARBY_MARGIN, preview.minY(), preview.minZ() - NEARBY_MARGIN,
                preview.maxX() + NEARBY_MARGIN, preview.maxY(), preview.maxZ() + NEARBY_MARGIN);
        for (ClaimSnapshot nearby : claims.candidates(claim.worldKey(), area)) {
            // topLevelId is a long, so nearby.id() is unboxed and compared by value.
            if (nearby.parentId() == null && nearby.id() != null && nearby.id() != topLevelId) {
                shown.put(nearby.id(), nearby);
            }
        }

        // The claim itself can arrive as one of its parent's subdivisions, so it is dropped last.
        shown.remove(claim.id());
        return new ArrayList<>(shown.values());
    }

    // Helpers

    /** The claim at the block the player is aiming at, if any. */
    @Nullable
    private ClaimSnapshot claimAtTarget(@NotNull ServerPlayer player, @NotNull ServerLevel level) {
        // The false argument leaves fluids out of the pick.
        HitResult hit = player.pick(TARGET_RANGE, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            return claims.findClaimAt(level, blockHit.getBlockPos());
        }
        return null;
    }

    /**
     * The claim-block balance behind the session: the remaining blocks for a top-level claim
     * owned by the player, {@code null} otherwise or when the balance cannot be read.
     */
    @Nullable
    private Integer remainingClaimBlocks(@NotNull ServerPlayer player, @NotNull ClaimSnapshot claim) {
        UUID ownerId = claim.ownerId();
        // Subdivisions and claims owned by someone else have no balance, so resizing them is not
        // limited by claim blocks.
        if (claim.parentId() != null || ownerId == null || !ownerId.equals(player.getUUID())) {
            return null;
        }
        try {
            return claims.claimBlockBalance(ownerId).remaining();
        } catch (IOException exception) {
            logger.warn("Could not read the claim-block balance of {}.", ownerId, exception);
            return null;
        }
    }

    private int depth(@Nullable ClaimSnapshot claim) {
        // A missing claim counts -1 and a top-level claim counts 0. The walk stops at 16 steps, so
        // a loop in parent links cannot hang it, and it also stops at a parent that no longer
        // exists.
        int depth = -1;
        for (ClaimSnapshot cursor = claim; cursor != null && depth < 16;
             cursor = cursor.parentId() == null ? null : claims.claimById(cursor.parentId())) {
            depth++;
        }
        return depth;
    }

    private long topLevelId(@NotNull ClaimSnapshot claim) {
        ClaimSnapshot topLevel = claim;
        // Same 16-step cap. A missing parent leaves the highest claim found as the result.
        for (int depth = 0; topLevel.parentId() != null && depth < 16; depth++) {
            ClaimSnapshot parent = claims.claimById(topLevel.parentId());
            if (parent == null) {
                break;
            }
            topLevel = parent;
        }
        // Throws when the highest claim reached has no id.
        return Objects.requireNonNull(topLevel.id());
    }

    @NotNull
    private static BlockPos eyeBlock(@NotNull ServerPlayer player) {
        return BlockPos.containing(player.getEyePosition());
    }

    // Session

    /**
     * One player's pending resize. Growth is measured against the claim-block balance read when
     * the session started; shrinking counts blocks back in full.
     */
    private static final class Session {

        private final long claimId;
        @NotNull
        private final ServerLevel level;
        private final boolean threeDimensional;
        private final int @NotNull [] originalBounds;
        /** {@code [minX, minY, minZ, maxX, maxY, maxZ]} of the current proposal. */
        private int @NotNull [] bounds;
        private final @NotNull EnumSet<ScrollResizeGeometry.Face> allowedFaces;
        private final boolean cornerSelection;
        private final int originalArea;
        @Nullable
        private final Integer remainingBefore;
        /** The slot the client is last known to hold. */
        private int clientSlot;
        /** When a scroll step was last accepted. */
        private long lastScrollMillis;
        private long lastActivityMillis = System.currentTimeMillis();
        private long lastUseMillis;
        private boolean redraw = true;
        private long drawnAtTick;
        @Nullable
        private BlockPos drawnFrom;
        @Nullable
        private String conflict;

        private Session(@NotNull ClaimSnapshot claim, @NotNull ServerLevel level, @Nullable BlockPos corner,
                        @Nullable Integer remainingBefore) {
            this.claimId = Objects.requireNonNull(claim.id());
            this.level = level;
            this.threeDimensional = claim.threeDimensional();
            ClaimBounds bounds = claim.bounds();
            this.originalBounds = new int[] {
                    bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()
            };
            // A separate copy, so steps change only bounds and hasChanges() can compare it with
            // the original.
            this.bounds = originalBounds.clone();
            // A selected corner limits the movable faces to the ones meeting at that corner.
            EnumSet<ScrollResizeGeometry.Face> all = ScrollResizeGeometry.allFaces(threeDimensional);
            this.allowedFaces = corner == null
                    ? all
                    : ScrollResizeGeometry.cornerFaces(this.bounds, corner.getX(), corner.getY(), corner.getZ(), threeDimensional);
            // True only when the corner narrowed the faces; a corner that allows every face counts
            // as no corner.
            this.cornerSelection = allowedFaces.size() < all.size();
            this.originalArea = bounds.area();
            this.remainingBefore = remainingBefore;
        }

        @NotNull
        private ClaimBounds preview() {
            return ClaimBounds.rectangle(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }

        /** Shrinking gives blocks back in full; {@code null} when there is no balance. */
        @Nullable
        private Integer remainingAfter(@NotNull ClaimBounds preview) {
            // Worked example: remainingBefore 100, a 20x20 claim (area 400) grown to 22x20 (440)
            // leaves 60, and shrunk to 18x20 (360) leaves 140.
            return remainingBefore == null ? null : remainingBefore + originalArea - preview.area();
        }

        private boolean hasChanges() {
            return !Arrays.equals(bounds, originalBounds);
        }
    }
}
