/*
 * Checks WidgetUtils.toggleSortOrder. With no favourites, it leaves the stored direction at its
 * custom value 2. With favourites, each call sorts them by name ignoring case (a, b, C rather than
 * C, a, b) and flips the stored direction, to 0 for A to Z and then 1 for Z to A.
 */
package com.quamelio.myapps.ads;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;

import com.quamelio.myapps.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest {

    @Test
    public void toggleSortOrderLeavesNoFavouritesAloneAndSortsCustomOrderAToZ() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        WidgetUtils.setSortDirection(context(), 2);
        WidgetUtils.toggleSortOrder(context());
        assertEquals(2, WidgetUtils.getSortDirection(context()));

        TestApps.favourites("org.example.b|b", "org.example.c|C", "org.example.a|a");
        WidgetUtils.toggleSortOrder(context());
        assertEquals(List.of("a", "b", "C"), TestApps.favouriteNames());
        assertEquals(0, WidgetUtils.getSortDirection(context()));

        WidgetUtils.toggleSortOrder(context());
        assertEquals(List.of("C", "b", "a"), TestApps.favouriteNames());
        assertEquals(1, WidgetUtils.getSortDirection(context()));
    }
}
