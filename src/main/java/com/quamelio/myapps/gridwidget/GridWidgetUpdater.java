/*
 * Builds the complete remote view tree for one widget instance and pushes it to the host. It binds
 * the grid to an adapter served by WidgetService and installs a click template for grid cells.
 * Each toolbar button gets its own broadcast back to WidgetProvider. Button icons and background
 * colors come from the stored sort direction and transparency settings. Icons are set as resource
 * ids on Lollipop and later, and as pre-rendered bitmaps on older systems.
 */
package com.quamelio.myapps.gridwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.widget.RemoteViews;

import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;
import com.quamelio.myapps.service.WidgetService;

public class GridWidgetUpdater {
    public static void update(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Storing the intent's own URI as its data makes intents that differ only in the widget-id
        // extra unequal under Intent.filterEquals. Without it, every instance would share one
        // adapter binding.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Getting a handle to Grid View
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.main);
        // The grid's rows are produced remotely by WidgetService for this widget id.
        rv.setRemoteAdapter(R.id.gridView, intent);

        //These next steps prepare the grid view items to respond to clicks generating
        // an intent with extras for data such as an item click position).
        Intent clickIntentTemplate = new Intent(context, WidgetProvider.class);
        clickIntentTemplate.setAction("com.quamelio.myapps.widget.GRID_ITEM_ACTION");
        clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same data trick for the PendingIntent. With request code 0 and FLAG_UPDATE_CURRENT,
        // equal intents would collapse into one PendingIntent, and the last widget's extras would
        // overwrite the others.
        clickIntentTemplate.setData(Uri.parse(clickIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context,
                0, clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cells cannot carry their own PendingIntents in a collection. Each cell's fill-in intent
        // is merged into this template, and the result is broadcast to WidgetProvider.
        rv.setPendingIntentTemplate(R.id.gridView, clickPendingIntentTemplate);

        // delete clicks
        Intent actionDeleteIntent = new Intent(context, WidgetProvider.class);
        actionDeleteIntent.setAction("com.quamelio.myapps.widget.EXTRA_ITEM_DEL_CON");
        PendingIntent actionDeletePendingIntent = PendingIntent.getBroadcast(context,
                0, actionDeleteIntent,
                0);
        setIconImage(context, rv, R.id.menu_Delete, R.drawable.ic_delete_white_24dp);
        rv.setOnClickPendingIntent(R.id.menu_Delete, actionDeletePendingIntent);

        //sorting clicks
        Intent actionSortIntent = new Intent(context, WidgetProvider.class);
        actionSortIntent.setAction("com.quamelio.myapps.widget.EXTRA_ITEM_SORT_APPS");
        PendingIntent actionSortPendingIntent = PendingIntent.getBroadcast(context,
                0, actionSortIntent,
                0);
        rv.setOnClickPendingIntent(R.id.menu_sort_apps, actionSortPendingIntent);

        // add clicks
        Intent actionAddIntent = new Intent(context, WidgetProvider.class);
        actionAddIntent.setAction("com.quamelio.myapps.widget.EXTRA_ITEM_ADD_MULTI");
        PendingIntent actionAddPendingIntent = PendingIntent.getBroadcast(context,
                0, actionAddIntent,
                0);
        setIconImage(context, rv, R.id.menu_add_multi, R.drawable.ic_add_white_24dp);
        rv.setOnClickPendingIntent(R.id.menu_add_multi, actionAddPendingIntent);

        //settings clicks
        Intent actionSettingsIntent = new Intent(context, WidgetProvider.class);
        actionSettingsIntent.setAction("com.quamelio.myapps.widget.EXTRA_ITEM_SETTINGS");
        PendingIntent actionSettingsPendingIntent = PendingIntent.getBroadcast(context,
                0, actionSettingsIntent,
                0);
        setIconImage(context, rv, R.id.menu_settings, R.drawable.ic_settings_white_24dp);
        rv.setOnClickPendingIntent(R.id.menu_settings, actionSettingsPendingIntent);

        //refresh clicks
        Intent actionRefreshIntent = new Intent(context, WidgetProvider.class);
        actionRefreshIntent.setAction("com.quamelio.myapps.widget.REFRESH");
        PendingIntent actionRefreshPendingIntent = PendingIntent.getBroadcast(context,
                0, actionRefreshIntent,
                0);
        setIconImage(context, rv, R.id.menu_refresh, R.drawable.ic_refresh_white_24dp);
        rv.setOnClickPendingIntent(R.id.menu_refresh, actionRefreshPendingIntent);

        //share clicks
        Intent actionShareIntent = new Intent(context, WidgetProvider.class);
        actionShareIntent.setAction("com.quamelio.myapps.widget.SHARE");
        PendingIntent actionSharePendingIntent = PendingIntent.getBroadcast(context,
                0, actionShareIntent,
                0);
        setIconImage(context, rv, R.id.menu_share, R.drawable.ic_share_white_24dp);
        rv.setOnClickPendingIntent(R.id.menu_share, actionSharePendingIntent);


        //decide icon and color for sort button
        String sortBtnColor = "FF9800";
        // Any value other than 1 or 2 falls to the default branch and keeps the ascending icon and
        // the initial color string.
        switch (WidgetUtils.getSortDirection(context)) {
            default:
                setIconImage(context, rv, R.id.menu_sort_apps, R.drawable.ic_sort_ascending_white_24dp);
                break;
            case 1:
                setIconImage(context, rv, R.id.menu_sort_apps, R.drawable.ic_sort_descending_white_24dp);
                sortBtnColor = "03A9F4";
                break;
            case 2:
                setIconImage(context, rv, R.id.menu_sort_apps, R.drawable.ic_sort_custom_white);
                sortBtnColor = "7B1FA2";
                break;

        }

        //set transparency of buttons
        int alpha = WidgetUtils.getTransparency(context);
        // Clamps the stored transparency to at least 65, so the buttons never become nearly
        // invisible.
        if (alpha < 65) {
            alpha = 65;
        }
        // For values from 65 to 255 this gives exactly two hex digits, so each color string below
        // reads #AARRGGBB. For example, a stored 30 is raised to 65, giving "41" and then
        // "#41009688".
        String hex = Integer.toHexString(alpha);
        // Each button gets the same alpha twice: once as view alpha and once inside its background
        // color's alpha byte.
        rv.setInt(R.id.menu_add_multi, "setAlpha", alpha);
        rv.setInt(R.id.menu_add_multi, "setBackgroundColor", Color.parseColor("#" + hex + "009688"));
        rv.setInt(R.id.menu_Delete, "setAlpha", alpha);
        rv.setInt(R.id.menu_Delete, "setBackgroundColor", Color.parseColor("#" + hex + "F44336"));
        rv.setInt(R.id.menu_sort_apps, "setAlpha", alpha);
        rv.setInt(R.id.menu_sort_apps, "setBackgroundColor", Color.parseColor("#" + hex + sortBtnColor));
        rv.setInt(R.id.menu_settings, "setAlpha", alpha);
        rv.setInt(R.id.menu_settings, "setBackgroundColor", Color.parseColor("#" + hex + "212121"));
        rv.setInt(R.id.menu_refresh, "setAlpha", alpha);
        rv.setInt(R.id.menu_refresh, "setBackgroundColor", Color.parseColor("#" + hex + "4CAF50"));
        rv.setInt(R.id.menu_share, "setAlpha", alpha);
        rv.setInt(R.id.menu_share, "setBackgroundColor", Color.parseColor("#" + hex + "E91E63"));

        // Instruct the widget to update
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);
        // Replaces the whole view tree for this instance. All click targets and colors set above
        // take effect here.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * this is to fix buttons' image on kitkat and below
     */
    private static void setIconImage(Context context, RemoteViews remoteViews, int viewId, int drawableId) {
        // From Lollipop on, the host loads the drawable from the resource id itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(viewId, drawableId);
        } else {
            // Below Lollipop, the drawable is resolved in this process through AppCompat, so the
            // host receives rendered pixels instead of a resource id.
            final Drawable drawable =
                    AppCompatDrawableManager
                            .get()
                            .getDrawable(context, drawableId);
            final Bitmap bitmap =
                    Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // The bounds fill the bitmap, which is sized to the drawable's intrinsic width and
            // height, so the icon is drawn at its natural size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            remoteViews.setImageViewBitmap(viewId, bitmap);
        }
    }
}
