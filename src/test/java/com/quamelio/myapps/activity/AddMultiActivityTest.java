package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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

    private void open() {
        activity = Robolectric.buildActivity(AddMultiActivity.class).setup().get();
        TestApps.idle();
    }

    static List<String> rows(ListActivity activity) {
        ListView list = activity.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((CheckedTextView) list.getChildAt(i)).getText().toString().trim());
        }
        return names;
    }

    static void tick(ListActivity activity, String name) {
        ListView list = activity.getListView();
        int row = rows(activity).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    private static SearchView findSearch(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the search box in the action bar. */
    static void search(ListActivity activity, String query) {
        findSearch(activity.getWindow().getDecorView()).setQuery(query, false);
        TestApps.idle();
    }

    private void clickAndIdle(int id) {
        activity.findViewById(id).performClick();
        TestApps.idle();
    }

    @Test
    public void searchNarrowsAndOkStoresTheTickedAppsOnce() {
        TestApps.favourites("org.example.notes|Notes");
        open();
        assertEquals(List.of("Books", "Camera", "My Apps", "Notes"), rows(activity));

        search(activity, "O");
        assertEquals(List.of("Books", "Notes"), rows(activity));
        tick(activity, "Books");
        tick(activity, "Notes");
        clickAndIdle(R.id.button_OK);

        assertEquals(List.of("Notes", "Books"), TestApps.favouriteNames());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllStoresEveryAppOrAllButTheUntickedOnes() {
        open();
        clickAndIdle(R.id.check_select_all);
        tick(activity, "My Apps");
        clickAndIdle(R.id.button_OK);
        assertEquals(List.of("Books", "Camera", "Notes"), TestApps.favouriteNames());

        open();
        clickAndIdle(R.id.check_select_all);
        clickAndIdle(R.id.button_OK);
        assertEquals(List.of("Books", "Camera", "Notes", "My Apps"), TestApps.favouriteNames());
    }
}
