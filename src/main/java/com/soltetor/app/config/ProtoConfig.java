/*
 * Holds string constants for request values; TRUE is "true".
 */
package com.soltetor.app.config;

public interface ProtoConfig {
    interface Request {

        interface Value {
            String TRUE = String.valueOf(true);
        }
    }
}
