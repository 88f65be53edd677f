package com.belrovo.internal.lib.snakeyaml.inspector;

import com.belrovo.internal.lib.snakeyaml.nodes.Tag;

/**
 * Checks whether a global tag may be used when loading input.
 */
public interface TagInspector {

    /**
     * Consulted per global tag: true permits its use, false forbids it.
     */
    public boolean isGlobalTagAllowed(Tag tag);
}
