/*
 * Runs the trapped command through one session to test who may use it, the 10-second wait that
 * moving cancels, and a repeat request made while one is pending.
 */
package com.belrovo.fabric;

import static com.belrovo.fabric.FabricSession.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricPlayerRescueTest {
    @TempDir
    Path gameDir;

    @Test
    void aPlayerTrappedInAnotherOnesClaimIsMovedOutTenSecondsLaterUnlessTheyMoved() throws Exception {
        FabricSession.config(gameDir, "initialClaimBlocks: 400\n");
        // Alice, in her own claim, may build there, and Bob is turned away in Olga's admin claim.
        // In Alice's claim, Bob starts a rescue and then moves to 15, 64, 11, so after 200 ticks
        // it is called off. His second request stays pending through tick 199 and moves him out on
        // the next tick.
        String printed = FabricSession.run(gameDir, "join Alice", "join Bob", "join Olga op",
                "give Alice golden_shovel", "use Alice 10 64 10", "use Alice 19 64 19",
                "give Olga golden_shovel", "cmd Olga adminclaims", "use Olga 40 64 40", "use Olga 49 64 49",
                "move Alice 15 64 15", "cmd Alice trapped", "move Bob 45 64 45", "cmd Bob trapped",
                "move Bob 15 64 15", "cmd Bob trapped", "move Bob 15 64 11", "tick 200",
                "move Bob 15 64 15", "cmd Bob trapped", "cmd Bob trapped", "tick 199", "cmd Bob trapped",
                "tick", "cmd Bob trapped", "console trapped");
        assertPrinted(printed,
                "[to Alice] You can build here, so you are not trapped.",
                "[to Bob] The trapped command does not work here. Ask an administrator for help.",
                "[to Bob] Stand still: you will be moved out in 10 seconds.",
                "[to Bob] You moved, so the rescue was called off. Stand still and try again.",
                // Moved out, Bob is no longer trapped.
                "[to Bob] You can build here, so you are not trapped.",
                "[to console] Only players can use this command.");
        // Asked again while the rescue is pending, Bob is told nothing; he is moved out on its 200th tick.
        assertEquals(3, printed.split("\\[to Bob] Stand still", -1).length, printed);
        // Each command is echoed after "> ". This checks that the request after tick 199 printed
        // nothing, and that the one after the next tick found Bob free to build, which means he
        // had been moved out.
        assertTrue(printed.contains("> tick 199\n> cmd Bob trapped\n> tick\n> cmd Bob trapped\n"
                + "[to Bob] You can build here, so you are not trapped.\n"), printed);
    }
}
