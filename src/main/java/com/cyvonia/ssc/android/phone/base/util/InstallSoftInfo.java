package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.common.info.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists installed packages as JSON objects for reporting.
 */
public class InstallSoftInfo {
	private Context context;
	private AppInfo appInfo;
	private List<AppInfo> appInfos;

	public InstallSoftInfo(Context context) {
		this.context = context;
	}

	public JSONArray getAppInfoArray() {
		PackageManager pm = context.getPackageManager();
		// This flag also returns packages that were uninstalled but kept their data.
		List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		JSONArray appInfos = new JSONArray();
		for (PackageInfo packageInfo : pakageinfos) {
			JSONObject appInfo = new JSONObject();
			// If a put fails, the object is still appended, holding only the fields written before
			// the failure.
			try {
				appInfo.put("name", packageInfo.applicationInfo.loadLabel(pm).toString());
				appInfo.put("version", packageInfo.versionName);
				appInfo.put("versioncode", packageInfo.versionCode);
				appInfo.put("userapp", filterApp(packageInfo.applicationInfo));
				appInfo.put("package", packageInfo.packageName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			appInfos.put(appInfo);
		}
		return appInfos;
	}

	// Updated system apps and non-system apps count as user apps
	private static boolean filterApp(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}

}
