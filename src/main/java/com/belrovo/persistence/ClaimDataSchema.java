package com.belrovo.persistence;

import org.jetbrains.annotations.ApiStatus;

/**
 * Claim data schema.
 */
@ApiStatus.Internal
public final class ClaimDataSchema {
    /**
     * Current claim data schema version.
     */
    public static final int CURRENT_VERSION = 14;

    /**
     * Holds only constants; the private constructor prevents instances.
     */
    private ClaimDataSchema() {}
}
