package com.belrovo.neoforge.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Reads the bundled NeoForge adapter index and selects the adapter for a Minecraft version.
 *
 * <p>The index is packaged at {@code META-INF/griefprevention3d/neoforge-adapters.properties}.
 * Its {@code adapters} key lists the adapter tags and, for each tag, the
 * {@code adapter.<tag>.minecraft}, {@code adapter.<tag>.entrypoint} and
 * {@code adapter.<tag>.mixins} keys give its Minecraft version range, entrypoint class, and
 * mixin package. This class only parses and matches; it never inspects the running platform.</p>
 */
final class NeoForgeAdapterSelector {

    /** Jar resource path of the bundled adapter index. */
    static final String INDEX_RESOURCE = "META-INF/griefprevention3d/neoforge-adapters.properties";

    /**
     * Static helpers only; never instantiated.
     */
    private NeoForgeAdapterSelector() {
    }

    /**
     * Reads the adapter index from the given class loader.
     *
     * @param loader the class loader expected to expose {@link #INDEX_RESOURCE}
     * @return the declared adapters, in declaration order
     * @throws IOException when the index is missing or empty
     */
    static List<NeoForgeAdapter> readIndex(ClassLoader loader) throws IOException {
        // The stream is closed on every exit path, including the missing-index throw.
        try (InputStream stream = loader.getResourceAsStream(INDEX_RESOURCE)) {
            if (stream == null) {
                throw new IOException("The jar is missing its NeoForge adapter index " + INDEX_RESOURCE + ".");
            }

            Properties properties = new Properties();
            properties.load(stream);
            return parse(properties);
        }
    }

    /**
     * Parses the adapter index properties into ordered adapter descriptors.
     *
     * @param properties the loaded adapter index
     * @return the declared adapters, in declaration order
     * @throws IOException when no adapters are listed or a declared adapter is missing a required field
     */
    static List<NeoForgeAdapter> parse(Properties properties) throws IOException {
        // A missing key and a blank value both fail here; a value made only of commas passes and
        // yields an empty list.
        String tags = properties.getProperty("adapters", "").trim();
        if (tags.isEmpty()) {
            throw new IOException("The NeoForge adapter index lists no adapters.");
        }

        List<NeoForgeAdapter> adapters = new ArrayList<>();
        // Blank entries between commas are skipped; a repeated tag produces a second descriptor.
        for (String tag : tags.split(",")) {
            String trimmedTag = tag.trim();
            if (trimmedTag.isEmpty()) {
                continue;
            }

            // One missing field aborts the whole parse, so no partial list is ever returned.
            adapters.add(new NeoForgeAdapter(
                    trimmedTag,
                    required(properties, trimmedTag, "minecraft"),
                    required(properties, trimmedTag, "entrypoint"),
                    required(properties, trimmedTag, "mixins")));
        }

        // Declaration order is preserved because select gives earlier adapters precedence.
        return Collections.unmodifiableList(adapters);
    }

