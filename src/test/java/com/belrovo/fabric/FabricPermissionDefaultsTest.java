package com.belrovo.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FabricPermissionDefaultsTest {
    @Test
    void theNodeThenTheClosestWildcardThenTheDefaultForOperatorsOrEveryoneDecides() {
        Map<String, Boolean> set = Map.of("griefprevention.claims.*", true, "griefprevention.*", false, "*", true,
                "griefprevention.claims.delete", false);
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.claims.delete", set::get, true));
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.claims.abandon", set::get, false));
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.adminclaims", set::get, true));
        assertTrue(FabricPermissionDefaults.resolve("other.node", set::get, false));

        Map<String, Boolean> none = Map.of();
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.adminclaims", none::get, true));
        assertFalse(FabricPermissionDefaults.resolve("griefprevention.adminclaims", none::get, false));
        assertTrue(FabricPermissionDefaults.resolve("griefprevention.trapped", none::get, false));
    }
}
