package com.melrelix.beaconset;

import java.util.List;

/**
 * BeaconService ignores b and c and uses only onRangeBeacons' list. BluetoothChangedReceiver calls
 * onUpdateBluetoothState with power on or off.
 */
public interface BeaconManagerListener {

    /**
     * In the tests one list arrives per scan result, and it comes empty once every device has aged
     * out.
     */
    void onRangeBeacons(List<Beacon> dev);

    /**
     * BeaconService leaves this and b empty; only onRangeBeacons' list is used there.
     */
    void c(List<Beacon> dev);

    void b(List<Beacon> dev);

    /**
     *
     * @param state bluetooth state
     * @see BluetoothState
     */
    void onUpdateBluetoothState(BluetoothState state);

}
