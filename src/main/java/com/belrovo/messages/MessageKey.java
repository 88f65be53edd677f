package com.belrovo.messages;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/** Player-facing messages with their default English texts; {0}, {1}, ... are the arguments. */
public enum MessageKey {
    // Boundary alerts to a claim owner: count, "piston" or "liquid", x, y, z; or just x, y, z.
    BOUNDARY_VIOLATION_BURST_SUMMARY("Stopped {0} {1} crossings at the edge of your claim near {2}, {3}, {4}."),
    EXTERNAL_PISTON_BOUNDARY_VIOLATION("Stopped a piston outside your claim from moving blocks into it at {0}, {1}, {2}."),
    INTERNAL_PISTON_BOUNDARY_VIOLATION("Stopped a piston in your claim from moving blocks out of it at {0}, {1}, {2}."),
    EXTERNAL_LIQUID_BOUNDARY_VIOLATION("Stopped liquid from flowing into your claim at {0}, {1}, {2}."),
    INTERNAL_LIQUID_BOUNDARY_VIOLATION("Stopped liquid from flowing out of your claim at {0}, {1}, {2}."),

    // Claim expiry report; durations arrive as text such as "3 days".
    CLAIM_EXPIRY_EXEMPT("These claims do not expire ({0})."),
    CLAIM_EXPIRY_EXPIRED("These claims expired {0} ago and will be removed soon."),
    CLAIM_EXPIRY_EXPIRES_IN("These claims expire in {0} if the owner stays away."),
    CLAIM_EXPIRY_LAST_ACTIVE("Last active {0} ago."),
    CLAIM_EXPIRY_LAST_ACTIVE_UNKNOWN("Last active: unknown."),
    CLAIM_EXPIRY_NEVER_EXPIRES("These claims never expire."),
    CLAIM_EXPIRY_NO_CLAIM("You are not standing in a claim."),
    CLAIM_EXPIRY_OWNER_ONLINE("online"),
    CLAIM_EXPIRY_OWNER_OFFLINE("offline"),
    CLAIM_EXPIRY_OWNER_STATUS("{0} is {1}."),
    CLAIM_EXPIRY_PLAYER_HEADING("Claim expiry for {0}:"),
    CLAIM_EXPIRY_PLAYER_NOT_FOUND("No player named {0} is known."),
    CLAIM_EXPIRY_PLAYER_NO_CLAIMS("{0} has no claims."),

    // Claim resizing with the claim tool.
    CLAIM_RESIZE_SUCCESS("Claim resized. You have {0} claim blocks left."),
    RESIZE_CLAIM_INSUFFICIENT_AREA("That is too small: a claim needs an area of at least {0} blocks."),
    RESIZE_CLAIM_TOO_NARROW("That is too narrow: a claim must be at least {0} blocks wide."),
    RESIZE_FAIL_OVERLAP("The new size would overlap another claim."),
    RESIZE_FAIL_OVERLAP_SUBDIVISION("The new size would overlap another subdivision."),
    RESIZE_FAIL_SUBDIVISION("The new size would leave a subdivision outside the claim."),
    RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT("A subdivision must stay inside its claim."),
    RESIZE_NEED_MORE_BLOCKS("You need {0} more claim blocks for that size."),

    // Chat hints. The video texts are where the server owner points players for help.
    CREATIVE_VIDEO_URL("the server help pages"),
    CREATIVE_BASICS_VIDEO_2("To claim land here, use the claim tool on two opposite corners. More help: {0}"),
    SURVIVAL_VIDEO_URL("the server help pages"),
    SURVIVAL_BASICS_VIDEO_2("To protect your land, use the claim tool on two opposite corners. More help: {0}"),
    /** A regex that a whole chat message must match, ignoring case. */
    HOW_TO_CLAIM_REGEX(".*\\bhow\\b.*\\b(claim|protect).*"),
    /** Chat words, separated by ';', that get the trapped instructions. */
    TRAPPED_CHAT_KEYWORD("trapped;stuck"),
    TRAPPED_INSTRUCTIONS("Trapped in a claim that is not yours? Type /trapped to be moved out."),

    // Buying and selling claim blocks.
    ECONOMY_BUY_BLOCKS_USAGE("Usage: /buyclaimblocks <amount>"),
    ECONOMY_SELL_BLOCKS_USAGE("Usage: /sellclaimblocks <amount>"),
    ECONOMY_DISABLED("Claim blocks cannot be bought or sold on this server."),
    ECONOMY_NO_VAULT("No economy is available, so claim blocks cannot be bought or sold."),
    ECONOMY_INVALID_AMOUNT("The amount must be a whole number above zero."),
    MAX_BONUS_REACHED("You cannot buy {0} more claim blocks: bought blocks are capped at {1}."),
    ECONOMY_NOT_ENOUGH_MONEY("That costs {0}, but you have {1}."),
    ECONOMY_BUY_BLOCKS_CONFIRMATION("Bought {0} claim blocks for {1}. You now have {2} claim blocks left."),
    ECONOMY_NOT_ENOUGH_BLOCKS("You cannot sell {0} claim blocks: only {1} are free to sell."),
    ECONOMY_SELL_BLOCKS_CONFIRMATION("Sold {0} claim blocks for {1}. You now have {2} claim blocks left."),

