/*
 * createWifiFilter lists the broadcasts WifiScanReceiver handles. The receiver turns each
 * scan-result or Wi-Fi-state broadcast into a ListWifiModel with the connected network marked, and
 * passes it to onScanComplete for a subclass to use. containsResponseName matches a name against
 * the stored responses, and isWifiConnected asks ConnectivityManager about the Wi-Fi network.
 */
package com.miraria.punch_native_plugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.core.WifiNameResolver;

import com.miraria.punch_native_plugin.model.ListWifiModel;
import com.miraria.punch_native_plugin.model.WifiModel;
import com.miraria.punch_native_plugin.model.WifiPunchResponse;

import java.util.List;

public class WifiPunchSupport {
    private final Context context;
    private List<WifiPunchResponse> responses;

    public WifiPunchSupport(Context context) {
        this.context = context;
    }

    public static IntentFilter createWifiFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return filter;
    }

    /**
     * Exact, case-sensitive match against each response name; an empty or null name, or a null
     * response list, gives false.
     */
    public boolean containsResponseName(String name) {
        if (TextUtils.isEmpty(name)) return false;
        if (responses != null) {
            for (WifiPunchResponse response : responses) {
                if (name.equals(response.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWifiConnected() {
        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        // True only when the Wi-Fi network itself is connected, not another network type.
        return networkInfo.isConnected();
    }

    public static class WifiScanReceiver extends android.content.BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return;

            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // Disconnected supplicant events end here. Other supplicant events also build no list,
            // since the branch below only takes scan-result and Wi-Fi-state actions.
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState supplicantState = connectionInfo.getSupplicantState();

                if (SupplicantState.DISCONNECTED.equals(supplicantState)) return;
            }

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
                    || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

                List<ScanResult> list = wifiManager.getScanResults();
                // The connected flag compares each SSID with this name by exact string equality,
                // so it holds only when both use the same form.
                String connectingName = WifiNameResolver.getConnectedWifiName(context, connectionInfo);

                ListWifiModel listWifiModel = new ListWifiModel();

                for (int i = 0; i < list.size(); i++) {
                    WifiModel wifiModel = new WifiModel();

                    wifiModel.setConnected(list.get(i).SSID.equals(connectingName));

                    wifiModel.setWifiName(list.get(i).SSID);
                    wifiModel.setWifiMac(list.get(i).BSSID);
                    // If it is blank, do not return to the list
                    if (TextUtils.isEmpty(wifiModel.getWifiName())) continue;
                    listWifiModel.add(wifiModel);
                }

                // Called even when the scan yields no named networks, with an empty list.
                onScanComplete(listWifiModel);
            }
        }

        /**
         * Does nothing by default; subclasses override it to receive each built list.
         */
        protected void onScanComplete(ListWifiModel listWifiModel) {

        }
    }
}
