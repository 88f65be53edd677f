/*
 * Converts one data object into the Node that represents it.
 */
package com.belrovo.internal.lib.snakeyaml.representer;

import com.belrovo.internal.lib.snakeyaml.nodes.Node;

public interface Represent {
    public Node representData(Object data);
}
