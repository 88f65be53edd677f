package com.belrovo.claims.tool;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSettings;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimStore;
import com.belrovo.claims.EventedClaimStore;
import com.belrovo.claims.ShapedClaimSettings;
import com.belrovo.geometry.CellRegion;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;
import com.belrovo.protection.BlockPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim tool's rules, the same on every loader: two clicks make a claim of the kind the player
 * chose, a click on a corner of a claim the player may edit selects that corner and the next click
 * moves it. A loader's tool extends it with what needs game types: the corner the player looks at,
 * what the player is shown and told, and the claim changes, which fire the loader's events.
 *
 * @param <P> the loader's player type
 * @param <L> its level type
 */
public abstract class ClaimTool<P, L> {
    /** What two clicks make; the names are those of the loaders' tool modes. */
    public enum Kind {
        BASIC,
        ADMIN,
        SHAPED,
        SUBDIVIDE,
        SUBDIVIDE_3D
    }

    /** A claim corner picked to be moved by the next click. */
    public record Corner(long claimId, @NotNull BlockPoint pos) {
    }

    /** The first corner of a claim being made, with the level it was clicked in. */
    private record FirstCorner<L>(@NotNull L level, @NotNull BlockPoint pos) {
    }

    protected final EventedClaimStore<P> claims;
    private final ClaimSettings settings;
    private final Map<UUID, FirstCorner<L>> firstCorners = new ConcurrentHashMap<>();
    private final Map<UUID, Corner> selections = new ConcurrentHashMap<>();

