/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here. TeaConfig is what
 * TeaConfigBuilder makes and TeaAgent.init is given.
 */
package com.ss.android.common.applog;

/**
 * The app's settings for the app log: its name and id (aid) on the platform and its channel.
 */
public class TeaConfig {

    String appName;
    String channel;
    int aid;

    TeaConfig() {
    }
}
