/*
 * Robolectric tests of the Arrange screen, where favourites are reordered by dragging grid cells
 * and OK saves the new order. A drag is faked with a long press on the source cell and drag events
 * sent straight to the target cell. The tests check the stored order, the sort direction left in
 * settings, scrolling near the bottom edge, and the progress dialog.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArrangeActivityTest {

    private Activity activity;

    /** Opens Arrange from the settings screen, as the user does. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.favourites("org.example.a|A", "org.example.b|B", "org.example.c|C", "org.example.d|D");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsSortLayout).performClick();
        // Tapping the sort row in Settings only records an intent, which is then used to build
        // Arrange.
        activity = Robolectric.buildActivity(ArrangeActivity.class, nextStarted())
                .setup().get();
        TestApps.idle();
    }

    /** Long-presses one cell and drops on another; the system tells the target the drag started first. */
    private void drag(int from, int to) {
        GridView grid = activity.findViewById(R.id.arrange_gridView);
        // The long press picks the cell being moved before the target sees any drag event.
        grid.getChildAt(from).performLongClick();
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            grid.getChildAt(to).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).build());
        }
        TestApps.idle();
    }

    @Test
    public void dragsMoveAppsBothWaysAndSaveStoresTheOrderAsCustom() {
        // Trace: starting from A B C D, moving D onto position 1 gives A D B C, and moving A onto
        // position 2 then gives D B A C, the saved order.
        drag(3, 1);
        drag(0, 2);
        TestApps.click(activity, R.id.button_OK);

        assertEquals(List.of("D", "B", "A", "C"), TestApps.favouriteNames());
        // 2 is the custom direction, the one MainActivityTest pairs with the custom sort icon.
        assertEquals(2, WidgetUtils.getSortDirection(context()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelDropsTheMoves() {
        drag(3, 0);
        TestApps.click(activity, R.id.button_Cancel);

        assertEquals(List.of("A", "B", "C", "D"), TestApps.favouriteNames());
        assertEquals(0, WidgetUtils.getSortDirection(context()));
    }

    /** Moving onto a cell first tells it the drag entered, with no coordinate. */
    @Test
    public void draggingOntoTheBottomRowScrollsTheGridDown() {
        String[] apps = new String[40];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = "org.example.app" + i + "|App " + i;
        }
        TestApps.favourites(apps);
        // A fresh screen, opened without an intent, over enough favourites that the grid has to
        // scroll.
        activity = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
        TestApps.idle();
        GridView grid = activity.findViewById(R.id.arrange_gridView);
        grid.getChildAt(0).performLongClick();
        View bottom = grid.getChildAt(grid.getChildCount() - 1);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION}) {
            bottom.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).build());
        }
        // Idling for two seconds of looper time lets any scrolling the screen posts run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(grid.getFirstVisiblePosition() > 0);
    }

    @Test
    public void closingTheScreenWhileTheOrderLoadsDismissesTheProgressDialog() {
        assertFalse(TestApps.dialogLeftWhenClosedWhileLoading(ArrangeActivity.class, null));
    }
}
