/*
 * Wraps a Vector of WifiModel. addListNotDuplicate is the only add that checks for duplicates, by
 * MAC address; the other adds append as given.
 */
package com.miraria.punch_native_plugin.model;

import java.util.List;
import java.util.Vector;

public class ListWifiModel {
	private Vector<WifiModel> list;

	public ListWifiModel() {
		list = new Vector<WifiModel>();
	}

	public void add(WifiModel wifiModel) {
		list.add(wifiModel);
	}

	/**
	 * Compares MAC strings with equals on the stored model, so a stored model with a null MAC
	 * throws NullPointerException.
	 */
	private boolean checkExist(WifiModel wifiModel)
	{
		for (int i = 0; i < getSize(); i++)
		{
			WifiModel wifiModelOld = get(i);
			if (wifiModelOld.getWifiMac().equals(wifiModel.getWifiMac())) {
				return true;
			}
		}
		return false;
	}

	public void addAll(ListWifiModel listWifiModel)
	{
		list.addAll(listWifiModel.getList());
	}

	/**
	 * Models added earlier in the same call count as existing, so of two models with one MAC in
	 * listAdd only the first is kept.
	 */
	public void addListNotDuplicate(List<WifiModel> listAdd)
	{
		for (int i = 0; i < listAdd.size(); i++)
		{
			WifiModel wifiModel = listAdd.get(i);

			if (!checkExist(wifiModel))
			{
				add(wifiModel);
			}
		}
	}

	public void add(ListWifiModel list) {
		for (int i = 0; i < list.getSize(); i++)
		{
			add(list.get(i));
		}
	}

	public void add(WifiModel wifiModel, int index) {
		list.insertElementAt(wifiModel, index);
	}

	/**
	 * Clear list
	 */
	public void clear() {
		list.clear();
	}

	public WifiModel get(int index) {
		return list.get(index);
	}

	public Vector<WifiModel> getList() {
		return list;
	}

	public int getSize() {
		return list.size();
	}

	/**
	 * Remove item
	 */
	public void remove(WifiModel item) {
		list.remove(item);
	}
}
