/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdConfig is what TTAdSdk.init is given.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The app's settings for the ad SDK: its id and name on the ad platform, and whether to log.
 */
public class TTAdConfig {

    final String appId;
    final String appName;
    final boolean debug;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
