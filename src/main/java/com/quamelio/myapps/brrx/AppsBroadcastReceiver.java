package com.quamelio.myapps.brrx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;
import com.quamelio.myapps.service.NotificationHandlerService;

/**
 * Reacts to package install, change and removal broadcasts. It keeps the favorites database in
 * step and offers newly installed launchable apps.
 */
public class AppsBroadcastReceiver extends BroadcastReceiver {
    /**
     * show notification that asks user if he or she wants to add newly installed app to favorite list
     */
    private void showInstallNotification(Context context, String packageName) {
        if (packageName != null) {
            // The package's hash serves as both notification id and request code. A repeat install
            // replaces the same notification, and each package gets its own yes/no PendingIntents.
            int notif_id = packageName.hashCode();

            //notification initializer
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.logo)
                    .setColor(Color.parseColor("#2196F3"))
                    .setContentTitle(context.getResources().getString(R.string.notif_title))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));

            //add content from layout
            RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
            mRemoteView.setImageViewResource(R.id.notif_image, R.mipmap.logo);
            mRemoteView.setImageViewBitmap(R.id.notif_install_app_icon, WidgetUtils.getAppIcon(context, packageName));
            mRemoteView.setTextViewText(R.id.notif_installed_app_name, WidgetUtils.getAppLabel(context, packageName));

            //set button click pending intents
            Intent intent_yes = new Intent(context, NotificationHandlerService.class);
            intent_yes.setAction("add_to_fav_list_action_yes");
            intent_yes.putExtra("add_to_fav_list_app_package_name", packageName);
            mRemoteView.setOnClickPendingIntent(R.id.button_notif_ok, PendingIntent.getService(context, notif_id, intent_yes, PendingIntent.FLAG_UPDATE_CURRENT));

            // This shares a request code with the yes intent but differs in action, so the two
            // buttons keep separate PendingIntents.
            Intent intent_no = new Intent(context, NotificationHandlerService.class);
            intent_no.setAction("add_to_fav_list_action_no");
            intent_no.putExtra("add_to_fav_list_app_package_name", packageName);
            mRemoteView.setOnClickPendingIntent(R.id.button_notif_cancel, PendingIntent.getService(context, notif_id, intent_no, PendingIntent.FLAG_UPDATE_CURRENT));

            //set remote view
            builder.setContent(mRemoteView);

            //build notification
            Notification n = builder.build();
            // The notification is dismissed when the user taps it.
            n.flags = Notification.FLAG_AUTO_CANCEL;

            //show notification
            notificationManager.notify(notif_id, n);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data URI has the form "package:<name>", so the scheme-specific part is the package
        // name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        switch (action) {
            // A removed or changed package is dropped from favorites once it can no longer be
            // launched; one that an update replaces still can. Widgets are redrawn only when
            // something was actually removed.
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REMOVED:
                //check if an app in favorite list has been uninstalled or changed
                FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(context);
                if (db.isFavorite(packageName)
                        && context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                    db.removeFavorite(packageName);
                    //refresh widgets
                    WidgetProvider.refreshWidgets(context, false);
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_INSTALL:
                //check if the app can be launched and it is not in our db , show notification
                if ((context.getPackageManager().getLaunchIntentForPackage(packageName) != null)
                        && (!FavoriteAppsDatabase.getInstance(context).isFavorite(packageName))) {
                    showInstallNotification(context, packageName);
                }
                break;
        }
    }
}
