/*
 * Reads the app's own version code, version name and one manifest meta-data value through
 * PackageManager, looking up the package the given context belongs to. Lookup failures are printed
 * and turned into a fallback value instead of an exception.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * <br> Description:获取App信息的工具函数
 */
public class AppInfo
{
	/**
	 * 获取App的版本号
	 */
	public static int getVersionCode(Context context)
	{
		// Stays -1 when the context is null or the package lookup fails.
		int versionCode = -1;
		if (context != null)
		{

			PackageManager manager = context.getPackageManager();
			try
			{
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;

			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return versionCode;
	}


	/**
	 * 获取App的版本名
	 */
	public static String getVersionName(Context context)
	{

		String versionName = null;

		if (context == null)
			return versionName;

		PackageManager manager = context.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;

			// An empty version name is reported as null, the same as a missing one.
			return (versionName != null && versionName.length() > 0) ?
					versionName : null;

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	public static String getMetaVersion(Context context){
		// Stays "" only when the lookup fails; if the key is absent from the meta-data,
		// Bundle.getString yields null instead.
		String metaVersion="";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
            metaVersion =
                    appInfo.metaData.getString("net.vallara.autopilot.version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaVersion;
    }



}
