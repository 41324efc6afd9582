/*
 * Holds one notification rule: whether it is on, its offset in milliseconds, and whether and how
 * often it repeats. The constructor is package-private, so only classes in this package, such as
 * TimeCardSetting, create instances.
 */
package com.miraria.mobilehr.oldversion.timecard.model;

public class TimeCardSettingItem {
	private boolean useSetting = false;// default is off
	private long periodTimeExecute = 0; // milliseconds
	private boolean repeat = false;
	/**
	 * Stays -1 unless setRepeatTime is called; TimeCardSetting sets 15 minutes only for enabled
	 * tardiness and overtime.
	 */
	private long repeatTime = -1;  // milliseconds

	TimeCardSettingItem() {
	}

	public long getPeriodTimeExecute() {
		return periodTimeExecute;
	}

	public long getRepeatTime() {
		return repeatTime;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public boolean isUseSetting() {
		return useSetting;
	}

	public void setPeriodTimeExecute(long periodTimeExecute) {
		this.periodTimeExecute = periodTimeExecute;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setRepeatTime(long repeatTime) {
		this.repeatTime = repeatTime;
	}

	public void setUseSetting(boolean useSetting) {
		this.useSetting = useSetting;
	}
	
	
}
