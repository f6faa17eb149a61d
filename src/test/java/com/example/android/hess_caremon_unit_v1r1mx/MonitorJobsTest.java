/*
 * Runs the real monitor activity under Robolectric, with one test for each job. Each test starts
 * it through MonitorHarness.start and feeds packets with send or ControllerStandIn.advertise. It
 * then moves the main looper forward in 100 ms steps with run, and checks the shown text,
 * drawables, title colour and the tones counted from ShadowToneGenerator. Tones from start and
 * from earlier steps stay in the count, so tests take a baseline and compare it after a run.
 * latestSlice reads the newest EKG strip frame for the rhythm and shock tests.
 */
package com.example.android.hess_caremon_unit_v1r1mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.support.v7.widget.Toolbar;
import android.view.View;

import controller.ControllerStandIn;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

/** One test for each of the monitor's jobs, run as the phone runs it. */
public class MonitorJobsTest extends MonitorHarness {

    /**
     * The tone types counted below for a heartbeat, an alarm, a shock and a finished NIBP reading.
     * VitalsRulesTest reuses ALARM from here.
     */
    static final int BEEP = ToneGenerator.TONE_PROP_PROMPT, ALARM = ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE,
            SHOCK = ToneGenerator.TONE_CDMA_LOW_L, NIBP_DONE = ToneGenerator.TONE_DTMF_S;

