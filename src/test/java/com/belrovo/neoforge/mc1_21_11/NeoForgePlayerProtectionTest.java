/*
 * Runs one session in which Bob, a stranger, tries to use, attack, break and build in Alice's 10
 * by 10 claim, and tries to climb onto a block he was refused. The test then checks the refusals,
 * the position packet and that Alice, as owner, may do the same things.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgePlayerProtectionTest {
    @TempDir
    Path gameDir;

    @Test
    void aStrangerMayNotBreakPlaceOrOpenAChestInAClaimAndIsSetBackClimbingARefusedBlock() throws Exception {
        // The chest at 12 64 12 and the stone support at 15 63 15 lie inside the claim (x and z 10
        // to 19). Bob stands on the support and is refused stone above it, then moves up to y 65
        // and is sent back to y 64. Stone at 30 64 30 is outside the claim and is allowed.
        String printed = NeoForgeSession.run(gameDir, "join Alice", "give Alice golden_shovel", "use Alice 10 64 10",
                "use Alice 19 64 19", "join Bob", "setblock 12 64 12 chest", "setblock 15 63 15 stone",
                "use Bob 12 64 12", "attack Bob 12 64 12", "break Bob 12 64 12",
                "move Bob 15.5 64 15.5", "place Bob stone 15 64 15", "move Bob 15.5 65 15.5",
                "place Bob stone 30 64 30", "place Alice stone 13 64 13", "use Alice 12 64 12", "break Alice 12 64 12");
        assertPrinted(printed,
                "[to Bob] You need permission from Alice to open containers here.",
                "Bob used [12, 64, 12]: FAIL",
                "[to Bob] You need permission from Alice to build here.",
                "Bob attacked [12, 64, 12]: canceled",
                "Bob could not break Block{minecraft:chest} at [12, 64, 12]",
                "Bob used [15, 63, 15]: FAIL",
                "[packet to Bob] position 15.5 64.0 15.5",
                "Bob placed Block{minecraft:stone} at [30, 64, 30]",
                "Alice placed Block{minecraft:stone} at [13, 64, 13]",
                "Alice used [12, 64, 12]: PASS",
                "Alice broke Block{minecraft:chest} at [12, 64, 12]");
        // The refused block must never appear in the world, not even briefly.
        assertFalse(printed.contains("Bob placed Block{minecraft:stone} at [15, 64, 15]"), printed);
    }
}
