/*
 * Exercises ClaimStore over a ClaimBlockLedger that gives each player 1000 claim blocks. The tests
 * cover creating top-level, admin and subdivision claims, charging blocks by occupied columns,
 * placement checks, trust inheritance, point lookups, deletion, transfer and persistence to a
 * folder. Each test loads a fresh store from an empty temporary folder, so ids start at 1 and
 * follow creation order, and the literal ids below rely on that.
 */
package com.belrovo.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.claims.ClaimStore.PlacementProblem;
import com.belrovo.claims.ClaimStore.UpdateClaimResult;
import com.belrovo.geometry.CellRegion;
import com.belrovo.persistence.ClaimDataSchema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimStoreTest {
    private static final String WORLD = "minecraft:overworld";
    private static final UUID ALICE = new UUID(0, 1);
    private static final UUID BOB = new UUID(0, 2);

    @TempDir
    Path folder;
    private ClaimStore store;

    @BeforeEach
    void load() throws IOException {
        store = new ClaimStore(new ClaimBlockLedger(1000));
        store.load(folder);
    }

    /**
     * A flat rectangle at y 0; the findClaimAt test shows that a claim not created as
     * three-dimensional matches at any height, so this y range does not limit it.
     */
    private static ClaimBounds box(int minX, int minZ, int maxX, int maxZ) {
        return ClaimBounds.rectangle(minX, 0, minZ, maxX, 0, maxZ);
    }

    /**
     * updatedClaim is null when the store refuses the request, so callers get null rather than an
     * exception.
     */
    private ClaimSnapshot create(ClaimBounds bounds, UUID owner, Long parent, boolean threeD) throws IOException {
        return store.createClaim(WORLD, bounds, owner, parent, threeD).updatedClaim();
    }

    @Test
    void createsEachKindAndChargesOnlyOwnedTopLevelClaims() throws IOException {
        // A 10 by 10 box is 100 columns, leaving 1000 - 100 = 900.
        UpdateClaimResult home = store.createClaim(WORLD, box(0, 0, 9, 9), ALICE, null, false);
        assertEquals(1L, home.updatedClaim().id());
        assertEquals(900, home.remainingBlocks());
        // A null owner makes an admin claim, which costs nothing and reports no balance.
        UpdateClaimResult admin = store.createClaim(WORLD, box(100, 100, 199, 199), null, null, false);
        assertTrue(admin.updatedClaim().adminClaim());
        assertNull(admin.remainingBlocks());
        // Subdivisions of claim 1 are not charged; the cube spans y 60..70 and is flagged
        // three-dimensional.
        ClaimSnapshot sub = create(box(0, 0, 4, 4), ALICE, 1L, false);
        ClaimSnapshot cube = create(ClaimBounds.rectangle(5, 60, 5, 9, 70, 9), ALICE, 1L, true);
        assertTrue(sub.subdivision() && cube.threeDimensional() && !sub.adminClaim());
        assertEquals(List.of(sub, cube), List.copyOf(store.subdivisionsOf(1L)));
        // Only claim 1 counts: subdivisions are not top-level and the admin claim has no owner.
        assertEquals(1L, store.topLevelClaimsOwnedBy(ALICE).size());

        // An L of 24 columns costs its cells, not its 30-column box.
        ClaimBounds shaped = ClaimBounds.shaped(CellRegion.rectangle(20, 0, 24, 2)
                .union(CellRegion.rectangle(20, 3, 22, 5)).toPolygon(), 0, 0);
        // 15 + 9 = 24 columns, so 900 - 24 = 876.
        assertEquals(876, store.createClaim(WORLD, shaped, ALICE, null, false).remainingBlocks());

        // A 30 by 30 box needs 900 blocks against 876 left, so blocksNeeded is the shortfall 900 -
        // 876 = 24.
        UpdateClaimResult tooBig = store.createClaim(WORLD, box(300, 0, 329, 29), ALICE, null, false);
        assertTrue(tooBig.hasInsufficientClaimBlocks());
        assertEquals(24, tooBig.blocksNeeded());
        // Growing claim 1 to 10 x 101 = 1010 columns costs 910 more than its 100, beyond the 876
        // left; 10 x 14 = 140 costs 40, leaving 836, and shrinking back refunds the 40.
        assertTrue(store.updateClaimBounds(1L, box(0, 0, 9, 100)).hasInsufficientClaimBlocks());
        assertEquals(836, store.updateClaimBounds(1L, box(0, 0, 9, 13)).remainingBlocks());
        assertEquals(836, store.claimBlockBalance(ALICE).remaining());
        assertEquals(876, store.updateClaimBounds(1L, box(0, 0, 9, 9)).remainingBlocks());
    }

    @Test
    void placementRules() throws IOException {
        // Alice's box is claim 1 and Bob's L is claim 2, with a 3-wide arm at x 30..32 running up
        // to z 19.
        create(box(0, 0, 19, 19), ALICE, null, false);
        ClaimSnapshot other = create(ClaimBounds.shaped(CellRegion.rectangle(30, 0, 39, 9)
                .union(CellRegion.rectangle(30, 10, 32, 19)).toPolygon(), 0, 0), BOB, null, false);
        // The new box meets the L's arm at x 30, z 15..19; overlap with another top-level claim is
        // reported through overlappingClaim alone, with no placementProblem and no claim made.
        UpdateClaimResult overlap = store.createClaim(WORLD, box(25, 15, 30, 30), BOB, null, false);
        assertEquals(other, overlap.overlappingClaim());
        assertNull(overlap.placementProblem());
        assertNull(overlap.updatedClaim());
        // The notch of the L is free although its box lies inside the L's box.
        assertNull(store.checkPlacement(other.id(), other.bounds()));
        // Passing a claim's own id leaves it out of the overlap test, so its unchanged bounds
        // pass; the same columns in another world conflict with nothing, and this claim and the
        // next take ids 3 and 4.
        assertTrue(store.createClaim("minecraft:the_nether", box(15, 15, 30, 30), BOB, null, false).updatedClaim() != null);
        assertTrue(store.createClaim(WORLD, box(34, 11, 39, 19), BOB, null, false).updatedClaim() != null);

        // x 25 passes the parent's maximum x of 19.
        assertEquals(PlacementProblem.OUTSIDE_PARENT,
                store.createClaim(WORLD, box(15, 15, 25, 19), ALICE, 1L, false).placementProblem());
        // Two stacked rooms in claim 1, y 0..10 and y 11..20, share no block because both ranges
        // are inclusive; the third spans y 10..11, meets both, and low is the one reported.
        ClaimSnapshot low = create(ClaimBounds.rectangle(0, 0, 0, 9, 10, 9), ALICE, 1L, true);
        assertTrue(create(ClaimBounds.rectangle(0, 11, 0, 9, 20, 9), ALICE, 1L, true) != null);
        UpdateClaimResult sibling = store.createClaim(WORLD, ClaimBounds.rectangle(5, 10, 5, 12, 11, 12), ALICE, 1L, true);
        assertEquals(PlacementProblem.OVERLAPS_SIBLING, sibling.placementProblem());
        assertEquals(low, sibling.overlappingClaim());
        // Resizing low upward into the room above is refused the same way, with low's own id
        // excluded from the check.
        assertEquals(PlacementProblem.OVERLAPS_SIBLING,
                store.checkPlacement(low.id(), ClaimBounds.rectangle(0, 0, 0, 9, 30, 9)).placementProblem());
        // Cutting claim 1 back to x 8 would leave low, which reaches x 9, partly outside its
        // parent.
        UpdateClaimResult excludes = store.updateClaimBounds(1L, box(0, 0, 8, 19));
        assertEquals(PlacementProblem.EXCLUDES_SUBDIVISION, excludes.placementProblem());
        assertEquals(low, excludes.overlappingClaim());
        // Id 99 was never created; each operation reports it as missing instead of throwing.
        assertTrue(store.checkPlacement(99L, box(0, 0, 1, 1)).isMissing());
        assertTrue(store.updateClaimBounds(99L, box(0, 0, 1, 1)).isMissing());
        assertTrue(store.createClaim(WORLD, box(0, 0, 1, 1), ALICE, 99L, false).isMissing());
    }

    @Test
    void trustLadderAndInheritance() throws IOException {
        // The subdivision is created with Bob as owner, but its effective owner is the parent's
        // owner Alice, who gets edit there while Bob gets not even container access.
        ClaimSnapshot home = create(box(0, 0, 9, 9), ALICE, null, false);
        ClaimSnapshot sub = create(box(0, 0, 4, 4), BOB, 1L, false);
        assertEquals(ALICE, store.effectiveOwnerId(sub));
        assertTrue(store.allows(sub, ALICE, ClaimTrustLevel.EDIT));
        assertFalse(store.allows(sub, BOB, ClaimTrustLevel.CONTAINER));

        // Trust on the parent carries down to the subdivision, but trust given on the subdivision
        // does not rise to the parent; edit trust there also allows build.
        store.trust(1L, BOB, ClaimTrustLevel.CONTAINER);
        assertTrue(store.allows(sub, BOB, ClaimTrustLevel.CONTAINER));
        assertFalse(store.allows(home, BOB, ClaimTrustLevel.BUILD));
        store.trust(sub.id(), BOB, ClaimTrustLevel.EDIT);
        assertTrue(store.allows(sub, BOB, ClaimTrustLevel.BUILD));
        assertFalse(store.allows(home, BOB, ClaimTrustLevel.BUILD));
        store.trust(sub.id(), BOB, null);
        assertNull(store.trustOf(sub.id(), BOB));
        assertFalse(store.allows(sub, BOB, ClaimTrustLevel.BUILD));
    }

    @Test
    void findClaimAtHeightsAndSubdivisions() throws IOException {
        // home is a 2D top-level claim over y 60..80 and room a 3D subdivision over y 60..70 in
        // its corner.
        ClaimSnapshot home = create(ClaimBounds.rectangle(0, 60, 0, 9, 80, 9), ALICE, null, false);
        ClaimSnapshot room = create(ClaimBounds.rectangle(0, 60, 0, 4, 70, 4), ALICE, 1L, true);
        assertEquals(Optional.of(room), store.findClaimAt(WORLD, 2, 65, 2, false, false));
        // y -40 lies outside both ranges, yet home matches, so a 2D claim covers every height;
        // room matches there only when the fourth argument is true.
        assertEquals(Optional.of(home), store.findClaimAt(WORLD, 2, -40, 2, false, false));
        assertEquals(Optional.of(room), store.findClaimAt(WORLD, 2, -40, 2, true, false));
        // With the fifth argument true the subdivision is passed over and its parent returned.
        assertEquals(Optional.of(home), store.findClaimAt(WORLD, 2, 65, 2, false, true));
        assertEquals(Optional.of(home), store.findClaimAt(WORLD, 7, 65, 7, false, false));
        assertEquals(Optional.empty(), store.findClaimAt(WORLD, 10, 65, 2, false, false));
        assertEquals(Optional.empty(), store.findClaimAt("minecraft:the_end", 2, 65, 2, false, false));
        // candidates returns claims whose area meets the box, in creation order; a box starting at
        // x 5 misses room, which ends at x 4.
        assertEquals(List.of(home, room), List.copyOf(store.candidates(WORLD, box(4, 4, 20, 20))));
        assertEquals(List.of(home), List.copyOf(store.candidates(WORLD, box(5, 5, 20, 20))));
    }

    @Test
    void deletionAndTransfer() throws IOException {
        create(box(0, 0, 9, 9), ALICE, null, false);
        create(box(0, 0, 4, 4), ALICE, 1L, false);
        // Giving the claim to a null owner turns it and its subdivision into admin claims.
        ClaimSnapshot given = store.transferClaim(1L, null);
        assertTrue(given.adminClaim() && store.subdivisionsOf(1L).iterator().next().adminClaim());
        // Deleting claim 1 returns its snapshot and takes its subdivision with it; a second delete
        // or a transfer of the gone id returns null.
        assertEquals(1L, store.deleteClaim(1L).id());
        assertTrue(store.snapshots().isEmpty());
        assertNull(store.deleteClaim(1L));
        assertNull(store.transferClaim(1L, BOB));
    }

    @Test
    void reloadKeepsClaimsTrustIdsAndBlocks() throws IOException {
        // The L covers 10 x 5 + 5 x 5 = 75 columns from y 0 to 255; room is claim 2 and the admin
        // claim gone is claim 3.
        ClaimSnapshot home = create(ClaimBounds.shaped(CellRegion.rectangle(0, 0, 9, 4)
                .union(CellRegion.rectangle(0, 5, 4, 9)).toPolygon(), 0, 255), ALICE, null, false);
        ClaimSnapshot room = create(ClaimBounds.rectangle(0, 10, 0, 3, 20, 3), ALICE, home.id(), true);
        ClaimSnapshot gone = create(box(50, 50, 59, 59), null, null, false);
        store.trust(room.id(), BOB, ClaimTrustLevel.BUILD);
        store.claimBlockService().adjustBonusClaimBlocks(ALICE, 25);
        // Accrued blocks drop from 1000 to 995; the bonus increase that would overflow an int
        // throws, and the reload shows the bonus still at 25.
        store.claimBlockService().adjustAccruedClaimBlocks(ALICE, -5);
        assertThrows(ArithmeticException.class,
                () -> store.claimBlockService().adjustBonusClaimBlocks(ALICE, Integer.MAX_VALUE));
        store.deleteClaim(gone.id());

        ClaimStore reloaded = new ClaimStore(new ClaimBlockLedger(1000));
        reloaded.load(folder);
        assertEquals(List.of(home, room), List.copyOf(reloaded.snapshots()));
        assertEquals(ClaimTrustLevel.BUILD, reloaded.trustOf(room.id(), BOB));
        assertEquals(new ClaimBlockLedger.Entitlement(995, 25), reloaded.claimBlockService().entitlement(ALICE));
        // The third value, 75, matches the columns of Alice's L; the subdivision adds nothing.
        assertEquals(new ClaimBlockLedger.Balance(995, 25, 75), reloaded.claimBlockBalance(ALICE));
        // The next id is 4 although claim 3 was deleted, so the id counter survives the reload and
        // ids are not reused.
        assertEquals(4L, reloaded.createClaim(WORLD, box(80, 80, 89, 89), BOB, null, false).updatedClaim().id());
    }

    @Test
    void refusesDataOfANewerSchema() throws IOException {
        // A claims.json whose schemaVersion is one above what this code knows must fail to load
        // rather than be read.
        Files.writeString(folder.resolve("claims.json"),
                "{\"schemaVersion\": " + (ClaimDataSchema.CURRENT_VERSION + 1) + ", \"nextId\": 1, \"claims\": []}");
        assertThrows(IOException.class, () -> new ClaimStore(new ClaimBlockLedger(0)).load(folder));
    }
}
