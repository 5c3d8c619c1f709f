/*
 * Holds the library's process-wide settings in static fields: app context, app key, resource
 * package, debug and test-server flags, dialog options and the view and layout resource ids used
 * when binding ads. init stores the context and key, then calls setResPackageName, which looks up
 * each listed id by name in that package's resources, so init has to run before those id getters
 * return anything but null. The one-argument init takes the key from the manifest meta-data entry
 * XPAND_APP_KEY. requestPermissions is independent of this state and only checks and asks for
 * runtime permissions.
 */
package com.ixtario.ad.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.ixtario.ad.util.Util;
import com.ixtario.ad.util.XPandLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XPandAdAgent {
	/**
	 * Set by init and read by getIdByName and setResPackageName; until then it is null and any id
	 * lookup throws a NullPointerException.
	 */
	private static Context appContext;
	private static String appKey;
	/**
	 * Package whose resources are searched for the view ids; init sets it to the host
	 * application's own package name.
	 */
	private static String resPkgName;
	private static boolean debug;
	private static boolean useTestServer;
	public static Long serverTime = 0L;
	public static Long lastGetTime = 0L;

    private static boolean dlWithoutAlert;

    public static boolean isDlWithoutAlert() {
        return dlWithoutAlert;
    }

    public static void setDlWithoutAlert(boolean dlWithoutAlert) {
        XPandAdAgent.dlWithoutAlert = dlWithoutAlert;
    }

    /**
     * Zero is the default; getAlertDialogTheme hands it back unchanged, with nothing here swapping
     * zero for a real theme.
     */
    private static int alertDialogTheme = 0;

    public static int getAlertDialogTheme() {
        return alertDialogTheme;
    }

    public static void setAlertDialogTheme(int alertDialogTheme) {
        XPandAdAgent.alertDialogTheme = alertDialogTheme;
    }

    public static Context getAppContext() {
		return appContext;
	}
	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static String getAppKey() {
		return appKey;
	}
	public static void setAppKey(String key) {
		appKey = key;
	}

	public static String getResPkgName() {
		return resPkgName;
	}
	public static void setResPkgName(String pkgName) {
		resPkgName = pkgName;
	}

	/**
	 * debug is a primitive boolean, so it comes back autoboxed and starts out false.
	 */
	public static Boolean getDebug() {
		return debug;
	}
	/**
	 * A null argument throws a NullPointerException when it is unboxed into the primitive field.
	 */
	public static void setDebug(Boolean debug) {
		XPandAdAgent.debug = debug;
	}

	public static Boolean getUseTestServer() {
		return useTestServer;
	}
	@Deprecated
	public static void setUseTestServer(Boolean useTestServer) {
		XPandAdAgent.useTestServer = useTestServer;
	}



	/**
	 * Each of these ids is 0 when its name is missing from the resources, and null until
	 * setResPackageName has run.
	 */
	public static Integer mcsImage;
	public static Integer mcsIcon;
	public static Integer mcsImage1;
	public static Integer mcsImage2;
	public static Integer mcsImage3;
	public static Integer tcsTitle;
	public static Integer tcsSubtitle;
	public static Integer tcsDescription;
	public static Integer tcsAppName;
	public static Integer tcsPackageName;
	public static Integer skipDelayProgress;
	public static Integer skipText;
	public static Integer skip;
	public static Integer closeBtn;
	public static Integer adFlag;
	public static Integer actWebLayout;
    private static String fileProviderAuth;

	public static Integer getMcsImage() {
		return mcsImage;
	}
	public static void setMcsImage(Integer mcsImage) {
		XPandAdAgent.mcsImage = mcsImage;
	}
	public static Integer getMcsIcon() {
		return mcsIcon;
	}
	public static void setMcsIcon(Integer mcsIcon) {
		XPandAdAgent.mcsIcon = mcsIcon;
	}
	public static Integer getMcsImage1() {
		return mcsImage1;
	}
	public static void setMcsImage1(Integer mcsImage1) {
		XPandAdAgent.mcsImage1 = mcsImage1;
	}
	public static Integer getMcsImage2() {
		return mcsImage2;
	}
	public static void setMcsImage2(Integer mcsImage2) {
		XPandAdAgent.mcsImage2 = mcsImage2;
	}
	public static Integer getMcsImage3() {
		return mcsImage3;
	}
	public static void setMcsImage3(Integer mcsImage3) {
		XPandAdAgent.mcsImage3 = mcsImage3;
	}
	public static Integer getTcsTitle() {
		return tcsTitle;
	}
	public static void setTcsTitle(Integer tcsTitle) {
		XPandAdAgent.tcsTitle = tcsTitle;
	}
	public static Integer getTcsSubtitle() {
		return tcsSubtitle;
	}
	public static void setTcsSubtitle(Integer tcsSubtitle) {
		XPandAdAgent.tcsSubtitle = tcsSubtitle;
	}
	public static Integer getTcsDescription() {
		return tcsDescription;
	}
	public static void setTcsDescription(Integer tcsDescription) {
		XPandAdAgent.tcsDescription = tcsDescription;
	}
	public static Integer getTcsAppName() {
		return tcsAppName;
	}
	public static void setTcsAppName(Integer tcsAppName) {
		XPandAdAgent.tcsAppName = tcsAppName;
	}
	public static Integer getTcsPackageName() {
		return tcsPackageName;
	}
	public static void setTcsPackageName(Integer tcsPackageName) {
		XPandAdAgent.tcsPackageName = tcsPackageName;
	}
	public static Integer getSkipDelayProgress() {
		return skipDelayProgress;
	}
	public static void setSkipDelayProgress(Integer skipDelayProgress) {
		XPandAdAgent.skipDelayProgress = skipDelayProgress;
	}
    public static String getFileProviderAuth() {
        // Built from resPkgName on each call, so the fileProviderAuth field is never read. For
        // example, "com.example.app" gives "com.ixtario.ad.com.example.app.fileprovider". That
        // string must match the provider authority declared in the manifest.
        return "com.ixtario.ad." + getResPkgName() + ".fileprovider";
    }
	public static Integer getSkipText() {
		return skipText;
	}
	public static void setSkipText(Integer skipText) {
		XPandAdAgent.skipText = skipText;
	}
	public static Integer getSkip() {
		return skip;
	}
	public static void setSkip(Integer skip) {
		XPandAdAgent.skip = skip;
	}
	public static Integer getCloseBtn() {
		return closeBtn;
	}
	public static void setCloseBtn(Integer closeBtn) {
		XPandAdAgent.closeBtn = closeBtn;
	}
	public static Integer getAdFlag() {
		return adFlag;
	}
	public static void setAdFlag(Integer adFlag) {
		XPandAdAgent.adFlag = adFlag;
	}
	public static Integer getActWebLayout() {
		return actWebLayout;
	}
	public static void setActWebLayout(Integer actWebLayout) {
		XPandAdAgent.actWebLayout = actWebLayout;
	}
	public static Long getServerTime() {
		return serverTime;
	}
	public static void setServerTime(Long serverTime) {
		XPandAdAgent.serverTime = serverTime;
	}
	public static Long getLastGetTime() {
		return lastGetTime;
	}
	public static void setLastGetTime(Long lastGetTime) {
		XPandAdAgent.lastGetTime = lastGetTime;
	}


	/**
	 * Reads the app key from manifest meta-data; if none is returned, init stops with
	 * IllegalStateException and no state is stored.
	 */
	public static void init(Application context) {
		Util util = new Util();
		String appKey = util.getMetaData(context, "XPAND_APP_KEY");
		if (appKey == null) {
			throw new IllegalStateException("You must set the XPAND_APP_KEY");
		}
		init(context, appKey);
	}

	/**
	 * appContext has to be assigned before setResPackageName, because every id lookup inside it
	 * calls getResources on appContext.
	 */
	public static void init(Application context, String key) {
		appContext = context;
		appKey = key;
		setResPackageName(context.getPackageName());
	}

	/**
	 * Sets both flags in one call; as with setDebug, a null Boolean fails on unboxing.
	 */
	public static void config(Boolean debug, Boolean useTestServer) {
		XPandAdAgent.debug = debug;
		XPandAdAgent.useTestServer = useTestServer;
	}

	/**
	 * Resources.getIdentifier returns 0 for an unknown name, and that 0 is returned to the caller;
	 * the error is only logged, never thrown.
	 */
	public static int getIdByName(String name) {
		int id = appContext.getResources().getIdentifier(name, "id", resPkgName);
		if (id == 0) {
			XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
		}
		return id;
	}
	
	/**
	 * resPkgName is assigned first because getIdByName reads it. Calling this again with a
	 * different package re-resolves every id against that package.
	 */
	public static void setResPackageName(String pkgName) {
		resPkgName = pkgName;
		mcsImage = getIdByName("xpand_mcs_image");
		mcsIcon = getIdByName("xpand_mcs_icon");
		mcsImage1 = getIdByName("xpand_mcs_image1");
		mcsImage2 = getIdByName("xpand_mcs_image2");
		mcsImage3 = getIdByName("xpand_mcs_image3");
		tcsTitle = getIdByName("xpand_tcs_title");
		tcsSubtitle = getIdByName("xpand_tcs_subtitle");
		tcsDescription = getIdByName("xpand_tcs_description");
		tcsAppName = getIdByName("xpand_tcs_appname");
		tcsPackageName = getIdByName("xpand_tcs_packagename");
		skipDelayProgress = getIdByName("xpand_ad_skip_delay_progress");
		skipText = getIdByName("xpand_ad_skip_text");
		skip = getIdByName("xpand_ad_skip");
		closeBtn = getIdByName("xpand_ad_close_btn");
		adFlag = getIdByName("xpand_ad_flag");
		// Looked up as a layout, not an id and not through getIdByName, so a missing layout gives
		// 0 without any log entry.
		actWebLayout = appContext.getResources().getIdentifier("xpand_act_web", "layout", resPkgName);
	}

	/**
	 * Returns true only when every listed permission is already granted. Otherwise it asks for
	 * just the missing ones and returns false straight away; the user's answer arrives later in
	 * the activity's permission callback, with request code 200.
	 */
	public static Boolean requestPermissions(Activity activity) {
		String[] permissionList = {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		};
		List<String> requireList = new ArrayList<String>();
		Collections.addAll(requireList, permissionList);
		// READ_EXTERNAL_STORAGE is added only on API 16 and above. For example, on API 23 with
		// both location permissions denied, invalidList holds those two, they are requested, and
		// the method returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			requireList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		List<String> invalidList = new ArrayList<String>();
		for (String permission : requireList)  {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				invalidList.add(permission);
			}
		}
		if (invalidList.size() > 0) {
			ActivityCompat.requestPermissions(activity, invalidList.toArray(new String[invalidList.size()]), 200);
			return false;
		}
		return true;
	}
}
