/*
 * Robolectric tests of the Add screen, which lists launchable apps with a search box, a select-all
 * box and OK. Each test opens the screen over three installed apps plus this app and checks what
 * OK adds to the favourites.
 */
package com.quamelio.myapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMultiActivityTest {

    private ListActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.install("org.example.camera", "Camera");
        TestApps.install("org.example.notes", "Notes");
        TestApps.install("org.example.books", "Books");
    }

    /**
     * Opened without an intent, then idled so the app list has loaded. A test may call it again to
     * open a fresh screen over the same database.
     */
    private void open() {
        activity = Robolectric.buildActivity(AddMultiActivity.class).setup().get();
        TestApps.idle();
    }

    @Test
    public void searchNarrowsAndOkStoresTheTickedAppsOnce() {
        TestApps.favourites("org.example.notes|Notes");
        open();
        // Notes is already a favourite, yet it is still listed.
        assertEquals(List.of("Books", "Camera", "My Apps", "Notes"), TestApps.rows(activity));

        // O matches regardless of case: Books and Notes contain it, while Camera and My Apps do
        // not.
        TestApps.search(activity, "O");
        assertEquals(List.of("Books", "Notes"), TestApps.rows(activity));
        TestApps.tick(activity, "Books");
        TestApps.tick(activity, "Notes");
        TestApps.click(activity, R.id.button_OK);

        // Notes keeps its place and appears only once, and Books is added after it.
        assertEquals(List.of("Notes", "Books"), TestApps.favouriteNames());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllStoresEveryAppOrAllButTheUntickedOnes() {
        open();
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "My Apps");
        TestApps.click(activity, R.id.button_OK);
        assertEquals(List.of("Books", "Camera", "Notes"), TestApps.favouriteNames());

        // The second screen starts from an empty selection, and its select all adds only My Apps,
        // the one app not yet stored, at the end.
        open();
        TestApps.click(activity, R.id.check_select_all);
        TestApps.click(activity, R.id.button_OK);
        assertEquals(List.of("Books", "Camera", "Notes", "My Apps"), TestApps.favouriteNames());
    }

    @Test
    public void selectAllTickedAgainAlsoSelectsTheAppsUntickedBefore() {
        open();
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "Notes");
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "My Apps");
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("Books", "Camera", "Notes"), TestApps.favouriteNames());
    }

    @Test
    public void closingTheScreenWhileAppsLoadDismissesTheProgressDialog() {
        assertFalse(TestApps.dialogLeftWhenClosedWhileLoading(AddMultiActivity.class, null));
    }
}
