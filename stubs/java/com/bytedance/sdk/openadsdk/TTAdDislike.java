/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The "not interested" choice an ad offers through its close mark.
 */
public interface TTAdDislike {

    /**
     * Told which reason the user chose (position and text), or that the choice was cancelled.
     */
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
