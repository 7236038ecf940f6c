/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.supplier;

/**
 * Told whether the device gives identifiers and, when it does, the supplier that holds them.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
