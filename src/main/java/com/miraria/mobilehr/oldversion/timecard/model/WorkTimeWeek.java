/*
 * Turns raw schedule rows into WorkTime objects. The class is itself a Vector of Work rows, and
 * each row is a Vector of strings read by position: date, start and end, then flags for work day,
 * punch in and punch out at 3, 4 and 5. getWorkTimeList copies every row, and
 * checkPunchStatusCurrentDay picks today's row. The static getWorkTimeListFromData does a similar
 * conversion for a plain list of lists.
 */
package com.miraria.mobilehr.oldversion.timecard.model;

import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WorkTimeWeek extends Vector<WorkTimeWeek.Work>{
	
	/**
	 * Null data gives an empty list. Each element must be a List with non-null first three
	 * entries; a missing or non-numeric fourth entry prints a stack trace and leaves the reminder
	 * on.
	 */
	public static List<WorkTime> getWorkTimeListFromData(List data){
		List<WorkTime> workTimes = new ArrayList<WorkTime>();
		
		if(data != null){
			for (int i = 0; i < data.size(); i++) {
				List list = (List) data.get(i);
				
				// position 0: date
				// position 1: start time
				// position 2: end time
				// position 3: use reminder
				
				String date = list.get(0).toString();
				String startTime = list.get(1).toString();
				String endTime = list.get(2).toString();
				
				boolean useReminder = true;
				try {
					useReminder = Integer.parseInt(list.get(3).toString()) > 0; 
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				workTimes.add(new WorkTime().setDate(date).setStartTime(startTime).setEndTime(endTime).setUseReminder(useReminder));
				
			}
			
		}
		

		return workTimes;
	}

	static class Work extends Vector<String>{

		String getDate() {
			return get(0);
		}

		String getEndTime() {
			return get(2);
		}

		String getStartTime() {
			return get(1);
		}

		boolean isPunchIn() {
			// If column 4 is absent or not a number, the error is printed and true is returned;
			// isPunchOut and isWorkDay handle columns 5 and 3 the same way.
			boolean result = true;
			try {
				result = Integer.parseInt(get(4)) > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		
		boolean isPunchOut() {
			boolean result = true;
			try {
				result = Integer.parseInt(get(5)) > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		boolean isWorkDay() {
			boolean result = true;
			try {
				result = Integer.parseInt(get(3)) > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}
	/**
	 * Matches rows whose date contains today's yyyy-MM-dd text, so a date with extra text after it
	 * still matches. The first matching row decides the result: null when both its punch flags are
	 * off, otherwise a filled WorkTime. The result is also null when no row matches.
	 */
	public WorkTime checkPunchStatusCurrentDay() {
		WorkTime today = new WorkTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		// SimpleDateFormat uses the device's default time zone, so "today" follows the local
		// clock.
		String now = sdf.format(new Date());
		for(Work item : this){
			String date = item.getDate();
			if(date.contains(now)){
				if(item.isPunchIn() || item.isPunchOut()){
					today.setDate(item.getDate())
					.setStartTime(item.getStartTime())
					.setEndTime(item.getEndTime())
					.setUseReminder(item.isWorkDay())
					.setPunchIn(item.isPunchIn())
					.setPunchOut(item.isPunchOut());
				}else {
					return null;
				}
				
				return today;
			}
		}
		return null;
	}
	/**
	 * Unlike checkPunchStatusCurrentDay, this copies no punch flags, so each WorkTime keeps punch
	 * in and out false; the work-day flag becomes the reminder flag.
	 */
	public List<WorkTime> getWorkTimeList() {
		List<WorkTime> workTimes = new ArrayList<WorkTime>();
		
		for(Work item : this){
			workTimes.add(new WorkTime().setDate(item.getDate())
					.setStartTime(item.getStartTime())
					.setEndTime(item.getEndTime())
					.setUseReminder(item.isWorkDay()));
		}
		
		return workTimes;
	}
}
