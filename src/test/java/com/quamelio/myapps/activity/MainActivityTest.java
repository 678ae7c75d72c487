/*
 * Robolectric tests of the main screen, which shows favourites as a grid of icon and name cells
 * under a toolbar. Tests start it as the launcher does, then check grid order, first-start setup,
 * and the sort button's look for each direction. They also check where toolbar buttons and grid
 * taps lead, and how a favourite whose app is gone is shown. Started screens are never run; their
 * intents are read back with nextStarted.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.cache.AppData;
import com.quamelio.myapps.cache.FavoriteAppsDatabase;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
    }

    /**
     * Reads the name text of each laid-out cell in grid order. It is package-private so
     * HelperActivityTest can check the same grid.
     */
    static List<String> gridNames(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_name_home)).getText().toString());
        }
        return names;
    }

    /** Starts the main screen as the launcher does. */
    private static ActivityController<MainActivity> launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestApps.idle();
        return main;
    }

    /**
     * Clicks one view inside the cell at a grid position, such as its icon or its name.
     */
    private static void tap(MainActivity main, int position, int viewId) {
        main.<GridView>findViewById(R.id.gridView).getChildAt(position).findViewById(viewId).performClick();
    }

    @Test
    public void launcherStartShowsFavouritesInPriorityOrder() {
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");

        // Priority order, not alphabetical: Zebra was stored first.
        assertEquals(List.of("Zebra", "Apple"), gridNames(launch().get()));
    }

    @Test
    public void firstStartResetsSettingsAndAsksForAShortcutOnce() {
        // Written before the first launch so that the reset to 255 can be seen.
        WidgetUtils.setTransparency(context(), 40);
        launch();
        assertTrue(WidgetUtils.isHomeShortcut(context()) && WidgetUtils.isDirectAction(context()));
        assertEquals(255, WidgetUtils.getTransparency(context()));
        // The shortcut request goes out as a broadcast with the launcher's install-shortcut
        // action.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(context()).getBroadcastIntents().get(0).getAction());

        // The second launch skips the first-start work, so 40 is kept and no second broadcast is
        // sent.
        WidgetUtils.setTransparency(context(), 40);
        launch();
        assertEquals(40, WidgetUtils.getTransparency(context()));
        assertEquals(1, shadowOf(context()).getBroadcastIntents().size());
    }

    @Test
    public void sortButtonFollowsTheSortDirection() {
        ActivityController<MainActivity> main = launch();
        // Each row holds the expected icon resource and background colour, indexed by direction 0,
        // 1 and 2.
        int[][] looks = {
                {R.drawable.ic_sort_ascending_white_24dp, Color.parseColor("#FF9800")},
                {R.drawable.ic_sort_descending_white_24dp, Color.parseColor("#03A9F4")},
                {R.drawable.ic_sort_custom_white, Color.parseColor("#7B1FA2")}};
        for (int direction = 0; direction < 3; direction++) {
            WidgetUtils.setSortDirection(context(), direction);
            // Pause and resume make the screen read the direction again.
            main.pause().resume();
            ImageView sort = main.get().findViewById(R.id.menu_sort_apps);
            assertEquals(looks[direction][0], shadowOf(sort.getDrawable()).getCreatedFromResId());
            assertEquals(looks[direction][1], ((ColorDrawable) sort.getBackground()).getColor());
        }
    }

    @Test
    public void toolbarOpensItsScreensAndDeleteNeedsAFavourite() {
        MainActivity main = launch().get();
        main.findViewById(R.id.menu_Delete).performClick();
        assertEquals(context().getString(R.string.no_app_to_del_msg), ShadowToast.getTextOfLatestToast());
        // With no favourites, Delete only shows a toast and starts nothing.
        assertNull(nextStarted());

        main.findViewById(R.id.menu_add_multi).performClick();
        assertEquals(AddMultiActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.menu_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        TestApps.favourites("org.example.zebra|Zebra");
        // Delete checks the database on each click, so the favourite stored after launch is enough
        // without relaunching.
        main.findViewById(R.id.menu_Delete).performClick();
        assertEquals(DeleteMultiActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void gridIconOpensThePopupAndNameLaunchesOrOpensItByDirectAction() {
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");
        MainActivity main = launch().get();

        // Direct action is on after the first launch, so tapping a name starts that app's own
        // launcher entry.
        tap(main, 1, R.id.text_name_home);
        assertEquals("org.example.apple", nextStarted().getComponent().getPackageName());
        WidgetUtils.setDirectAction(context(), false);
        // With direct action off, the name tap starts a screen that is given the cell's position,
        // here 1.
        tap(main, 1, R.id.text_name_home);
        assertEquals(1, nextStarted().getIntExtra("view_position", -1));
        tap(main, 0, R.id.image_photo_home);
        Intent popup = nextStarted();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(0, popup.getIntExtra("view_position", -1));
    }

    @Test
    public void aFavouriteNoLongerInstalledShowsWithTheDefaultIcon() {
        // Stored straight into the database with no matching install and no priority.
        AppData gone = new AppData();
        gone.setPackageName("org.example.gone");
        gone.setAppName("Gone");
        FavoriteAppsDatabase.getInstance(context()).insertFavorites(List.of(gone));
        MainActivity main = launch().get();

        assertEquals(List.of("Gone"), gridNames(main));
        ImageView icon = main.<GridView>findViewById(R.id.gridView).getChildAt(0).findViewById(R.id.image_photo_home);
        // A default icon is drawn in place of the missing app's icon.
        assertNotNull(icon.getDrawable());
    }
}
