/*
 * Handles taps on a notification's yes/no actions: it reads the action and the package name from
 * the intent and dismisses the matching notification. For yes, it looks up the app's label, stores
 * the package as a favorite in FavoriteAppsDatabase and then refreshes the widgets. Work runs on
 * the IntentService worker thread, one intent at a time.
 */
package com.quamelio.myapps.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;

import java.util.ArrayList;
import java.util.List;

public class NotificationHandlerService extends IntentService {

    @SuppressWarnings("unused")
    public NotificationHandlerService() {
        // The worker thread is named after this class.
        super(NotificationHandlerService.class.getName());
    }

    /**
     * Creates an IntentService.
     *
     * @param name Using the name param as the thread name.
     */
    public NotificationHandlerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        final String packageName = intent.getStringExtra("add_to_fav_list_app_package_name");
        System.out.println("################ packageName: " + packageName);
        // If either value is missing, the intent is ignored and no notification is dismissed.
        if(action != null && packageName != null) {
            // The notification is cancelled by the id packageName.hashCode(), so only a
            // notification posted under that same id is cleared.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clear the notification
            notificationManager.cancel(packageName.hashCode());
            switch(action) {
                case "add_to_fav_list_action_yes":
                    try {
                        // Throws NameNotFoundException if the package is no longer installed. The
                        // catch below then skips both the insert and the widget refresh.
                        ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(packageName, 0);
                        String appName = this.getPackageManager().getApplicationLabel(applicationInfo).toString();
                        AppData appData = new AppData();
                        appData.setPackageName(packageName);
                        appData.setAppName(appName);
                        // insertFavorites takes a list, so the single entry is wrapped in one.
                        List<AppData> appDatas = new ArrayList<>();
                        appDatas.add(appData);
                        FavoriteAppsDatabase.getInstance(getApplicationContext()).insertFavorites(appDatas);
                        // refresh widgets
                        WidgetProvider.refreshWidgets(getApplicationContext(), false);
                    } catch (PackageManager.NameNotFoundException e) {
                        // do nothing
                    }
                    break;
                // For no, or for any other action, cancelling the notification above is the only
                // effect.
                case "add_to_fav_list_action_no":
                    // do nothing
                    System.out.println("################ notification action no selected...");
                    break;
            }
        }
    }
}
