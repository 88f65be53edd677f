/*
 * Maps a node to the anchor string it should be given.
 */
package com.belrovo.internal.lib.snakeyaml.serializer;

import com.belrovo.internal.lib.snakeyaml.nodes.Node;

public interface AnchorGenerator {
    public String nextAnchor(Node node);
}