    /**
     * Selects the adapter whose Minecraft range contains the given version.
     *
     * <p>Ranges are interval notation subsets: {@code [26.2,)} is a single lower bound,
     * {@code [26.2,27.0)} and {@code (26.0,27.0]} are two-sided, and {@code 1.21} is an exact
     * version. Comparison is numeric and ignores pre-release and build suffixes.</p>
     *
     * @param adapters the declared adapters
     * @param minecraftVersion the running Minecraft version
     * @return the matching adapter, or {@code null} when none match
     */
    static NeoForgeAdapter select(List<NeoForgeAdapter> adapters, String minecraftVersion) {
        // When ranges overlap, the first declared adapter wins.
        for (NeoForgeAdapter adapter : adapters) {
            if (matchesRange(minecraftVersion, adapter.minecraft())) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Reports whether a Minecraft version satisfies a range specification.
     *
     * @param version the running Minecraft version
     * @param rangeSpec the range, either interval notation or an exact version
     * @return {@code true} when the version is inside the range
     */
    static boolean matchesRange(String version, String rangeSpec) {
        // Null or empty on either side never matches.
        if (version == null || version.isEmpty() || rangeSpec == null || rangeSpec.isEmpty()) {
            return false;
        }

        String spec = rangeSpec.trim();
        int index = 0;
        // The spec may hold several ranges or versions; any one match is enough. Example:
        // "[1.20,1.21),1.21.1".
        while (index < spec.length()) {
            // Skip spaces and commas between entries.
            while (index < spec.length() && (spec.charAt(index) == ' ' || spec.charAt(index) == ',')) {
                index++;
            }
            if (index >= spec.length()) {
                break;
            }

            char open = spec.charAt(index);
            if (open == '[' || open == '(') {
                // The first closer of either kind ends the range, so "[1.0,2.0)" closes at the
                // parenthesis.
                int closeBracket = spec.indexOf(']', index + 1);
                int closeParen = spec.indexOf(')', index + 1);
                int close;
                if (closeBracket < 0) {
                    close = closeParen;
                } else if (closeParen < 0) {
                    close = closeBracket;
                } else {
                    close = Math.min(closeBracket, closeParen);
                }
                // An unterminated range makes the whole spec fail, even if an earlier entry was
                // already scanned.
                if (close < 0) {
                    return false;
                }

                boolean lowerInclusive = open == '[';
                boolean upperInclusive = spec.charAt(close) == ']';
                String inner = spec.substring(index + 1, close).trim();

                // Example: "[1.21]" gives inner "1.21" with no comma.
                int separator = inner.indexOf(',');
                if (separator < 0) {
                    // A single bracketed bound only matches an inclusive exact version.
                    if (lowerInclusive && upperInclusive && compareVersions(version, inner) == 0) {
                        return true;
                    }
                } else {
                    // An empty side is unbounded: "[26.2,)" has an empty upper bound, so 27.0
                    // matches.
                    String lower = inner.substring(0, separator).trim();
                    String upper = inner.substring(separator + 1).trim();

                    boolean afterLower = lower.isEmpty()
                            || (lowerInclusive
                                    ? compareVersions(version, lower) >= 0
                                    : compareVersions(version, lower) > 0);
                    boolean beforeUpper = upper.isEmpty()
                            || (upperInclusive
                                    ? compareVersions(version, upper) <= 0
                                    : compareVersions(version, upper) < 0);

                    if (afterLower && beforeUpper) {
                        return true;
                    }
                }

                // Resume past the closer; the next pass skips the separating comma.
                index = close + 1;
                continue;
            }

            // Token is a bare exact version up to the next comma.
            int nextComma = spec.indexOf(',', index);
            // Example: in "1.20.4,1.21" the first token is "1.20.4"; the numeric compare makes
            // "1.21" also match "1.21.0".
            String token = (nextComma < 0 ? spec.substring(index) : spec.substring(index, nextComma)).trim();
            if (compareVersions(version, token) == 0) {
                return true;
            }
            // After the last token the index jumps to the end, ending the loop.
            index = nextComma < 0 ? spec.length() : nextComma + 1;
        }

        return false;
    }

    /**
     * Compares two version strings numerically on their dot-separated numeric segments.
     *
     * <p>A pre-release or build suffix after the first hyphen or plus sign is ignored, so
     * {@code 26.2-build.4} compares equal to {@code 26.2}. Missing segments are treated as zero.</p>
     *
     * @param left the first version
     * @param right the second version
     * @return a negative value, zero, or a positive value as {@code left} is less than, equal
     *         to, or greater than {@code right}
     */
    static int compareVersions(String left, String right) {
        // Suffixes are stripped first, so "26.2-rc1" compares equal to "26.2".
        int[] leftParts = parseNumericParts(stripSuffix(left));
        int[] rightParts = parseNumericParts(stripSuffix(right));

        // The shorter version is padded with zeros: 1.21 equals 1.21.0 and sorts before 1.21.1.
        int length = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < length; i++) {
            int leftValue = i < leftParts.length ? leftParts[i] : 0;
            int rightValue = i < rightParts.length ? rightParts[i] : 0;
            if (leftValue != rightValue) {
                // Integer.compare avoids the overflow that subtracting could cause.
                return Integer.compare(leftValue, rightValue);
            }
        }

        return 0;
    }

    /**
     * Returns the adapters' Minecraft ranges joined for diagnostic messages, in declaration order.
     *
     * @param adapters the declared adapters
     * @return the comma-separated Minecraft ranges
     */
    static String describe(List<NeoForgeAdapter> adapters) {
        // Lists ranges only, not tags; an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (NeoForgeAdapter adapter : adapters) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(adapter.minecraft());
        }
        return builder.toString();
    }

    /**
     * Drops a pre-release or build suffix starting at the first hyphen or plus sign.
     *
     * @param version the raw version
     * @return the numeric core of the version
     */
    private static String stripSuffix(String version) {
        // Cut at whichever of '-' or '+' comes first: "1.2+b-3" becomes "1.2".
        int dash = version.indexOf('-');
        int plus = version.indexOf('+');
        int cut = version.length();
        if (dash >= 0) {
            cut = Math.min(cut, dash);
        }
        if (plus >= 0) {
            cut = Math.min(cut, plus);
        }
        return version.substring(0, cut).trim();
    }

    /**
     * Parses the dot-separated numeric segments of a version core.
     *
     * @param core the version without any suffix
     * @return one integer per segment, with non-numeric segments treated as zero
     */
    private static int[] parseNumericParts(String core) {
        // Regex split on literal dots; trailing empty segments are dropped, so "1.21." gives [1,
        // 21], while "" gives one segment that parses to 0.
        String[] segments = core.split("\\.");
        int[] parts = new int[segments.length];
        for (int i = 0; i < segments.length; i++) {
            try {
                // Non-numeric segments count as 0, so "1.x" equals "1.0"; a segment beyond int
                // range also becomes 0.
                parts[i] = Integer.parseInt(segments[i].trim());
            } catch (NumberFormatException ignored) {
                parts[i] = 0;
            }
        }
        return parts;
    }

    /**
     * Reads a required per-adapter field, or fails with a clear diagnostic when it is missing.
     *
     * @param properties the loaded adapter index
     * @param tag the adapter tag the field belongs to
     * @param field the field name
     * @return the non-empty field value
     * @throws IOException when the field is missing or empty
     */
    private static String required(Properties properties, String tag, String field) throws IOException {
        // Example: tag "v1" with field "mixins" reads key "adapter.v1.mixins".
        String key = "adapter." + tag + "." + field;
        // A blank value is treated like a missing one.
        String value = properties.getProperty(key, "").trim();
        if (value.isEmpty()) {
            throw new IOException("The NeoForge adapter index is missing " + key + ".");
        }
        return value;
    }
}
