/*
 * Stores the debug environment number and server address through the inherited int and string
 * storage. Environment 1, the default, counts as debug, and any other value as production.
 */
package com.soltetor.app.debug;

import com.soltetor.app.config.BaseConfig;

public class DebugConfig extends BaseConfig {

    public static void setEnvironment(int environment) {
        putInt("debug_environment", environment);
    }

    public static int getEnvironment() {
        return getInt("debug_environment", 1);
    }

    public static boolean isDebug() {
        return getEnvironment() == 1;
    }

    public static void setIP(String ip) {
        putString("debug_ip", ip);
    }

    public static String getIP() {
        // This address is used until setIP stores another one.
        return getString("debug_ip", "http://192.168.1.103:8080");
    }
}
