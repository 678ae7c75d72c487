/*
 * Checks how FavoriteAppsDatabase orders and stores favourites. Priority 0 sorts after ranked
 * apps, a package already stored keeps its stored row, and updatePriorities reorders the apps it
 * is given.
 */
package com.quamelio.myapps.cache;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;

import com.quamelio.myapps.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAppsDatabaseTest {

    private static AppData app(String packageName, String name, int priority) {
        AppData app = new AppData();
        app.setPackageName(packageName);
        app.setAppName(name);
        app.setPriority(priority);
        return app;
    }

    @Test
    public void unrankedAppsSortLastAndAStoredPackageStaysOnce() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        FavoriteAppsDatabase db = FavoriteAppsDatabase.getInstance(context());

        db.insertFavorites(List.of(app("org.example.b", "B", 0), app("org.example.a", "A", 7)));
        db.insertFavorites(List.of(app("org.example.b", "Other", 1), app("org.example.c", "C", 3)));
        // C (3) comes before A (7), and B, stored with 0, comes last. The second B was not stored:
        // its name stays B, and its priority 1 does not move it up.
        assertEquals(List.of("C", "A", "B"), TestApps.favouriteNames());

        db.updatePriorities(List.of(app("org.example.b", "B", 0), app("org.example.a", "A", 0)));
        // Both updated apps are passed with priority 0, yet they now come first, B then A, ahead
        // of C; the order of the list passed decides.
        assertEquals(List.of("B", "A", "C"), TestApps.favouriteNames());
        // Three rows means the repeated insert of org.example.b added none.
        assertEquals(3, db.getFavoriteCount());
    }
}
