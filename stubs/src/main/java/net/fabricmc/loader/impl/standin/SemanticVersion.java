/*
 * Parses versions into number arrays plus pre-release text; missing numbers compare as zero.
 */
package net.fabricmc.loader.impl.standin;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * Stand-in for Fabric Loader's semantic version: dot-separated numbers, then an optional
 * {@code -pre-release} and {@code +build}. A pre-release sorts below its release, an empty one
 * ({@code 1.21.11-}) below every other pre-release; the build does not count.
 */
public final class SemanticVersion implements Version {
    private final String friendly;
    private final int[] numbers;
    private final String preRelease;

    private SemanticVersion(String friendly, int[] numbers, String preRelease) {
        this.friendly = friendly;
        this.numbers = numbers;
        this.preRelease = preRelease;
    }

    public static SemanticVersion parse(String text) throws VersionParsingException {
        String core = text.split("\\+", 2)[0];
        int dash = core.indexOf('-');
        String[] parts = (dash < 0 ? core : core.substring(0, dash)).split("\\.", -1);
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseUnsignedInt(parts[i]);
            }
        } catch (NumberFormatException notNumber) {
            throw new VersionParsingException("Could not parse version number component in '" + text + "'");
        }
        return new SemanticVersion(text, numbers, dash < 0 ? null : core.substring(dash + 1));
    }

    @Override
    public String getFriendlyString() {
        return friendly;
    }

    @Override
    public int compareTo(Version version) {
        SemanticVersion other = (SemanticVersion) version;
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int difference = Integer.compare(i < numbers.length ? numbers[i] : 0,
                    i < other.numbers.length ? other.numbers[i] : 0);
            if (difference != 0) {
                return difference;
            }
        }
        if (preRelease == null || other.preRelease == null) {
            return preRelease == other.preRelease ? 0 : preRelease == null ? 1 : -1;
        }
        // Whole pre-release strings compare as text, so beta.11 sorts below beta.2, unlike Fabric
        // Loader, which compares dot-separated parts, numeric ones by value.
        return preRelease.compareTo(other.preRelease);
    }

    @Override
    public String toString() {
        return friendly;
    }
}