    // Restore nature.
    RESTORE_NATURE_ACTIVATE("Restore nature mode: use the claim tool on unclaimed land to restore it."),
    RESTORE_NATURE_AGGRESSIVE_ACTIVATE("&cAggressive restore nature mode: use the claim tool to restore land, claimed land too."),
    FILL_MODE_ACTIVE("Fill mode: use the claim tool to fill holes within {0} blocks."),
    NO_BUILD_PERMISSION("You need permission from {0} to build here."),

    // Refusals in someone else's claim; {0} is the owner, or "an administrator".
    NO_CONTAINER_PERMISSION("You need permission from {0} to open containers here."),
    NO_ACCESS_PERMISSION("You need permission from {0} to use that here."),

    // Getting out of someone else's claim.
    NOT_TRAPPED_HERE("You can build here, so you are not trapped."),
    TRAPPED_WONT_WORK_HERE("The trapped command does not work here. Ask an administrator for help."),
    RESCUE_PENDING("Stand still: you will be moved out in 10 seconds."),
    RESCUE_ABORTED_MOVED("You moved, so the rescue was called off. Stand still and try again."),

    // Scroll-wheel resizing; SIZE, SIZE_3D and the texts shown after a size are action-bar parts.
    NOT_YOUR_CLAIM("You may not change this claim."),
    SCROLL_RESIZE_NEED_TOOL("Hold the claim tool to resize a claim."),
    SCROLL_RESIZE_NO_CLAIM("Stand in or look at the claim you want to resize."),
    SCROLL_RESIZE_START("Look at a side of the claim and scroll to move it. Right-click to save, left-click to cancel."),
    SCROLL_RESIZE_START_CORNER("Look at a side next to the selected corner and scroll to move it. Right-click to save, left-click to cancel."),
    SCROLL_RESIZE_CANCELLED("Resizing cancelled."),
    SCROLL_RESIZE_TIMED_OUT("Resizing cancelled after a minute without use."),
    SCROLL_RESIZE_CLAIM_GONE("The claim no longer exists."),
    SCROLL_RESIZE_UNCHANGED("Nothing changed."),
    SCROLL_RESIZE_LIMIT("That side cannot move that way."),
    SCROLL_RESIZE_CONFLICT("Conflicts with another claim"),
    SCROLL_RESIZE_NOT_ENOUGH_BLOCKS("{0} claim blocks short"),
    SCROLL_RESIZE_SIZE("{0} x {1}"),
    SCROLL_RESIZE_SIZE_3D("{0} x {1} x {2}"),
    SCROLL_RESIZE_BLOCKS_LEFT("{0} ({1} claim blocks left)"),

    // Making claims with the claim tool; a start is told the x, y and z clicked.
    CLAIM_STARTED("Claim corner set at {0}, {1}, {2}. Use the claim tool on the opposite corner."),
    CLAIM_CREATED("Claim created. You have {0} claim blocks left."),
    ADMIN_CLAIM_CREATED("Admin claim created."),
    SUBDIVISION_CREATED("Subdivision created."),
    CLAIM_CREATE_OVERLAP("That would overlap another claim."),
    SUBDIVISION_OUTSIDE_CLAIM("Start a subdivision inside a claim you may change."),
    CLAIM_CORNER_SELECTED("Corner selected. Use the claim tool where it should go."),
    SHAPED_CLAIM_INVALID("The claim's outline cannot take that shape."),

    // The claim tool's modes.
    MODE_BASIC("The claim tool makes your own claims."),
    MODE_ADMIN("The claim tool makes admin claims."),
    MODE_SHAPED("The claim tool makes shaped claims: an area next to your claim joins it."),
    MODE_SUBDIVIDE("The claim tool makes subdivisions: use it on two corners inside your claim."),
    MODE_SUBDIVIDE_3D("The claim tool makes 3D subdivisions: use it on two opposite corners of a block space in your claim."),
    SHAPED_CLAIMS_DISABLED("Shaped claims are turned off on this server."),

    // Refusals of the world protection.
    NO_SIGN_EDIT_PERMISSION("You may not edit signs in this claim."),
    NO_LECTERN_BOOK_PERMISSION("You may not take books from lecterns in this claim."),

    // Claim commands; {0} is a player's name, and {1} a trust level such as "build".
    TRUST_GRANTED("Gave {0} {1} trust in this claim."),
    TRUST_REMOVED("{0} no longer has any trust in this claim."),
    CLAIM_ABANDONED("Claim abandoned. You have {0} claim blocks left."),
    CLAIM_TRANSFERRED("This claim now belongs to {0}."),
    IGNORING_CLAIMS("You now ignore claims."),
    RESPECTING_CLAIMS("You respect claims again."),
    COMMAND_USAGE("Usage: {0}"),
    CLAIMS_NOT_SAVED("Could not save the claims: {0}"),

    // Commands.
    COMMAND_NO_PERMISSION("You do not have permission to do that."),
    COMMAND_PLAYERS_ONLY("Only players can use this command.");

    private final @NotNull String defaultText;

    MessageKey(@NotNull String defaultText) {
        this.defaultText = defaultText;
    }

    /** The English text used when the language file has none. */
    public @NotNull String defaultText() {
        return defaultText;
    }

    /** The name in the language file: the constant's name in CamelCase, such as "HowToClaimRegex". */
    public @NotNull String key() {
        StringBuilder key = new StringBuilder();
        for (String word : name().split("_")) {
            key.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return key.toString();
    }
}
