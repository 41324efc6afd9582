/*
 * Wraps a success flag and a list of BeaconModel rows with plain accessors; the nested RowsBean
 * declares no members.
 */
package com.miraria.punch_native_plugin.model;

import java.util.List;

public class BeaconResponse {

    /**
     * Null until setRows is called.
     */
    private List<BeaconModel> rows;
    private boolean success;

    public List<BeaconModel> getRows() {
        return rows;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setRows(List<BeaconModel> rows) {
        this.rows = rows;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class RowsBean {
    }
}
