/*
 * Holds one day's work time for the work-time table: a date, start and end strings, a reminder
 * flag kept in isWorkDay, and two punch flags. Chained setters let callers build it fluently, and
 * setting a start or end time also splits the HH:mm text into integer hours and minutes.
 * getContentValues writes the date, times and reminder, and the Cursor constructor reads them back
 * with the row id. Neither of them writes or reads the punch flags.
 */
package com.miraria.mobilehr.oldversion.timecard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class WorkTime  {
	public static final String COL_DATE = "COL_DATE";
	public static final String COL_START_TIME = "COL_START_TIME";
	public static final String COL_END_TIME = "COL_END_TIME";
	public static final String COL_ID = "COL_ID";
	public static final String COL_USE_REMINDER = "COL_USE_REMINDER";

	private String date = "";
	private String startTime = "";
	private String endTime = "";
	
	/**
	 * Written as COL_USE_REMINDER (1 or 0) and set through setUseReminder.
	 */
	private boolean isWorkDay = true;
	private boolean isPunchIn = false;
	private boolean isPunchOut = false;
	private long mID = -1;
	
	
	/**
	 * Parsed parts of startTime and endTime; each stays 0 until a time with a parseable part is
	 * set.
	 */
	private int sHours, sMinutes, eHours, eMinutes;
	
	
	public static String CONTENT_ITEM_TYPE(Context context) {
		return "vnd.android.cursor.item/"+ProviderConfig.getPackageName(context)+".tb_work_time";
	}
	public static String CONTENT_TYPE(Context context) {
		return "vnd.android.cursor.dir/"+ProviderConfig.getPackageName(context)+".tb_work_time";
	}
	
	public WorkTime() {

	}

	
	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();

		v.put(COL_DATE, date);
		v.put(COL_START_TIME, startTime);
		v.put(COL_END_TIME, endTime);
		v.put(COL_USE_REMINDER, isWorkDay ? 1 : 0);
		return v;
	}

	
	public String getDate() {
		return date;
	}

	public String getEndTime() {
		return endTime;
	}
	
	public long getID() {
		return mID;
	}

	public String getStartTime() {
		return startTime;
	}

	public int geteHours() {
		return eHours;
	}

	public int geteMinutes() {
		return eMinutes;
	}

	public int getsHours() {
		return sHours;
	}

	public int getsMinutes() {
		return sMinutes;
	}

	public boolean isPunchIn() {
		return isPunchIn;
	}
	
	public boolean isPunchOut() {
		return isPunchOut;
	}

	public boolean isWorkDay() {
		return isWorkDay;
	}
	public WorkTime setDate(String date){
		this.date = date;
		return this;
	}
	
	public WorkTime setEndTime(String endTime) {
		this.endTime = endTime;
		
		try{
			// Example: 18:30 gives eHours 18 and eMinutes 30. If the hour parses but the minutes
			// do not, eHours is already updated while eMinutes keeps its old value. A null time is
			// still stored, and the exception from the split is caught.
			String[] times = endTime.split(":");
			
			eHours = Integer.parseInt(times[0]);
			eMinutes = Integer.parseInt(times[1]);
		}catch (Exception e) {
			// malformed time keeps the previous hours and minutes
		}
		
		
		return this;
	}

	public WorkTime setPunchIn(boolean isPunchIn) {
		this.isPunchIn = isPunchIn;
		
		
		return this;
	}
	
	public WorkTime setPunchOut(boolean isPunchOut) {
		this.isPunchOut = isPunchOut;
		
		
		return this;
	}
	
	public WorkTime setStartTime(String startTime) {
		this.startTime = startTime;
		
		try{
			String[] times = startTime.split(":");
			
			sHours = Integer.parseInt(times[0]);
			sMinutes = Integer.parseInt(times[1]);
			
		}catch (Exception e) {
			// malformed time keeps the previous hours and minutes
		}
		return this;
	}

	public WorkTime setUseReminder(boolean isWorkDay) {
		this.isWorkDay = isWorkDay;
		return this;
	}

	public WorkTime(Cursor c) {

		// The cursor must sit on a row. The date is assigned directly, while the times go through
		// the setters so the hour and minute fields are filled too.
		mID = c.getLong(c.getColumnIndex(COL_ID));
		
		
		date = c.getString(c.getColumnIndex(COL_DATE));
		this.setStartTime(c.getString(c.getColumnIndex(COL_START_TIME)));
		this.setEndTime(c.getString(c.getColumnIndex(COL_END_TIME)));
		isWorkDay = c.getInt(c.getColumnIndex(COL_USE_REMINDER)) > 0;
		
		
	}
}
