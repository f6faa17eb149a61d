package com.example.android.hess_caremon_unit_v1r1mx;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Monitor screen whose parameter buttons behave in two ways. In trend mode a press shows or hides
 * the trend numbers; otherwise it toggles the button and clears the display.
 */
public class hess_unit_main_activity extends ActionBarActivity {
    /**
     * Alarm limits read by displayBPVitals. A value below a low limit or above a high limit sets
     * NIBPModeAlarm; values equal to a limit do not.
     */
    private int bpsysLowAlarm;
    private int bpsysHighAlarm;
    private int bpdiaLowAlarm;
    private int bpdiaHighAlarm;
    private int mapLowAlarm;
    private int mapHighAlarm;

    // Waveform slice images
    private ImageView oneEKGImage;
    private ImageView twoEKGImage;
    private ImageView threeEKGImage;
    private ImageView fourEKGImage;
    private ImageView fiveEKGImage;
    private ImageView sixEKGImage;
    private ImageView sevenEKGImage;
    private ImageView eightEKGImage;
    private ImageView oneCapImage;
    private ImageView twoCapImage;
    private ImageView threeCapImage;
    private ImageView fourCapImage;

    // Parameter buttons
    private ImageButton mHRonButton;
    private ImageButton mSPO2onButton;
    private ImageButton mCAPNOonButton;
    private ImageButton mBPonButton;

    // Numeric displays
    private TextView mCurrentEKGPulseValue;
    private TextView mCurrentPulseValue;
    private TextView mCurrentOxValue;
    private TextView mCurrentRespValue;
    private TextView mCurrentCO2Value;
    private TextView mCurrentBPSYSValue;
    private TextView mCurrentBPDIAValue;
    private TextView mCurrentMAPValue;
    private TextView mCurrentShockJoulesValue;
    private TextView mCurrentShockSyncValue;

    private int nonTrendPulseRate;

    /**
     * While true, the EKG button hands its clicks to the pulse oximetry button.
     */
    private boolean noEKGPulse = true;
    private boolean mHRButtonOn = false;
    private boolean mSPO2ButtonOn = false;
    private boolean mCAPNOButtonOn = false;
    private boolean mBPButtonOn = false;

    // Shock related variables
    private boolean mShockMode = false;
    /**
     * Restored to this same value each time the shock button is pressed.
     */
    private int shockCurrentIndex = 900;
    private int shockSync = 0;
    /**
     * Index into the 0 to 6 joule ladder used by the up and down buttons; 4 matches the _200
     * entry.
     */
    private int shockJoulesLevel = 4;

    // ECG trend related variables
    private int trendEKGPulseRate;
    private boolean mEKGTrendMode = false;
    /**
     * The DelayDisplay flags read true when the numbers are hidden and false when they are shown.
     */
    private boolean trendEKGDelayDisplay = true;
    private boolean trendEKGRestartSlices = true;
    private int mEKGCurrentSlice = 1;
    private int mEKGBeepTimer = 1000;
    private boolean mEKGBeep = false;

    // Capnogram trend related variables
    private boolean mCapTrendMode = false;
    private boolean trendCapDelayDisplay = true;
    private boolean trendCapRestartSlices = true;
    private int trendRespRate;
    private int trendCO2Level;
    private int mCapnogramCurrentSlice = 1;
    private int mCapBeepTimer = 1000;
    private boolean mCapBeep = false;
    private boolean mCapSoundOn = true;
    private boolean mSuppressCO2Display = false;

    // NIBP trend related variables
    private boolean mBPTrendMode = false;
    private int trendBPSYS;
    private int trendBPDIA;
    private int trendBPAutomaticMode = 0;
    private int trendBPAutomaticModeCounter = 0;
    private boolean trendBPButtonPressed = false;
    private boolean mBPInitiated = false;
    private boolean mIBPMode = false;
    private boolean trendIBPDelayDisplay = true;
    private boolean mDispMAP = false;
    /**
     * Seconds to wait before the NIBP result appears; it is converted to milliseconds at the call.
     */
    private int displayDelay = 0;
    /**
     * Volume 100 is the top of ToneGenerator's 0 to 100 scale. The generator lives as long as the
     * activity and is shared by all BP beeps.
     */
    private ToneGenerator mBPBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // Pulse oximetry trend related variables
    private boolean mPOTrendMode = false;
    private boolean trendPODelayDisplay = true;
    private int trendPulseRate;
    private int trendOxLevel;
    private int mPOBeepTimer = 1000;
    private boolean mPOBeep = false;
    private boolean NIBPModeAlarm = false;
    private boolean NIBPAlarmAllowed = false;

