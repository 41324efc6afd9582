/*
 * Exposes parsed GPSModel entries either as a List or as a ListGPSModel.
 */
package com.miraria.punch_native_plugin.model;

import java.util.List;

public interface IBGetListGpsResponse {

    List<GPSModel> getGpsModelList();

    ListGPSModel getRows();

}
