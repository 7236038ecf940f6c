/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. An AdSlot describes one ad request.
 */
package com.bytedance.sdk.openadsdk;

/**
 * One ad request: the slot (code id), how many ads and the express view's size (dp). Built with
 * {@link Builder}. The stand-in serves the same ad whatever else the app accepts, so the other
 * settings change nothing here.
 */
public class AdSlot {

    String codeId;
    int adCount = 1;
    float expressWidth;
    float expressHeight;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userID) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
