/*
 * Reads this app's own version code and version name from the PackageManager. A failed lookup
 * yields -1 for the code and an empty string for the name.
 */
package com.talriren.aircoach_user;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装版本的版本号与版本名
 */
public class Common {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
