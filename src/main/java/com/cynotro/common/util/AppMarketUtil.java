package com.cynotro.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUtil {

    /**
     * Returns an empty list, never null, when context is null or nothing matches. There is no
     * deduplication, so a package with several matching activities is listed once per activity.
     */
    public static ArrayList<String> getMarketPackages(Context context) {
        ArrayList<String> resultMarketsList = new ArrayList<String>();

        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MARKET);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos != null && infos.size() != 0) {
                int N = infos.size();

                for (int i = 0; i < N; i++) {
                    // Starts empty so that an entry whose info lookup throws is dropped by the
                    // isEmpty check below.
                    String packageName = "";
                    try {
                    	ResolveInfo resolveInfo = infos.get(i);
                    	ActivityInfo activityInfo = resolveInfo.activityInfo;
                    	packageName = activityInfo.packageName;
                    } catch (Exception e) {
                    	Logger.logException(e);
                    }
                    
                    if (!TextUtils.isEmpty(packageName)) {
                        resultMarketsList.add(packageName);
                    }
                }
            }
        }

        return resultMarketsList;
    }

    /**
     * The result follows the order of sourceList and costs one pass over the installed packages
     * per source entry. Duplicate source entries stay duplicated: with sourceList [a, b, a] and
     * only a installed, the result is [a, a]. A null or empty sourceList gives an empty list.
     */
    public static ArrayList<String> filterInstalledPackages(Context context, ArrayList<String> sourceList) {
        ArrayList<String> resultMarketsList = new ArrayList<String>();

        if (context != null && sourceList != null && sourceList.size() != 0) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> infos = pm.getInstalledPackages(0);

            int N = infos.size();
            int M = sourceList.size();
            for (int i = 0; i < M; i++) {
                for (int j = 0; j < N; j++) {
                    String match = sourceList.get(i);
                    String packageName = "";
                    try {
                    	PackageInfo packageInfo = infos.get(j);
                    	ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    	packageName = applicationInfo.packageName;
					} catch (Exception e) {
						Logger.logException(e);
					}
                    
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(match)) {
                        resultMarketsList.add(packageName);
                        // Stops scanning the installed packages after the first hit, so each
                        // source entry is added at most once.
                        break;
                    }
                }
            }
        }
        return resultMarketsList;
    }


    /**
     * A null uri does nothing. An empty packageName leaves the intent open, so the system chooses
     * the handler.
     */
    public static void startViewIntent(Uri uri, String packageName) {
    	if (uri == null) {
            return;
        }
    	
    	try {
    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // 设置应用商店
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // The context comes from AppContextHolder rather than an Activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
		} catch (Exception e) {
			Logger.logException(e);
		}
    }

    public static void openMarketDetail(String appPackage, String packageName) {
    	try {
    		if (!TextUtils.isEmpty(appPackage)) {
                Uri marketUri = Uri.parse("market://details?id=" + appPackage);
                
                startViewIntent(marketUri, packageName);
            }
		} catch (Exception e) {
			Logger.logException(e);
		}
    }

}
