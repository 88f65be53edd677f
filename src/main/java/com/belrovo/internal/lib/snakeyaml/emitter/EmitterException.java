/*
 * A YAMLException subtype that carries only a message. The fixed serialVersionUID keeps its
 * serialized form stable.
 */
package com.belrovo.internal.lib.snakeyaml.emitter;

import com.belrovo.internal.lib.snakeyaml.error.YAMLException;

public class EmitterException extends YAMLException {
    private static final long serialVersionUID = -8280070025452995908L;

    public EmitterException(String message) {
        super(message);
    }
}
