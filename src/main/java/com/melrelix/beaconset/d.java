package com.melrelix.beaconset;

import java.util.List;

/**
 * BeaconService ignores b and c and uses only d's list. BluetoothChangedReceiver calls a with
 * power on or off.
 */
public interface d {

    void d(List<b> dev);

    void c(List<b> dev);

    void b(List<b> dev);

    /**
     *
     * @param state bluetooth state
     * @see a
     */
    void a(a state);

}
