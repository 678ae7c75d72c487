/*
 * Supplies the widget grid's cells from a cursor over the favorites database. The cursor opens in
 * onCreate, reopens whenever the host reports changed data and closes in onDestroy. Each cell
 * shows the app's rounded icon and name, faded by the stored transparency setting, with click
 * fill-in intents that carry the cell position.
 */
package com.quamelio.myapps.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;

public class AppGridRemoteViewsFactory implements
        RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Null until onCreate; getCount reports 0 while it is null.
     */
    private Cursor cursor = null;

    public AppGridRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // The widget id is read but not needed here
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Closes the old cursor before opening the new one, so each refresh holds only one open
     * cursor.
     */
    private void refreshCursor() {

        if (cursor != null) {
            cursor.close();
        }
        FavoriteAppsDatabase favAppsDB = FavoriteAppsDatabase.getInstance(context);
        cursor = favAppsDB.getFavoritesCursor();
        cursor.moveToFirst();
    }

    @Override
    public int getCount() {
        return (cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the id, which matches hasStableIds below.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {

        return new RemoteViews(context.getPackageName(),
                R.layout.app_view);
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.main_grid_item);

        String packageName;
        String appName;
        final Bitmap bmp;

        // Positions past the row count get the bare layout without data or styling.
        if (cursor != null && position < cursor.getCount()) {
            try {

                // Columns are looked up by name, so they must be named app_name and package_name
                // in the favorites query.
                cursor.moveToPosition(position);
                appName = cursor.getString(cursor.getColumnIndex("app_name"));
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));

                int bitmapRound = WidgetUtils.getBitmapRound(this.context);

                bmp = WidgetUtils.makeBorderedRoundIcon(WidgetUtils.getScaledAppIcon(this.context, packageName,
                        this.context.getResources().getDimensionPixelOffset(R.dimen.unit_70)),
                        bitmapRound, this.context);
                remoteViews.setImageViewBitmap(R.id.image_photo_home, bmp);

                Bundle extras = new Bundle();
                // Icon and name each get their own fill-in intent with the same position; the
                // marker extra tells which view was clicked once it is merged into the
                // collection's pending-intent template.
                extras.putInt("com.quamelio.myapps.widget.ITEM_POSITION", position);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra("com.quamelio.myapps.widget.EXTRA_ITEM_APP_PHOTO",
                        "com.quamelio.myapps.widget.EXTRA_ITEM_APP_PHOTO");
                fillInIntent.putExtras(extras);
                remoteViews.setOnClickFillInIntent(R.id.image_photo_home, fillInIntent);
                remoteViews.setTextViewText(R.id.text_name_home, appName);

                extras = new Bundle();
                extras.putInt("com.quamelio.myapps.widget.ITEM_POSITION", position);
                fillInIntent = new Intent();
                fillInIntent.putExtra("com.quamelio.myapps.widget.EXTRA_ITEM_APP_NAME",
                        "com.quamelio.myapps.widget.EXTRA_ITEM_APP_NAME");
                fillInIntent.putExtras(extras);
                remoteViews.setOnClickFillInIntent(R.id.text_name_home, fillInIntent);
            } catch (Exception e) {
                //nothing to do
            }

            // Applied even if reading the row failed, so every cell in range gets the same
            // transparency.
            int transparency = WidgetUtils.getTransparency(context);
            // White text with the stored alpha; for example, a transparency of 128 gives
            // half-transparent white, matching the icon's setAlpha(128).
            int color = Color.argb(transparency, 255, 255, 255);
            remoteViews.setInt(R.id.image_photo_home, "setAlpha", transparency);
            remoteViews.setInt(R.id.text_name_home, "setTextColor", color);
        }
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        refreshCursor();
    }

    @Override
    public void onDataSetChanged() {

        refreshCursor();
    }

    @Override
    public void onDestroy() {
        // Closes the cursor left open by the last refresh.
        if (cursor != null) {
            cursor.close();
        }
    }
}
