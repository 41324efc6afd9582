/*
 * Converts raw Datum entries, each a name, a "lat,lng" gps string and a range string, into
 * GPSModel objects. getGpsModelList, getRow and getRows run the same parse loop and differ only in
 * returning a List or a ListGPSModel. Each call builds new model objects, so two calls never share
 * instances. Entries keep their input order, minus any that fail to parse.
 */
package com.miraria.punch_native_plugin.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.core.LogUtil;

public class GetListGpsResponse implements IBGetListGpsResponse {

    /**
     * When null, every parsing method returns an empty result.
     */
    private List<Datum> data;
    /**
     * Overwritten by every getGpsModelList call; the other two methods do not touch it.
     */
    private List<GPSModel> gpsModelList;
    private int code;

    /**
     * Rebuilds the list on every call. An entry with a bad number or gps string is skipped.
     */
    @Override
    public List<GPSModel> getGpsModelList() {
        gpsModelList = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gpsModel = new GPSModel();
                Datum datum = data.get(i);
                try {
                    // A null gps string, or one without a comma, skips the entry too.
                    String[] latLgn = datum.getGps().split(",");
                    // Example: name "Main%20Gate", gps "10.5,106.7" and range "100" give the name
                    // "Main Gate", range 100 and LatLng(10.5, 106.7).
                    gpsModel.setName(Uri.decode(datum.getName()));
                    // Integer.parseInt accepts only a plain integer, so "100.0", " 100" or a null
                    // range throws NumberFormatException and the entry is skipped.
                    gpsModel.setRange(Integer.parseInt(datum.getRange()));
                    // Only the first two comma parts are read, so "1,2,3" keeps 1 and 2.
                    // Double.parseDouble trims spaces, so "10.5, 106.7" parses. The Maps LatLng
                    // constructor clamps latitude to -90..90 and wraps longitude into -180..180.
                    gpsModel.setLatlgn(new LatLng(Double.parseDouble(latLgn[0]), Double.parseDouble(latLgn[1])));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                    LogUtil.log("GetListGpsResponse", "cache " + e.getMessage());
                    continue;
                }
                gpsModelList.add(gpsModel);
            }
        }

        return gpsModelList;
    }

    /**
     * Same result as getRows, with fresh objects on each call.
     */
    public ListGPSModel getRow() {
        ListGPSModel listGPSModel = new ListGPSModel();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gpsModel = new GPSModel();
                Datum datum = data.get(i);
                try {
                    String[] latLgn = datum.getGps().split(",");
                    gpsModel.setName(Uri.decode(datum.getName()));
                    gpsModel.setRange(Integer.parseInt(datum.getRange()));
                    gpsModel.setLatlgn(new LatLng(Double.parseDouble(latLgn[0]), Double.parseDouble(latLgn[1])));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                    LogUtil.log("GetListGpsResponse", "cache " + e.getMessage());
                    continue;
                }
                listGPSModel.add(gpsModel);
            }
        }
        return listGPSModel;
    }

    @Override
    public ListGPSModel getRows() {
        ListGPSModel listGPSModel = new ListGPSModel();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gpsModel = new GPSModel();
                Datum datum = data.get(i);
                try {
                    String[] latLgn = datum.getGps().split(",");
                    gpsModel.setName(Uri.decode(datum.getName()));
                    gpsModel.setRange(Integer.parseInt(datum.getRange()));
                    gpsModel.setLatlgn(new LatLng(Double.parseDouble(latLgn[0]), Double.parseDouble(latLgn[1])));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                    LogUtil.log("GetListGpsResponse", "cache " + e.getMessage());
                    continue;
                }
                listGPSModel.add(gpsModel);
            }
        }
        return listGPSModel;
    }

    public int getCode() {
        return code;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Holds the fields exactly as received, all as strings; conversion happens only in the parsing
     * methods above.
     */
    static class Datum {

        private String name;
        private String gps;
        private String range;

        public String getGps() {
            return gps;
        }

        public String getName() {
            return name;
        }

        public String getRange() {
            return range;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }
}
