/*
 * Tests scroll resizing. After scrollresize, changing the held slot moves the side of the claim
 * the player is looking at. Using the tool saves the change, and an attack or a change to another
 * slot cancels it. Misuse of the command gets the refusals listed.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricScrollResizeTest {
    @TempDir
    Path gameDir;

    @Test
    void scrollingMovesTheFaceLookedAtWhichTheToolSavesAndAnAttackOrOtherSlotCancels() throws Exception {
        // 400 claim blocks, so the 10 by 10 claim leaves 300 before any resizing.
        FabricSession.config(gameDir, "initialClaimBlocks: 400\n");
        // Alice stands in her claim 10..19 looking east, at its x = 19 side; slot 8 is one notch back from 0.
        String printed = FabricSession.run(gameDir, "join Alice", "join Bob", "give Alice golden_shovel",
                "use Alice 10 64 10", "use Alice 19 64 19", "move Alice 15.5 64 15.5 -90 0",
                "cmd Alice scrollresize", "hold Alice 8", "hold Alice 7", "tick", "useair Alice",
                "cmd Alice scrollresize", "hold Alice 8", "attack Alice 15 64 15",
                "cmd Alice scrollresize", "hold Alice 4", "hold Alice 0",
                "cmd Alice scrollresize now", "move Alice 50 64 50", "cmd Alice scrollresize", "hold Alice 1",
                "cmd Alice scrollresize", "move Bob 15 64 15", "give Bob golden_shovel", "cmd Bob scrollresize",
                "console scrollresize");
        // Two notches back, slot 8 and then slot 7, push the x 19 side out to 21. The claim
        // becomes 12 by 10 = 120 blocks, so 400 - 120 = 280 are left, and the tool use saves that.
        // The later refusals come from an extra argument, standing at 50, 50 away from any claim,
        // holding slot 1 instead of the tool, and Bob not being the owner.
        assertPrinted(printed,
                "[to Alice] Look at a side of the claim and scroll to move it. Right-click to save, left-click to cancel.",
                "[packet to Alice] set carried item 0",
                "[action bar to Alice] 12 x 10 (280 claim blocks left)",
                "[to Alice] Claim resized. You have 280 claim blocks left.",
                "[to Alice] Resizing cancelled.",
                "[to Alice] Usage: /scrollresize",
                "[to Alice] Stand in or look at the claim you want to resize.",
                "[to Alice] Hold the claim tool to resize a claim.",
                "[to Bob] You may not change this claim.",
                "[to console] Only players can use this command.");
    }
}
