/*
 * Checks SettingsActivity against the values WidgetUtils stores. The transparency and corner
 * sliders show and save their values, the direct-action switch saves its state and closes the
 * screen, and each row starts its screen or store page. open() builds the activity through resume
 * on a device prepared in setUp, and text() reads a label by id. The controller is kept only where
 * a test later pauses the screen so that it writes the sliders.
 */
package com.quamelio.myapps.activity;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
    }

    private static ActivityController<SettingsActivity> open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private static String text(SettingsActivity settings, int id) {
        return settings.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void slidersShowTheStoredValuesAndAreStoredOnLeavingWithTransparencyAtLeast13() {
        WidgetUtils.setTransparency(context(), 204);
        WidgetUtils.setBitmapRound(context(), 30);
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        // A transparency of 204 out of 255 is shown as 80%, while the corner value 30 is shown as
        // 30% directly, so the two sliders use different scales.
        assertEquals("80%", text(settings, R.id.text_transparent));
        assertEquals("30%", text(settings, R.id.text_bitmap_round));

        settings.<SeekBar>findViewById(R.id.seekBar_Transparent).setProgress(5);
        settings.<SeekBar>findViewById(R.id.seekBar_BitmapRound).setProgress(60);
        // A progress below 13 is raised to 13, and the label reads 5% because 13 of 255 is about
        // 5.1%.
        assertEquals(13, settings.<SeekBar>findViewById(R.id.seekBar_Transparent).getProgress());
        assertEquals("5%", text(settings, R.id.text_transparent));
        // The stored values are read only after pause(), which is when the test expects the screen
        // to write them.
        controller.pause();

        assertEquals(13, WidgetUtils.getTransparency(context()));
        assertEquals(60, WidgetUtils.getBitmapRound(context()));
    }

    @Test
    public void aTransparencyNeverStoredShowsTheMidpoint() {
        // With no transparency stored, the slider starts at the middle of its range, which the
        // label shows as 50%.
        assertEquals("50%", text(open().get(), R.id.text_transparent));
    }

    @Test
    public void directActionToggleStoresShowsAToastAndCloses() {
        SettingsActivity settings = open().get();
        // The click alone both stores the flag and finishes the activity; no pause or back press
        // is needed.
        settings.findViewById(R.id.switch1).performClick();

        assertTrue(WidgetUtils.isDirectAction(context()));
        assertEquals(context().getString(R.string.dirActionOn), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rowsOpenArrangeTheStorePagesAndTheMailChooser() {
        SettingsActivity settings = open().get();
        settings.findViewById(R.id.settingsSortLayout).performClick();
        // Each click's intent is taken straight away, so every check reads the intent of the row
        // just clicked.
        assertEquals(ArrangeActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settingsBuyLayout).performClick();
        // Buy points at the premium package, while rate below points at the free package whose R
        // this build uses.
        assertEquals("market://details?id=com.quamelio.myapps.premium", nextStarted().getDataString());
        settings.findViewById(R.id.settingsRateLayout).performClick();
        assertEquals("market://details?id=com.quamelio.myapps.free", nextStarted().getDataString());
        settings.findViewById(R.id.settingsContactusLayout).performClick();
        // Contact opens a chooser, and the mail intent inside it carries the rfc822 type and the
        // support address as its first recipient.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
