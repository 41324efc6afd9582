package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.miraria.encryptutils.aes.AES;

/**
 * Name, MAC and encrypted value of the connected Wi-Fi, in the forms the scan list uses.
 */
public final class WifiNameResolver {

    private WifiNameResolver() {
    }

    public static String getWifiName(Context context) {
        return getConnectedWifiName(context, connectionInfo(context));
    }

    /**
     * The access point's MAC (BSSID), as ScanResult.BSSID gives it.
     */
    public static String getWifiMac(Context context) {
        // Null when no Wi-Fi network is connected.
        return connectionInfo(context).getBSSID();
    }

    public static String getWifiEncrypt(Context context) {
        // MAC and name are joined by "|" before encryption, e.g. "aa:bb:cc:dd:ee:ff|Office".
        return encrypt(getWifiMac(context) + "|" + getWifiName(context));
    }

    public static String encrypt(String text) {
        return AES.encrypt(text);
    }

    /**
     * WifiInfo quotes a UTF-8 SSID ("Office") where ScanResult.SSID has none; the quotes are
     * removed. An unknown SSID gives "". The context is not used.
     */
    public static String getConnectedWifiName(Context context, WifiInfo wifiInfo) {
        String ssid = wifiInfo.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