    protected ClaimTool(@NotNull EventedClaimStore<P> claims, @NotNull ClaimSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    protected abstract @NotNull UUID id(@NotNull P player);

    protected abstract @NotNull String worldKey(@NotNull L level);

    /** The highest block height of the level, which a top-level claim reaches up to. */
    protected abstract int worldTop(@NotNull L level);

    /** The corner of a claim the player may edit that the player aims at, when it wins over the clicked block. */
    protected abstract @Nullable Corner cornerInView(@NotNull P player, @NotNull L level, @Nullable BlockPoint clicked);

    protected abstract void showClaim(@NotNull P player, @NotNull L level, @NotNull ClaimSnapshot claim);

    /** Shows bounds that were not made: in the way of another claim, or short of a rule. */
    protected abstract void showBounds(@NotNull P player, @NotNull L level, @NotNull ClaimBounds bounds, boolean conflict);

    protected abstract void send(@NotNull P player, @NotNull MessageTone tone, @NotNull MessageKey key, String... args);

    /** Creates the claim for the player and tells the loader's listeners. */
    protected abstract @NotNull ClaimStore.UpdateClaimResult create(@NotNull P player, @NotNull L level,
            @NotNull ClaimBounds bounds, @Nullable UUID owner, @Nullable Long parentId, boolean threeDimensional)
            throws IOException;

    /** Resizes the claim to the bounds, checked and reported as any resize is. */
    protected abstract void resize(@NotNull P player, @NotNull L level, long claimId, @NotNull ClaimBounds bounds);

    /** The corner the player's next click moves, if one is selected. */
    protected final @Nullable Corner selection(@NotNull P player) {
        return selections.get(id(player));
    }

    /** Forgets the player's selected corner. */
    public final void clearSelection(@NotNull P player) {
        selections.remove(id(player));
    }

    /** Forgets the first corner of a claim the player was making, so a new mode starts over. */
    public final void dropFirstCorner(@NotNull P player) {
        firstCorners.remove(id(player));
    }

    /** Forgets what a leaving player had clicked. */
    protected final void forget(@NotNull P player) {
        dropFirstCorner(player);
        clearSelection(player);
    }

    /**
     * Acts on a tool click, with no block for a click at the air: a pending corner move or claim, a
     * corner selection, showing the claim clicked, or the first corner of a new claim, in that order.
     */
    protected final void use(@NotNull P player, @NotNull L level, @Nullable BlockPoint clicked, @NotNull Kind kind) {
        UUID id = id(player);
        // Without the setting for it, the shaped mode makes ordinary claims.
        if (kind == Kind.SHAPED && !settings.tools().shaped().allowShapedClaims()) {
            kind = Kind.BASIC;
        }
        Corner selected = selections.get(id);
        FirstCorner<L> first = firstCorners.get(id);
        try {
            if (clicked != null && selected != null) {
                // A refused move drops the selection too, so a corner picked by mistake is not kept.
                selections.remove(id);
                moveCorner(player, level, selected, clicked);
                return;
            }
            if (clicked != null && first != null && first.level() == level) {
                firstCorners.remove(id);
                create(player, level, kind, first.pos(), clicked);
                return;
            }
        } catch (IOException e) {
            send(player, MessageTone.ERROR, MessageKey.CLAIMS_NOT_SAVED, e.getMessage());
            return;
        }
        Corner corner = cornerInView(player, level, clicked);
        if (corner != null) {
            selections.put(id, corner);
            showClaim(player, level, claims.claimById(corner.claimId()));
            send(player, MessageTone.INSTRUCTION, MessageKey.CLAIM_CORNER_SELECTED);
            return;
        }
        if (clicked == null) {
            return;
        }
        ClaimSnapshot at = claimAt(level, clicked);
        // Subdivisions and shaped additions start inside a claim; other modes show the claim clicked.
        if (at != null && (kind == Kind.BASIC || kind == Kind.ADMIN)) {
            showClaim(player, level, at);
            return;
        }
        firstCorners.put(id, new FirstCorner<>(level, clicked));
        send(player, MessageTone.INSTRUCTION, MessageKey.CLAIM_STARTED,
                String.valueOf(clicked.x()), String.valueOf(clicked.y()), String.valueOf(clicked.z()));
    }

    /** The claims near the column that the player may edit, whose corners the player may select. */
    protected final @NotNull List<ClaimSnapshot> editableNear(@NotNull P player, @NotNull L level, int x, int z,
            int range) {
        List<ClaimSnapshot> near = new ArrayList<>();
        for (ClaimSnapshot claim : claims.candidates(worldKey(level),
                ClaimBounds.rectangle(x - range, 0, z - range, x + range, 0, z + range))) {
            if (claims.mayEdit(claim, id(player), player)) {
                near.add(claim);
            }
        }
        return near;
    }

    private @Nullable ClaimSnapshot claimAt(@NotNull L level, @NotNull BlockPoint pos) {
        return claims.findClaimAt(worldKey(level), pos.x(), pos.y(), pos.z(), false, false).orElse(null);
    }

    /** Makes the claim between two clicked corners of the kind. */
    private void create(@NotNull P player, @NotNull L level, @NotNull Kind kind, @NotNull BlockPoint a,
            @NotNull BlockPoint b) throws IOException {
        int minX = Math.min(a.x(), b.x());
        int minY = Math.min(a.y(), b.y());
        int minZ = Math.min(a.z(), b.z());
        int maxX = Math.max(a.x(), b.x());
        int maxY = Math.max(a.y(), b.y());
        int maxZ = Math.max(a.z(), b.z());
        if (kind == Kind.SUBDIVIDE || kind == Kind.SUBDIVIDE_3D) {
            ClaimSnapshot parent = claimAt(level, a);
            if (parent != null && parent.parentId() != null) {
                parent = claims.claimById(parent.parentId());
            }
            if (parent == null || !claims.mayEdit(parent, id(player), player)) {
                send(player, MessageTone.ERROR, MessageKey.SUBDIVISION_OUTSIDE_CLAIM);
                return;
            }
            boolean threeDimensional = kind == Kind.SUBDIVIDE_3D;
            ClaimBounds bounds = ClaimBounds.rectangle(minX, threeDimensional ? minY : parent.bounds().minY(),
                    minZ, maxX, threeDimensional ? maxY : parent.bounds().maxY(), maxZ);
            report(player, level, bounds,
                    create(player, level, bounds, parent.ownerId(), parent.id(), threeDimensional));
            return;
        }
        // A top-level claim holds whole columns, from the lower click up to the top of the world.
        ClaimBounds bounds = ClaimBounds.rectangle(minX, minY, minZ, maxX, worldTop(level), maxZ);
        if (kind == Kind.SHAPED) {
            CellRegion area = CellRegion.rectangle(minX, minZ, maxX, maxZ);
            // The box one block wider finds the claims that border the rectangle as well as those it overlaps.
            for (ClaimSnapshot own : claims.candidates(worldKey(level),
                    ClaimBounds.rectangle(minX - 1, minY, minZ - 1, maxX + 1, maxY, maxZ + 1))) {
                if (own.parentId() != null || !id(player).equals(own.ownerId())) {
                    continue;
                }
                CellRegion joined = CellRegion.of(own.bounds().polygon()).union(area);
                if (joined.isConnected()) {
                    OrthogonalPolygon outline;
                    try {
                        outline = joined.toPolygon();
                    } catch (IllegalArgumentException e) {
                        send(player, MessageTone.ERROR, MessageKey.SHAPED_CLAIM_INVALID);
                        return;
                    }
                    resize(player, level, own.id(), outlineBounds(outline, own.bounds()));
                    return;
                }
            }
        }
        ShapedClaimSettings.Shortfall shortfall = settings.tools().shaped().creationShortfall(bounds.polygon(),
                settings.tools().minimumWidth(), settings.tools().minimumArea());
        if (shortfall != null) {
            showBounds(player, level, bounds, false);
            send(player, MessageTone.ERROR, shortfall.rule() == ShapedClaimSettings.Shortfall.Rule.TOO_NARROW
                    ? MessageKey.RESIZE_CLAIM_TOO_NARROW : MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA,
                    String.valueOf(shortfall.minimum()));
            return;
        }
        report(player, level, bounds, create(player, level, bounds, kind == Kind.ADMIN ? null : id(player), null, false));
    }

    /** Shows the new claim and the claim blocks left, or why it was not made. */
    private void report(@NotNull P player, @NotNull L level, @NotNull ClaimBounds bounds,
            @NotNull ClaimStore.UpdateClaimResult result) {
        ClaimSnapshot created = result.updatedClaim();
        if (result.hasInsufficientClaimBlocks()) {
            showBounds(player, level, bounds, false);
            send(player, MessageTone.ERROR, MessageKey.RESIZE_NEED_MORE_BLOCKS, String.valueOf(result.blocksNeeded()));
        } else if (created == null) {
            ClaimSnapshot other = result.overlappingClaim();
            showBounds(player, level, other == null ? bounds : other.bounds(), true);
            send(player, MessageTone.ERROR, result.placementProblem() == null ? MessageKey.CLAIM_CREATE_OVERLAP
                    : result.placementProblem() == ClaimStore.PlacementProblem.OUTSIDE_PARENT
                    ? MessageKey.RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT : MessageKey.RESIZE_FAIL_OVERLAP_SUBDIVISION);
        } else {
            showClaim(player, level, created);
            // Only a player's own top-level claim is paid for in claim blocks.
            Integer remaining = result.remainingBlocks();
            send(player, MessageTone.SUCCESS, remaining != null ? MessageKey.CLAIM_CREATED
                    : created.parentId() != null ? MessageKey.SUBDIVISION_CREATED : MessageKey.ADMIN_CLAIM_CREATED,
                    String.valueOf(remaining));
        }
    }

    /**
     * Moves the selected corner to the clicked block: a box keeps its opposite corner, a shaped
     * claim moves the corner with its two edges.
     */
    private void moveCorner(@NotNull P player, @NotNull L level, @NotNull Corner selected, @NotNull BlockPoint to) {
        ClaimSnapshot claim = claims.claimById(selected.claimId());
        if (claim == null) {
            return;
        }
        ClaimBounds bounds = claim.bounds();
        BlockPoint from = selected.pos();
        ClaimBounds moved;
        if (bounds.isShaped()) {
            OrthogonalPolygon outline = movedCorner(bounds.polygon(), from, to);
            if (outline == null) {
                send(player, MessageTone.ERROR, MessageKey.SHAPED_CLAIM_INVALID);
                return;
            }
            moved = outlineBounds(outline, bounds);
        } else {
            int x = from.x() == bounds.minX() ? bounds.maxX() : bounds.minX();
            int z = from.z() == bounds.minZ() ? bounds.maxZ() : bounds.minZ();
            int minY = bounds.minY();
            int maxY = bounds.maxY();
            // A 3D claim's height follows the corner too; a column keeps its heights.
            if (claim.threeDimensional()) {
                int y = from.y() == minY ? maxY : minY;
                minY = Math.min(y, to.y());
                maxY = Math.max(y, to.y());
            }
            moved = ClaimBounds.rectangle(Math.min(x, to.x()), minY, Math.min(z, to.z()),
                    Math.max(x, to.x()), maxY, Math.max(z, to.z()));
        }
        resize(player, level, claim.id(), moved);
    }

    /**
     * The outline with one corner moved and its two neighbours moved along, so every edge stays
     * straight; null when that outline crosses or touches itself.
     */
    private static @Nullable OrthogonalPolygon movedCorner(@NotNull OrthogonalPolygon outline,
            @NotNull BlockPoint from, @NotNull BlockPoint to) {
        List<OrthogonalPoint2i> corners = new ArrayList<>(outline.corners());
        int index = corners.indexOf(new OrthogonalPoint2i(from.x(), from.z()));
        int count = corners.size();
        if (index < 0) {
            return null;
        }
        for (int neighbour : new int[] {(index + count - 1) % count, (index + 1) % count}) {
            OrthogonalPoint2i point = corners.get(neighbour);
            corners.set(neighbour, point.x() == from.x() ? new OrthogonalPoint2i(to.x(), point.z())
                    : new OrthogonalPoint2i(point.x(), to.z()));
        }
        corners.set(index, new OrthogonalPoint2i(to.x(), to.z()));
        corners.add(corners.get(0));
        OrthogonalPolygon moved = OrthogonalPolygon.fromClosedPath(corners);
        try {
            // A simple outline comes back with the same corners from its own cells; one that
            // crosses itself or folds an edge away does not.
            return Set.copyOf(CellRegion.of(moved).toPolygon().corners()).equals(Set.copyOf(moved.corners()))
                    ? moved : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Bounds for an outline between the claim's heights; a four-cornered one stays a box. */
    private static @NotNull ClaimBounds outlineBounds(@NotNull OrthogonalPolygon outline,
            @NotNull ClaimBounds heights) {
        return outline.corners().size() == 4
                ? ClaimBounds.rectangle(outline.minX(), heights.minY(), outline.minZ(), outline.maxX(), heights.maxY(),
                        outline.maxZ())
                : ClaimBounds.shaped(outline, heights.minY(), heights.maxY());
    }
}
