package com.belrovo.claims;

import com.belrovo.internal.lib.snakeyaml.Yaml;
import com.belrovo.internal.lib.snakeyaml.error.YAMLException;
import com.belrovo.protection.WorldProtectionSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The mod's settings, read from {@code config.yml} in the config folder. The loader adapters extend
 * it with what needs game types.
 */
public class ClaimSettings {
    private static final String FILE = "config.yml";
    private static final List<String> VANILLA_WORLDS =
            List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end");

    private final WorldProtectionSettings world;
    private final ClaimExpirationSettings expiration;
    private final EconomySettings economy;
    private final ToolSettings tools;
    private final boolean allowTrappedInAdminClaims;
    private final boolean preventBlockPlaceClimbing;
    private final int initialClaimBlocks;

    /**
     * Copies the shipped default file into the mod's config folder on first start, then reads it; a
     * key left out takes its default.
     *
     * @param configDir the loader's config directory
     * @param modId the mod id: the folder there, and the shipped default's resource folder
     * @throws IOException when the file cannot be copied or read, or is not valid settings
     */
    protected ClaimSettings(@NotNull Path configDir, @NotNull String modId) throws IOException {
        Path configFolder = configDir.resolve(modId);
        Path file = configFolder.resolve(FILE);
        if (Files.notExists(file)) {
            Files.createDirectories(configFolder);
            try (InputStream defaults = ClaimSettings.class.getResourceAsStream("/" + modId + "/" + FILE)) {
                Files.copy(defaults, file);
            }
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Object loaded = new Yaml().load(reader);
            Map<?, ?> root = loaded == null ? Map.of() : (Map<?, ?>) loaded;

            Map<?, ?> worlds = value(root, "worlds", Map.class, Map.of());
            Set<String> creative = strings(value(worlds, "creative", List.class, List.of()));
            Set<String> claimWorlds = strings(value(worlds, "claims", List.class, VANILLA_WORLDS));
            // Creative rules only matter where claims apply, so a creative world is a claims world.
            claimWorlds.addAll(creative);
            world = new WorldProtectionSettings(claimWorlds, creative);

            Map<?, ?> section = value(root, "expiration", Map.class, Map.of());
            ClaimExpirationSettings expirationDefaults = ClaimExpirationSettings.upstreamDefaults();
            expiration = new ClaimExpirationSettings(
                    number(section, "chestClaimDays", expirationDefaults.chestClaimDays()),
                    number(section, "daysInactive", expirationDefaults.daysInactive()),
                    number(section, "exceptWhenOwnerHasTotalClaimBlocks", expirationDefaults.exceptWhenOwnerHasTotalClaimBlocks()),
                    number(section, "exceptWhenOwnerHasBonusClaimBlocks", expirationDefaults.exceptWhenOwnerHasBonusClaimBlocks()),
                    number(section, "automaticNewPlayerClaimsRadius", expirationDefaults.automaticNewPlayerClaimsRadius()),
                    number(section, "checkRateSeconds", expirationDefaults.checkRateSeconds()),
                    value(section, "automaticNatureRestorationSurvivalWorlds", Boolean.class,
                            expirationDefaults.automaticNatureRestorationSurvivalWorlds()),
                    number(section, "unusedClaimDays", expirationDefaults.unusedClaimDays()));

            section = value(root, "economy", Map.class, Map.of());
            EconomySettings economyDefaults = EconomySettings.upstreamDefaults();
            economy = new EconomySettings(
                    value(section, "claimBlocksEnabled", Boolean.class, economyDefaults.claimBlocksEnabled()),
                    number(section, "claimBlocksMaxBonus", economyDefaults.claimBlocksMaxBonus()),
                    value(section, "claimBlocksPurchaseCost", Number.class, economyDefaults.claimBlocksPurchaseCost()).doubleValue(),
                    value(section, "claimBlocksSellValue", Number.class, economyDefaults.claimBlocksSellValue()).doubleValue());

            section = value(root, "tools", Map.class, Map.of());
            Map<?, ?> shapedSection = value(section, "shaped", Map.class, Map.of());
            ShapedClaimSettings shapedDefaults = ShapedClaimSettings.upstreamDefaults();
            tools = new ToolSettings(
                    number(section, "minimumWidth", 5),
                    number(section, "minimumArea", 100),
                    new ShapedClaimSettings(
                            value(shapedSection, "allowShapedClaims", Boolean.class, shapedDefaults.allowShapedClaims()),
                            value(shapedSection, "allowShapedSubdivisions", Boolean.class, shapedDefaults.allowShapedSubdivisions()),
                            number(shapedSection, "minimumWidth", shapedDefaults.minimumWidth()),
                            number(shapedSection, "minimumArea", shapedDefaults.minimumArea())),
                    value(section, "modificationTool", String.class, "minecraft:golden_shovel"));

            allowTrappedInAdminClaims = value(root, "allowTrappedInAdminClaims", Boolean.class, false);
            preventBlockPlaceClimbing = value(root, "preventBlockPlaceClimbing", Boolean.class, true);
            initialClaimBlocks = number(root, "initialClaimBlocks", 100);
        } catch (YAMLException | ClassCastException e) {
            // A value of the wrong kind is as unusable as broken syntax; both name the file to fix.
            throw new IOException("Malformed " + file + ": " + e.getMessage(), e);
        }
    }

