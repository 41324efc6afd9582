/*
 * Holds two on/off flags for automatic notifications that punching in or out is possible. The
 * constructor turns both on, and plain getters and setters read and change them.
 */
package com.miraria.mobilehr.oldversion.timecard.model;

public class TimeCardAdvanceSettingItem {
	private boolean useAutoNotifyCanPunchIn; 
	private boolean useAutoNotifyCanPunchOut; 
	
	
	/**
	 * Both flags start true, whereas TimeCardSettingItem starts with its useSetting false.
	 */
	public TimeCardAdvanceSettingItem() {
		useAutoNotifyCanPunchIn = true;
		useAutoNotifyCanPunchOut = true;
	}




	public boolean isUseAutoNotifyCanPunchIn() {
		return useAutoNotifyCanPunchIn;
	}


	public boolean isUseAutoNotifyCanPunchOut() {
		return useAutoNotifyCanPunchOut;
	}


	public void setUseAutoNotifyCanPunchIn(boolean useAutoNotifyCanPunchIn) {
		this.useAutoNotifyCanPunchIn = useAutoNotifyCanPunchIn;
	}


	public void setUseAutoNotifyCanPunchOut(boolean useAutoNotifyCanPunchOut) {
		this.useAutoNotifyCanPunchOut = useAutoNotifyCanPunchOut;
	}
	
	
}
