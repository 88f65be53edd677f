/*
 * A YAMLException subtype for serializer errors; its one constructor passes only a message to the
 * parent.
 */
package com.belrovo.internal.lib.snakeyaml.serializer;

import com.belrovo.internal.lib.snakeyaml.error.YAMLException;

public class SerializerException extends YAMLException {

    private static final long serialVersionUID = 2632638197498912433L;

    public SerializerException(String message) {
        super(message);
    }
}
