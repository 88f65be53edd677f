package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.protection.ExplosionSourceType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1528;
import net.minecraft.class_1548;
import net.minecraft.class_1687;
import net.minecraft.class_1927;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps explosions from breaking claimed blocks, except those of the claim an explosion goes off
 * in when it is not a creeper's or a wither's.
 */
@ApiStatus.Internal
public final class FabricExplosionProtection {

    private FabricExplosionProtection() {
    }

    /** The blocks the explosion may break, out of those it would. */
    public static @NotNull List<class_2338> filterAffectedBlocks(@NotNull class_3218 level, @Nullable class_1297 source,
            @NotNull class_1927.class_4179 blockInteraction, @NotNull List<class_2338> affected) {
        FabricWorldProtection protection = FabricWorldProtection.in(level);
        if (protection == null) {
            return affected;
        }
        // Creepers and withers belong to no claim; anything else, such as TNT, to the claim it is in.
        ClaimSnapshot home = source == null || type(source) != ExplosionSourceType.OTHER
                ? null : protection.claimAt(level, source.method_24515());
        List<class_2338> kept = new ArrayList<>();
        for (class_2338 pos : affected) {
            ClaimSnapshot claim = protection.claimAt(level, pos);
            if (claim == null || claim.equals(home)) {
                kept.add(pos);
            }
        }
        return kept;
    }

    private static ExplosionSourceType type(class_1297 source) {
        if (source instanceof class_1548) {
            return ExplosionSourceType.CREEPER;
        }
        return source instanceof class_1528 || source instanceof class_1687
                ? ExplosionSourceType.WITHER : ExplosionSourceType.OTHER;
    }
}
