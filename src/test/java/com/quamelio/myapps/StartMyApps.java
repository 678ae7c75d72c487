/*
 * A runnable walkthrough rather than a check: it has no assertions and only prints what each
 * screen shows, so it passes whenever nothing throws.
 */
package com.quamelio.myapps;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quamelio.myapps.activity.AddMultiActivity;
import com.quamelio.myapps.activity.MainActivity;
import com.quamelio.myapps.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts My Apps under Robolectric as a user would: two apps are installed on the device, the
 * launcher opens the main screen, the user adds both apps with the Add screen, and the main
 * screen's grid is printed. Run it with: mvn -q test -Dtest=StartMyApps
 */
@RunWith(RobolectricTestRunner.class)
public class StartMyApps {

    /**
     * Walks the view tree depth first, printing the text of visible TextViews and a marker for ad
     * banners. An AdView is itself a ViewGroup, so one view can hit several branches and its
     * children are still walked.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof AdView) {
            System.out.println("  [banner ad]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.install("org.example.camera", "Camera");
        TestApps.install("org.example.notes", "Notes");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestApps.idle();
        System.out.println("== Main screen, first start ==");
        print(main.get().findViewById(android.R.id.content));

        // The click only records the Add screen's intent, because Robolectric does not start it.
        // The test takes that intent and builds the screen itself, pausing and stopping the main
        // screen as Android does once it is covered.
        main.get().findViewById(R.id.menu_add_multi).performClick();
        Intent add = nextStarted();
        main.pause().stop();
        Activity addScreen = Robolectric.buildActivity(AddMultiActivity.class, add).setup().get();
        TestApps.idle();
        System.out.println("== " + addScreen.getTitle() + " ==");
        print(addScreen.findViewById(android.R.id.content));
        addScreen.findViewById(R.id.check_select_all).performClick();
        // Select all then OK stores every listed app as a favourite.
        addScreen.findViewById(R.id.button_OK).performClick();
        TestApps.idle();

        // Bringing the main screen back runs its restart and resume steps, which is where its grid
        // is expected to pick up the new favourites.
        main.restart().resume();
        TestApps.idle();
        System.out.println("== Main screen, after adding ==");
        print(main.get().findViewById(android.R.id.content));
    }
}
