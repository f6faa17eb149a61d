package com.example.android.hess_caremon_unit_v1r1mx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules under the vitals: trend ramps, alarm limits and the defibrillator's joules. */
public class VitalsRulesTest extends MonitorHarness {

    @Test
    public void aSlowFallingRampStepsEachIntervalAndHoldsAtItsEnd() {
        start();
        send(CAPNO, ALL_UNITS, FIXED, 20, 40);
        // Respiration 20 down to 12 over 40 s: one breath less every 5 s.
        send(CAPNO, ALL_UNITS, TREND, 20, 12, 40, 0, 40, 40, 1, 0, 0);
        run(4000);
        assertEquals("20", text(R.id.respcurrent));
        run(1000);
        assertEquals("19", text(R.id.respcurrent));
        run(35000);
        assertEquals("12", text(R.id.respcurrent));
        run(10000);
        assertEquals("12", text(R.id.respcurrent));
    }

    @Test
    public void settingsReadAtStartAreClampedAndOrdered() throws Exception {
        // The high limit below the low one is raised to it; text that is no number falls back.
        saveSettings("<pulseratelowalarm>150</pulseratelowalarm><pulseratehighalarm>120</pulseratehighalarm>"
                + "<oxlevellowalarm>none</oxlevellowalarm>");
        start();
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 150, 0);
        run(3000);
        assertEquals(0, tones(MonitorJobsTest.ALARM));
        send(PULSE_OX, ALL_UNITS, FIXED, 0, 151, 0);
        run(3000);
        assertEquals(3, tones(MonitorJobsTest.ALARM));
    }

    @Test
    public void joulesStopAtBothEndsOfTheLadder() throws Exception {
        saveSettings("<dispshock>Yes</dispshock>");
        start();
        send(EKG, ALL_UNITS, FIXED, 0, 60);
        send(EKG, ALL_UNITS, TREND, 0, 60, 0, 60, 1, 0, 0, 0, 0, 255, 0, 0);
        String[] up = {"300 J", "360 J", "360 J"};
        for (String joules : up) {
            click(R.id.ShockJoulesUpButton);
            assertEquals(joules, text(R.id.shockjoulescurrent));
        }
        String[] down = {"300 J", "200 J", "100 J", "75 J", "50 J", "10 J", "10 J"};
        for (String joules : down) {
            click(R.id.ShockJoulesDownButton);
            assertEquals(joules, text(R.id.shockjoulescurrent));
        }
    }
}
