package com.melrelix.beaconset;

/**
 * Bluetooth power state handed to d.a by BluetoothChangedReceiver.
 */
public enum a {
    BluetoothStatePowerOn,
    BluetoothStatePowerOff
}
