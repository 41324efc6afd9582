/*
 * Builds the time-card notification settings from four TimeCardSettingItem entries (punch in,
 * punch out, tardiness, overtime) plus one advance item. The default constructor creates fresh
 * items. The map constructor runs the default constructor first, then overwrites entries from a
 * raw map, converting minute counts to milliseconds. Persistence goes through AppPrefs: saveToDisk
 * stores this object, getDefaultTimeCardSetting loads one, and clearAllSetting resets every entry
 * and then saves.
 */
package com.miraria.mobilehr.oldversion.timecard.model;

import java.util.Map;

import app.core.AppPrefs;

public class TimeCardSetting  {
	/**
	 * Milliseconds in one minute (60 * 1000 = 60000); a minute count times this gives the
	 * millisecond values that TimeCardSettingItem stores.
	 */
	public static final long MINUTES = 60 * 1000; // one minute

	
	public static final int MAXIMUM_REPEAT = 5;

	private TimeCardSettingItem notifyPunchIn;
	private TimeCardSettingItem notifyPunchOut;
	private TimeCardSettingItem notifyTardiness; 
	private TimeCardSettingItem notifyOverTime;
	private TimeCardAdvanceSettingItem advanceSettingItem;
	
	public TimeCardSetting() {
		//set default value
		notifyPunchIn = new TimeCardSettingItem();
		notifyPunchOut = new TimeCardSettingItem();
		notifyTardiness = new TimeCardSettingItem();
		notifyOverTime = new TimeCardSettingItem();
		advanceSettingItem = new TimeCardAdvanceSettingItem();
	}

	public static TimeCardSetting getDefaultTimeCardSetting() {
		return AppPrefs.loadDefaultTimeCardSetting();
	}
	
	/**
	 * Resets every entry to the constructor's defaults.
	 */
	public void clearAllSetting(){
		//set default value
		notifyPunchIn = new TimeCardSettingItem();
		notifyPunchOut = new TimeCardSettingItem();
		notifyTardiness = new TimeCardSettingItem();
		notifyOverTime = new TimeCardSettingItem();
		advanceSettingItem = new TimeCardAdvanceSettingItem();
		
		// Writes the reset through AppPrefs at once, so callers need no separate saveToDisk call.
		saveToDisk();
	}
	
	public TimeCardAdvanceSettingItem getAdvanceSettingItem() {
		return advanceSettingItem;
	}

	

	public TimeCardSettingItem getNotifyOverTime() {
		return notifyOverTime;
	}

	public TimeCardSettingItem getNotifyPunchIn() {
		return notifyPunchIn;
	}

	public TimeCardSettingItem getNotifyPunchOut() {
		return notifyPunchOut;
	}

	public TimeCardSettingItem getNotifyTardiness() {
		return notifyTardiness;
	}



	public void saveToDisk(){
		AppPrefs.saveTimeCardSetting(this);
	}

	@SuppressWarnings("rawtypes")
	public TimeCardSetting(Map map){
		// Starts from the defaults, so any alert key absent from the map leaves that entry off
		// with a zero period.
		this();
				
		// Notify Punch In
		if(map.containsKey("alert_clock_in")){
			// A value above zero turns the alert on, and the matching "before" key is read only in
			// that case. Example: alert_clock_in 1 and alert_clock_in_before 10 give 10 * 60000 =
			// 600000 ms. A non-numeric value throws NumberFormatException out of this constructor.
			notifyPunchIn.setUseSetting(Integer.parseInt(map.get("alert_clock_in").toString()) > 0);
			if(notifyPunchIn.isUseSetting()){
				// MINUTES is a long, so the int minute count is widened before multiplying and
				// large counts cannot overflow int.
				notifyPunchIn.setPeriodTimeExecute(Integer.parseInt(map.get("alert_clock_in_before").toString()) * MINUTES);
			}
		}  
		// Notify Punch Out
		if(map.containsKey("alert_clock_out")){
			notifyPunchOut.setUseSetting(Integer.parseInt(map.get("alert_clock_out").toString())> 0); 
			if(notifyPunchOut.isUseSetting()){
				notifyPunchOut.setPeriodTimeExecute(Integer.parseInt(map.get("alert_clock_out_before").toString()) * MINUTES);
			}
		}
		 
		// Notify Tardiness
		if(map.containsKey("alert_tardiness")){
			notifyTardiness.setUseSetting(Integer.parseInt(map.get("alert_tardiness").toString()) > 0);
			if(notifyTardiness.isUseSetting()){
				notifyTardiness.setPeriodTimeExecute(Integer.parseInt(map.get("alert_tardiness_after").toString()) * MINUTES);
				// Only tardiness and overtime repeat, every 15 * 60000 = 900000 ms once enabled;
				// punch in and out keep repeat off.
				notifyTardiness.setRepeat(true);
				notifyTardiness.setRepeatTime(15 * MINUTES);
			}
		} 

		// Notify Over Time
		if(map.containsKey("alert_over_time")){
			notifyOverTime.setUseSetting(Integer.parseInt(map.get("alert_over_time").toString()) > 0);
			if(notifyOverTime.isUseSetting()){
				notifyOverTime.setPeriodTimeExecute(Integer.parseInt(map.get("alert_over_time_after").toString()) * MINUTES);
				notifyOverTime.setRepeat(true);
				notifyOverTime.setRepeatTime(15 * MINUTES);
			}
		}
	}
}
