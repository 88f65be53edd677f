package com.belrovo.claims;

import com.belrovo.geometry.CellRegion;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.persistence.ClaimDataSchema;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claims of all worlds, with their trust and flags, kept in memory and written to
 * {@code claims.json} on every change. Each loader subclasses it with Minecraft-typed helpers.
 * Public methods are synchronized because some callers finish their lookups off the server thread.
 */
public class ClaimStore implements ClaimRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final UpdateClaimResult MISSING = new UpdateClaimResult(true, false, 0, null, null, null, null);

    private final ClaimBlockLedger ledger;
    // Keyed and ordered by id, which is also the claims' age.
    private final Map<Long, ClaimSnapshot> claims = new TreeMap<>();
    private final Map<Long, Map<UUID, ClaimTrustLevel>> trust = new HashMap<>();
    private final Map<Long, Map<ClaimFlag, Boolean>> flags = new HashMap<>();
    private final Set<UUID> ignoringClaims = new HashSet<>();
    private long nextId = 1;
    private @Nullable Path folder;

    /** @param ledger the claim blocks that top-level claims are paid from */
    public ClaimStore(@NotNull ClaimBlockLedger ledger) {
        this.ledger = ledger;
    }

    /** Why a claim cannot take the bounds asked for. */
    public enum PlacementProblem {
        /** A subdivision would reach outside its parent. */
        OUTSIDE_PARENT,
        /** A subdivision would overlap another subdivision of the same parent. */
        OVERLAPS_SIBLING,
        /** A top-level claim would no longer hold one of its subdivisions. */
        EXCLUDES_SUBDIVISION
    }

    /**
     * The outcome of placing a claim: exactly one of missing, short of claim blocks, a placement
     * problem, a plain overlap with another top-level claim (no problem and no updated claim), or
     * the stored claim.
     *
     * @param blocksNeeded the claim blocks missing when {@code hasInsufficientClaimBlocks}
     * @param overlappingClaim the claim in the way, if there is one
     * @param remainingBlocks the owner's balance afterwards, for an owned top-level claim
     */
    public record UpdateClaimResult(boolean isMissing, boolean hasInsufficientClaimBlocks, int blocksNeeded,
            @Nullable PlacementProblem placementProblem, @Nullable ClaimSnapshot overlappingClaim,
            @Nullable ClaimSnapshot updatedClaim, @Nullable Integer remainingBlocks) {
    }

    @Override
    public synchronized @NotNull Collection<ClaimSnapshot> getClaims() { return snapshots(); }

    @Override
    public synchronized @NotNull Collection<ClaimSnapshot> getClaims(@NotNull UUID owner) {
        List<ClaimSnapshot> owned = new ArrayList<>();
        for (ClaimSnapshot claim : claims.values()) if (owner.equals(claim.ownerId())) owned.add(claim);
        return owned;
    }

    @Override
    public synchronized @NotNull Optional<ClaimSnapshot> getClaim(long claimId) {
        return Optional.ofNullable(claims.get(claimId));
    }

    /**
     * Top-level claims hold whole columns; a 3D subdivision holds only its heights unless
     * ignoreHeight. A subdivision holding the point is found before its parent.
     */
    @Override
    public synchronized @NotNull Optional<ClaimSnapshot> findClaimAt(@NotNull String world, int x, int y, int z,
            boolean ignoreHeight, boolean excludeSubdivisions) {
        for (ClaimSnapshot claim : claims.values()) {
            if (claim.parentId() != null || !claim.worldKey().equals(world) || !claim.bounds().containsColumn(x, z)) {
                continue;
            }
            if (!excludeSubdivisions) {
                for (ClaimSnapshot sub : subdivisionsOf(claim.id())) {
                    ClaimBounds b = sub.bounds();
                    if (b.containsColumn(x, z)
                            && (!sub.threeDimensional() || ignoreHeight || y >= b.minY() && y <= b.maxY())) {
                        return Optional.of(sub);
                    }
                }
            }
            return Optional.of(claim);
        }
        return Optional.empty();
    }

    /** Claims of the world, subdivisions included, whose x-z box meets the given one. */
    @Override
    public synchronized @NotNull Collection<ClaimSnapshot> candidates(@NotNull String world, @NotNull ClaimBounds bounds) {
        List<ClaimSnapshot> found = new ArrayList<>();
        for (ClaimSnapshot claim : claims.values()) {
            if (claim.worldKey().equals(world) && boxesMeet(claim.bounds(), bounds)) found.add(claim);
        }
        return found;
    }

    /** The claim with this id, or null when there is none. */
    public synchronized @Nullable ClaimSnapshot claimById(long id) { return claims.get(id); }

    /** Every claim, oldest first. */
    public synchronized @NotNull Collection<ClaimSnapshot> snapshots() { return List.copyOf(claims.values()); }

    /** The owner's top-level claims, oldest first. */
    public synchronized @NotNull Collection<ClaimSnapshot> topLevelClaimsOwnedBy(@NotNull UUID owner) {
        List<ClaimSnapshot> owned = new ArrayList<>();
        for (ClaimSnapshot claim : claims.values()) {
            if (claim.parentId() == null && owner.equals(claim.ownerId())) owned.add(claim);
        }
        return owned;
    }

    /** The subdivisions of a claim, oldest first. */
    public synchronized @NotNull Collection<ClaimSnapshot> subdivisionsOf(long parentId) {
        List<ClaimSnapshot> children = new ArrayList<>();
        for (ClaimSnapshot claim : claims.values()) {
            if (claim.parentId() != null && claim.parentId() == parentId) children.add(claim);
        }
        return children;
    }

    /** The owner who decides about the claim: a subdivision's is its parent's. */
    public synchronized @Nullable UUID effectiveOwnerId(@NotNull ClaimSnapshot claim) {
        ClaimSnapshot parent = claim.parentId() == null ? null : claims.get(claim.parentId());
        return parent == null ? claim.ownerId() : parent.ownerId();
    }

    /** The flag's value, or null when it was never set and keeps its default. */
    public synchronized @Nullable Boolean flag(long claimId, @NotNull ClaimFlag flag) {
        Map<ClaimFlag, Boolean> set = flags.get(claimId);
        return set == null ? null : set.get(flag);
    }

    /** Whether the player has switched to ignoring claims. */
    public synchronized boolean isIgnoringClaims(@NotNull UUID player) { return ignoringClaims.contains(player); }

    /** Kept in memory only: ignoring claims ends with the server. */
    public synchronized void setIgnoringClaims(@NotNull UUID player, boolean ignoring) {
        if (ignoring) ignoringClaims.add(player);
        else ignoringClaims.remove(player);
    }

    /**
     * Stores a new claim after the placement and cost checks.
     *
     * @param owner the owner, or null for an admin claim; a subdivision is an admin claim when its parent is
     * @param parentId the parent of a subdivision, null for a top-level claim
     */
    public synchronized @NotNull UpdateClaimResult createClaim(@NotNull String world, @NotNull ClaimBounds bounds,
            @Nullable UUID owner, @Nullable Long parentId, boolean threeDimensional) throws IOException {
        ClaimSnapshot parent = parentId == null ? null : claims.get(parentId);
        if (parentId != null && parent == null) return MISSING;
        return place(new ClaimSnapshot(null, owner, parentId, world, bounds,
                parent == null ? owner == null : parent.adminClaim(), parent != null, threeDimensional), bounds);
    }

    /** Why the claim cannot take these bounds, or null when it can; claim blocks are not checked. */
    public synchronized @Nullable UpdateClaimResult checkPlacement(long claimId, @NotNull ClaimBounds bounds) {
        ClaimSnapshot claim = claims.get(claimId);
        return claim == null ? MISSING : refusal(claim, bounds);
    }

    /** Moves or resizes a claim after the placement and cost checks. */
    public synchronized @NotNull UpdateClaimResult updateClaimBounds(long claimId, @NotNull ClaimBounds bounds)
            throws IOException {
        ClaimSnapshot claim = claims.get(claimId);
        return claim == null ? MISSING : place(claim, bounds);
    }

    /** Deletes a claim with its subdivisions; returns the deleted claim, or null when there was none. */
    public synchronized @Nullable ClaimSnapshot deleteClaim(long id) throws IOException {
        ClaimSnapshot claim = claims.get(id);
        if (claim == null) return null;
        for (ClaimSnapshot child : subdivisionsOf(id)) forget(child.id());
        forget(id);
        save();
        return claim;
    }

    /**
     * Gives a claim to a new owner, or with null makes a top-level claim an admin claim; returns the
     * updated claim, or null when there is none. The new owner's claim blocks are not checked.
     */
    public synchronized @Nullable ClaimSnapshot transferClaim(long id, @Nullable UUID newOwner) throws IOException {
        ClaimSnapshot claim = claims.get(id);
        if (claim == null) return null;
        boolean admin = claim.parentId() == null ? newOwner == null : claim.adminClaim();
        ClaimSnapshot updated = new ClaimSnapshot(claim.id(), newOwner, claim.parentId(), claim.worldKey(),
                claim.bounds(), admin, claim.subdivision(), claim.threeDimensional());
        claims.put(id, updated);
        // Subdivisions follow their parent in or out of admin status.
        for (ClaimSnapshot c : subdivisionsOf(id)) {
            claims.put(c.id(), new ClaimSnapshot(c.id(), c.ownerId(), c.parentId(), c.worldKey(), c.bounds(), admin,
                    true, c.threeDimensional()));
        }
        save();
        return updated;
    }

    /** Sets a player's trust in a claim; null removes it. */
    public synchronized void trust(long claimId, @NotNull UUID player, @Nullable ClaimTrustLevel level) throws IOException {
        Map<UUID, ClaimTrustLevel> trusted = trust.computeIfAbsent(claimId, id -> new HashMap<>());
        if (level == null) trusted.remove(player);
        else trusted.put(player, level);
        save();
    }

    /** The trust the player was given in this claim itself, not counting a parent's. */
    public synchronized @Nullable ClaimTrustLevel trustOf(long claimId, @NotNull UUID player) {
        Map<UUID, ClaimTrustLevel> trusted = trust.get(claimId);
        return trusted == null ? null : trusted.get(player);
    }

    /**
     * Whether the player may act at this level: the effective owner may do everything, anyone else
     * needs that trust or a higher one in the claim or, for a subdivision, in its parent.
     */
    public synchronized boolean allows(@NotNull ClaimSnapshot claim, @NotNull UUID player, @NotNull ClaimTrustLevel level) {
        return player.equals(effectiveOwnerId(claim)) || reaches(claim.id(), player, level)
                || reaches(claim.parentId(), player, level);
    }

    /** The owner's claim blocks against all the claims they own. */
    public synchronized @NotNull ClaimBlockLedger.Balance claimBlockBalance(@NotNull UUID owner) throws IOException {
        return ledger.balance(owner, claims.values());
    }

    /** The ledger the claims are paid from; a loader subclass may narrow the return type. */
    public @NotNull ClaimBlockLedger claimBlockService() { return ledger; }

    /**
     * Reads the claims of a world's data folder, or starts empty when it has none yet, and points
     * the ledger at its {@code players} folder.
     *
     * @throws IOException when the file cannot be read or was written by a newer schema
     */
    public synchronized void load(@NotNull Path folder) throws IOException {
        JsonObject root = read(folder.resolve("claims.json"));
        claims.clear();
        trust.clear();
        flags.clear();
        nextId = 1;
        this.folder = folder;
        ledger.folder(folder.resolve("players"));
        if (root == null) return;
        nextId = root.get("nextId").getAsLong();
        for (JsonElement element : root.getAsJsonArray("claims")) {
            JsonObject o = element.getAsJsonObject();
            long id = o.get("id").getAsLong();
            int minY = o.get("minY").getAsInt();
            int maxY = o.get("maxY").getAsInt();
            ClaimBounds bounds;
            if (o.has("corners")) {
                List<OrthogonalPoint2i> path = new ArrayList<>();
                for (JsonElement corner : o.getAsJsonArray("corners")) {
                    JsonArray xz = corner.getAsJsonArray();
                    path.add(new OrthogonalPoint2i(xz.get(0).getAsInt(), xz.get(1).getAsInt()));
                }
                path.add(path.get(0));
                bounds = ClaimBounds.shaped(OrthogonalPolygon.fromClosedPath(path), minY, maxY);
            } else {
                bounds = ClaimBounds.rectangle(o.get("minX").getAsInt(), minY, o.get("minZ").getAsInt(),
                        o.get("maxX").getAsInt(), maxY, o.get("maxZ").getAsInt());
            }
            Long parent = o.has("parent") ? o.get("parent").getAsLong() : null;
            claims.put(id, new ClaimSnapshot(id, o.has("owner") ? UUID.fromString(o.get("owner").getAsString()) : null,
                    parent, o.get("world").getAsString(), bounds, o.get("admin").getAsBoolean(), parent != null,
                    o.get("threeDimensional").getAsBoolean()));
            Map<UUID, ClaimTrustLevel> trusted = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("trust").entrySet()) {
                trusted.put(UUID.fromString(e.getKey()), ClaimTrustLevel.valueOf(e.getValue().getAsString()));
            }
            trust.put(id, trusted);
            Map<ClaimFlag, Boolean> set = new EnumMap<>(ClaimFlag.class);
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("flags").entrySet()) {
                set.put(ClaimFlag.valueOf(e.getKey()), e.getValue().getAsBoolean());
            }
            flags.put(id, set);
        }
    }

    private UpdateClaimResult place(ClaimSnapshot claim, ClaimBounds bounds) throws IOException {
        UpdateClaimResult refused = refusal(claim, bounds);
        if (refused != null) return refused;
        Integer remaining = null;
        UUID owner = claim.ownerId();
        if (claim.parentId() == null && !claim.adminClaim() && owner != null) {
            // Only growth is paid for, so an owner over budget may still shrink a claim.
            int added = bounds.area() - (claim.id() == null ? 0 : claim.bounds().area());
            int left = claimBlockBalance(owner).remaining();
            if (added > 0 && added > left) return new UpdateClaimResult(false, true, added - left, null, null, null, null);
            remaining = left - added;
        }
        long id = claim.id() == null ? nextId++ : claim.id();
        ClaimSnapshot updated = new ClaimSnapshot(id, owner, claim.parentId(), claim.worldKey(), bounds,
                claim.adminClaim(), claim.subdivision(), claim.threeDimensional());
        claims.put(id, updated);
        save();
        return new UpdateClaimResult(false, false, 0, null, null, updated, remaining);
    }

    private @Nullable UpdateClaimResult refusal(ClaimSnapshot claim, ClaimBounds bounds) {
        CellRegion area = CellRegion.of(bounds.polygon());
        Long parentId = claim.parentId();
        if (parentId == null) {
            for (ClaimSnapshot other : claims.values()) {
                if (other.parentId() == null && !other.id().equals(claim.id()) && other.worldKey().equals(claim.worldKey())
                        && boxesMeet(other.bounds(), bounds) && area.intersects(region(other))) {
                    return new UpdateClaimResult(false, false, 0, null, other, null, null);
                }
            }
            if (claim.id() == null) return null;
            for (ClaimSnapshot child : subdivisionsOf(claim.id())) {
                if (!area.containsAll(region(child))) return problem(PlacementProblem.EXCLUDES_SUBDIVISION, child);
            }
            return null;
        }
        if (!region(claims.get(parentId)).containsAll(area)) return problem(PlacementProblem.OUTSIDE_PARENT, null);
        for (ClaimSnapshot sibling : subdivisionsOf(parentId)) {
            ClaimBounds b = sibling.bounds();
            // Stacked 3D subdivisions may share columns as long as their heights stay apart.
            if (!sibling.id().equals(claim.id()) && boxesMeet(b, bounds) && area.intersects(region(sibling))
                    && (!claim.threeDimensional() || !sibling.threeDimensional()
                            || bounds.minY() <= b.maxY() && b.minY() <= bounds.maxY())) {
                return problem(PlacementProblem.OVERLAPS_SIBLING, sibling);
            }
        }
        return null;
    }

    private static UpdateClaimResult problem(PlacementProblem problem, @Nullable ClaimSnapshot other) {
        return new UpdateClaimResult(false, false, 0, problem, other, null, null);
    }

    private static CellRegion region(ClaimSnapshot claim) { return CellRegion.of(claim.bounds().polygon()); }

    private static boolean boxesMeet(ClaimBounds a, ClaimBounds b) {
        return a.minX() <= b.maxX() && b.minX() <= a.maxX() && a.minZ() <= b.maxZ() && b.minZ() <= a.maxZ();
    }

    private boolean reaches(@Nullable Long claimId, UUID player, ClaimTrustLevel level) {
        ClaimTrustLevel held = claimId == null ? null : trustOf(claimId, player);
        return held != null && held.compareTo(level) >= 0;
    }

    private void forget(long id) {
        claims.remove(id);
        trust.remove(id);
        flags.remove(id);
    }

    private void save() throws IOException {
        if (folder == null) throw new IOException("Claims are not loaded yet.");
        JsonArray list = new JsonArray();
        for (ClaimSnapshot claim : claims.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", claim.id());
            if (claim.ownerId() != null) o.addProperty("owner", claim.ownerId().toString());
            if (claim.parentId() != null) o.addProperty("parent", claim.parentId());
            o.addProperty("world", claim.worldKey());
            o.addProperty("admin", claim.adminClaim());
            o.addProperty("threeDimensional", claim.threeDimensional());
            ClaimBounds b = claim.bounds();
            o.addProperty("minY", b.minY());
            o.addProperty("maxY", b.maxY());
            if (b.isShaped()) {
                JsonArray corners = new JsonArray();
                for (OrthogonalPoint2i p : b.polygon().corners()) {
                    JsonArray xz = new JsonArray();
                    xz.add(p.x());
                    xz.add(p.z());
                    corners.add(xz);
                }
                o.add("corners", corners);
            } else {
                o.addProperty("minX", b.minX());
                o.addProperty("minZ", b.minZ());
                o.addProperty("maxX", b.maxX());
                o.addProperty("maxZ", b.maxZ());
            }
            JsonObject trusted = new JsonObject();
            trust.getOrDefault(claim.id(), Map.of())
                    .forEach((player, level) -> trusted.addProperty(player.toString(), level.name()));
            o.add("trust", trusted);
            JsonObject set = new JsonObject();
            flags.getOrDefault(claim.id(), Map.of()).forEach((flag, value) -> set.addProperty(flag.name(), value));
            o.add("flags", set);
            list.add(o);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", ClaimDataSchema.CURRENT_VERSION);
        root.addProperty("nextId", nextId);
        root.add("claims", list);
        write(folder.resolve("claims.json"), root);
    }

    /** Writes through a temporary file, so a crash mid-write leaves the previous file whole. */
    static void write(Path file, JsonObject json) throws IOException {
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(json));
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Reads a data file, or null when it does not exist.
     *
     * @throws IOException when it is not JSON or was written by a newer schema, which this version would misread
     */
    static @Nullable JsonObject read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        JsonObject json;
        int version;
        try {
            json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            version = json.get("schemaVersion").getAsInt();
        } catch (RuntimeException e) {
            throw new IOException("Unreadable data file " + file, e);
        }
        if (version > ClaimDataSchema.CURRENT_VERSION) {
            throw new IOException(file + " has schema version " + version + ", newer than "
                    + ClaimDataSchema.CURRENT_VERSION + " that this version reads.");
        }
        return json;
    }
}
