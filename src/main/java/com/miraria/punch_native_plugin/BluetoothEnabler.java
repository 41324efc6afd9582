/*
 * Asks the user to turn Bluetooth on by launching the system enable request. The context must be
 * an Activity, and the result arrives with request code 2.
 */
package com.miraria.punch_native_plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothEnabler {

    private Context context;

    public BluetoothEnabler(Context context) {
        this.context = context;
    }

    public void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(enableBtIntent, 2);
    }

}
