/*
 * Checks how AppsBroadcastReceiver keeps the favourites in step with package broadcasts. A removal
 * drops a favourite, and a change drops it only when it can no longer be launched. A removal
 * flagged as replacing keeps it, and adding a launchable app that is not a favourite posts an
 * offer notification. packageBroadcast sends a package: intent after patching the receiver's
 * filter, and notifications() lists what the notification manager holds. Both helpers are public
 * static, so NotificationHandlerServiceTest reuses them.
 */
package com.quamelio.myapps.brrx;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsBroadcastReceiverTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
    }

    /**
     * The system's broadcast about a package; the manifest routes it to AppsBroadcastReceiver.
     * Robolectric registers the manifest's filter without its data scheme, which is put back.
     */
    public static void packageBroadcast(String action, String packageName) {
        packageBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private static void packageBroadcast(Intent intent) {
        // Only AppsBroadcastReceiver filters that still lack the scheme are changed, so repeated
        // calls never add it twice.
        for (ShadowApplication.Wrapper receiver : shadowOf(context()).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof AppsBroadcastReceiver
                    && !receiver.getIntentFilter().hasDataScheme("package")) {
                receiver.getIntentFilter().addDataScheme("package");
            }
        }
        // A filter with no data scheme does not match an intent carrying a package: URI, so
        // without the patch the receiver would never run.
        context().sendBroadcast(intent);
        TestApps.idle();
    }

    public static List<Notification> notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Android takes a package away, or its launcher activity, before it tells the receivers. */
    @Test
    public void aRemovedOrNoLongerLaunchableFavouriteIsDroppedAndOtherAppsAreLeftAlone() {
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple", "org.example.mango|Mango");
        ShadowPackageManager device = shadowOf(context().getPackageManager());

        // The package is deleted first, so any lookup the receiver makes while handling the
        // broadcast already finds it gone.
        device.deletePackage("org.example.zebra");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.zebra");
        // Mango keeps its package but loses its launcher activity, so the CHANGED broadcast after
        // it must drop Mango.
        device.removeActivity(new ComponentName("org.example.mango", "org.example.mango.Main"));
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "org.example.mango");
        // A removal of a package that is not a favourite must change nothing, which the final
        // check confirms with Apple still present.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.other");

        assertEquals(List.of("Apple"), TestApps.favouriteNames());
    }

    @Test
    public void aFavouriteThatIsUpdatedOrStillLaunchableAfterAChangeStays() {
        TestApps.favourites("org.example.apple|Apple", "org.example.mango|Mango");

        // EXTRA_REPLACING marks the removal as part of an update, and Apple's package is never
        // deleted here, so Apple stays.
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.apple"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Mango is still installed with its launcher, so the change keeps it.
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "org.example.mango");

        assertEquals(List.of("Apple", "Mango"), TestApps.favouriteNames());
    }

    @Test
    public void aNewLaunchableAppIsOfferedUnlessItIsAFavourite() {
        TestApps.favourites("org.example.apple|Apple");
        // Apple is already a favourite, so its ADDED broadcast posts no offer.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.apple");
        assertEquals(0, notifications().size());

        // Camera is installed before its broadcast, as Android does, so the receiver can find its
        // label and icon.
        TestApps.install("org.example.camera", "Camera");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.camera");

        // The offer uses a custom content view; applying it builds real views whose texts and icon
        // can be read.
        View offer = notifications().get(0).contentView.apply(context(), null);
        assertEquals("Camera", ((TextView) offer.findViewById(R.id.notif_installed_app_name)).getText().toString());
        assertNotNull(((ImageView) offer.findViewById(R.id.notif_install_app_icon)).getDrawable());
        assertEquals("Yes", ((TextView) offer.findViewById(R.id.button_notif_ok)).getText().toString());
        assertEquals("No", ((TextView) offer.findViewById(R.id.button_notif_cancel)).getText().toString());
    }
}
