package com.belrovo.internal.lib.snakeyaml.nodes;

/**
 * <p>NodeId enumerates the types of the nodes available. Each node type has it's own
 * specifics data <code>Node</code> subclass represents.</p>
 * <ul>
 * <li>scalar {@link ScalarNode}</li>
 * <li>sequence {@link SequenceNode}</li>
 * <li>mapping {@link MappingNode}</li>
 * <li>anchor {@link AnchorNode}</li>
 * </ul>
 *
 */
public enum NodeId {

    /**
     * {@link ScalarNode}
     */
    scalar,
    /**
     * {@link SequenceNode}
     */
    sequence,
    /**
     * {@link MappingNode}
     */
    mapping,
    /**
     * {@link AnchorNode}
     */
    anchor
}
