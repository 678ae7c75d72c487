/*
 * Robolectric tests of the Delete screen, which lists the stored favourites by name with a search
 * box, select all and OK. The favourites are stored as Notes, Camera and Books at priorities 1 to
 * 3. Each test checks which of them remain after OK, and in what order.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.rows;
import static com.quamelio.myapps.TestApps.search;
import static com.quamelio.myapps.TestApps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteMultiActivityTest {

    private ListActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.favourites("org.example.notes|Notes", "org.example.camera|Camera", "org.example.books|Books");
        activity = Robolectric.buildActivity(DeleteMultiActivity.class).setup().get();
        TestApps.idle();
    }

    @Test
    public void searchNarrowsAndOkRemovesTheTickedFavourites() {
        // Rows are sorted by name, not by priority.
        assertEquals(List.of("Books", "Camera", "Notes"), rows(activity));
        search(activity, "o");
        assertEquals(List.of("Books", "Notes"), rows(activity));

        tick(activity, "Notes");
        TestApps.click(activity, R.id.button_OK);

        // The ticked favourite is removed and the others keep their priority order.
        assertEquals(List.of("Camera", "Books"), TestApps.favouriteNames());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllRemovesEveryFavourite() {
        TestApps.click(activity, R.id.check_select_all);
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of(), TestApps.favouriteNames());
    }

    @Test
    public void okWithNothingTickedChangesNothing() {
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("Notes", "Camera", "Books"), TestApps.favouriteNames());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllOnASearchWithNoMatchThenTicksEveryRow() {
        search(activity, "zzz");
        // Select all acts on the whole list, not just the rows the search shows. With no row
        // visible, clearing the search still shows every row ticked.
        TestApps.click(activity, R.id.check_select_all);
        search(activity, "");

        ListView list = activity.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((CheckedTextView) list.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void searchStillNarrowsAfterTheScreenIsLeftAndResumed() {
        // A second screen is built so the pause and resume below act on a controller the test
        // holds; search must still filter afterwards.
        ActivityController<DeleteMultiActivity> screen = Robolectric.buildActivity(DeleteMultiActivity.class).setup();
        TestApps.idle();
        screen.pause().resume();
        TestApps.idle();
        search(screen.get(), "o");

        assertEquals(List.of("Books", "Notes"), rows(screen.get()));
    }
}
