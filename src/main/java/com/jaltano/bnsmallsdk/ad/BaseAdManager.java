package com.jaltano.bnsmallsdk.ad;

import android.view.Gravity;

/**
 * Base of the ad providers' managers.
 */
public abstract class BaseAdManager {

    /**
     * The gravity of a banner in the game's content view. location is a place on the screen, row
     * by row, each row centre first: "1" top, "2" top left, "3" top right, "4" centre, "5" centre
     * left, "6" centre right, "7" bottom, "8" bottom left, "9" bottom right. Any other value is
     * "7", the bottom.
     */
    protected int getBannerLocation(String location) {
        if (location == null) {
            location = "7";
        }
        switch (location) {
            case "1":
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case "2":
                return Gravity.TOP | Gravity.LEFT;
            case "3":
                return Gravity.TOP | Gravity.RIGHT;
            case "4":
                return Gravity.CENTER;
            case "5":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "6":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "8":
                return Gravity.BOTTOM | Gravity.LEFT;
            case "9":
                return Gravity.BOTTOM | Gravity.RIGHT;
            case "7":
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }
}
