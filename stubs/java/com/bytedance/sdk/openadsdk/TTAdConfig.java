/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdConfig is what TTAdSdk.init is given.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The app's settings for the ad SDK: its id and name on the ad platform, and whether to log.
 */
public class TTAdConfig {

    String appId;
    String appName;
    boolean debug;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
