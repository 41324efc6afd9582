/*
 * Forwards system Bluetooth on/off changes to the listener held by the BeaconManager singleton. It
 * reads the adapter's current enabled state rather than the state extra in the intent, and it
 * ignores the broadcast when no listener is set.
 */
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // isEnabled() is true only when the adapter is fully on, so transitional states such
            // as turning on are reported as power off.
            boolean enabled = defaultAdapter.isEnabled();
            BeaconManagerListener bluetoothStateChangeListener = BeaconManager.getInstance(context).getListener();
            if (enabled) {
                if (bluetoothStateChangeListener == null)
                    return;
                bluetoothStateChangeListener.onUpdateBluetoothState(BluetoothState.BluetoothStatePowerOn);
            } else {
                if (bluetoothStateChangeListener == null)
                    return;
                bluetoothStateChangeListener.onUpdateBluetoothState(BluetoothState.BluetoothStatePowerOff);
            }
        }
    }
}
