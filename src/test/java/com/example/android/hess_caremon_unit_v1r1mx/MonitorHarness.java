package com.example.android.hess_caremon_unit_v1r1mx;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import controller.ControllerStandIn;

import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToneGenerator;

/** The monitor as the phone runs it, fed by the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class MonitorHarness {

    static final int PULSE_OX = 17, CAPNO = 19, BP = 20, EKG = 21;
    static final int CLEAR = 0, FIXED = 1, TREND = 2;
    static final int ALL_UNITS = 65535;

    ActivityController<hess_unit_main_activity> controller;
    hess_unit_main_activity monitor;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The strips' sweep animations would ask for frames without end; frames come as run() steps.
        ShadowChoreographer.setPaused(true);
    }

    /** Writes the settings file as the settings screen does: one writeUTF string of tags. */
    static void saveSettings(String tags) throws IOException {
        DataOutputStream out = new DataOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("hesscaremonsettings.txt", 0));
        out.writeUTF(tags);
        out.close();
    }

    /** Starts the monitor and runs it until its first scan has started. */
    void start() {
        controller = Robolectric.buildActivity(hess_unit_main_activity.class).setup();
        monitor = controller.get();
        run(5000);
    }

    void run(int millis) {
        for (int step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void send(int deviceType, int address, int transType, int... payload) {
        ControllerStandIn.advertise(ControllerStandIn.packet(deviceType, address, transType, payload));
    }

    String text(int id) {
        return ((TextView) monitor.findViewById(id)).getText().toString();
    }

    int image(int id) {
        return shadowOf(((ImageView) monitor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void click(int id) {
        monitor.findViewById(id).performClick();
    }

    int titleColor() {
        return ((TextView) monitor.findViewById(R.id.toolbar_title)).getCurrentTextColor();
    }

    static int drawable(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** How many tones of the type have played so far. */
    static int tones(int type) {
        int count = 0;
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            if (tone.type() == type) {
                count++;
            }
        }
        return count;
    }
}
