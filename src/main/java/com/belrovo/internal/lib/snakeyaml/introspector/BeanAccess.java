package com.belrovo.internal.lib.snakeyaml.introspector;

/**
 * Indicates where the information is taken from.
 */
public enum BeanAccess {
    /**
     * DEFAULT means the default access is used
     */
    DEFAULT,

    /**
     * FIELD means inspect the fields only
     */
    FIELD,

    /**
     * PROPERTY means inspect getters and setters
     */
    PROPERTY,
}
