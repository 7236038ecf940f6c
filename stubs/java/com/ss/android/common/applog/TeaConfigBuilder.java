/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here.
 */
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Builds the {@link TeaConfig} for {@link TeaAgent#init}.
 */
public class TeaConfigBuilder {

    private final TeaConfig config = new TeaConfig();

    private TeaConfigBuilder() {
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        config.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        config.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        config.aid = aid;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return config;
    }
}
