package com.belrovo.internal.lib.snakeyaml.constructor;

import com.belrovo.internal.lib.snakeyaml.nodes.Node;

/**
 * construct's result for a node is later handed to construct2ndStep to be filled in.
 */
public interface Construct {
    /**
     * Construct complete YAML object from a Node.
     */
    public Object construct(Node node);

    /**
     * The second step for recursive data structures. At the first step a place
     * holder was inserted instead of the real value (to prevent infinite
     * recursive loops). Now the data structure is to be updated with real
     * data.
     */
    public void construct2ndStep(Node node, Object data);
}
