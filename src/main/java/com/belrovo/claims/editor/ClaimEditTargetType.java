package com.belrovo.claims.editor;

/** The supported new or existing claim-editing targets. */
public enum ClaimEditTargetType {
    /**
     * Segment expansion in ClaimExtension only uses the existing parent and existing subdivision
     * targets.
     */
    NEW_PARENT_CLAIM,
    EXISTING_PARENT_CLAIM,
    EXISTING_SUBCLAIM,
    NEW_SUBDIVISION_CLAIM,
    EXISTING_SUBDIVISION_CLAIM
}
