/*
 * Runs a scripted server session and checks that chat about claiming land, or about being stuck,
 * draws the matching hint exactly once.
 */
package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricChatEducatorTest {
    @TempDir
    Path gameDir;

    @Test
    void chatAskingHowToClaimOrSayingStuckGetsOneHintEach() throws Exception {
        String printed = FabricSession.run(gameDir, "join Alice", "chat Alice how do I claim land?",
                "chat Alice help I am stuck", "chat Alice I typed /trapped but I am stuck", "chat Alice hello");
        // split with limit -1 yields one more piece than there are matches, so 2 means one hint
        // although two messages mention being stuck; printed is shown if the assertion fails.
        assertEquals(2, printed.split("\\[to Alice] To protect your land, use the claim tool", -1).length, printed);
        assertEquals(2, printed.split("\\[to Alice] Trapped in a claim that is not yours\\?", -1).length, printed);
    }
}
