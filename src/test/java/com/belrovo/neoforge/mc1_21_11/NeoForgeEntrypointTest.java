/*
 * Checks that state outlives a single server run. Files written by the first start in the game
 * folder's config directory are read by the next start. A claim created through the repository in
 * one run is found by position in the next.
 */
package com.belrovo.neoforge.mc1_21_11;

import static com.belrovo.neoforge.mc1_21_11.NeoForgeSession.claims;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.messages.MessageKey;
import com.belrovo.neoforge.mc1_21_11.NeoForgeSession.Step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeEntrypointTest {
    /**
     * Chat that draws the mod's advice on how to claim land.
     */
    private static final String HOW_TO_CLAIM = "chat Alice how do I claim land";

    @TempDir
    Path gameDir;

    @Test
    void theFirstStartWritesTheSettingsAndMessagesThatTheNextStartReads() throws Exception {
        String first = NeoForgeSession.run(gameDir, "join Alice", HOW_TO_CLAIM);
        assertTrue(first.contains("[to Alice] To protect your land, use the claim tool"), first);

        Path folder = gameDir.resolve("config").resolve(ModPlatform.MOD_ID);
        assertTrue(Files.isRegularFile(folder.resolve("messages.yml")));
        // Making the overworld creative and overriding a single message key makes the second start
        // answer with the creative basics text "Build freely" in place of the default claiming
        // advice.
        Files.writeString(folder.resolve("config.yml"), "worlds:\n  creative: [minecraft:overworld]\n");
        Files.writeString(folder.resolve("messages.yml"), MessageKey.CREATIVE_BASICS_VIDEO_2.key() + ": Build freely\n");
        String second = NeoForgeSession.run(gameDir, "join Alice", HOW_TO_CLAIM);
        assertTrue(second.contains("[to Alice] Build freely"), second);
    }

    @Test
    void aClaimMadeInOneSessionIsFoundInTheNext() throws Exception {
        UUID owner = UUID.randomUUID();
        // The claim spans x and z 0 to 9 over the full height from -64 to 320, so the point 5 64 5
        // looked up in the next run lies inside it.
        NeoForgeSession.run(gameDir, (Step) () -> claims().createClaim("minecraft:overworld",
                ClaimBounds.rectangle(0, -64, 0, 9, 320, 9), owner, null, false));
        // A one-element array lets the Step lambda hand its result out, since a lambda cannot
        // assign a local variable.
        ClaimSnapshot[] found = new ClaimSnapshot[1];
        NeoForgeSession.run(gameDir,
                (Step) () -> found[0] = claims().findClaimAt("minecraft:overworld", 5, 64, 5, false, false).orElseThrow());
        assertEquals(owner, found[0].ownerId());
    }
}
