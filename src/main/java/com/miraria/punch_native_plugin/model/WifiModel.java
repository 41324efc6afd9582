/*
 * Holds one Wi-Fi network's name and MAC address plus connected and selected flags. It exports
 * only the name and MAC, either as JSON built with the Gson instance from JsonUtil or as a
 * String-keyed map.
 */
package com.miraria.punch_native_plugin.model;

import java.util.HashMap;
import java.util.Map;

import app.core.JsonUtil;

public class WifiModel {
    private String wifiName = null;
    private String wifiMac = null;

    private boolean isConnected = false;
    private boolean selected;

    /**
     * Carries just the two exported fields, so the connected and selected flags never reach the
     * JSON output.
     */
    private static class WifiToReact
    {
        public String wifiName;
        public String wifiMac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

     public String toJsonString()
     {
         WifiToReact react = new WifiToReact();
         react.wifiName = wifiName;
         react.wifiMac = wifiMac;
         return JsonUtil.getGson().toJson(react);
     }

    public Map<String, Object> toMap(){
        Map<String, Object> wifiMap = new HashMap<String, Object>();

        // HashMap accepts null values, so both keys are present even while a field is still unset.
        wifiMap.put("wifiName", wifiName);
        wifiMap.put("wifiMac", wifiMac);

        return wifiMap;
    }
}
