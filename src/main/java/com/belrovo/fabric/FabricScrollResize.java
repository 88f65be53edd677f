package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.editor.ScrollResizeGeometry;
import com.belrovo.fabric.mixin.InventoryAccessor;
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
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2735;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Fabric hotbar scroll-wheel claim resizing.
 *
 * <p>While a session runs, scrolling the hotbar moves the targeted face of the claim, using an item
 * confirms the new bounds, and attacking, dropping or swapping items cancels. Hotbar scrolls arrive
 * through {@link #onHotbarSlot}.</p>
 */
@ApiStatus.Internal
public final class FabricScrollResize {
    /** Drop an abandoned preview after this long without any activity. */
    private static final long IDLE_TIMEOUT_MILLIS = 60_000L;
    /** A scroll tick landing this soon after the previous one still counts as the same burst. */
    private static final long SCROLL_BURST_MILLIS = 250L;
    /** A use event this soon after the previous one is ignored, so one click confirms once. */
    private static final long USE_REPEAT_MILLIS = 150L;
    /** Re-draw an unchanged outline at most this often, and only once the player has moved. */
    private static final long REDRAW_TICKS = 20L * 2;
    /** Reach of the targeting ray. */
    private static final double TARGET_RANGE = 6.0D;
    /** Blocks around the preview searched for nearby top-level claims to draw. */
    private static final int NEARBY_MARGIN = 16;

    /** The registered instance the static packet hooks dispatch to. */
    private static volatile @Nullable FabricScrollResize active;

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final FabricClaimResizer resizer;
    private final FabricClaimToolHooks tools;
    private final Logger logger;

    /**
     * Keyed by player UUID, so each player has at most one drag at a time.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Counts every server tick, even with no sessions, so REDRAW_TICKS is measured in real ticks.
     */
    private long tick;

    FabricScrollResize(@NotNull FabricClaimRepository claims,
                       @NotNull FabricFakeBlockVisualization visualization,
                       @NotNull FabricDenialFeedback feedback,
                       @NotNull FabricSettings settings,
                       @NotNull FabricClaimResizer resizer,
                       @NotNull FabricClaimToolHooks tools,
                       @NotNull Logger logger) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.settings = settings;
        this.resizer = resizer;
        this.tools = tools;
        this.logger = logger;
    }

    void register() {
        // Set before the callbacks are registered. The static packet hooks read it without
        // locking, which is why the field is volatile.
        active = this;
        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // Drop the session of a disconnecting player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                sessions.remove(handler.method_32311().method_5667()));
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> cancelOnAttack(player));
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> cancelOnAttack(player));
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> confirmOnUse(player, hand));
        UseItemCallback.EVENT.register((player, level, hand) -> confirmOnUse(player, hand));
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> confirmOnUse(player, hand));
    }

    /**
     * Handle a "select hotbar slot" packet, turning a scroll burst into a face drag.
     *
     * @return whether the packet was consumed
     */
    public static boolean onHotbarSlot(@NotNull class_3222 player, int newSlot) {
        FabricScrollResize resize = active;
        // With no registered instance, or off the server thread, the packet is not consumed and is
        // handled as usual.
        return resize != null && onServerThread(player) && resize.hotbarSlot(player, newSlot);
    }

    /**
     * Handle a player action packet, cancelling a running drag when the player drops an item or
     * swaps hands.
     *
     * @return whether the action was consumed
     */
    public static boolean onPlayerAction(@NotNull class_3222 player, @NotNull class_2846.class_2847 action) {
        FabricScrollResize resize = active;
        if (resize == null || !onServerThread(player)) {
            return false;
        }
        // Only these three actions end a drag. Every other action returns false and runs normally.
        if (action != class_2846.class_2847.field_12975
                && action != class_2846.class_2847.field_12970
                && action != class_2846.class_2847.field_12969) {
            return false;
        }
        Session session = resize.sessions.get(player.method_5667());
        if (session == null) {
            return false;
        }
        resize.cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
        // Resync the player's inventory with the client, since the action itself is dropped.
        player.field_7498.method_34252();
        return true;
    }

    // Packet hooks may be called off the server thread; only the server thread is handled.
    private static boolean onServerThread(@NotNull class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        return server != null && server.method_18854();
    }

    /**
     * Turn a scroll burst into a face drag, by differencing slot numbers across it.
     *
     * <p>The server keeps the player on the held slot and remembers the slot the client believes
     * it is on, so each new slot packet can be turned into a scroll step.</p>
     */
    private boolean hotbarSlot(@NotNull class_3222 player, int newSlot) {
        Session session = sessions.get(player.method_5667());
        if (session == null) {
            return false;
        }
        int heldSlot = ((InventoryAccessor) player.method_31548()).griefPrevention$getSelected();
        // An unchanged slot carries nothing.
        if (newSlot == heldSlot) {
            // Returning true still consumes the packet, so a repeat of the held slot during a drag
            // is dropped without moving a face.
            return true;
        }
        long now = System.currentTimeMillis();
        // The first notch of a burst starts from the held slot.
        if (now - session.lastScrollMillis > SCROLL_BURST_MILLIS) {
            session.clientSlot = heldSlot;
        }
        int step = ScrollResizeGeometry.scrollStep(heldSlot, newSlot, session.clientSlot);
        // A zero step means the slot change was judged not to be a scroll. The drag ends and false
        // lets the slot change go through normally.
        if (step == 0) {
            // Not a scroll: end the drag and let the slot change through.
            cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
            return false;
        }
        // Keep the client on the held slot; the scroll moves a face instead.
        player.field_13987.method_14364(new class_2735(heldSlot));
        session.clientSlot = newSlot;
        session.lastScrollMillis = now;
        session.lastActivityMillis = now;
        // This only updates the bounds and marks a redraw; drawing happens on the next server
        // tick.
        applyStep(player, session, step);
        return true;
    }

    /**
     * Run the command: begin a face drag on a claim the player may edit.
     *
     * @return whether the command was handled, false when it should get the general usage help
     */
    boolean start(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        // Returns true so the usage help is not shown on top of a missing player or permission.
        if (player == null || !sender.checkPermission("griefprevention.scrollresize")) {
            return true;
        }
        // Any argument at all falls back to the general usage help.
        if (args.length > 0) {
            return false;
        }
        if (!settings.isModificationTool(player.method_6047())) {
            sender.sendError(MessageKey.SCROLL_RESIZE_NEED_TOOL);
            return true;
        }
        class_3218 level = player.method_51469();
        // Any earlier drag is ended before the checks below, so even a start that fails ends it,
        // restoring its outline without sending a message.
        Session previous = sessions.get(player.method_5667());
        if (previous != null) {
            cancel(player, previous, null);
        }
        FabricClaimToolHooks.SelectedCorner selection = tools.selectedCorner(player);
        ClaimSnapshot selected = selection == null ? null : claims.claimById(selection.claimId());
        ClaimSnapshot standingIn = claims.findClaimAt(level, player.method_24515());
        // The looked-at claim wins when it is nested deeper than both the selected and the stood-in
        // claim; otherwise the selection, then the stood-in claim. Only a used selection restricts
        // the draggable faces to its corner.
        ClaimSnapshot lookingAt = claimAtTarget(player, level);
        // depth gives -1 for null, 0 for a top-level claim and 1 for a subdivision. For example,
        // standing in a top-level claim (0) with no selection (-1) while looking at one of its
        // subdivisions (1) picks the subdivision. A tie never picks the looked-at claim.
        ClaimSnapshot claim = (lookingAt != null && depth(lookingAt) > depth(selected)
                && depth(lookingAt) > depth(standingIn)) ? lookingAt
                : selected != null ? selected : standingIn;
        // The selected corner applies only when the selected claim won; otherwise every face of
        // the chosen claim is draggable.
        class_2338 corner = selected != null && claim == selected ? selection.corner() : null;
        // A claim without an id cannot be tracked by a session.
        if (claim == null || claim.id() == null) {
            sender.sendError(MessageKey.SCROLL_RESIZE_NO_CLAIM);
            return true;
        }
        // Edit trust is checked here and again at confirmation, since it can change during the
        // drag.
        if (!claims.allows(claim, player, ClaimTrustLevel.EDIT)) {
            sender.sendError(MessageKey.NOT_YOUR_CLAIM);
            return true;
        }
        if (claim.bounds().isShaped()) {
            // Only box-shaped claims can be dragged face by face.
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Shaped claims can't be scroll-resized on Fabric yet.");
            return true;
        }
        // The corner selection is consumed by the drag.
        tools.clearSelection(player);
        Session session = new Session(claim, level, corner, remainingClaimBlocks(player, claim));
        session.clientSlot = ((InventoryAccessor) player.method_31548()).griefPrevention$getSelected();
        sessions.put(player.method_5667(), session);
        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, session.cornerSelection
                ? MessageKey.SCROLL_RESIZE_START_CORNER : MessageKey.SCROLL_RESIZE_START);
        return true;
    }

    private @NotNull class_1269 cancelOnAttack(@NotNull class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        Session session = sessions.get(serverPlayer.method_5667());
        if (session == null) {
            return class_1269.field_5811;
        }
        cancel(serverPlayer, session, MessageKey.SCROLL_RESIZE_CANCELLED);
        // Swallow the swing too, so a cancelling click does nothing else.
        return class_1269.field_5814;
    }

    private @NotNull class_1269 confirmOnUse(@NotNull class_1657 player, @NotNull class_1268 hand) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        Session session = sessions.get(serverPlayer.method_5667());
        if (session == null) {
            return class_1269.field_5811;
        }
        // Only the hand compared here confirms. The other hand's event is still swallowed by the
        // return below.
        if (hand == class_1268.field_5808) {
            confirm(serverPlayer, session);
        }
        // A resize in progress owns the right click outright: nothing the tool is pointed at may
        // act, and both hands are held back.
        return class_1269.field_5812;
    }

    private void confirm(@NotNull class_3222 player, @NotNull Session session) {
        long now = System.currentTimeMillis();
        // Uses closer together than 150 ms count as one confirm. For example, uses at 0, 100 and
        // 200 ms: 0 is accepted, 100 is ignored, and 200 is accepted, since only accepted uses
        // move lastUseMillis.
        if (now - session.lastUseMillis < USE_REPEAT_MILLIS) {
            return;
        }
        session.lastUseMillis = now;
        session.lastActivityMillis = now;
        UUID playerId = player.method_5667();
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
        ClaimBounds preview = session.preview();
        // Re-check the conflict at confirmation time; a conflicting preview keeps the drag running.
        session.conflict = conflict(session, preview);
        if (session.conflict != null) {
            feedback.sendText(player, FabricDenialFeedback.TextMode.ERROR, session.conflict);
            return;
        }
        // The session is removed before the trust check, so losing edit trust mid-drag ends the
        // drag rather than leaving it open.
        sessions.remove(playerId);
        if (!claims.allows(claim, player, ClaimTrustLevel.EDIT)) {
            feedback.sendError(player, MessageKey.NOT_YOUR_CLAIM);
            restoreOutline(player, session);
            return;
        }
        resizer.resize(player, session.level, session.claimId, preview, eyeBlock(player));
    }

    // Ends the drag only if it is still the player's current one, restoring the real claim outline.
    private void cancel(@NotNull class_3222 player, @NotNull Session session, @Nullable MessageKey message) {
        // The two-argument remove only ends the drag if this exact session is still the player's
        // current one, so a session already replaced by a newer start, or already removed, changes
        // nothing and sends no message.
        if (!sessions.remove(player.method_5667(), session)) {
            return;
        }
        restoreOutline(player, session);
        if (message != null) {
            feedback.send(player, FabricDenialFeedback.TextMode.INFO, message);
        }
    }

    private void restoreOutline(@NotNull class_3222 player, @NotNull Session session) {
        ClaimSnapshot claim = claims.claimById(session.claimId);
        // The real outline is redrawn only in the dimension the drag started in; elsewhere the
        // view is just cleared.
        if (claim != null && player.method_51469() == session.level) {
            visualization.visualizeClaim(player, session.level, claim, eyeBlock(player));
        } else {
            visualization.clear(player);
        }
    }

    private void applyStep(@NotNull class_3222 player, @NotNull Session session, int scroll) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F);
        ScrollResizeGeometry.Face face = ScrollResizeGeometry.targetFace(
                eye.field_1352, eye.field_1351, eye.field_1350, look.field_1352, look.field_1351, look.field_1350,
                session.bounds, session.threeDimensional, session.allowedFaces);
        int[] next = null;
        // No targeted face, or a step refused at a limit, leaves the bounds unchanged and shows
        // the limit message.
        if (face != null) {
            double facing = ScrollResizeGeometry.facing(face, look.field_1352, look.field_1351, look.field_1350);
            next = ScrollResizeGeometry.step(session.bounds, face, ScrollResizeGeometry.directedStep(scroll, facing));
        }
        if (next == null) {
            feedback.sendActionBar(player, FabricDenialFeedback.TextMode.ERROR, feedback.format(MessageKey.SCROLL_RESIZE_LIMIT));
            return;
        }
        // Valid or not, show it -- a conflicting drag is how you *see* what blocks you. The message
        // line carries the detail.
        session.bounds = next;
        session.redraw = true;
    }

    private void tick(@NotNull MinecraftServer server) {
        tick++;
        if (sessions.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The entries are copied because cancel and remove change the map during the loop.
        for (Map.Entry<UUID, Session> entry : new ArrayList<>(sessions.entrySet())) {
            Session session = entry.getValue();
            // An offline player's session is dropped silently, with no outline restore or message.
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                sessions.remove(entry.getKey());
                continue;
            }
            // A player who died, changed dimension or put the tool away ends the drag.
            if (!player.method_5805() || player.method_51469() != session.level || !settings.isModificationTool(player.method_6047())) {
                cancel(player, session, MessageKey.SCROLL_RESIZE_CANCELLED);
                continue;
            }
            // Idle time runs from the last accepted scroll or use, or from the start of the drag
            // if neither has happened.
            if (now - session.lastActivityMillis >= IDLE_TIMEOUT_MILLIS) {
                cancel(player, session, MessageKey.SCROLL_RESIZE_TIMED_OUT);
                continue;
            }
            // Changed bounds redraw on the next tick. Otherwise the outline is redrawn at most
            // every 40 ticks, and only once the player stands on a different block than at the
            // last draw. For example, drawn at tick 100; at tick 140 it redraws only if the player
            // has moved.
            if (session.redraw || (tick - session.drawnAtTick >= REDRAW_TICKS && !player.method_24515().equals(session.drawnFrom))) {
                render(player, session);
            }
        }
    }

    /**
     * redraw is cleared first, and the conflict is recomputed on every draw so the outline colour
     * and action bar stay current.
     */
    private void render(@NotNull class_3222 player, @NotNull Session session) {
        session.redraw = false;
        session.drawnAtTick = tick;
        session.drawnFrom = player.method_24515();
        ClaimSnapshot claim = claims.claimById(session.claimId);
        if (claim == null) {
            sessions.remove(player.method_5667());
            feedback.sendError(player, MessageKey.SCROLL_RESIZE_CLAIM_GONE);
            visualization.clear(player);
            return;
        }
        ClaimBounds preview = session.preview();
        session.conflict = conflict(session, preview);
        visualization.visualizeResizePreview(player, session.level, claim, preview, session.conflict != null, around(claim, preview));
        sendSize(player, session, preview);
    }

    private void sendSize(@NotNull class_3222 player, @NotNull Session session, @NotNull ClaimBounds preview) {
        String width = String.valueOf(preview.xLength());
        String length = String.valueOf(preview.zLength());
        String size = session.threeDimensional
                ? feedback.format(MessageKey.SCROLL_RESIZE_SIZE_3D, width, length, String.valueOf(preview.yHeight()))
                : feedback.format(MessageKey.SCROLL_RESIZE_SIZE, width, length);
        if (session.conflict != null) {
            feedback.sendActionBar(player, FabricDenialFeedback.TextMode.ERROR, size + " - " + session.conflict);
            return;
        }
        // The blocks-left count is added only when there is no conflict; a conflict message
        // replaces it.
        Integer remaining = session.remainingAfter(preview);
        if (remaining != null) {
            size = feedback.format(MessageKey.SCROLL_RESIZE_BLOCKS_LEFT, size, String.valueOf(remaining));
        }
        feedback.sendActionBar(player, FabricDenialFeedback.TextMode.INSTRUCTION, size);
    }

    /**
     * Why the preview cannot be confirmed, or {@code null} when it can.
     *
     * <p>Checks the placement of the new bounds, then whether the player's claim-block balance
     * covers the new area, when that balance is known.</p>
     */
    private @Nullable String conflict(@NotNull Session session, @NotNull ClaimBounds preview) {
        // A placement refusal is reported before any shortfall in claim blocks.
        FabricClaimRepository.UpdateClaimResult refused = claims.checkPlacement(session.claimId, preview);
        if (refused != null) {
            return feedback.format(refused.isMissing()
                    ? MessageKey.SCROLL_RESIZE_CLAIM_GONE : MessageKey.SCROLL_RESIZE_CONFLICT);
        }
        Integer remaining = session.remainingAfter(preview);
        if (remaining != null && remaining < 0) {
            return feedback.format(MessageKey.SCROLL_RESIZE_NOT_ENOUGH_BLOCKS, String.valueOf(-remaining));
        }
        return null;
    }

    /**
     * Claims worth drawing around a resizing one: its parent, siblings and subdivisions, and other
     * top-level claims near the preview.
     */
    private @NotNull List<ClaimSnapshot> around(@NotNull ClaimSnapshot claim, @NotNull ClaimBounds preview) {
        // Keyed by id, so a claim found more than one way is drawn once. Insertion order is
        // parent, siblings, subdivisions, then nearby claims.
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
        long topLevelId = topLevelId(claim);
        // The margin widens the search only in X and Z; the Y range stays that of the preview.
        ClaimBounds area = ClaimBounds.rectangle(
                preview.minX() - NEARBY_MARGIN, preview.minY(), preview.minZ() - NEARBY_MARGIN,
                preview.maxX() + NEARBY_MARGIN, preview.maxY(), preview.maxZ() + NEARBY_MARGIN);
        for (ClaimSnapshot nearby : claims.candidates(claim.worldKey(), area)) {
            // Subdivisions and the claim's own top-level claim are skipped here; the parent and
            // siblings were already added above.
            if (nearby.parentId() == null && nearby.id() != null && nearby.id() != topLevelId) {
                shown.put(nearby.id(), nearby);
            }
        }
        // The resizing claim itself is drawn as the preview, and the sibling list includes it, so
        // it is removed here.
        shown.remove(claim.id());
        return new ArrayList<>(shown.values());
    }

    /** The claim the player is looking at, top-level or subdivision alike. */
    private @Nullable ClaimSnapshot claimAtTarget(@NotNull class_3222 player, @NotNull class_3218 level) {
        class_239 hit = player.method_5745(TARGET_RANGE, 1.0F, false);
        if (hit instanceof class_3965 blockHit
                && hit.method_17783() == class_239.class_240.field_1332) {
            return claims.findClaimAt(level, blockHit.method_17777());
        }
        return null;
    }

    /**
     * The owner's remaining claim-block balance, read once when the drag starts.
     *
     * <p>Only known for a top-level claim owned by the player; {@code null} otherwise or when the
     * balance cannot be read.</p>
     */
    private @Nullable Integer remainingClaimBlocks(@NotNull class_3222 player, @NotNull ClaimSnapshot claim) {
        UUID ownerId = claim.ownerId();
        // The balance is only tracked for a top-level claim owned by the dragging player, so only
        // those show a block count and get the balance check.
        if (claim.parentId() != null || ownerId == null || !ownerId.equals(player.method_5667())) {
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
        // The walk is capped at 16 steps so a parent loop still ends. A missing parent also ends
        // it.
        int depth = -1;
        for (ClaimSnapshot cursor = claim; cursor != null && depth < 16;
                cursor = cursor.parentId() == null ? null : claims.claimById(cursor.parentId())) {
            depth++;
        }
        return depth;
    }

    private long topLevelId(@NotNull ClaimSnapshot claim) {
        ClaimSnapshot topLevel = claim;
        int depth = 0;
        // Uses the same cap. If a parent is missing, the highest ancestor that was found is used.
        while (topLevel.parentId() != null && depth++ < 16) {
            ClaimSnapshot parent = claims.claimById(topLevel.parentId());
            if (parent == null) {
                break;
            }
            topLevel = parent;
        }
        return Objects.requireNonNull(topLevel.id());
    }

    private static @NotNull class_2338 eyeBlock(@NotNull class_3222 player) {
        return class_2338.method_49638(player.method_33571());
    }

    /** Per-player drag state. */
    private static final class Session {
        private final long claimId;
        private final @NotNull class_3218 level;
        private final boolean threeDimensional;
        private final int @NotNull [] originalBounds;
        private int @NotNull [] bounds;
        private final @NotNull EnumSet<ScrollResizeGeometry.Face> allowedFaces;
        private final boolean cornerSelection;
        private final int originalArea;
        private final @Nullable Integer remainingBefore;

        private int clientSlot;
        private long lastScrollMillis;
        private long lastActivityMillis = System.currentTimeMillis();
        private long lastUseMillis;
        private boolean redraw = true;
        private long drawnAtTick;
        private @Nullable class_2338 drawnFrom;
        private @Nullable String conflict;

        private Session(@NotNull ClaimSnapshot claim, @NotNull class_3218 level,
                        @Nullable class_2338 corner, @Nullable Integer remainingBefore) {
            this.claimId = Objects.requireNonNull(claim.id());
            this.level = level;
            this.threeDimensional = claim.threeDimensional();
            ClaimBounds bounds = claim.bounds();
            // The order is min x, y, z, then max x, y, z, which is the index order preview()
            // reads.
            this.originalBounds = new int[] {
                    bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()
            };
            // The working bounds are a clone, so originalBounds stays fixed for hasChanges.
            this.bounds = originalBounds.clone();
            EnumSet<ScrollResizeGeometry.Face> all = ScrollResizeGeometry.allFaces(threeDimensional);
            this.allowedFaces = corner == null ? all
                    : ScrollResizeGeometry.cornerFaces(this.bounds,
                    corner.method_10263(), corner.method_10264(), corner.method_10260(), threeDimensional);
            // True only when the selected corner actually narrowed the faces that can be dragged.
            this.cornerSelection = allowedFaces.size() < all.size();
            // The area and remainingBefore are fixed when the drag starts, so balance changes made
            // during the drag are not seen.
            this.originalArea = bounds.area();
            this.remainingBefore = remainingBefore;
        }

        private @NotNull ClaimBounds preview() {
            return ClaimBounds.rectangle(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }

        /** Remaining blocks after the resize, when the balance is known. */
        private @Nullable Integer remainingAfter(@NotNull ClaimBounds preview) {
            // For example, remainingBefore 100, original area 400 and preview area 550 give 100 +
            // 400 - 550 = -50, which is reported as 50 blocks short.
            return remainingBefore == null ? null : remainingBefore + originalArea - preview.area();
        }

        private boolean hasChanges() {
            return !Arrays.equals(bounds, originalBounds);
        }
    }

}
