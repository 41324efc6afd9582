/*
 * Wraps a Vector of GPSModel with list operations and two filters. getList returns the live
 * Vector, so changes made through it change this list, until updateListAfterRemove swaps in a new
 * Vector.
 */
package com.miraria.punch_native_plugin.model;

import java.util.Vector;

public class ListGPSModel {

    private Vector<GPSModel> list;

    public ListGPSModel() {
        list = new Vector<GPSModel>();
    }

    public void add(GPSModel gpsModel) {
        list.add(gpsModel);
    }

    /**
     * Index must be from 0 to getSize() inclusive, otherwise Vector throws
     * ArrayIndexOutOfBoundsException.
     */
    public void add(GPSModel gpsModel, int index) {
        list.insertElementAt(gpsModel, index);
    }

    /**
     * Clear list
     */
    public void clear() {
        list.clear();
    }

    /**
     * A model with a null idMarker throws.
     */
    public GPSModel findModelByIdMarker(String idMarker) {
        // Returns the first match in list order, or null when none matches.
        for (int i = 0; i < list.size(); i++) {
            GPSModel gpsModel = list.get(i);
            if (gpsModel.getIdMarker().equals(idMarker)) {
                return gpsModel;
            }
        }
        return null;
    }

    public GPSModel get(int index) {
        return list.get(index);
    }

    public Vector<GPSModel> getList() {
        return list;
    }

    /**
     * The new list holds the same model objects, so changes to a model show in both lists.
     */
    public ListGPSModel getListGpsChangedLocation() {
        ListGPSModel listGPSChangedLocation = new ListGPSModel();
        for (int i = 0; i < list.size(); i++) {
            GPSModel gpsModel = list.get(i);
            if (gpsModel.isChangeLocation()) {
                listGPSChangedLocation.add(gpsModel);
            }
        }
        return listGPSChangedLocation;
    }

    public int getSize() {
        return list.size();
    }

    /**
     * Remove item
     */
    public void remove(GPSModel item) {
        list.remove(item);
    }

    public GPSModel remove(int index) {
        return list.remove(index);
    }

    /**
     * Appends all items of the given list
     */
    public void add(ListGPSModel list) {
        this.list.addAll(list.list);
    }

    /**
     * Keeps every unchecked model, plus each checked model found by identity in the given list, in
     * original order. Example: with A unchecked, B checked and in the finish list, and C checked
     * and absent, A and B are kept. A B listed twice there is kept twice.
     */
    public void updateListAfterRemove(ListGPSModel listGPSModelFinish) {
        Vector<GPSModel> listGpsNotRemove = new Vector<GPSModel>();
        for (int i = 0; i < list.size(); i++) {
            GPSModel oldGpsModel = list.get(i);
            if (!oldGpsModel.isChecked) {
                listGpsNotRemove.add(oldGpsModel);
            } else {
                for (int j = 0; j < listGPSModelFinish.getSize(); j++) {
                    if (oldGpsModel.equals(listGPSModelFinish.get(j))) {
                        listGpsNotRemove.add(oldGpsModel);
                    }
                }
            }
        }
        list = listGpsNotRemove;
    }
}
