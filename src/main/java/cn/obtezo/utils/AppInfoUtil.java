/*
 * Builds the launcher's app entries from two sources: a fixed set of built-in names and the
 * packages installed on the device. Three parallel arrays map each built-in name to an icon
 * resource and a label string by shared index, so all three must keep the same order. getAppList
 * puts the built-in entries first and then the installed packages. setAppInfo refreshes an
 * existing entry's label, icon and launch intent from the package manager.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carsystem.CarModel;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtil {

    // Custom app name
    static String[] mAppNames = {
        "music",
        "meter",
        "phone",
        "settings",
        "condition",
        "control"
    };

    // mapping the custom app name
    static int[] mAppIconRes = {
            R.drawable.home_music_ic,
            R.drawable.ic_car_meter,
            R.drawable.ic_phone,
            R.drawable.ic_settings,
            R.drawable.ic_car_condition,
            R.drawable.ic_car_control
    };

    // mapping the custom app name string
    static int[] mAppNameStrId = {
        R.string.music,
        R.string.car_meter,
        R.string.phone,
        R.string.setting,
        R.string.car_dectector,
        R.string.car_control
    };

    /**
     * Scans the names in order and returns the icon at the first matching index; for example
     * "phone" is index 2, giving R.drawable.ic_phone. An unknown name returns 0.
     */
    public static int getAppIconRes(String appName) {
        int appIcon = 0;
        for (int i = 0; i < mAppNames.length && i < mAppIconRes.length; i++) {
            if (mAppNames[i].equals(appName)) {
                appIcon = mAppIconRes[i];
                break;
            }
        }
        return appIcon;
    }

    public static String getAppName(Context context, String appName) {
        String appNameResult = null;
        // The bound stops at the shorter of the two arrays, so a name with no label entry is
        // treated as unknown and null is returned.
        for (int i = 0; i < mAppNames.length && i < mAppNameStrId.length; i++) {
            if (mAppNames[i].equals(appName)) {
                // Resolves the label through the caller's context, so the text follows that
                // context's locale.
                appNameResult = context.getResources().getString(mAppNameStrId[i]);
                break;
            }
        }
        return appNameResult;
    }

    /**
     * Attention: only the built-in apps listed in these arrays are returned;
     * So if add a new App to support, please add the mapping info
     * to theses array.
     */
    public static AppInfo getAppInfoByName(String appName) {
        AppInfo appInfo = null;
        // Only the name is checked here; no icon, label or intent is filled in, so callers look
        // those up with the other methods.
        for (int i = 0; i < mAppNames.length; i++) {
            if (appName.equals(mAppNames[i])) {
                appInfo = new AppInfo();
                appInfo.appName = appName;
                appInfo.packageName = "cn.obtezo";
                // FLAG_INNER_APP marks a built-in entry with no icon or intent set here; installed
                // packages below use FLAG_THIRD_APP.
                appInfo.appFlag = AppInfo.FLAG_INNER_APP;
                break;
            }
        }
        return appInfo;
    }

    /**
     * Synchronized so that concurrent callers each build their list in turn; each call creates a
     * new list.
     */
    public static synchronized List<AppInfo> getAppList(Context context) {
        List<AppInfo> appList = new ArrayList<AppInfo>();

        //获取系统固定应用
        for (int i=0;i<mAppNames.length-1;i++){
            AppInfo appInfo = getAppInfoByName(mAppNames[i]);
            if (appInfo != null) {
                appList.add(appInfo);
            }
        }

        // The last built-in entry is appended only when the car model reports car-control support,
        // keeping it after the other built-ins.
        if (CarModel.getInstance().controlModule.isCarControlSupport()) {
            AppInfo appInfo = getAppInfoByName(mAppNames[mAppNames.length-1]);
            if (appInfo != null) {
                appList.add(appInfo);
            }
        }

        PackageManager pm = context.getPackageManager();

        //获取到所有安装了的应用程序的信息
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(PackageInfo packageInfo : packages) {
            //非系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                Log.i("app", "3th party app pckName:"+packageInfo.packageName);

                AppInfo appInfo = new AppInfo();
                appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                appInfo.packageName = packageInfo.packageName;
                appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
                appInfo.appFlag = AppInfo.FLAG_THIRD_APP;
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, so appIntent can be null.
                appInfo.appIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);

                appList.add(appInfo);

            } else {//系统应用
                Log.i("app", "system app pckName:"+packageInfo.packageName);

                // Among system packages, only these three exact names are added, and they are
                // flagged the same as third-party apps.
                if(packageInfo.packageName.equals("com.baidu.BaiduMap")
                        || packageInfo.packageName.equals("com.baidu.navi")
                        || packageInfo.packageName.equals("com.tencent.mm")) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    appInfo.packageName = packageInfo.packageName;
                    appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
                    appInfo.appFlag = AppInfo.FLAG_THIRD_APP;
                    appInfo.appIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);

                    appList.add(appInfo);
                }
            }
        }
        return  appList;
    }

    /**
     * Looks up the package by the entry's packageName and overwrites its label, icon and intent;
     * appFlag is left unchanged. Returns false for null arguments or an unknown package.
     */
    public static boolean setAppInfo(PackageManager pm, AppInfo appInfo){
        if (appInfo == null || pm == null)
            return false;

        try{
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            if (packageInfo != null) {
                appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                appInfo.packageName = packageInfo.packageName;
                appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
                appInfo.appIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
            }
            // Reached as soon as the lookup does not throw, so true is returned even when
            // packageInfo is null and nothing was updated.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return false;

    }
}
