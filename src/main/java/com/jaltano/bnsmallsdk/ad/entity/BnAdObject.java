package com.jaltano.bnsmallsdk.ad.entity;

/**
 * Base of the objects that hold a provider's loaded ad until it is shown.
 */
public abstract class BnAdObject {
}
