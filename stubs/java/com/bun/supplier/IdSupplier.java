/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.supplier;

/**
 * Holds the identifiers found for this device.
 */
public interface IdSupplier {
    String getOAID();
}
