/*
 * Static checks that gate beacon scanning: whether the device has Bluetooth LE, whether its
 * adapter is on, and whether every runtime permission for the running Android version is granted.
 * getPermissions feeds hasPermissions, so both change together.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * What beacon scanning needs from the device: Bluetooth LE, Bluetooth on, and its permissions.
 */
public final class DeviceSupportUtil {

    private DeviceSupportUtil() {
    }

    /**
     * Reads only the package manager's declared features; it does not tell whether Bluetooth is
     * on.
     */
    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or adapter, as on devices without Bluetooth, counts as
        // disabled instead of failing.
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    /**
     * From Android 12 (S) on, scanning and connecting have their own permissions; beacons still
     * need location, which asks for fine and coarse together.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
    }

    /**
     * Stops at the first permission not granted; true only when all of getPermissions' list is
     * granted, four permissions on Android 12 and later or two before.
     */
    public static boolean hasPermissions(Activity activity) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
