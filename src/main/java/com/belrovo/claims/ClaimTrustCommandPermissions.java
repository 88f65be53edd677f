/*
 * Permission node strings kept as constants in a class that cannot be instantiated.
 */
package com.belrovo.claims;

public final class ClaimTrustCommandPermissions {
    public static final String ADMIN_CLAIMS = "griefprevention.adminclaims";
    public static final String MANAGE_TRUST = "griefprevention.managetrust";
    public static final String PERMISSION_TRUST = "griefprevention.permissiontrust";

    private ClaimTrustCommandPermissions() {
    }
}
