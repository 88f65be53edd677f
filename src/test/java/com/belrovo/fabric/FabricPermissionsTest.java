/*
 * Tests how a permission node is decided. FabricPermissionDefaults.resolve takes the node, a
 * lookup of set values and a flag that picks the default when nothing is set. A luckperms session
 * then shows that set values override what operator status alone would give.
 */
package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricPermissionsTest {
    @TempDir
    Path gameDir;

    @Test
    void theNodeThenTheClosestWildcardThenTheDefaultForOperatorsOrEveryoneDecides() {
        // The explicit delete false wins over the claims wildcard and the true flag. abandon falls
        // to griefprevention.claims.*, adminclaims falls to griefprevention.*, and other.node
        // falls to the bare *.
        Map<String, Boolean> set = Map.of("griefprevention.claims.*", true, "griefprevention.*", false, "*", true,
                "griefprevention.claims.delete", false);
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.claims.delete", set::get, true));
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.claims.abandon", set::get, false));
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.adminclaims", set::get, true));
        assertTrue(FabricPermissionDefaults.resolve("other.node", set::get, false));

        Map<String, Boolean> none = Map.of();
        // With nothing set, adminclaims follows the flag, while trapped is granted even when the
        // flag is false.
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.adminclaims", none::get, true));
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.adminclaims", none::get, false));
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.trapped", none::get, false));
    }

    @Test
    void luckPermsGrantsAPlayerWhatAnOperatorHasAndTakesAnOperatorsDefaultAway() throws Exception {
        // Bob is not an operator and Olga is, and the lp lines set the node the opposite way for
        // each of them.
        String printed = FabricSession.run(gameDir, List.of("luckperms"), "join Bob", "join Olga op",
                "lp Bob griefprevention.adminclaims true", "cmd Bob adminclaims",
                "lp Olga griefprevention.adminclaims false", "cmd Olga adminclaims");
        assertTrue(printed.contains("[to Bob] The claim tool makes admin claims.\n"), printed);
        assertTrue(printed.contains("[to Olga] You do not have permission to do that.\n"), printed);
    }
}
