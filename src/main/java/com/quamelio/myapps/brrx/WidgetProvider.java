/*
 * Acts as the provider for the grid widget, and receives every broadcast the widget produces: taps
 * on grid cells, taps on the toolbar buttons wired in GridWidgetUpdater, boot completion, the
 * standard widget updates and its own periodic "AppsWidgetUpdate" alarm. Most toolbar actions
 * first bump the ad counter and then open an activity or redraw. Redrawing always goes through
 * refreshWidgets or onUpdate, which hand each widget id to GridWidgetUpdater. The repeating alarm
 * is started when the first instance is added and at boot, and cancelled when the last instance is
 * removed. The static helpers are public so other components can reuse them.
 */
package com.quamelio.myapps.brrx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.myapps.activity.AddMultiActivity;
import com.quamelio.myapps.activity.DeleteMultiActivity;
import com.quamelio.myapps.activity.HelperActivity;
import com.quamelio.myapps.activity.PopupActivity;
import com.quamelio.myapps.activity.SettingsActivity;
import com.quamelio.myapps.ads.AdUtils;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.free.R;
import com.quamelio.myapps.gridwidget.GridWidgetUpdater;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * share this app
     */
    public static void shareApp(Context ctx) {
        // Runs from a receiver context rather than an activity, so both the share intent and its
        // chooser carry FLAG_ACTIVITY_NEW_TASK. If no activity can handle the chooser, the
        // exception becomes a short toast instead of a crash.
        try {
            //application package name
            String appPackageName = ctx.getPackageName();
            String sharePrefix = "https://play.google.com/store/apps/details?id=";
            String appLinkUrl = sharePrefix + appPackageName;
            //create share intent
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // The subject is the app's visible label followed by a localized message. The body is
            // only the store link built from the package name.
            i.putExtra(Intent.EXTRA_SUBJECT, ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()) + ctx.getResources().getString(R.string.app_share_msg));
            i.putExtra(Intent.EXTRA_TEXT, appLinkUrl);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooser = Intent.createChooser(i, ctx.getResources().getString(R.string.share_via));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "No App Name Found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * opens PopUp dialog
     */
    public static void openPopup(Context context, int position) {
        //update ad counter
        AdUtils.updateAdCounter(context);
        // The ad counter is bumped even when the slot is empty. The popup opens only when an app
        // occupies that grid position, so a tap on an empty cell does nothing else.
        if (WidgetUtils.getAppAt(context, position) != null) {
            Intent i = new Intent(context, PopupActivity.class);
            i.putExtra("view_position", position);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY keeps the popup out of the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(i);
        }
    }

    /**
     * refresh widgets
     */
    public static void refreshWidgets(Context context, boolean isFavorite) {
        //component of this widget provider
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        //update every widget instance of this provider
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Asks the manager for every placed instance of this provider and redraws each one. With
        // no instances the array is empty and nothing happens.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            GridWidgetUpdater.update(context, appWidgetId, appWidgetManager);
        }
    }

    /**
     * open SettingsActivity
     */
    public static void openSettings(Context context) {
        //create settings activity intent
        Intent intent = new Intent(context, SettingsActivity.class);
        // Passes the same extra key that the sort action below sends to HelperActivity, but with a
        // different integer value.
        intent.putExtra("com.quamelio.myapps.activity.HelperActivity", 110);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * open AddMultiActivity
     */
    public static void openAddMulti(Context context) {
        //open AddMultiActivity
        Intent addMultiIntent = new Intent(context, AddMultiActivity.class);
        addMultiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(addMultiIntent);
    }

    /**
     * open DeleteMultiActivity
     */
    public static void openDeleteMulti(Context context) {
        //open delete multi activity
        Intent deleteMultiIntent = new Intent(context, DeleteMultiActivity.class);
        deleteMultiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(deleteMultiIntent);
    }

    /**
     * schedule widget update by emitting a broadcast every 15 minutes
     */
    private void scheduleUpdates(Context context) {
        Intent i = new Intent("AppsWidgetUpdate");
        // Request code 0 and the fixed action make this PendingIntent equal to the one built in
        // cancelUpdates. This lets the alarm be cancelled, and a second setRepeating call replaces
        // the first alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. The first broadcast fires immediately, then every
        // fifteen minutes.
        m.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }

    /**
     * cancel the above operation
     */
    private void cancelUpdates(Context context) {
        // Must build an intent identical to the one in scheduleUpdates; otherwise
        // AlarmManager.cancel matches nothing and the alarm keeps firing.
        Intent i = new Intent("AppsWidgetUpdate");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(pi);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed. Stopping the alarm here prevents periodic
        // redraws when no widget exists.
        cancelUpdates(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed. Starts the fifteen-minute refresh cycle.
        scheduleUpdates(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Alarms do not survive a reboot, so boot completion both redraws and reschedules.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            //refresh widget
            refreshWidgets(context, false);
            //start scheduler
            scheduleUpdates(context);
        } else if ("com.quamelio.myapps.widget.GRID_ITEM_ACTION".equals(action)) {
            //handling click events here
            //update ad counter
            AdUtils.updateAdCounter(context);
            refreshWidgets(context, false);
            Bundle extras = intent.getExtras();
            // Missing position extras fall back to slot 0. The position and the photo/name keys
            // must come from the per-cell fill-in intent merged into the click template that
            // GridWidgetUpdater sets.
            int position = intent.getIntExtra("com.quamelio.myapps.widget.ITEM_POSITION", 0);
            AppData appData = WidgetUtils.getAppAt(context, position);
            // The photo and name checks are independent. If a fill-in carried both keys, both
            // branches would run.
            if (extras != null) {
                if (extras.containsKey("com.quamelio.myapps.widget.EXTRA_ITEM_APP_PHOTO")) {
                    openPopup(context, position);
                }
                if (extras.containsKey("com.quamelio.myapps.widget.EXTRA_ITEM_APP_NAME")) {
                    // A setting decides whether tapping the name launches the app directly or
                    // opens the popup; a slot with no app has nothing to launch.
                    if (WidgetUtils.isDirectAction(context) && appData != null) {
                        WidgetUtils.launchApp(context, appData.getPackageName());
                    } else {
                        openPopup(context, position);
                    }
                }
            }
        }else if ("com.quamelio.myapps.widget.EXTRA_ITEM_DEL_CON".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            //check app count and then open deletemultiactivity
            if (WidgetUtils.getAppCount(context) <= 0) {
                //no app present to delete,, show toast and return
                WidgetUtils.showToast(context, context.getResources().getString(R.string.no_app_to_del_msg));
                // This early return also skips the super.onReceive call at the end of the method.
                return;
            }
            openDeleteMulti(context);
        } else if ("com.quamelio.myapps.widget.EXTRA_ITEM_SORT_APPS".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            //sort apps , start activity
            if (WidgetUtils.getAppCount(context) > 1) {
                // The sort helper opens only when more than one app is stored. With zero or one
                // app the tap silently does nothing beyond the ad counter.
                Intent i = new Intent(context, HelperActivity.class);
                i.putExtra("com.quamelio.myapps.activity.HelperActivity", 112);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        } else if ("com.quamelio.myapps.widget.EXTRA_ITEM_ADD_MULTI".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            //open add multi
            openAddMulti(context);
        } else if ("com.quamelio.myapps.widget.EXTRA_ITEM_SETTINGS".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            openSettings(context);
        } else if ("com.quamelio.myapps.widget.REFRESH".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            refreshWidgets(context, false);
            // The toast text is empty and the completion icon is attached as a left compound
            // drawable. The null check covers toasts without a view and toast layouts without
            // the standard message view.
            Toast t = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            // Toast.getView can be null for text toasts on newer platforms, hence the guard.
            TextView messageTextView = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
            if (messageTextView != null) {
                messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.complete, 0, 0, 0);
                messageTextView.setCompoundDrawablePadding(0);
            }

            // The toast is shown whether or not the icon could be attached.
            t.show();
        } else if ("com.quamelio.myapps.widget.SHARE".equals(action)) {
            //update ad counter
            AdUtils.updateAdCounter(context);
            shareApp(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // Redraws all instances here. super.onReceive below also routes these standard actions
            // to onUpdate or the options callback.
            refreshWidgets(context, false);
        } else if ("AppsWidgetUpdate".equals(action)) {
            // Broadcast sent by the repeating alarm from scheduleUpdates.
            refreshWidgets(context, false);
        }
        // Must run for every action, because the base class turns the standard widget broadcasts
        // into onEnabled, onDisabled, onUpdate and related callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int i : appWidgetIds) {
            // Redraws only the ids the system passed in, unlike refreshWidgets, which looks up
            // every instance.
            GridWidgetUpdater.update(context, i, appWidgetManager);
        }
    }
}
