/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. One ad request and the
 * error codes a failed load reports.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** Something happened internally, e.g. an invalid response from the ad server. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    /** The request was invalid, e.g. the ad unit id was wrong. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** The request failed for lack of network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    /** The request succeeded but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
