/*
 * Represents one stored alarm row: the alarm id, its date and event type, when its notification
 * last showed, and how many times it has repeated. The field constructor builds an item with id
 * -1, and getContentValues turns it into column values for a write. The Cursor constructor reads a
 * row back, including its COL_ID. workTime and delayTime live only in memory: getContentValues
 * does not write them and the cursor does not fill them. CONTENT_TYPE and CONTENT_ITEM_TYPE build
 * MIME types from the provider package.
 */
package com.miraria.mobilehr.oldversion.timecard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class AlarmItem {
	
	  private WorkTime workTime;
	  private String date;
	  private String eventType;
	  private long delayTime;
	  private long lastShowNotification;
	  private int alarmID;
	  private int numberOfRepeat; 
	  //sql column name
	  public static final String COL_ID = "COL_ID";
	  public static final String COL_ALARM_ID = "COL_ALARM_ID";
	  public static final String COL_ALARM_DATE = "COL_ALARM_DATE";
	  public static final String COL_ALARM_EVENT_TYPE = "COL_ALARM_EVENT_TYPE";
	  public static final String COL_ALARM_LAST_SHOW_NOTIFICATION = "COL_ALARM_LAST_SHOW";
	  public static final String COL_ALARM_NUMBER_OF_REPEAT = "COL_ALARM_NUMBER_OF_REPEAT"; 
	
	/**
	 * Row id read from COL_ID; -1 for items built from fields.
	 */
	private long mID;

	public AlarmItem(int alarmID, String date, String eventType, long lastShowNotification, int numberOfRepeat){
		mID = -1;
		this.alarmID = alarmID;
		this.lastShowNotification = lastShowNotification;
		this.date = date;
		this.eventType = eventType;
		this.numberOfRepeat = numberOfRepeat;
	}
	
	/**
	 * With provider package p, this returns vnd.android.cursor.item/p.tb_work_alarm, and
	 * CONTENT_TYPE returns the matching dir type.
	 */
	public static String CONTENT_ITEM_TYPE(Context context) {
		return "vnd.android.cursor.item/"+ProviderConfig.getPackageName(context)+".tb_work_alarm";
	}
	public static String CONTENT_TYPE(Context context) {
		return "vnd.android.cursor.dir/"+ProviderConfig.getPackageName(context)+".tb_work_alarm";
	}
	
	public int getAlarmID() {
		return alarmID;
	}
	
	/**
	 * COL_ID is not included, so mID is never written from here.
	 */
	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();

		v.put(COL_ALARM_ID, alarmID);
		v.put(COL_ALARM_DATE, date);
		v.put(COL_ALARM_EVENT_TYPE, eventType);
		v.put(COL_ALARM_LAST_SHOW_NOTIFICATION, lastShowNotification);
		v.put(COL_ALARM_NUMBER_OF_REPEAT, numberOfRepeat);
	
		return v;
	}
	
	public String getDate() {
		return date;
	}
	
	public long getDelayTime() {
		return delayTime;
	}
	
	public String getEventType() {
		return eventType;
	}
	
	public long getID() {
		return mID;
	}
	
	public long getLastShowNotification() {
		return lastShowNotification;
	}
	
	public int getNumberOfRepeat() {
		return numberOfRepeat;
	}

	public WorkTime getWorkTime() {
		return workTime;
	}

	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public void setLastShowNotification(long lastShowNotification) {
		this.lastShowNotification = lastShowNotification;
	}
	
	public void setNumberOfRepeat(int numberOfRepeat) {
		this.numberOfRepeat = numberOfRepeat;
	}
	
	public void setWorkTime(WorkTime workTime) {
		this.workTime = workTime;
	}
	 /**
	  * The cursor must sit on a row. Each column is looked up by name; if one is missing,
	  * getColumnIndex returns -1 and the read at that index fails.
	  */
	 public AlarmItem(Cursor c) {
         mID = c.getLong(c.getColumnIndex(COL_ID));
         alarmID = c.getInt(c.getColumnIndex(COL_ALARM_ID));
         date = c.getString(c.getColumnIndex(COL_ALARM_DATE));
         eventType = c.getString(c.getColumnIndex(COL_ALARM_EVENT_TYPE));
         lastShowNotification = c.getLong(c.getColumnIndex(COL_ALARM_LAST_SHOW_NOTIFICATION));
         numberOfRepeat = c.getInt(c.getColumnIndex(COL_ALARM_NUMBER_OF_REPEAT));
        
  }
}