    @Test
    public void startCreatesTheSettingsFileAndScans() throws Exception {
        // start runs 5 s of loop time, so the settings file is written and the first scan is
        // registered before anything is checked.
        start();
        DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput("hesscaremonsettings.txt"));
        String settings = in.readUTF();
        in.close();
        // Only the start of the file is checked: a fresh file begins with the default address 0000
        // and no flipped orientation.
        assertTrue(settings.startsWith("<deviceaddr>0000</deviceaddr><fliporientation>No</fliporientation>"));
        assertEquals("---", text(R.id.pulsecurrent));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, monitor.getRequestedOrientation());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Exactly one registered ScanCallback means one scan is running, not several.
        assertEquals(1, scanner.getScanCallbacks().size());
    }

    @Test
    public void startWithBluetoothOffAsksToEnableItAndCloses() {
        // Bluetooth is switched off after the @Before hook turned it on, so create finds it
        // disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Only create runs, not setup, because the activity is expected to finish during create.
        hess_unit_main_activity closed = Robolectric.buildActivity(hess_unit_main_activity.class).create().get();
        assertTrue(closed.isFinishing());
        // The request to enable Bluetooth is checked as the action of the next started intent.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(closed).getNextStartedActivity().getAction());
    }

    @Test
    public void anAcceptedPacketFlashesTheTitleCyan() {
        start();
        // Any accepted packet turns the title cyan at once.
        send(EKG, ALL_UNITS, FIXED, 0, 72);
        assertEquals(Color.CYAN, titleColor());
        // Still cyan after 1400 ms and white after 1600 ms, so the flash ends between 1.4 s and
        // 1.6 s within run's 100 ms steps.
        run(1400);
        assertEquals(Color.CYAN, titleColor());
        run(200);
        assertEquals(Color.WHITE, titleColor());
    }

    @Test
    public void ekgFixedRateBeepsAndDrawsTheStripUntilCleared() {
        start();
        // The payload's second byte, 75, is the heart rate shown, and the EKG button turns on.
        send(EKG, ALL_UNITS, FIXED, 0, 75);
        assertEquals("75", text(R.id.pulsecurrent));
        assertEquals(drawable("powerbuttonicon48on"), image(R.id.EKGButton));
        // Beeps are counted from this baseline. At 75 a minute, 3000 ms holds 75 × 3 / 60 = 3.75
        // beats, so exactly three whole beeps.
        int beeps = tones(BEEP);
        run(3000);
        assertEquals(beeps + 3, tones(BEEP));
        // By then the strip's third slice holds the normal complex.
        assertEquals(drawable("ekgnormalsegment"), image(R.id.ekgSegment3));

        // A CLEAR packet with no payload resets the figure to ---, turns the button icon off and
        // blanks the strip.
        send(EKG, ALL_UNITS, CLEAR);
        assertEquals("---", text(R.id.pulsecurrent));
        assertEquals(drawable("powerbuttonicon48"), image(R.id.EKGButton));
        assertEquals(drawable("ekgblanksegment"), image(R.id.ekgSegment1));
    }

    @Test
    public void ekgTrendRampsTheRateAndTogglesItsRhythms() {
        start();
        // A fixed rate of 60 comes first, and the trend then ramps up from 60.
        send(EKG, ALL_UNITS, FIXED, 0, 60);
        // 60 to 70 over 10 s; primary ventricular tachycardia (5) for 2 beats, alternate atrial
        // fibrillation (1, frames 1-3) for 2 beats.
        send(EKG, ALL_UNITS, TREND, 0, 60, 0, 70, 10, 0, 5, 2, 0, 1, 2, 0);
        // 12 s covers the 10 s ramp, so the rate has reached 70 and holds there.
        run(12000);
        assertEquals("70", text(R.id.pulsecurrent));
        Set<Integer> frames = new HashSet<>();
        // At 70 a minute one beat lasts 60000 / 70 ≈ 857 ms, so each run(860) moves about one
        // beat. Eight samples span both two-beat phases of the rhythm alternation.
        for (int beat = 0; beat < 8; beat++) {
            run(860);
            frames.add(latestSlice());
        }
        // The primary rhythm's frame and two of the alternate rhythm's frames must each appear
        // among the samples.
        assertTrue(frames.contains(drawable("ekgvtachsegment")));
        assertTrue(frames.contains(drawable("ekgafib1segment")));
        assertTrue(frames.contains(drawable("ekgafib2segment")));
    }

    @Test
    public void pulseOximetrySharesThePulseFigureAndBeatsItsArrhythmia() {
        start();
        // SpO2 fixed payload: the rate 80 in the second byte and the saturation 96 in the third.
        // The rate also fills the shared HR figure.
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 80, 96);
        assertEquals("80", text(R.id.pulsecurrent));
        assertEquals("96", text(R.id.oxcurrent));
        // 60 beats a minute held for 1 s, SpO2 95; arrhythmia rate 2 (every 4th beat), type 1:
        // a double beep.
        send(PULSE_OX, ALL_UNITS, TREND, 0, 60, 0, 60, 1, 0, 2, 1, 95, 95, 1, 0);
        // Waiting 1 s lets the 1 s ramp finish before the beep baseline is taken.
        run(1000);
        int beeps = tones(BEEP);
        // 8 s at 60 a minute gives 8 beats. An arrhythmia on every 4th beat falls on 2 of them,
        // and each double beep adds one extra beep, so 8 + 2.
        run(8000);
        assertEquals("60", text(R.id.pulsecurrent));
        assertEquals("95", text(R.id.oxcurrent));
        assertEquals(beeps + 8 + 2, tones(BEEP));

        // An EKG rate then takes over the shared HR figure, while SpO2 keeps 95.
        send(EKG, ALL_UNITS, FIXED, 0, 70);
        run(3000);
        assertEquals("70", text(R.id.pulsecurrent));
        assertEquals("95", text(R.id.oxcurrent));
    }

    @Test
    public void capnographyDrawsBreathsByCo2LevelAndItsSoundButtonMutes() {
        start();
        // Capnography fixed payload: respiration 30 and CO2 38.
        send(CAPNO, ALL_UNITS, FIXED, 30, 38);
        assertEquals("30", text(R.id.respcurrent));
        assertEquals("38", text(R.id.co2current));
        run(2000);
        // CO2 38 selects the normal breath drawable named for 35.
        assertEquals(drawable("capnormalsegment35"), image(R.id.capSegment1));
        // Breath tones are DTMF 1. At least one plays in 2 s at 30 breaths a minute.
        int breaths = tones(ToneGenerator.TONE_DTMF_1);
        assertTrue(breaths > 0);

        // Tapping the sound button mutes the breaths: its icon becomes ic_sound and no more breath
        // tones play over the next 4 s.
        click(R.id.CapnoSoundButton);
        assertEquals(drawable("ic_sound"), image(R.id.CapnoSoundButton));
        run(4000);
        assertEquals(breaths, tones(ToneGenerator.TONE_DTMF_1));

        // Trend: 20 breaths, CO2 50 held; capnogram 2, bronchospasm.
        send(CAPNO, ALL_UNITS, TREND, 20, 20, 1, 0, 50, 50, 1, 0, 2);
        // After 4 s the trend holds 20 and 50, and capnogram 2 with CO2 50 selects
        // capbronchospasm50.
        run(4000);
        assertEquals("20", text(R.id.respcurrent));
        assertEquals("50", text(R.id.co2current));
        assertEquals(drawable("capbronchospasm50"), image(R.id.capSegment1));
    }

    @Test
    public void bloodPressureShowsNibpAfterTheDelayAndAgainEachMinute() throws Exception {
        // A 3 s display delay is saved before start so that the monitor reads it.
        saveSettings("<displaydelay>3</displaydelay>");
        start();
        send(BP, ALL_UNITS, FIXED, 120, 80);
        // The fixed reading is not shown at once, but it is shown by the end of the next second.
        assertEquals("---", text(R.id.bpsyscurrent));
        run(1000);
        assertEquals("120", text(R.id.bpsyscurrent));
        assertEquals("80", text(R.id.bpdiacurrent));

        // Trend 130/85 held, automatic NIBP on (byte 19).
        send(BP, ALL_UNITS, TREND, 130, 130, 1, 0, 85, 85, 1, 0, 0, 0, 0, 0, 1);
        // Tapping BP starts a measurement. The old 120 stays through 2900 ms and 130/85 shows by
        // 3100 ms, which matches the 3 s delay.
        click(R.id.BPButton);
        run(2900);
        assertEquals("120", text(R.id.bpsyscurrent));
        run(200);
        assertEquals("130", text(R.id.bpsyscurrent));
        assertEquals("85", text(R.id.bpdiacurrent));
        // With automatic NIBP on, 61 s more gives exactly one more finished-reading tone, so one
        // reading each minute.
        int readings = tones(NIBP_DONE);
        run(61000);
        assertEquals(readings + 1, tones(NIBP_DONE));
    }

    @Test
    public void invasivePressureShowsLiveValuesAndMapWhenSet() throws Exception {
        // IBP mode shows live pressure, and dispmap makes the MAP label visible from start.
        saveSettings("<ibpmode>Yes</ibpmode><dispmap>Yes</dispmap>");
        start();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.maplabel).getVisibility());
        // 120 rising to 124 over 4 s, diastolic 80 held.
        send(BP, ALL_UNITS, TREND, 120, 124, 4, 0, 80, 80, 1, 0);
        click(R.id.BPButton);
        // The values show at the click, with no NIBP delay. MAP is (120 + 2 × 80) / 3 = 93.3,
        // shown as 93. At 124 it is (124 + 160) / 3 = 94.7, shown as 94.
        assertEquals("120", text(R.id.bpsyscurrent));
        assertEquals("93", text(R.id.mapcurrent));
        run(5000);
        assertEquals("124", text(R.id.bpsyscurrent));
        assertEquals("94", text(R.id.mapcurrent));
    }

    @Test
    public void parameterButtonsRevealTrendsAndToggleBasicMode() {
        start();
        // A trend packet alone shows no figures: after 2 s respiration is still ---.
        send(CAPNO, ALL_UNITS, TREND, 16, 16, 1, 0, 40, 40, 1, 0, 0);
        run(2000);
        assertEquals("---", text(R.id.respcurrent));
        // The Capno button reveals the trend's 16 and turns its icon on. A second tap switches to
        // basic mode, shown as two dashes, and turns the icon off.
        click(R.id.CapnoButton);
        assertEquals("16", text(R.id.respcurrent));
        assertEquals(drawable("powerbuttonicon48on"), image(R.id.CapnoButton));
        click(R.id.CapnoButton);
        assertEquals("--", text(R.id.respcurrent));
        assertEquals(drawable("powerbuttonicon48"), image(R.id.CapnoButton));

        // The BP button toggles its icon on and off in the same way.
        click(R.id.BPButton);
        assertEquals(drawable("powerbuttonicon48on"), image(R.id.BPButton));
        click(R.id.BPButton);
        assertEquals(drawable("powerbuttonicon48"), image(R.id.BPButton));
        // Without an EKG pulse the HR button acts for the SpO2 button.
        click(R.id.EKGButton);
        assertEquals(drawable("powerbuttonicon48on"), image(R.id.PulseOxButton));
    }

    @Test
    public void vitalsOutsideTheLimitsSoundTheAlarmOnceASecond() throws Exception {
        // Low limits are 60 for pulse and 90 for SpO2.
        saveSettings("<pulseratelowalarm>60</pulseratelowalarm><oxlevellowalarm>90</oxlevellowalarm>");
        start();
        send(EKG, ALL_UNITS, FIXED, 0, 60);
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 60, 90);
        run(3000);
        // Values equal to the limits raise no alarm, so the low limits are inclusive.
        assertEquals(0, tones(ALARM));
        send(EKG, ALL_UNITS, FIXED, 0, 59);
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 59, 89);
        run(3000);
        // Both values are one below their limits, yet only 3 alarm tones play in 3 s: one each
        // second, not one for each breached value.
        assertEquals(3, tones(ALARM));
    }

    @Test
    public void defibrillatorControlsSyncSetJoulesAndShockTheStrip() throws Exception {
        // dispshock makes the shock controls visible.
        saveSettings("<dispshock>Yes</dispshock>");
        start();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ShockButton).getVisibility());
        send(EKG, ALL_UNITS, FIXED, 0, 60);
        send(EKG, ALL_UNITS, TREND, 0, 60, 0, 60, 1, 0, 4, 0, 0, 255, 0, 0);
        run(2000);
        click(R.id.ShockSyncButton);
        assertEquals("Yes", text(R.id.shocksynccurrent));
        // Joules start at 200: up gives 300, and two steps down give 200 and then 100.
        click(R.id.ShockJoulesUpButton);
        assertEquals("300 J", text(R.id.shockjoulescurrent));
        click(R.id.ShockJoulesDownButton);
        click(R.id.ShockJoulesDownButton);
        assertEquals("100 J", text(R.id.shockjoulescurrent));

        int shocks = tones(SHOCK);
        // One shock tone plays. Five one-second samples then show the four shock frames in order,
        // followed by ventricular fibrillation.
        click(R.id.ShockButton);
        // A List rather than a Set, because the order of the frames is asserted.
        List<Integer> frames = new ArrayList<>();
        for (int beat = 0; beat < 5; beat++) {
            run(1000);
            frames.add(latestSlice());
        }
        assertEquals(shocks + 1, tones(SHOCK));
        assertEquals(Arrays.asList(drawable("ekgshock1segment"), drawable("ekgshock2segment"),
                drawable("ekgshock3segment"), drawable("ekgshock4segment"), drawable("ekgvfibsegment")), frames);
    }

    @Test
    public void menuOpensAboutAndSettings() {
        start();
        Toolbar toolbar = (Toolbar) monitor.findViewById(R.id.toolbar);
        // Menu items are fired directly on the toolbar menu. Each must start its screen as the
        // next started activity.
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals(hess_unit_about_activity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(hess_unit_settings_activity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumingAppliesSavedSettingsAndPausingClearsTheDisplays() throws Exception {
        start();
        // The shock button is hidden under the default settings.
        assertEquals(View.GONE, monitor.findViewById(R.id.ShockButton).getVisibility());
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 80, 96);
        // Pausing clears the shown values.
        controller.pause();
        assertEquals("---", text(R.id.oxcurrent));
        // Settings saved while paused are read on resume. The shock button and MAP become visible,
        // and the pulse stays cleared.
        saveSettings("<dispshock>Yes</dispshock><dispmap>Yes</dispmap>");
        controller.resume();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ShockButton).getVisibility());
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.mapcurrent).getVisibility());
        assertEquals("---", text(R.id.pulsecurrent));

        // Closed, the monitor scans no more: no callback is left to take a packet.
        controller.pause().stop().destroy();
        run(7000);
        assertEquals(0, ControllerStandIn.advertise(ControllerStandIn.packet(EKG, ALL_UNITS, FIXED, 0, 72)));
    }

    @Test
    public void bluetoothResetTurnsItOffAndTheScanLoopBackOn() {
        start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The reset button disables Bluetooth at once. Within 5 s it is enabled again, with a
        // toast.
        click(R.id.toolbar_ble_reset_button);
        assertFalse(adapter.isEnabled());
        run(5000);
        assertTrue(adapter.isEnabled());
        assertEquals("Enabling Bluetooth…", ShadowToast.getTextOfLatestToast());

        // Another 5 s lets the scan loop register again. Every callback is then failed, iterating
        // over a copy because the list may change during the loop.
        run(5000);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        // A failed scan leaves Bluetooth turned off.
        assertFalse(adapter.isEnabled());
    }

    /** The strip slice drawn last: the one before the slice the next beat draws. */
    int latestSlice() {
        // The eight strip slices, in left-to-right order.
        int[] slices = {R.id.ekgSegment1, R.id.ekgSegment2, R.id.ekgSegment3, R.id.ekgSegment4,
                R.id.ekgSegment5, R.id.ekgSegment6, R.id.ekgSegment7, R.id.ekgSegment8};
        int blank = drawable("ekgblanksegment");
        int latest = 0;
        // Keeps the drawable of the last non-blank slice in this order. Returns 0 when every slice
        // is blank.
        for (int slice : slices) {
            if (image(slice) != blank) {
                latest = image(slice);
            }
        }
        return latest;
    }
}
