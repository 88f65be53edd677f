package com.belrovo.internal.lib.snakeyaml.error;

/**
 * Thrown when a referenced environment variable is not set.
 */
public class MissingEnvironmentVariableException extends YAMLException {

    /**
     * Carries a message only; no cause is attached.
     */
    public MissingEnvironmentVariableException(String message) {
        super(message);
    }
}
