package com.melrelix.beaconset;

/**
 * Bluetooth power state handed to BeaconManagerListener.onUpdateBluetoothState by
 * BluetoothChangedReceiver.
 */
public enum BluetoothState {
    /**
     * Sent when the adapter reports enabled; PowerOff when it reports disabled.
     */
    BluetoothStatePowerOn,
    BluetoothStatePowerOff
}
