/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. An AdSlot describes one ad request.
 */
package com.bytedance.sdk.openadsdk;

/**
 * One ad request: the slot (code id) and what the app accepts. Built with {@link Builder}.
 */
public class AdSlot {

    final String codeId;
    final boolean supportDeepLink;
    final int imageWidth;
    final int imageHeight;
    final float expressWidth;
    final float expressHeight;
    final int adCount;
    final String userID;
    final String mediaExtra;
    final int orientation;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.supportDeepLink = builder.supportDeepLink;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.expressWidth = builder.expressWidth;
        this.expressHeight = builder.expressHeight;
        this.adCount = builder.adCount;
        this.userID = builder.userID;
        this.mediaExtra = builder.mediaExtra;
        this.orientation = builder.orientation;
    }

    @Override
    public String toString() {
        return "AdSlot{codeId=" + codeId + ", deepLink=" + supportDeepLink
                + ", image=" + imageWidth + "x" + imageHeight
                + ", express=" + expressWidth + "x" + expressHeight
                + ", adCount=" + adCount + ", userID=" + userID
                + ", mediaExtra=" + mediaExtra + ", orientation=" + orientation + "}";
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int imageWidth;
        private int imageHeight;
        private float expressWidth;
        private float expressHeight;
        // One ad unless the app asks for more.
        private int adCount = 1;
        private String userID = "";
        private String mediaExtra = "";
        // 1 is portrait, 2 landscape.
        private int orientation = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
