/*
 * Process-wide singleton holding at most one BluetoothGatt connection to a device chosen by
 * address. Each connect closes the connection kept from the previous call before opening a new
 * one, all sharing one callback. That callback logs every state change and closes whichever
 * BluetoothGatt reports a disconnect.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Opens the Bluetooth GATT connection to a beacon.
 */
public final class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * The connection from the latest connect call; null until the first one.
     */
    private BluetoothGatt gatt;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the device with that address; a connection still open from an earlier call is
     * closed first.
     */
    public void connect(Context context, String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(address);
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect false asks for a direct connection attempt now rather than waiting for the
        // device to appear.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            LogUtil.debug("ConnectionManager", "state: " + newState + ", status: " + status);
            // Only a disconnect closes the reporting connection; other states are only logged.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothGatt.close();
            }
        }
    };
}
