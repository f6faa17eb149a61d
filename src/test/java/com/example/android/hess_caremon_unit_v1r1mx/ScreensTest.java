/*
 * Exercises the settings and about activities directly with Robolectric, without the monitor
 * harness. Settings are seeded with MonitorHarness.saveSettings and the screen is built. Fields
 * are then read or edited, and the Update button is found by its text and clicked. savedSettings
 * reads back the single writeUTF string. navigateUp taps the toolbar's Up arrow and asserts that
 * the screen is finishing.
 */
package com.example.android.hess_caremon_unit_v1r1mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settingsShowTheSavedValuesAndUpdateSavesThem() throws Exception {
        // Only some tags are saved. Fields without a tag must show defaults, such as 300 for the
        // pulse high limit.
        MonitorHarness.saveSettings("<deviceaddr>00A1</deviceaddr><pulseratelowalarm>40</pulseratelowalarm>"
                + "<dispshock>Yes</dispshock><pulseratedisplayrefresh>3 seconds</pulseratedisplayrefresh>");
        Activity settings = Robolectric.buildActivity(hess_unit_settings_activity.class).setup().get();
        assertEquals("00A1", field(settings, R.id.deviceaddr).getText().toString());
        assertEquals("40", field(settings, R.id.pulseratelowalarm).getText().toString());
        assertEquals("300", field(settings, R.id.pulseratehighalarm).getText().toString());
        // The saved Yes is position 0 of the dispshock spinner, and "3 seconds" is position 3 of
        // the refresh spinner.
        assertEquals(0, ((Spinner) settings.findViewById(R.id.dispshock)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) settings.findViewById(R.id.pulseratedisplayrefresh)).getSelectedItemPosition());

        field(settings, R.id.pulseratelowalarm).setText("55");
        ((Spinner) settings.findViewById(R.id.dispmap)).setSelection(0);
        update(settings);
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast());
        String saved = savedSettings();
        assertTrue(saved.contains("<pulseratelowalarm>55</pulseratelowalarm>"));
        assertTrue(saved.contains("<dispmap>Yes</dispmap>"));
        // The untouched refresh value is saved back unchanged.
        assertTrue(saved.contains("<pulseratedisplayrefresh>3 seconds</pulseratedisplayrefresh>"));

        navigateUp(settings);
    }

    @Test
    public void updateCorrectsValuesOutOfRange() throws Exception {
        Activity settings = Robolectric.buildActivity(hess_unit_settings_activity.class).setup().get();
        // Each bad entry gets corrected. The five-digit address becomes 0000, and the SpO2 high
        // limit below its low one is raised to 95. The empty resp high becomes 99, systolic 400 is
        // capped at 250, and a delay of -2 becomes 0.
        field(settings, R.id.deviceaddr).setText("12345");
        field(settings, R.id.oxlevellowalarm).setText("95");
        field(settings, R.id.oxlevelhighalarm).setText("90");
        field(settings, R.id.respratehighalarm).setText("");
        field(settings, R.id.bpsyshighalarm).setText("400");
        field(settings, R.id.dispdelay).setText("-2");
        update(settings);
        assertEquals("0000", field(settings, R.id.deviceaddr).getText().toString());
        assertEquals("95", field(settings, R.id.oxlevelhighalarm).getText().toString());
        String saved = savedSettings();
        assertTrue(saved.contains("<deviceaddr>0000</deviceaddr>"));
        assertTrue(saved.contains("<oxlevelhighalarm>95</oxlevelhighalarm>"));
        assertTrue(saved.contains("<respratehighalarm>99</respratehighalarm>"));
        assertTrue(saved.contains("<bpsyshighalarm>250</bpsyshighalarm>"));
        assertTrue(saved.contains("<displaydelay>0</displaydelay>"));
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        Activity about = Robolectric.buildActivity(hess_unit_about_activity.class).setup().get();
        View page = about.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // Both texts are gathered into one list, so exactly two matches means one view for each
        // text.
        page.findViewsWithText(found, "Patient Monitor", View.FIND_VIEWS_WITH_TEXT);
        page.findViewsWithText(found, "Version 1.0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        navigateUp(about);
    }

    static EditText field(Activity settings, int id) {
        return (EditText) settings.findViewById(id);
    }

    static void update(Activity settings) {
        ArrayList<View> buttons = new ArrayList<>();
        // The Update button is found by its text, and the first match is clicked.
        settings.getWindow().getDecorView().findViewsWithText(buttons, "Update", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    static String savedSettings() throws Exception {
        DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput("hesscaremonsettings.txt"));
        String saved = in.readUTF();
        in.close();
        return saved;
    }

    /** Taps the toolbar's Up arrow. */
    static void navigateUp(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The Up arrow is the toolbar's ImageButton child, and each ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Passes only when the click has finished the screen.
        assertTrue(screen.isFinishing());
    }
}
