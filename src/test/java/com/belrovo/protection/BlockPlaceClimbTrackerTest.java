/*
 * Tests how BlockPlaceClimbTracker sets a player back after a refused placement. recordSupported
 * keeps the last position with support and its time. denyPlacement and denyClimbablePlacement arm
 * a correction without answering at once. setback later returns the saved support position once,
 * if the player rises while the correction is still open. Times are plain millisecond values
 * passed in.
 */
package com.belrovo.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belrovo.protection.BlockPlaceClimbTracker.Box;
import com.belrovo.protection.BlockPlaceClimbTracker.Position;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlockPlaceClimbTrackerTest {
    @Test
    void playerRisingOntoADeniedBlockIsSetBackToTheLastSupport() {
        BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();
        Position ground = new Position(10.5, 64, 10.5);
        // The support time of 0 starts the clock that a later denial is measured against.
        tracker.recordSupported(ground, 0);
        // The denied block lies under the player's feet, so the setback is armed.
        Box denied = new Box(10, 64, 10, 11, 65, 11);
        // A denial never answers with a setback at once; it only arms one.
        assertNull(tracker.denyPlacement(ground, List.of(denied), 100));
        // A higher position is not accepted as support while the correction is open.
        tracker.recordSupported(new Position(10.5, 65, 10.5), 200);
        // The exact support object is returned 200 ms after the denial, and the second call
        // returns null because the correction was used up.
        assertSame(ground, tracker.setback(new Position(10.5, 65, 10.5), 300));
        assertNull(tracker.setback(new Position(10.5, 65, 10.5), 400));
    }

    @Test
    void staleSupportOrLapsedWindowGivesNoSetback() {
        BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();
        Position ground = new Position(0.5, 64, 0.5);
        tracker.recordSupported(ground, 0);
        // The denial comes 2001 ms after the support was seen, so the support is stale and nothing
        // is armed.
        assertNull(tracker.denyPlacement(ground, List.of(new Box(0, 64, 0, 1, 65, 1)), 2_001));
        tracker.recordSupported(ground, 3_000);
        tracker.denyPlacement(ground, List.of(new Box(0, 64, 0, 1, 65, 1)), 3_000);
        // A rise 751 ms after the denial gets no setback, because the window has lapsed; the first
        // test's rise 200 ms after its denial was still in time.
        assertNull(tracker.setback(new Position(0.5, 65, 0.5), 3_751));
    }

    @Test
    void climbingARejectedLadderReturnsToTheCheckpoint() {
        BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();
        Position ground = new Position(5.5, 64, 5.5);
        tracker.recordSupported(ground, 0);
        // The refused ladder stands beside the player at 5 64 6 and records a climbable attempt.
        assertNull(tracker.denyClimbablePlacement(ground, List.of(new BlockPoint(5, 64, 6)), 100));
        assertEquals(true, tracker.hasClimbableAttempt(100));
        // Stepping into the ladder's column at the same height is no climb; rising to y 65.2 is
        // one, and it returns the player to the ground checkpoint and clears the attempt.
        assertNull(tracker.setback(new Position(5.5, 64, 6.5), 200));
        assertSame(ground, tracker.setback(new Position(5.5, 65.2, 6.5), 300));
        assertEquals(false, tracker.hasClimbableAttempt(300));
    }
}
