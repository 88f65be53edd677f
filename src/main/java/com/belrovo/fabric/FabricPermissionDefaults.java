package com.belrovo.fabric;

import com.belrovo.claims.PermissionDefaults;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a permission node through its explicit value, then its wildcard parents, then the node's
 * default ({@link PermissionDefaults}).
 */
final class FabricPermissionDefaults {

    private FabricPermissionDefaults() {
    }

    static boolean resolve(@NotNull String node, @NotNull Function<String, @Nullable Boolean> lookup, boolean operator) {
        Boolean value = lookup.apply(node);
        // "a.b.c" falls back to "a.b.*", then "a.*", then "*": the closest wildcard decides.
        for (int dot = node.lastIndexOf('.'); value == null && dot > 0; dot = node.lastIndexOf('.', dot - 1)) {
            value = lookup.apply(node.substring(0, dot) + ".*");
        }
        if (value == null) {
            value = lookup.apply("*");
        }
        return value != null ? value : PermissionDefaults.holds(node, operator);
    }
}
