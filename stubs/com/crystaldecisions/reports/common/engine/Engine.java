// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.common.engine;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public final class Engine {

    private static final Engine DEFAULT = new Engine();

    @Getter
    private final ConfigurationManager configurationManager = new ConfigurationManager();

    public static Engine getDefault() {
        return DEFAULT;
    }

    /** Stores the engine's settings; it checks none of them. */
    public static final class ConfigurationManager {
        private final Map<String, String> properties = new HashMap<>();

        public void setProperty(String key, String value) {
            properties.put(key, value);
        }
    }
}
