/*
 * Shared helpers for the Robolectric tests: they shape the fake device, install apps the launcher
 * can see, write favourites straight into the app's database, and drive list screens as a user
 * would. setUpDevice must run first in every test, because it clears the database singleton left
 * by the previous test and makes AsyncTask work run inline. Actions that trigger posted work end
 * with idle, so the main looper delivers results before the caller asserts.
 */
package com.quamelio.myapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Installs launchable apps on the Robolectric device and stores favourites as the app does. */
public final class TestApps {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * AsyncTasks run their background work at once (their results arrive when the main looper
     * idles), this app has its launcher icon, as a device gives every installed app one, and
     * the favourites database of an earlier test's application is let go, as a new process would.
     */
    public static void setUpDevice() throws ReflectiveOperationException {
        // instance is a static field, so it is written by reflection with a null target; if the
        // field is missing, NoSuchFieldException reaches the caller.
        Field database = FavoriteAppsDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context().getPackageManager()).setApplicationIcon(context().getPackageName(),
                context().getResources().getDrawable(R.mipmap.logo, null));
    }

    /** The latest screen the app asked Android to start, taken off the list. */
    public static Intent nextStarted() {
        return shadowOf(context()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a screen and lets its window go, as a rotation does, while its background load still
     * runs; then the load ends. Tells whether the progress dialog was left showing.
     */
    public static boolean dialogLeftWhenClosedWhileLoading(Class<? extends Activity> screen, Intent start) {
        List<Runnable> loading = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, start).setup();
        // Taken while the load is still pending, so it is the screen's progress dialog. The screen
        // must show one during setup, or this is null and isShowing throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // Read before the pending work runs, so the answer reflects what destroy alone did to the
        // dialog.
        boolean left = progress.isShowing();
        // The deferred background tasks now run on this thread, and idle then delivers their
        // results after the activity is already destroyed.
        loading.forEach(Runnable::run);
        idle();
        return left;
    }

    /** Installs a package with a launcher activity and the given label. */
    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new BitmapDrawable(context().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // A launcher entry needs an activity that answers MAIN with category LAUNCHER; the class
        // name is only a label here and never runs.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Installs each "package|label" pair and stores them as favourites in that order. */
    public static void favourites(String... apps) {
        List<AppData> list = new ArrayList<>();
        for (int i = 0; i < apps.length; i++) {
            // split takes a regex, so the bar is escaped. An entry without a bar has no pair[1]
            // and throws ArrayIndexOutOfBoundsException.
            String[] pair = apps[i].split("\\|");
            install(pair[0], pair[1]);
            AppData app = new AppData();
            app.setPackageName(pair[0]);
            app.setAppName(pair[1]);
            // Priorities start at 1 in argument order: favourites("a|A", "b|B") stores A with 1
            // and B with 2, which is the order the main screen's grid shows.
            app.setPriority(i + 1);
            list.add(app);
        }
        FavoriteAppsDatabase.getInstance(context()).insertFavorites(list);
    }

    public static List<String> favouriteNames() {
        List<String> names = new ArrayList<>();
        // Names come in the order the database returns, which the tests compare as priority order.
        for (AppData app : FavoriteAppsDatabase.getInstance(context()).getFavoriteList()) {
            names.add(app.getAppName());
        }
        return names;
    }

    /** Taps a view and lets the screen react. */
    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** The names in a list screen's rows, as shown. */
    public static List<String> rows(ListActivity activity) {
        ListView list = activity.getListView();
        List<String> names = new ArrayList<>();
        // Only rows laid out as children count, so a long list gives just its visible part; names
        // are trimmed of surrounding spaces.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((CheckedTextView) list.getChildAt(i)).getText().toString().trim());
        }
        return names;
    }

    /** Taps the row that shows this name. */
    public static void tick(ListActivity activity, String name) {
        ListView list = activity.getListView();
        // indexOf gives -1 for a name not on screen, and getChildAt(-1) is null, so only visible
        // names can be tapped.
        int row = rows(activity).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    private static SearchView findSearch(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // Depth first; the loop never runs for a view that is not a ViewGroup, which then yields
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the search box in the action bar. */
    public static void search(Activity activity, String query) {
        // Passing false for submit changes the query text only, as typing does, without sending a
        // search. A screen without a SearchView throws here.
        findSearch(activity.getWindow().getDecorView()).setQuery(query, false);
        idle();
    }
}
