/*
 * Wraps the helper that holds a loaded GDT reward video as a BnAdObject, so it is handled like
 * other providers' ads; the getter returns null until set.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;

/**
 * A loaded GDT reward video, held by its helper.
 */
public class BnGdtAdObject extends BnAdObject {

    private GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper;

    public GdtAdManager.GdtAdMoveHelper getGdtAdMoveHelper() {
        return gdtAdMoveHelper;
    }

    public void setGdtAdMoveHelper(GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper) {
        this.gdtAdMoveHelper = gdtAdMoveHelper;
    }
}
