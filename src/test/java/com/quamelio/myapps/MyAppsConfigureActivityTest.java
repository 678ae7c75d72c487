/*
 * Robolectric tests of the widget configure screen, started the way a home screen starts it: with
 * ACTION_APPWIDGET_CONFIGURE and the new widget's id. Each test ticks rows in the app list,
 * sometimes under a search, then presses OK or Cancel. It then checks both the stored favourites
 * and the result handed back to the host. Three installed apps plus this app itself make up the
 * list.
 */
package com.quamelio.myapps;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppsConfigureActivityTest {

    private MyAppsConfigureActivity activity;
    private int widgetId;
    private Intent configure;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.install("org.example.camera", "Camera");
        TestApps.install("org.example.notes", "Notes");
        TestApps.install("org.example.books", "Books");
        // The host places the widget, then starts its configure activity with the widget's id.
        widgetId = shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetProvider.class, R.layout.main);
        configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context(), MyAppsConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() runs create, start and resume, and idle then delivers the app list load, so the
        // rows exist before any test reads them.
        activity = Robolectric.buildActivity(MyAppsConfigureActivity.class, configure).setup().get();
        TestApps.idle();
    }

    /**
     * Checks what the host gets back: the screen is finishing, with the given code and with the
     * widget id it was started for. A missing extra reads as 0, so a result without the id fails.
     */
    private void assertResult(int code) {
        ShadowActivity shadow = shadowOf((Activity) activity);
        assertTrue(activity.isFinishing());
        assertEquals(code, shadow.getResultCode());
        assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void searchNarrowsAndOkStoresTheTickedAppsAndKeepsTheWidget() {
        // Rows are sorted by name, and My Apps is this app, listed next to the installed ones.
        assertEquals(List.of("Books", "Camera", "My Apps", "Notes"), TestApps.rows(activity));

        // Matching ignores case, so ES keeps only Notes.
        TestApps.search(activity, "ES");
        assertEquals(List.of("Notes"), TestApps.rows(activity));
        TestApps.tick(activity, "Notes");
        // The tick on Notes outlives clearing the search, so OK sees both Notes and Camera.
        TestApps.search(activity, "");
        TestApps.tick(activity, "Camera");
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("Camera", "Notes"), TestApps.favouriteNames());
        assertResult(Activity.RESULT_OK);
    }

    @Test
    public void cancelDropsTheWidget() {
        TestApps.tick(activity, "Notes");
        // No idle follows the click, so the result must already be set when the click returns.
        activity.findViewById(R.id.button_Cancel).performClick();

        assertEquals(List.of(), TestApps.favouriteNames());
        assertResult(Activity.RESULT_CANCELED);
    }

    @Test
    public void selectAllStoresEveryAppExceptThoseUntickedAfter() {
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "My Apps");
        TestApps.tick(activity, "Books");
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("Camera", "Notes"), TestApps.favouriteNames());
    }

    @Test
    public void selectAllTickedAgainAlsoSelectsTheAppsUntickedBefore() {
        // Unticking a row after select all and then pressing select all again ticks every row once
        // more, so the expected list keeps My Apps and loses only Books.
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "My Apps");
        TestApps.click(activity, R.id.check_select_all);
        TestApps.tick(activity, "Books");
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("Camera", "My Apps", "Notes"), TestApps.favouriteNames());
    }

    @Test
    public void closingTheScreenWhileAppsLoadDismissesTheProgressDialog() {
        assertFalse(TestApps.dialogLeftWhenClosedWhileLoading(MyAppsConfigureActivity.class, configure));
    }
}
