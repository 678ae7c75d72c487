/*
 * Drives PopupActivity the way a user reaches it. setUp stores two favourites, builds the main
 * screen, clicks the icon in the second grid cell, and then builds the popup from the intent that
 * click started. The tests read the popup's header and five action rows, and use tapRow to tap
 * rows and check each intent that follows. They also follow the uninstall dialog through to its
 * delete request, and check that a position holding no app closes the popup at once.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    private PopupActivity popup;

    /** Opens the popup of the second favourite from the main screen's grid icon. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.favourites("org.example.zebra|Zebra", "org.example.apple|Apple");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idle();
        // Child 1 is the second stored favourite, Apple, which the name check in the first test
        // expects.
        main.<android.widget.GridView>findViewById(R.id.gridView).getChildAt(1)
                .findViewById(R.id.image_photo_home).performClick();
        // The popup is built from the intent the click actually started, not a hand-made one, so
        // it gets exactly the extras the main screen sends.
        popup = Robolectric.buildActivity(PopupActivity.class, nextStarted()).setup().get();
        TestApps.idle();
    }

    private void tapRow(int row) {
        ListView list = popup.getListView();
        // Rows are found by child index, which matches the adapter position only while all five
        // rows are on screen with no scrolling.
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    @Test
    public void showsTheAppAndItsFiveActions() {
        assertEquals("Apple", popup.<TextView>findViewById(R.id.text_name).getText().toString());
        assertNotNull(popup.<ImageView>findViewById(R.id.img_photo).getDrawable());
        List<String> rows = new ArrayList<>();
        ListView list = popup.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.popup_appName_text)).getText().toString());
        }
        // This order fixes the index tapRow must use for each action below.
        assertEquals(List.of("Open", "App info", "Share", "View in Play Store", "Uninstall"), rows);

        tapRow(0);
        assertEquals("org.example.apple", nextStarted().getComponent().getPackageName());
        tapRow(1);
        Intent info = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.apple", info.getDataString());
        tapRow(2);
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, so
        // the link is read from that inner intent.
        Intent share = shadowOf(popup).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.apple",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tapRow(3);
        // Unlike the web link in the share text, the store row uses the market: scheme.
        assertEquals("market://details?id=org.example.apple", nextStarted().getDataString());
    }

    @Test
    public void uninstallAsksThenSendsDeleteForThePackage() {
        tapRow(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog uses a custom title view, so its text and icon are read from that view rather
        // than from the dialog's own title.
        View title = shadowOf(dialog).getCustomTitleView();
        assertEquals("Uninstall", ((TextView) title.findViewById(R.id.titleText)).getText().toString());
        assertNotNull(((ImageView) title.findViewById(R.id.title_image)).getDrawable());

        // Pressing the positive button is what leads to the delete request checked next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        Intent delete = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.example.apple", delete.getDataString());
    }

    @Test
    public void aPositionWithNoAppClosesThePopup() {
        // Position 2 is past the end of the two favourites stored in setUp, which also ran before
        // this test.
        Intent empty = new Intent(TestApps.context(), PopupActivity.class).putExtra("view_position", 2);
        PopupActivity none = Robolectric.buildActivity(PopupActivity.class, empty).setup().get();

        // isFinishing is true once finish() has been called during setup, so the popup closed
        // itself instead of showing an empty entry.
        assertTrue(none.isFinishing());
    }
}
