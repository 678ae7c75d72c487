/*
 * Robolectric test of sorting by swipe: the main screen's sort button opens a helper screen, and
 * dragging its start image onto its end image flips the sort between Z to A and A to Z. After each
 * swipe the test checks the stored direction, the stored order and the main screen's grid.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.favourites("org.example.mango|Mango", "org.example.apple|Apple", "org.example.zebra|Zebra");
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps sort on the main screen and drags the start image of the screen it opens onto the end image. */
    private HelperActivity sortBySwipe() {
        main.get().findViewById(R.id.menu_sort_apps).performClick();
        ActivityController<HelperActivity> helper =
                Robolectric.buildActivity(HelperActivity.class, nextStarted()).setup();
        TestApps.idle();
        // Focus is reported the way a shown window receives it.
        helper.windowFocusChanged(true);
        View start = helper.get().findViewById(R.id.swipeImgStart);
        View end = helper.get().findViewById(R.id.swipeimgEnd);
        // Coordinates are relative to the start image, and the press lands at (y, y).
        float y = start.getHeight() / 2f;
        // onEnd is the end image's centre measured from the start image's left edge; with start at
        // 0, end at 200 and width 100 it is 250.
        float onEnd = end.getLeft() + end.getWidth() / 2f - start.getLeft();
        long now = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, y, y, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, onEnd, y, 0));
        // Pausing and resuming main gives it the chance to show the new order.
        main.pause().resume();
        TestApps.idle();
        return helper.get();
    }

    @Test
    public void swipeSortsZToAThenAToZAndTheMainScreenFollows() {
        HelperActivity helper = sortBySwipe();
        assertTrue(helper.isFinishing());
        assertEquals(1, WidgetUtils.getSortDirection(context()));
        assertEquals(List.of("Zebra", "Mango", "Apple"), MainActivityTest.gridNames(main.get()));

        // A second swipe flips the direction back from 1 to 0 and rewrites the stored order by
        // name.
        sortBySwipe();
        assertEquals(0, WidgetUtils.getSortDirection(context()));
        assertEquals(List.of("Apple", "Mango", "Zebra"), TestApps.favouriteNames());
        assertEquals(List.of("Apple", "Mango", "Zebra"), MainActivityTest.gridNames(main.get()));
    }
}
