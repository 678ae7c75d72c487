package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> gridNames(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_name_home)).getText().toString());
        }
        return names;
    }

    @Test
    public void launcherStartShowsFavouritesInPriorityOrder() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestApps.idle();

        assertEquals(List.of("Zebra", "Apple"), gridNames(activity));
    }
}
