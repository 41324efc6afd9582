/*
 * Reads the PROVIDER_PACKAGE value from the application's manifest metadata and caches it in a
 * static field for later calls.
 */
package com.miraria.mobilehr.oldversion.timecard.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ProviderConfig {
	private static String PROVIDER_PACKAGE = "";
	
	public static String getPackageName(Context context){
		// An empty cache triggers the lookup. If the key is absent, getString returns null, so the
		// lookup runs again on the next call. A missing package or a null metadata bundle is
		// rethrown as a RuntimeException.
		if(TextUtils.isEmpty(PROVIDER_PACKAGE)){

			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				PROVIDER_PACKAGE = info.metaData.getString("PROVIDER_PACKAGE");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException();
			} catch (NullPointerException e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		
		return PROVIDER_PACKAGE;
		
	}
}
