/*
 * Checks whether a package is installed by scanning every package the PackageManager reports and
 * comparing names.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/*****************************************************************************
 * Tells whether the app with the given package name is installed.
 ******************************************************************************/
public class InstalledOurAPPs {

	public static boolean isInstalled(Context context,String packageName) {
		boolean app_installed = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for (PackageInfo pi : list) {
			// The match ignores case. The loop stops at the first hit, and a name that matches
			// nothing, or an empty package list, gives false.
			if (pi.packageName.equalsIgnoreCase(packageName)) {
				app_installed = true;
				break;
			} else {
				app_installed = false;
			}
		}
		return app_installed;
	}
}
