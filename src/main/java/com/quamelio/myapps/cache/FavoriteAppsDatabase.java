/*
 * Stores favorite apps in one SQLite table keyed by package name, with an integer priority that
 * sets their display order. Every instance method reaches the database through the static instance
 * field rather than through this object, so getInstance must have run before any of them is
 * called. Write methods batch multi-row work in a transaction and then set
 * WidgetUtils.isDataChanged. Read methods sort rows by priority and return them as AppData
 * objects, "package|name" strings, a count or an open cursor.
 */
package com.quamelio.myapps.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamelio.myapps.ads.WidgetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoriteAppsDatabase extends SQLiteOpenHelper {

    /**
     * Lazily created shared helper, set by getInstance and used by every instance method for
     * database access.
     */
    private static FavoriteAppsDatabase instance = null;

    public static final String APP_TABLE = "favorite_apps";
    public static final String APP_ID = "_id";
    public static final String APP_NAME = "app_name";
    public static final String APP_PACKAGE_NAME = "package_name";
    public static final String APP_PRIORITY = "app_priority";
    public static final String DATABASE_NAME = "DB_favorite_Apps";
    /**
     * Raising this version makes the helper call onUpgrade, which drops and recreates the table.
     */
    public static final int DATABASE_VERSION = 1;

    public FavoriteAppsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    public static FavoriteAppsDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared helper does not hold on to a
            // shorter-lived context such as an Activity.
            instance = new FavoriteAppsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private void markDataChanged() {
        // Shared static flag; each method that changes rows sets it after its writes.
        WidgetUtils.isDataChanged = true;
    }

    /**
     * Renumbers priorities from list order, so index 0 gets priority 1, index 1 gets 2, and so on.
     * Returns the number of rows updated, so packages not in the table add nothing. A null list
     * changes nothing and returns 0.
     */
    public synchronized int updatePriorities(List<AppData> apps) {
        int total = 0;
        if (apps != null) {
            SQLiteDatabase db = instance.getWritableDatabase();
            // All updates share one transaction so they are committed together.
            db.beginTransaction();
            for (int i = 0; i < apps.size(); i++) {
                ContentValues newValues = new ContentValues();
                newValues.put(APP_PRIORITY, i + 1);
                total += db.update(APP_TABLE, newValues, APP_PACKAGE_NAME + " = ?", new String[]{
                        apps.get(i).getPackageName()
                });
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            markDataChanged();
        }
        return total;
    }

    /**
     * Same renumbering as updatePriorities, but each entry is a "package|name" string as built by
     * getFavoriteStrings; for example, "com.a|Alpha" at index 2 gets priority 3.
     */
    public synchronized int updatePrioritiesFromStrings(String[] apps) {
        int total = 0;
        if (apps != null) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < apps.length; i++) {
                // Split each string into package name and app name.
                String[] pair = apps[i].split("\\|");
                ContentValues newValues = new ContentValues();
                newValues.put(APP_PRIORITY, i + 1);
                total += db.update(APP_TABLE, newValues, APP_PACKAGE_NAME + " = ?", new String[]{pair[0]});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            markDataChanged();
        }
        return total;
    }

    /**
     * Returns an open cursor over all rows in priority order from the given helper's database; the
     * caller must close it.
     */
    public synchronized Cursor queryFavorites(FavoriteAppsDatabase instance) {
        SQLiteDatabase db = instance.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + APP_TABLE + " ORDER BY " + APP_PRIORITY;
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Get the favorite at the specified index.
     *
     * @param position The favorite position
     * @return the favorite's data, or an empty AppData if the index is out of bounds
     */
    public synchronized AppData getFavoriteAt(int position) {
        Cursor cursor = null;
        AppData data = new AppData();
        try {
            // Query all favorites in priority order.
            SQLiteDatabase db = instance.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + APP_TABLE + " ORDER BY " + APP_PRIORITY;
            cursor = db.rawQuery(selectQuery, null);

            // Move to the appropriate item based on the index.
            if (cursor != null && cursor.moveToPosition(position)) {
                data.setPackageName(cursor.getString(cursor.getColumnIndex(APP_PACKAGE_NAME)));
                data.setAppName(cursor.getString(cursor.getColumnIndex(APP_NAME)));
                data.setPriority(cursor.getInt(cursor.getColumnIndex(APP_PRIORITY)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Removes every row without a transaction; the table itself stays.
     */
    public synchronized void deleteAllFavorites() {
        SQLiteDatabase db = instance.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + APP_TABLE;
        db.execSQL(deleteQuery);
        markDataChanged();
    }

    public synchronized void removeFavorite(String name) {
        SQLiteDatabase db = instance.getWritableDatabase();
        if (name != null) {
            // Package names are unique, so at most one row is deleted.
            db.delete(APP_TABLE, APP_PACKAGE_NAME + " = ?", new String[]{name});
            markDataChanged();
        }
    }

    public synchronized void insertFavorites(Collection<AppData> apps) {
        if (apps != null) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            for (AppData app : apps) {
                if (app != null) {
                    ContentValues values = new ContentValues();
                    values.put(APP_NAME, app.getAppName());
                    values.put(APP_PACKAGE_NAME, app.getPackageName());
                    // A priority of 0 is stored as Integer.MAX_VALUE so apps without a set
                    // priority sort after all numbered ones.
                    values.put(APP_PRIORITY, app.getPriority() == 0 ? Integer.MAX_VALUE : app.getPriority());

                    // insert returns -1 instead of throwing when a row breaks the unique package
                    // name rule, so an already stored package is skipped and keeps its old row.
                    db.insert(APP_TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            markDataChanged();
        }
    }

    /**
     * Deletes each non-null package name within one transaction; names not in the table have no
     * effect.
     */
    public synchronized void removeFavorites(Collection<String> names) {
        if (names != null) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            for (String name : names) {
                if (name != null) {
                    db.delete(APP_TABLE, APP_PACKAGE_NAME + " = ?", new String[]{name});
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            markDataChanged();
        }
    }

    public synchronized boolean isFavorite(String name) {
        boolean isFav = false;
        SQLiteDatabase db = instance.getReadableDatabase();
        String query = "SELECT  * FROM " + APP_TABLE + " WHERE  " + APP_PACKAGE_NAME + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            // record exist
            isFav = true;
            cursor.close();
        } else {
            // record not exist
            isFav = false;
            cursor.close();
        }
        return isFav;
    }

    /**
     * Builds "package|name" strings in priority order, the format updatePrioritiesFromStrings
     * reads back. A null app name leaves the part after the pipe empty, e.g. "com.a|".
     */
    public synchronized String[] getFavoriteStrings() {
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(FavoriteAppsDatabase.APP_TABLE,
                    new String[]{FavoriteAppsDatabase.APP_PACKAGE_NAME, FavoriteAppsDatabase.APP_NAME},
                    null, null, null, null, FavoriteAppsDatabase.APP_PRIORITY);
            // The array is sized to the row count and filled by cursor position, so index i holds
            // the i-th row by priority; no rows give an empty array.
            String[] output = new String[cursor.getCount()];
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex(FavoriteAppsDatabase.APP_PACKAGE_NAME));
                    String appName = cursor.getString(cursor
                            .getColumnIndex(FavoriteAppsDatabase.APP_NAME));
                    String combinedInfo = packageName + "|"
                            + (appName == null ? "" : appName);
                    output[cursor.getPosition()] = combinedInfo;
                } while (cursor.moveToNext());
            }
            return output;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query as queryFavorites but against the shared helper; the caller owns the returned
     * cursor and must close it.
     */
    public synchronized Cursor getFavoritesCursor() {
        SQLiteDatabase db = instance.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + APP_TABLE + " ORDER BY " + APP_PRIORITY;
        return db.rawQuery(selectQuery, null);
    }

    public synchronized int getFavoriteCount() {
        SQLiteDatabase db = instance.getReadableDatabase();
        // Only the package column is fetched, since only the row count is used.
        Cursor cursor = db.query(FavoriteAppsDatabase.APP_TABLE, new String[]{
                FavoriteAppsDatabase.APP_PACKAGE_NAME
        }, null, null, null, null, null, null);
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    /**
     * @return the favorites in priority order, or an empty list
     */
    public synchronized List<AppData> getFavoriteList() {
        Cursor mCursor = null;
        List<AppData> lst = new ArrayList<AppData>();
        try {
            SQLiteDatabase db = instance.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + APP_TABLE + " ORDER BY " + APP_PRIORITY;
            mCursor = db.rawQuery(selectQuery, null);
            // moveToFirst is false on an empty table, so an empty list is returned.
            if (mCursor.moveToFirst()) {
                do {
                    AppData data = new AppData();
                    data.setPackageName(mCursor.getString(mCursor.getColumnIndex(APP_PACKAGE_NAME)));
                    data.setAppName(mCursor.getString(mCursor.getColumnIndex(APP_NAME)));
                    data.setPriority(mCursor.getInt(mCursor.getColumnIndex(APP_PRIORITY)));
                    lst.add(data);
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return lst;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, and NOT NULL UNIQUE on package_name
        // allows one row per package, which the updates and deletes by package name rely on.
        db.execSQL("CREATE TABLE " + APP_TABLE + "(" + APP_ID
                + " INTEGER PRIMARY KEY," + APP_PACKAGE_NAME
                + " TEXT NOT NULL UNIQUE," + APP_NAME
                + " TEXT," + APP_PRIORITY
                + " INTEGER " + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored favorites rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE);
        onCreate(db);
    }
}