    private static <T> T value(Map<?, ?> section, String key, Class<T> type, T fallback) {
        Object value = section.get(key);
        return value == null ? fallback : type.cast(value);
    }

    private static int number(Map<?, ?> section, String key, int fallback) {
        return value(section, key, Number.class, fallback).intValue();
    }

    private static Set<String> strings(List<?> list) {
        Set<String> strings = new HashSet<>();
        for (Object item : list) {
            strings.add((String) item);
        }
        return strings;
    }

    /** The worlds where claims apply and those with creative rules. */
    public @NotNull WorldProtectionSettings world() {
        return world;
    }

    /** When abandoned claims expire. */
    public @NotNull ClaimExpirationSettings expiration() {
        return expiration;
    }

    /** Buying and selling claim blocks. */
    public @NotNull EconomySettings economy() {
        return economy;
    }

    /** The claim tool and the smallest claims it makes. */
    public @NotNull ToolSettings tools() {
        return tools;
    }

    /** Whether a player may be rescued from an admin claim. */
    public boolean allowTrappedInAdminClaims() {
        return allowTrappedInAdminClaims;
    }

    /** Whether players may not pile blocks to climb into claims they cannot build in. */
    public boolean preventBlockPlaceClimbing() {
        return preventBlockPlaceClimbing;
    }

    /** The claim blocks a new player starts with. */
    public int initialClaimBlocks() {
        return initialClaimBlocks;
    }

    /** The claim tool and the minimum size of rectangular and shaped claims. */
    public static final class ToolSettings {
        private final int minimumWidth;
        private final int minimumArea;
        private final ShapedClaimSettings shaped;
        private final String modificationTool;

        private ToolSettings(int minimumWidth, int minimumArea, @NotNull ShapedClaimSettings shaped,
                             @NotNull String modificationTool) {
            this.minimumWidth = minimumWidth;
            this.minimumArea = minimumArea;
            this.shaped = shaped;
            this.modificationTool = modificationTool;
        }

        /** The shortest side of a rectangular claim, in blocks. */
        public int minimumWidth() {
            return minimumWidth;
        }

        /** The smallest area of a rectangular claim, in blocks. */
        public int minimumArea() {
            return minimumArea;
        }

        /** The rules for claims that are not rectangles. */
        public @NotNull ShapedClaimSettings shaped() {
            return shaped;
        }

        /** The item id of the tool that makes and resizes claims, such as "minecraft:golden_shovel". */
        public @NotNull String modificationTool() {
            return modificationTool;
        }
    }
}
