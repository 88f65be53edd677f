/*
 * Tests how BoundaryViolationAlerts groups claim-edge crossings per owner. record notes a crossing
 * with its kind, direction, radius and time. Crossings within an earlier one's radius are
 * suppressed. due returns the bursts whose two-second window has passed, as one message for each
 * burst. forget drops everything pending for an owner. The static liquidRadius picks the radius
 * for the kind of liquid.
 */
package com.belrovo.protection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.messages.MessageKey;
import com.belrovo.protection.BoundaryViolationAlerts.Burst;
import com.belrovo.protection.BoundaryViolationAlerts.Direction;
import com.belrovo.protection.BoundaryViolationAlerts.Kind;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BoundaryViolationAlertsTest {
    private final UUID owner = UUID.randomUUID();

    @Test
    void crossingsInOneWindowBecomeOneSummaryAtTheFirstPosition() {
        BoundaryViolationAlerts alerts = new BoundaryViolationAlerts();
        // Radius 8 at time 0 opens the burst window.
        alerts.record(owner, "minecraft:overworld", 10, 64, 10, Kind.LIQUID, Direction.EXTERNAL, 8, 0);
        // Inside the first crossing's radius: suppressed and not counted.
        alerts.record(owner, "minecraft:overworld", 15, 64, 10, Kind.LIQUID, Direction.EXTERNAL, 8, 100);
        // Thirty blocks from the first crossing, beyond its radius, so it counts; the summary
        // reports two crossings.
        alerts.record(owner, "minecraft:overworld", 40, 64, 10, Kind.LIQUID, Direction.EXTERNAL, 8, 200);
        // The burst falls due exactly 2000 ms after its first crossing.
        assertTrue(alerts.due(1_999).isEmpty());
        List<Burst> due = alerts.due(2_000);
        assertEquals(1, due.size());
        assertEquals(MessageKey.BOUNDARY_VIOLATION_BURST_SUMMARY, due.get(0).message());
        // The arguments are the count, the kind's name and the first crossing's coordinates.
        assertArrayEquals(new String[] {"2", "liquid", "10", "64", "10"}, due.get(0).arguments());
    }

    @Test
    void singleCrossingsNameKindAndDirectionAndExpireOrAreForgotten() {
        BoundaryViolationAlerts alerts = new BoundaryViolationAlerts();
        // A single crossing gets a message naming its kind and direction, with only its
        // coordinates as arguments.
        alerts.record(owner, "w", 1, 2, 3, Kind.PISTON, Direction.INTERNAL, 0, 0);
        Burst burst = alerts.due(2_000).get(0);
        assertEquals(MessageKey.INTERNAL_PISTON_BOUNDARY_VIOLATION, burst.message());
        assertArrayEquals(new String[] {"1", "2", "3"}, burst.arguments());
        // The tracked area suppresses a repeat until it is five minutes old.
        alerts.record(owner, "w", 1, 2, 3, Kind.PISTON, Direction.INTERNAL, 0, 1_000);
        assertTrue(alerts.due(10_000).isEmpty());
        // Once EXPIRY_MILLIS has passed, the same spot may be recorded again. Forgetting the owner
        // drops even that pending burst, so nothing is ever due.
        alerts.record(owner, "w", 1, 2, 3, Kind.PISTON, Direction.INTERNAL, 0, BoundaryViolationAlerts.EXPIRY_MILLIS + 1);
        alerts.forget(owner);
        assertTrue(alerts.due(Long.MAX_VALUE).isEmpty());
        // With both flags set, liquidRadius gives the nether lava radius; with only the first set,
        // it gives the lava radius.
        assertEquals(BoundaryViolationAlerts.NETHER_LAVA_RADIUS, BoundaryViolationAlerts.liquidRadius(true, true));
        assertEquals(BoundaryViolationAlerts.LAVA_RADIUS, BoundaryViolationAlerts.liquidRadius(true, false));
    }
}
