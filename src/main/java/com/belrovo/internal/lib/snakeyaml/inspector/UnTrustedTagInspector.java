/*
 * Implements the tag check with a fixed refusal, so no global tag passes.
 */
package com.belrovo.internal.lib.snakeyaml.inspector;

import com.belrovo.internal.lib.snakeyaml.nodes.Tag;

/**
 * Rejects every global tag.
 */
public final class UnTrustedTagInspector implements TagInspector {

    @Override
    public boolean isGlobalTagAllowed(Tag tag) {
        return false;
    }
}
