package com.belrovo.claims.editor;

/** Player-facing message identifiers emitted by shared editor rules. */
public enum ClaimEditMessageKey {
    /** The action requires the player to hold the modification tool. */
    MUST_HOLD_MODIFICATION_TOOL_FOR_THAT
}
