/*
 * A single-method state contract whose expect call may throw IOException.
 */
package com.belrovo.internal.lib.snakeyaml.emitter;

import java.io.IOException;

/*
 * (Emitter states)
 */
interface EmitterState {
    public void expect() throws IOException;
}