    @Override
    protected void onPause() {
        super.onPause();

        // Turn off the POParameters Buttons
        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
        mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
        mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);

        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
        mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
        mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);

        // Set boolean values to off
        mHRButtonOn = false;
        mSPO2ButtonOn = false;
        mCAPNOButtonOn = false;
        mBPButtonOn = false;

        // EKG Buttons
        noEKGPulse = true;
        trendEKGDelayDisplay = true;
        trendEKGRestartSlices = true;
        mEKGBeepTimer = 1000;
        mEKGBeep = false;
        mEKGTrendMode = false;

        // EKG Displays
        // Turn off ECG Pulse Rate
        mCurrentEKGPulseValue.setText("---");
        // Turn off EKG Slices
        mEKGCurrentSlice = 1;
        oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
        twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
        threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
        eightEKGImage.setImageResource(R.drawable.ekgblanksegment);

        // CO2 Buttons
        trendCapDelayDisplay = true;
        trendCapRestartSlices = true;
        mCapBeepTimer = 1000;
        mCapBeep = false;
        mCapSoundOn = true;
        ((ImageButton) findViewById(R.id.CapnoSoundButton)).setImageResource(R.drawable.ic_soundon);
        mCapTrendMode = false;

        // CO2 Displays
        mCurrentRespValue.setText("--");
        mCurrentCO2Value.setText("--");
        mCapnogramCurrentSlice = 1;
        oneCapImage.setImageResource(R.drawable.capblanksegment);
        twoCapImage.setImageResource(R.drawable.capblanksegment);
        threeCapImage.setImageResource(R.drawable.capblanksegment);
        fourCapImage.setImageResource(R.drawable.capblanksegment);

        // NIBP Buttons
        trendIBPDelayDisplay = true;  // set to be ready for trending
        mBPInitiated = false;
        mBPTrendMode = false;
        trendBPButtonPressed = false;
        trendBPAutomaticMode = 0;
        trendBPAutomaticModeCounter = 0;
        NIBPAlarmAllowed = false;

        // NIBP Displays
        mCurrentBPSYSValue.setText("---");
        mCurrentBPDIAValue.setText("---");
        mCurrentMAPValue.setText("---");

        // SPO2 Buttons
        trendPODelayDisplay = true;  // set to be ready for trending
        mPOBeepTimer = 1000;
        mPOBeep = false;
        mPOTrendMode = false;

        // SPO2 Displays
        if (noEKGPulse) mCurrentPulseValue.setText("---");
        mCurrentOxValue.setText("---");
    }


    // Controls on main Activity
    public void onEKGButtonClick(View v) {
        // Without an ECG pulse the pulse oximetry button handles the click
        if (noEKGPulse) {
            // performClick runs the click handling attached to the pulse oximetry button, so this
            // click acts exactly like an SpO2 press.
            ImageButton imagebutton = (ImageButton) findViewById(R.id.PulseOxButton);
            imagebutton.performClick();
        } else {
            // In trend mode the click only shows or hides the numbers, and trendEKGDelayDisplay
            // records which.
            if (mEKGTrendMode)
            // a numeric value and slice(s) are present
            {
                if (trendEKGDelayDisplay)
                // numeric value and slice(s) aren't shown on the screen but HR button is off
                {
                    // Turn on numeric display and slice(s)
                    mEKGBeep = true;  // Turn on ECG numeric value beeper
                    trendEKGDelayDisplay = false;  // set screen to show numeric value and slice(s)
                    // Turn on HR button
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                    mCurrentEKGPulseValue.setText(String.valueOf(trendEKGPulseRate));
                } else if (!trendEKGDelayDisplay)
                // numeric value and slice(s) are shown on the screen and HR button is on
                {
                    // Turn off numeric display and slice(s)
                    mEKGBeep = false;  // Turn off ECG numeric value beeper
                    trendEKGDelayDisplay = true;  // set screen to not show numeric value and slice(s)
                    // Turn off HR button
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                    mHRButtonOn = false;
                    mCurrentEKGPulseValue.setText("---");

                    // Reset EKG slice counter
                    mEKGCurrentSlice = 1;
                }
            } else
            // Not in trend mode
            {
                // Outside trend mode the click resets the beeper and timer, toggles the button,
                // and blanks all eight slices.
                mEKGBeepTimer = 1000;  // Set timer back to initial value
                mEKGBeep = false;  // Turn off ECG numeric value beeper
                mEKGTrendMode = false;
                // Leaving non-trend handling with noEKGPulse true sends every later EKG click to
                // the pulse oximetry button until something clears it.
                noEKGPulse = true;
                mCurrentEKGPulseValue.setText("---");
                // Toggle the HR button
                if (mHRButtonOn) {
                    // The value is on, so turn it off
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                    mHRButtonOn = false;
                } else {
                    // The value is off, so turn it on
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                }

                // Only 1 to 300 counts as a valid rate. These checks run after the toggle above
                // and force the button on, so a valid rate overrides a toggle to off. The trend
                // rate is checked second and wins when both are valid: nonTrend 80 and trend 72
                // show 72.
                if (nonTrendPulseRate > 0 && nonTrendPulseRate < 301) {
                    mCurrentEKGPulseValue.setText(String.valueOf(nonTrendPulseRate));
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                }
                if (trendPulseRate > 0 && trendPulseRate < 301) {
                    mCurrentEKGPulseValue.setText(String.valueOf(trendPulseRate));
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                }

                // Turn off ECG Slices
                mEKGCurrentSlice = 1;
                oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
                twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                eightEKGImage.setImageResource(R.drawable.ekgblanksegment);
            }
        }
    }

    public void onPulseOxButtonClick(View v) {

        if (mPOTrendMode)
            // a numeric value is present
        {
            if (trendPODelayDisplay)
            // numeric value isn't shown on the screen but SPO2 button is off
            {
                // Turn on numeric display
                mPOBeep = true;  // Turn on PO numeric value beeper
                trendPODelayDisplay = false;  // set screen to show numeric value
                // The pulse value and HR button follow SpO2 only while no ECG pulse exists; an ECG
                // pulse takes priority over the oximeter rate.
                if (noEKGPulse) {
                    // No ECG pulse, so show the trend HR and turn on the HR Parameter button
                    mCurrentPulseValue.setText(String.valueOf(trendPulseRate));
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                }
                // Turn on SPO2 numerics and Parameters button
                mCurrentOxValue.setText(String.valueOf(trendOxLevel));
                mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48on);
                mSPO2ButtonOn = true;
            } else if (!trendPODelayDisplay)
            // numeric value is shown on the screen and SPO2 button is on
            {
                // Turn off numeric display
                mPOBeep = false;  // Turn off PO numeric value beeper
                trendPODelayDisplay = true;  // set screen to not show numeric value
                if (noEKGPulse) {
                    // No ECG pulse, so turn off HR numerics and HR Parameter button
                    mCurrentPulseValue.setText("---");
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                    mHRButtonOn = false;
                }
                // Turn off SPO2 numerics and Parameters button
                mCurrentOxValue.setText("---");
                mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
                mSPO2ButtonOn = false;
            }
        } else
        // Not in trend mode
        {
            mPOBeepTimer = 1000;  // Set timer back to initial value
            mPOBeep = false;  // Turn off PO numeric value beeper
            mPOTrendMode = false;
            // Zeroing this rate puts it outside the 1 to 300 range the EKG button accepts, so that
            // button no longer shows it.
            nonTrendPulseRate = 0;
            if (noEKGPulse) {
                // No ECG pulse, so clear the pulse value
                mCurrentPulseValue.setText("---");
                // Toggle the HR button
                if (mHRButtonOn) {
                    // The value is on, so turn it off
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                    mHRButtonOn = false;
                } else {
                    // The value is off, so turn it on
                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mHRButtonOn = true;
                }
            }
            // Toggle the SPO2 button and clear the value
            if (mSPO2ButtonOn) {
                // PO button is on so turn off
                mCurrentOxValue.setText("---");
                mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
                mSPO2ButtonOn = false;
            } else {
                mCurrentOxValue.setText("---");
                mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48on);
                mSPO2ButtonOn = true;
            }
        }
    }

    public void onCapnoButtonClick(View v) {

        if (mCapTrendMode) {
            if (trendCapDelayDisplay)
            // respiration, and ET-CO2 numeric values and Capnogram(s) aren't shown on the screen and CAPNO button is off
            {
                // Turn on respiration, and ET-CO2 numeric values and Capnogram(s)
                mCapBeep = true;  // Turn on CO2 numeric value beeper
                // Showing capnography always re-enables sound and restores the sound icon,
                // whatever the sound button last set.
                mCapSoundOn = true;  // turn on audible value
                mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mCAPNOButtonOn = true;
                ((ImageButton) findViewById(R.id.CapnoSoundButton)).setImageResource(R.drawable.ic_soundon);
                trendCapDelayDisplay = false;  // set screen to show respiration, and ET-CO2 numeric values and Capnogram(s)
                // Display
                mCurrentRespValue.setText(String.valueOf(trendRespRate));
                // When CO2 display is suppressed the old CO2 text is left in place; the hide path
                // below clears it either way.
                if (!mSuppressCO2Display) {
                    mCurrentCO2Value.setText(String.valueOf(trendCO2Level));
                }
            } else {
                // respiration, and ET-CO2 numeric values and Capnogram(s) are shown on the screen and CAPNO button is on
                // Turn off respiration, and ET-CO2 numeric values and Capnogram(s)
                mCapBeep = false;  // Turn off CO2 numeric value beeper
                mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
                mCAPNOButtonOn = false;
                trendCapDelayDisplay = true;  // set screen to not show respiration, and ET-CO2 numeric values and Capnogram(s)
                // Display
                mCurrentRespValue.setText("--");
                mCurrentCO2Value.setText("--");
                // Reset Capnogram slice counter
                mCapnogramCurrentSlice = 1;
            }
        } else
        // Not in trend mode
        {
            // 1000 is the same starting value the field is declared with.
            mCapBeepTimer = 1000;  // Set timer back to initial value
            mCapBeep = false;  // Turn off CO2 numeric value beeper
            mCapTrendMode = false;
            // Toggle the CAPNO button
            if (mCAPNOButtonOn) {
                // CAPNO button is on so turn off and set to not display
                mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
                mCAPNOButtonOn = false;
            } else {
                mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mCAPNOButtonOn = true;
            }
            // Clear numerics and remove RESP, ET-CO2 from display
            mCurrentRespValue.setText("--");
            mCurrentCO2Value.setText("--");
            // Turn off Capnograms
            mCapnogramCurrentSlice = 1;
            oneCapImage.setImageResource(R.drawable.capblanksegment);
            twoCapImage.setImageResource(R.drawable.capblanksegment);
            threeCapImage.setImageResource(R.drawable.capblanksegment);
            fourCapImage.setImageResource(R.drawable.capblanksegment);
        }
    }

    /**
     * This toggles only the sound flag and icon; it is independent of the CAPNO button state.
     */
    public void onCapnoSoundButtonClick(View v) {
        ImageButton capnoSound = (ImageButton) findViewById(R.id.CapnoSoundButton);
        if (mCapSoundOn) {
            mCapSoundOn = false;
            capnoSound.setImageResource(R.drawable.ic_sound);
        } else {
            mCapSoundOn = true;
            capnoSound.setImageResource(R.drawable.ic_soundon);
        }
    }

    public void onBPButtonClick(View v) {
        if (mBPTrendMode)
        // This is trend mode so show data only
        {
            trendBPButtonPressed = true;
            // The button is forced on before the IBP branch, which can turn it off again in its
            // hide path; after NIBP it stays on until the delayed display runs.
            mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
            mBPButtonOn = true;
            // Every trend-mode press restarts the automatic-mode count, in both IBP and NIBP.
            trendBPAutomaticModeCounter = 0;
            if (mIBPMode)
            // This is IBP mode.  Toggle the on-off of the SYS, DIA, and MAP normally
            {
                if (trendIBPDelayDisplay)
                // SYS, DIA and MAP numerics aren't shown on the screen and BP button is off
                {
                    // Turn on SYS, DIA and MAP numerics
                    trendIBPDelayDisplay = false; // set screen to show SYS, DIA and MAP numerics
                    // Turn on BP button
                    mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                    mBPButtonOn = true;
                    // Display
                    int mapCalc = (trendBPDIA * 2 + trendBPSYS) / 3 ;
                    mCurrentBPSYSValue.setText(String.valueOf(trendBPSYS));
                    mCurrentBPDIAValue.setText(String.valueOf(trendBPDIA));
                    mCurrentMAPValue.setText(String.valueOf(mapCalc));
                }
                else if (!trendIBPDelayDisplay)
                // SYS, DIA and MAP numerics are shown on the screen and BP button is on
                {
                    // Turn off SYS, DIA and MAP numerics
                    trendIBPDelayDisplay = true; // set screen to not show SYS, DIA and MAP numerics
                    // Turn off BP button
                    mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                    mBPButtonOn = false;
                    // Display
                    mCurrentBPSYSValue.setText("---");
                    mCurrentBPDIAValue.setText("---");
                    mCurrentMAPValue.setText("---");
                }
            }
            else
            // This is NIBP mode.  Show SYS, DIA and MAP after the display delay
            {
                // The alarm stays blocked from the press until displayBPVitals posts the reading.
                NIBPAlarmAllowed = false;
                mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mBPButtonOn = true;
                mBPBeeper.startTone(27, 200);
                // Same truncating MAP formula as the IBP branch, so 120/80 again shows 93.
                int mapCalc = (trendBPDIA * 2 + trendBPSYS) / 3 ;
                // displayDelay counts seconds and postDelayed takes milliseconds, so 3 becomes
                // 3000 ms. A delay of 0 still posts, so the values appear only after this click
                // handler returns.
                displayBPVitals(String.valueOf(trendBPSYS), String.valueOf(trendBPDIA), String.valueOf(mapCalc), displayDelay * 1000);
            }
        } else
        // Not in trend mode
        {
            mBPTrendMode = false;
            mBPInitiated = false;
            // Toggle the BP button
            if (mBPButtonOn) {
                // BP button is on so turn off and set to not display
                mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                mBPButtonOn = false;
            } else {
                // BP button is off so turn on Red button
                mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mBPButtonOn = true;
            }
            mCurrentBPSYSValue.setText("---");
            mCurrentBPDIAValue.setText("---");
            mCurrentMAPValue.setText("---");
            // Only NIBP beeps in non-trend mode; IBP toggles silently.
            if (!mIBPMode)
                {
                    NIBPAlarmAllowed = false;
                    // Sound beep
                    mBPBeeper.startTone(27, 200);
                }
        }
    }

    public void onShockButtonClick(View v) {
        // Shock cycle is only initiated while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
            // Each shock press restarts at 900, the same value the field starts with.
            shockCurrentIndex = 900;
            mShockMode = true;
        }
    }

    public void onShockSyncButtonClick(View v) {
        // Sync button clicked so toggle sync
        // Only while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
            // shockSync holds only 0 or 1 here.
            if (shockSync == 0)
            // Button is off so turn it on
            {
                shockSync = 1;
                // Display Yes
                mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_Yes));
            }
            else
            // Button is on so turn it off
            {
                shockSync = 0;
                // Display No
                mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_No));
            }
        }
    }

    public void onShockJoulesUpButtonClick(View v) {
        // Only while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
            // Levels 0 to 6 follow the resource names _10, _50, _75, _100, _200, _300 and _360. Up
            // stops at 6, and an out-of-range level falls back to 4, the starting level.
            switch (shockJoulesLevel) {
                case 0:
                    shockJoulesLevel = 1;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_50));
                    break;
                case 1:
                    shockJoulesLevel = 2;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_75));
                    break;
                case 2:
                    shockJoulesLevel = 3;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_100));
                    break;
                case 3:
                    shockJoulesLevel = 4;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
                    break;
                case 4:
                    shockJoulesLevel = 5;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_300));
                    break;
                case 5:
                    shockJoulesLevel = 6;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_360));
                    break;
                case 6:
                    shockJoulesLevel = 6;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_360));
                    break;
                default:
                    shockJoulesLevel = 4;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
                    break;
            }
        }
    }

    public void onShockJoulesDownButtonClick(View v) {
        // Only while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
            // Down stops at level 0; an out-of-range level falls back to 4, like the up button.
            switch (shockJoulesLevel) {
                case 0:
                    shockJoulesLevel = 0;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_10));
                    break;
                case 1:
                    shockJoulesLevel = 0;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_10));
                    break;
                case 2:
                    shockJoulesLevel = 1;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_50));
                    break;
                case 3:
                    shockJoulesLevel = 2;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_75));
                    break;
                case 4:
                    shockJoulesLevel = 3;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_100));
                    break;
                case 5:
                    shockJoulesLevel = 4;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
                    break;
                case 6:
                    shockJoulesLevel = 5;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_300));
                    break;
                default:
                    shockJoulesLevel = 4;
                    mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
                    break;
            }
        }
    }


    // One-pass display of BP vitals after a given wait
    public void displayBPVitals(final String bpSYSDisplay, final String bpDIADisplay, final String mapDisplay, int delay) {

        // The Handler binds to the calling thread's looper, which is the UI thread when reached
        // from a click. Each call posts its own one-shot runnable, and nothing here removes an
        // earlier one, so every press queues its own display.
        Handler DisplayBP = new Handler();
        DisplayBP.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The alarm is cleared and then rebuilt from the new values. The alarm is
                        // allowed only from this point until the next BP press or onPause clears
                        // NIBPAlarmAllowed.
                        NIBPModeAlarm = false;
                        NIBPAlarmAllowed = true;
                        mCurrentBPSYSValue.setText(bpSYSDisplay);
                        mCurrentBPDIAValue.setText(bpDIADisplay);
                        mCurrentMAPValue.setText(mapDisplay);
                        // A finished reading turns the BP button back off, so the next press
                        // starts a new cycle.
                        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                        mBPButtonOn = false;
                        // Sound beep
                        mBPBeeper.startTone(10, 2500);
                        // The strings come from String.valueOf(int), so parseInt does not throw on
                        // them. The limits are exclusive: a value equal to a limit raises no
                        // alarm.
                        if (Integer.parseInt(bpSYSDisplay) < bpsysLowAlarm) {
                            NIBPModeAlarm = true;
                        }
                        if (Integer.parseInt(bpSYSDisplay) > bpsysHighAlarm) {
                            NIBPModeAlarm = true;
                        }
                        if (Integer.parseInt(bpDIADisplay) < bpdiaLowAlarm) {
                            NIBPModeAlarm = true;
                        }
                        if (Integer.parseInt(bpDIADisplay) > bpdiaHighAlarm) {
                            NIBPModeAlarm = true;
                        }
                        // MAP limits count toward the alarm only when MAP display is enabled; SYS
                        // and DIA are always checked.
                        if(mDispMAP){
                            if (Integer.parseInt(mapDisplay) < mapLowAlarm) {
                                NIBPModeAlarm = true;
                            }
                            if (Integer.parseInt(mapDisplay) > mapHighAlarm) {
                                NIBPModeAlarm = true;
                            }
                        }
                    }
                }, delay
        );


    }
}
