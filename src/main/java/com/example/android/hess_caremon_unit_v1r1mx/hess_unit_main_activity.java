/*
 * Scans Bluetooth LE advertisements in repeating 4750 ms windows and rebuilds a 23-byte packet
 * from each advertisement's manufacturer data. When the checksum holds and the packet is new and
 * addressed to this unit, it updates the EKG, pulse oximetry, capnography or blood pressure
 * channel that the packet names. A channel holds either fixed readings or a trend, which a
 * one-second loop steps from a start value to an end value. Separate handler loops beep and draw
 * waveform slices at intervals derived from the current rates. A settings file in app storage
 * supplies the unit address, alarm limits and display options.
 */
package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Monitor screen for one unit. It reads advertising packets, keeps those addressed to
 * deviceAddress or to 65535, and drives the EKG, pulse oximetry, capnography and blood pressure
 * displays from them. Each trended value keeps a start, end, duration, increment, interval and
 * counter, all set when a trend packet arrives.
 *
 * The EKG, capnography, pulse oximetry and blood pressure readouts are driven by handler loops
 * that are all started in onCreate and ended in onDestroy. Every loop posts on mLoopHandler,
 * created on the main thread, so they all run on the UI looper. The fields they share are
 * therefore never read and written at the same time, and the loops may update views directly.
 *
 * Each time the screen resumes it reloads the settings file, clamps every alarm limit into range,
 * and returns all channels, trend modes and shock controls to their idle state.
 *
 * The parameter buttons behave in two ways. In trend mode a press shows or hides the trend
 * numbers; otherwise it toggles the button and clears the display.
 */
public class hess_unit_main_activity extends ActionBarActivity {

    private final static String TAG = hess_unit_main_activity.class.getSimpleName();

    /**
     * Installed as the support action bar in onCreate, so the menu inflated in onCreateOptionsMenu
     * appears on it. Its title text view is the one that turns cyan for a moment on each accepted
     * packet.
     */
    private Toolbar toolbar;

    /**
     * Bound in onCreate to the pulsecurrent view, the same id as mCurrentEKGPulseValue, so pulse
     * oximetry writes and EKG writes land on one shared figure. Which of the two may write at a
     * given time is decided by noEKGPulse.
     */
    private TextView mCurrentPulseValue;
    /**
     * SpO2 figure. It shows clamped 0..100 text from a fixed reading, or trendOxLevel while an
     * oximeter trend is shown, and dashes whenever the channel is off, hidden or reset.
     */
    private TextView mCurrentOxValue;
    // Vital Sign Value Views in XML Layouts
    // Hess CareMon Unit Vitals Settings
    // Numeric displays
    private TextView mCurrentEKGPulseValue;
    /**
     * Respiration figure. It is written by capnography packets, by the trend loop while a
     * capnography trend is shown, and by the CAPNO button; empty states show two dashes, or three
     * after a resume.
     */
    private TextView mCurrentRespValue;
    /**
     * CO2 figure. While CO2 display is suppressed, fixed and trended updates skip it, so it keeps
     * the dashes written just before; the CO2 value still takes part in the limit checks.
     */
    private TextView mCurrentCO2Value;
    /**
     * Systolic figure. In IBP mode it tracks the trended value every second once shown; in NIBP
     * mode it changes only when a delayed reading from displayBPVitals runs.
     */
    private TextView mCurrentBPSYSValue;
    /**
     * Diastolic figure, updated at every place that writes the systolic figure, and with the same
     * rules.
     */
    private TextView mCurrentBPDIAValue;
    /**
     * Mean arterial pressure, shown as (2 x diastolic + systolic) / 3 with integer division:
     * 120/80 gives (160 + 120) / 3 = 93. The view is hidden unless the MAP setting is yes.
     */
    private TextView mCurrentMAPValue;
    /**
     * Shows the sync label chosen by onShockSyncButtonClick. onCreate and onResume reset it to the
     * No label together with shockSync 0.
     */
    private TextView mCurrentShockSyncValue;
    /**
     * Shows the joule label that goes with shockJoulesLevel. The up and down handlers set the
     * level and the label together, so the two stay paired.
     */
    private TextView mCurrentShockJoulesValue;

    /**
     * Alarm limits. After parsing in onCreate or onResume, each low limit lies in its vital's
     * range, and each high limit is clamped to the range top and raised to the low when below it,
     * so low never exceeds high. The checks compare strictly, so a value equal to a limit does not
     * alarm.
     */
    private int pulserateHighAlarm;
    private int pulserateLowAlarm;
    /**
     * SpO2 limits range over 0..100. With the defaults 0 and 100, no SpO2 value in 0..100 can
     * alarm, because the comparisons are strict.
     */
    private int oxlevelHighAlarm;
    private int oxlevelLowAlarm;
    /**
     * Respiration limits range over 1..99, the same range that received rates are clamped to, so
     * the defaults 1 and 99 never alarm.
     */
    private int resprateHighAlarm;
    private int resprateLowAlarm;
    /**
     * CO2 limits range over 0..99, with defaults 0 and 99 that cover every value a packet can
     * produce after clamping.
     */
    private int co2levelHighAlarm;
    private int co2levelLowAlarm;
    /**
     * Systolic limits range over 0..250. Received pressures are clamped to 1..250, so the defaults
     * 0 and 250 never alarm.
     */
    private int bpsysHighAlarm;
    private int bpsysLowAlarm;
    /**
     * Diastolic limits, with the same 0..250 range and defaults as systolic.
     */
    private int bpdiaHighAlarm;
    private int bpdiaLowAlarm;

    /**
     * 1 while no pulse rate is held, otherwise the last fixed pulse rate from either device.
     *
     * The BasicModeValue fields are the fixed readings checked against the alarms outside trend
     * mode. The limits are filled from settings and clamped in onCreate.
     */
    private int pulserateBasicModeValue;
    /**
     * Fixed SpO2 from a pulse oximetry fixed packet, clamped to 0..100; an off packet sets it back
     * to 0. The trend loop checks it against the SpO2 limits each second while the oximeter beeps
     * outside trend mode.
     */
    private int oxlevelBasicModeValue;
    /**
     * Fixed respiration rate: 1..99 from a capnography fixed packet, and 1 after an off packet.
     */
    private int resprateBasicModeValue;
    /**
     * Fixed CO2 level: 0..99, and also 0 after an off packet. It is checked against the CO2 limits
     * even when the CO2 figure is suppressed.
     */
    private int co2levelBasicModeValue;
    /**
     * Fixed systolic reading: 1..250, or 0 after an off packet. Together with the diastolic value
     * it feeds the IBP-mode limit checks; NIBP readings are judged in displayBPVitals instead.
     */
    private int bpsysBasicModeValue;
    /**
     * Fixed diastolic reading, with the same range and reset as systolic.
     */
    private int bpdiaBasicModeValue;

    // BLE Specific Declarations
    /** LE Bluetooth Sensor Definitions **/
    /**
     * Used in onScanFailed to turn Bluetooth off.
     *
     * Both a null adapter and a disabled one send onResume down the enable-and-finish path.
     */
    private BluetoothAdapter mBluetoothAdapter; // bluetooth adapter to test during onResume call
    /**
     * Taken from the default adapter after onCreate finds Bluetooth enabled. scanLeAdvertisements
     * starts and stops scans on it with mScanCallback, and touches it only while the adapter
     * reports enabled.
     */
    private BluetoothLeScanner mBluetoothLeScanner;

    // declare flags for handling buttons
    boolean transmitClickable = true; // are buttons responsive? reset to true in onResume once transmitClickDelay has passed since the last click
    int transmitClickDelay = 1000; // number of milliseconds to delay between button clicks
    // declare timer variables
    long clickWait = System.currentTimeMillis();

    /**
     * Turned into a ParcelUuid each time scanLeAdvertisements starts a scan.
     */
    private final static String ble_uuid = "00001802-0000-1000-8000-00805f9b34fb";

    // BT LE scan
    private Handler mBLEScanStopHandler = new Handler();
    // The loops, the extra oximeter beat and the delayed BP display all post here, so onDestroy
    // can end them with the activity.
    private final Handler mLoopHandler = new Handler();
    /**
     * Set true when a scan starts, and false when the delayed stop runs or a scan is stopped
     * directly. onDestroy reads it to decide whether a scan still needs stopping.
     */
    private boolean mScanning = false;

    /**
     * Length of each scan in ms. Scans start every mScanTimer ms, so 5000 - 4750 leaves a 250 ms
     * gap with no scan between windows.
     */
    private int mScanPeriod = 4750;
    /**
     * Also the delay before the first scan after onCreate, so nothing is received during the first
     * five seconds on screen.
     */
    private int mScanTimer = 5000; // 5 sec loop
    /**
     * 0x15 is 21, the device type number that the scan callback routes to the EKG channel.
     */
    private byte deviceType = 0x15;
    // General Settings
    // declare other variables
    // this will get set by the settings file
    private int deviceAddress = 0; // parsed as hex from the settings file
    // Last valid 23 byte packet, handed to constructPacket for each new packet
    private byte[] lastValidPacket = new byte[23];

    // Other Declarations
    private int mTrendTimer = 1000; // 1 sec loop

    /**
     * True while no EKG rate is in effect. Only while it is true may pulse oximetry packets write
     * the shared pulse display and HR button.
     *
     * While true, the oximeter beeps and writes the shared pulse figure, and its pulse rate is
     * checked against the pulse limits.
     *
     * onResume sets this back to true on every pass, before the pulse text is reset.
     *
     * While true, the EKG button hands its clicks to the pulse oximetry button.
     */
    private boolean noEKGPulse = true; // true while no EKG pulse has been found
    // EKG controls/flags
    private boolean mHRButtonOn = false; // is the heart rate function activated?
    // SpO2 controls/flags
    private boolean mSPO2ButtonOn = false; // is the SpO2 function activated?
    // Capnography controls/flags
    private boolean mCAPNOButtonOn = false; // is the CAPNO function activated?
    // BP controls/flags
    private boolean mBPButtonOn = false; // is the NIBP function activated?

    // Pulse rate display refresh control variables, reset in onResume
    /**
     * With mPulseRateDisplayInterval at 0, this timestamp starts at construction time and is not
     * pushed forward by any interval.
     *
     * Earliest time in ms at which the shared pulse figure may change again. The EKG and oximeter
     * writers both read it and both push it forward.
     */
    long nextAllowedPulseRateDisplay = System.currentTimeMillis();
    // Pulse rate display interval is set to zero by default (update display immediately), then overwritten during onResume
    private int mPulseRateDisplayInterval = 0;

    // Irregular EKG turned off by default
    private boolean irregularEKGActivity = false;
    // Shock controls/flags
    private boolean mDispShock = false; // show or hide shock function? default is no
    // Shock related variables
    private boolean mShockMode = false; // is shock in "shock in x seconds" mode?
    /**
     * The current index starts one below shockStartIndex, so it sits outside the 901..904 range
     * (four steps) until it is first advanced.
     *
     * 900 is the idle value. Each beat in shock mode adds one before the range check.
     *
     * Restored to this same value each time the shock button is pressed.
     */
    private int shockCurrentIndex = 900;
    /**
     * Fixed at construction, one above and four above the idle index, so these stay 901 and 904
     * even as shockCurrentIndex changes.
     */
    private int shockStartIndex = 901;
    private int shockLastIndex = 904;
    /**
     * Beat interval forced on the EKG loop while a shock frame is drawn. Each of the four frames
     * therefore stays for 1000 ms, whatever the trend rate.
     */
    private int shockModeTimerInterval = 1000;
    private int shockSync = 0; // is the shock synchronized? default is no (0 = no)
    /**
     * Paired with the joules label shown in the view. Level 4 starts with the 200 J label.
     *
     * Level 4 is shown as 200 joules. onResume sets this number and the joules text back together.
     *
     * Index into the 0 to 6 joule ladder used by the up and down buttons; 4 matches the _200
     * entry.
     */
    private int shockJoulesLevel = 4; // joules select level (4 = 200)

    // EKG Feed Trend Settings
    // EKG trending/display controls
    private boolean mEKGTrendMode = false; // is the EKG function in trend mode?
    // EKG Feed Settings
    private int EKGWaveforms = 29;
    /**
     * The primary EKG waveform number, 0 to EKGWaveforms.
     *
     * Rhythm index chosen for the EKG strip, 0..29. 901..904 are used only for the shock frames
     * and never stored here.
     */
    private int EKGType = 0;

    // multi waveform trend
    private int multiWaveFormMode = 0;
    /**
     * Frame sequences. For rhythms 1, 15, 18, 22 and 26, the EKG loop moves the current index up
     * one each beat, wraps from the last index back to the start, and draws that frame. The EKG
     * trend handler sets these up, and so does every toggle switch.
     */
    private int multiWaveFormCurrentIndex = 0;
    private int multiWaveFormStartIndex = 0;
    private int multiWaveFormLastIndex = 0;

    /**
     * Primary rhythm's run length in beats, from packet byte 14. The toggle in the EKG loop uses
     * it when switching back to the primary.
     */
    private int trendPrimaryDuration;
    /**
     * Packet byte 15. A value of 0 keeps the shown rate steady, and 255 makes each primary beat
     * silent while its slice is still drawn. Any other value n adds a random 1 to (start + end) /
     * 2 / n - 1 to the shown rate, or exactly 1 when that bound is below 2.
     */
    private int trendPrimaryIrregular;
    /**
     * With the minimum and maximum both 1, the primary random range holds a single value until
     * they are changed.
     *
     * Default random range. An irregularity value of 0 leaves whatever range was set last.
     */
    private int trendPrimaryMinRand = 1;
    private int trendPrimaryMaxRand = 1;
    /**
     * Primary rhythm number from packet byte 13; any value above EKGWaveforms is replaced by 0.
     */
    private int trendPrimaryWaveForm;
    /**
     * Alternate rhythm's run length in beats, from byte 17. It is set to 0 when toggling is off.
     */
    private int trendAlternateDuration;
    /**
     * Alternate irregularity from byte 18, with the same meaning as the primary one. It is set to
     * 0 when toggling is off, so it then plays no part in the irregular checks.
     */
    private int trendAlternateIrregular;
    /**
     * Random range for the alternate rhythm, computed from the trend's start and end in the same
     * way as the primary range.
     */
    private int trendAlternateMinRand = 1;
    private int trendAlternateMaxRand = 1;
    /**
     * Alternate rhythm number from byte 16, where 255 switches the toggle off. Other values are
     * used without a range check, and numbers with no case in the EKG loop's switch draw the
     * normal segment.
     */
    private int trendAlternateWaveForm;
    /**
     * Set back to true on every resume.
     *
     * The DelayDisplay flags read true when the numbers are hidden and false when they are shown.
     */
    private boolean trendEKGDelayDisplay = true; // should we delay the EKG trending display?
    /**
     * Set by every EKG trend packet that arrives outside a shock, and by onCreate, onResume and
     * onPause. The EKG loop clears it after blanking the strip and returning to slice 1.
     */
    private boolean trendEKGRestartSlices = true; // does the EKG trending display need to be reloaded?
    // toggle mode
    private int waveToggleMode = 0;
    /**
     * The toggle counts beats of the current rhythm in waveToggleCycleCounter. Once the count
     * exceeds waveToggleCurrentDuration, it restarts at 1 and waveToggleCurrentWave flips between
     * 0 (primary) and 1 (alternate).
     */
    private int waveToggleCycleCounter = 0;
    private int waveToggleCurrentDuration = 0;
    private int waveToggleCurrentWave = 0;

    // EKG
    // EKG FeedSlice Settings
    private int mEKGCurrentSlice = 1; // what slice of the EKG trending display is active right now? initialized to 1
    /**
     * Drawable name, resolved with getIdentifier whenever a slice is drawn. In trend mode the EKG
     * loop sets it each beat from the rhythm switch; basic mode draws whatever the last fixed
     * packet set.
     */
    private String displayEKGWave = "ekgnormalsegment";
    // EKG Beep Support
    private int mEKGBeepTimer = 1000; // timer to put a little delay between EKG alarm beeps, set to 1000 by default
    /**
     * While false, the EKG loop only reschedules itself and the alarm check skips the EKG pulse
     * limits.
     */
    private boolean mEKGBeep = false; // off by default.
    /**
     * Full-volume generator for EKG beats and the low shock tone. onDestroy releases it after the
     * loops have been removed.
     */
    private ToneGenerator mEKGBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // Capnogram
    // Capnogram Settings
    // Capnogram trending/display controls
    // Capnogram trend related variables
    private boolean mCapTrendMode = false; // is the Capnogram function in trend mode?
    // Capnogram Feed Settings
    private int capnogramWaveforms = 9;
    /**
     * Capnogram family from byte 15 of a capnography trend packet, 0..9, with larger values
     * replaced by 0. Families 0 to 6 scale with the CO2 level; families 7, 8 and 9 each use one
     * fixed drawable.
     */
    private int capnogramType = 0;
    private boolean trendCapDelayDisplay = true; // should we delay the Capnogram trending display?
    private boolean trendCapRestartSlices = true; // does the Capnogram trending display need to be reloaded?
    // Capnogram FeedSlice Settings
    private int mCapnogramCurrentSlice = 1; // what slice of the Capnogram trending display is active right now? initialized to 1
    /**
     * Drawable name for the next capnogram slice. For families 0 to 6, a size suffix from 10 to 70
     * follows the CO2 level.
     */
    private String displayCapnogramWave = "capnormalsegment";
    // CAP Beep Support
    private int mCapBeepTimer = 1000; // timer to put a little delay between respiration and CO2 alarm beeps, set to 1000 by default
    /**
     * Gates the capnography loop and the respiration and CO2 limit checks. A fixed or trend packet
     * turns it on; an off packet or a hiding press turns it off.
     */
    private boolean mCapBeep = false; // off by default.
    private boolean mCapSoundOn = true; // sound for respiration waveform ON by default
    /**
     * Plays one 1000 ms tone per breath while mCapSoundOn is true. onDestroy releases it.
     */
    private ToneGenerator mCapBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // BP controls/trending/display controls
    private boolean mSuppressCO2Display = false; // suppress CO2 numeric display, determined by settings option

    // Blood Pressure
    // NIBP trend related variables
    private boolean mBPTrendMode = false; // is the BP function in trend mode?
    /**
     * Current trended systolic pressure. It is 0 until the first BP trend packet seeds it from the
     * start value, and after that it keeps its value between trends.
     */
    private int trendBPSYS;
    /**
     * Current trended diastolic pressure, seeded and kept in the same way as systolic.
     */
    private int trendBPDIA;
    // BP Trend Support
    private int trendBPSYSStart;
    private int trendBPSYSEnd;
    private int trendBPDIAStart;
    private int trendBPDIAEnd;
    /**
     * Durations in trend-loop ticks of 1000 ms, from packet bytes 9 and 13; a 0 becomes 1.
     */
    private int trendBPSYSDuration;
    private int trendBPDIADuration;
    /**
     * Pressure trends move by an increment every IncrementInterval ticks. For example, systolic
     * 120 to 160 over 20 ticks gives 40 / 20 = 2 per tick. 120 to 130 over 20 ticks gives 10 / 20
     * = 0, so the step becomes 1, taken every 20 / 10 = 2 ticks.
     */
    private int BPSYSIncrement = 0;
    private int BPSYSIncrementInterval = 1;
    /**
     * Counts ticks since the last systolic move. Every BP trend packet resets it.
     */
    private int BPSYSTrendCounter = 0;
    private int BPDIAIncrement = 0;
    private int BPDIAIncrementInterval = 1;
    /**
     * Counts ticks since the last diastolic move.
     */
    private int BPDIATrendCounter = 0;
    private int trendBPAutomaticMode = 0; // automatic BP reading mode, 0 = none
    private int trendBPAutomaticModeCounter = 0; // how many times has the timer gone off since the button was pressed?
    private boolean trendBPButtonPressed = false; // has the BP button been pressed?
    private boolean mBPInitiated = false; // during NIBP mode, has the user initiated a BP reading attempt?
    private boolean mIBPMode = false; // assume a non-invasive pressure display by default, unless the user has set the flag in their settings
    private boolean trendIBPDelayDisplay = true; // should we delay the BP trend display when IBP mode is detected?
    /**
     * MAP limits: 0..250, with the high at least the low. They are checked only while MAP display
     * is on.
     */
    private int mapHighAlarm;
    private int mapLowAlarm;
    private boolean mDispMAP = false; // should we display/calculate MAP (mean arterial pressure)? default is no, set to yes if the setting for it is on
    /**
     * Clamped to 0..15 in onResume. Text that is not a number gives 0.
     *
     * Seconds to wait before the NIBP result appears; it is converted to milliseconds at the call.
     */
    private int displayDelay = 0; // how long to delay when switching between NIBP and IBP, default is nothing, can be overwritten in the Settings to up to 15.
    /**
     * Blood pressure tones use their own full-volume generator, created when the activity is
     * constructed.
     *
     * Volume 100 is the top of ToneGenerator's 0 to 100 scale. The generator lives as long as the
     * activity and is shared by all BP beeps.
     */
    private ToneGenerator mBPBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // Trend values
    // Trend Line Declarations
    // ECG trend related variables
    private int trendEKGPulseRate;
    /**
     * Trend start and end, clamped to 1 to 300. trendEKGPulseRate is the current rate and stays 0
     * until the first trend.
     *
     * The trend moves the current value from Start toward End. Each vital has the same triple of
     * current, Start and End.
     */
    private int trendEKGPulseStart;
    private int trendEKGPulseEnd;
    /**
     * Length of the EKG rate trend in one-second ticks, from byte 11; a 0 becomes 1.
     */
    private int trendEKGPulseDuration;

    /**
     * Oximeter trend rate. A value of 0 means no oximeter trend, and fixed and off packets set it
     * back to 0. The EKG off handler and the EKG button show it when it lies between 1 and 300.
     */
    private int trendPulseRate;
    // PO Support
    private int trendPulseStart;
    /**
     * Oximeter trend end rate, 1..300.
     */
    private int trendPulseEnd;
    /**
     * Oximeter trend length in ticks, from byte 11, at least 1.
     */
    private int trendPulseDuration;

    /**
     * Current trended respiration rate. It is 0 until the first capnography trend; later trends
     * either continue from it or reset it to their start, depending on the use-existing byte.
     */
    private int trendRespRate;
    // Capnogram Feed Trend Settings
    private int trendRespStart;
    /**
     * Respiration trend end, clamped to 1..99.
     */
    private int trendRespEnd;
    /**
     * Respiration trend length in ticks, at least 1.
     */
    private int trendRespDuration;

    /**
     * Current trended SpO2 level. Unlike the rates, a trend packet treats only a negative level as
     * unset, so the initial 0 goes into the use-existing step as if it were a held level.
     */
    private int trendOxLevel;
    // PO Feed Trend Settings
    private int trendOxStart;
    /**
     * SpO2 trend end, 0..100.
     */
    private int trendOxEnd;
    /**
     * SpO2 trend length in ticks, at least 1.
     */
    private int trendOxDuration;

    /**
     * Current trended CO2 level, 0..99.
     */
    private int trendCO2Level;
    /**
     * CO2 trend start and end fall to 0, not 1, when below 1.
     */
    private int trendCO2Start;
    private int trendCO2End;
    /**
     * CO2 trend length in ticks, at least 1.
     */
    private int trendCO2Duration;

    /**
     * EKG rate step per move. For example, 60 to 70 over 30 ticks gives 10 / 30 = 0, so the step
     * becomes 1, taken every 30 / 10 = 3 ticks, and the rate reaches 70 after 30 ticks.
     */
    private int EKGPulseRateIncrement;
    // Current Vital supported Varibles
    private int EKGPulseRateIncrementInterval;
    /**
     * Ticks since the last EKG rate move. Each EKG trend packet resets it to 0.
     */
    private int EKGPulseRateTrendCounter;

    /**
     * Oximeter pulse rate trend, using the same step, interval and counter scheme as the EKG rate.
     */
    private int pulseRateIncrement;
    private int pulseRateIncrementInterval;
    private int pulseRateTrendCounter;

    /**
     * Respiration trend step, interval and counter, computed when a capnography trend packet
     * arrives.
     */
    private int respIncrement;
    private int respIncrementInterval;
    private int respTrendCounter;

    /**
     * SpO2 trend step, interval and counter, computed when a pulse oximetry trend packet arrives.
     */
    private int oxLevelIncrement;
    private int oxLevelIncrementInterval;
    private int oxLevelTrendCounter;

    /**
     * CO2 trend step, interval and counter. Each CO2 move also refreshes the breath interval from
     * the respiration rate.
     */
    private int co2Increment;
    private int co2IncrementInterval;
    private int co2TrendCounter;

    /**
     * The last fixed CO2 level from a type 19 packet, 0 to 99.
     *
     * CO2 level used to size the capnogram in basic (non-trend) mode.
     */
    private int singleCO2Level;

    // Pulse oximeter (POx) trending/display controls
    // Pulse oximetry trend related variables
    private boolean mPOTrendMode = false; // is the POx function in trend mode?
    private boolean trendPODelayDisplay = true; // should we delay the POx trending display?
    private int mPOBeepTimer = 1000; // timer to put a little delay between pulse rate alarm beeps, set to 1000 by default
    /**
     * Gates the oximeter loop and its pulse and SpO2 limit checks. Fixed and trend packets turn it
     * on; off packets and hiding presses turn it off.
     */
    private boolean mPOBeep = false; // off by default.
    /**
     * Plays single beats and both tones of a double beat. onDestroy releases it.
     */
    private ToneGenerator mPOBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    /**
     * Beats since the last irregular oximeter beat. It is reset to 0 by each oximeter trend packet
     * and after every irregular beat.
     */
    private int trendArrhythmiaCounter;
    /**
     * Kind of irregular beat, from byte 14. Below 2 gives a double beat, and 2 or more gives a
     * silent beat. It is raised to 1 when a rate is set but the type byte is 0.
     */
    private int trendArrhythmiaType;

    /**
     * Set to 0, 4 or 10 by a pulse oximetry trend packet.
     *
     * The oximeter adds an extra or dropped beat every trendArrhythmiaRate beats. 0 turns this
     * off. Type below 2 gives a double beep, and any other type gives a silent beat.
     */
    private int trendArrhythmiaRate;

    /**
     * Last fixed oximeter rate, 1..300. Off and trend packets clear it to 0, and so does a pulse
     * oximetry button press outside trend mode. While it is set, the EKG off handler and an EKG
     * button press show it.
     */
    private int nonTrendPulseRate;

    // WAVE AND TREND ANIMATION SETTINGS
    // Multi-Parameter Monitor Image Views in XML Layouts
    // EKG View
    // Waveform slice images
    private ImageView oneEKGImage;
    /**
     * Strip slices two to eight. Together with slice one they form an eight-beat sweep in which
     * each beat fills the next slice.
     */
    private ImageView twoEKGImage;
    private ImageView threeEKGImage;
    private ImageView fourEKGImage;
    private ImageView fiveEKGImage;
    private ImageView sixEKGImage;
    private ImageView sevenEKGImage;
    private ImageView eightEKGImage;

    /**
     * Overlay views, one per slice. Each beat starts a 100-pixel horizontal slide on the overlay
     * of the drawn slice; the slide lasts one beat interval and fillAfter holds it at its end.
     */
    private ImageView oneEKGAnimImage;
    private ImageView twoEKGAnimImage;
    private ImageView threeEKGAnimImage;
    private ImageView fourEKGAnimImage;
    private ImageView fiveEKGAnimImage;
    private ImageView sixEKGAnimImage;
    private ImageView sevenEKGAnimImage;
    private ImageView eightEKGAnimImage;

    // Capnogram View
    private ImageView oneCapImage;
    /**
     * Capnogram slices two to four. Together with slice one they form a four-breath sweep.
     */
    private ImageView twoCapImage;
    private ImageView threeCapImage;
    private ImageView fourCapImage;

    /**
     * Capnogram overlays, slid 200 pixels over one breath interval when their slice is drawn.
     */
    private ImageView oneCapAnimImage;
    private ImageView twoCapAnimImage;
    private ImageView threeCapAnimImage;
    private ImageView fourCapAnimImage;

    // ALARM BEEPERS

    private ToneGenerator mAlarm = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // NIBP ALARMS

    private boolean NIBPModeAlarm = false;
    /**
     * Only displayBPVitals sets this to true, so an NIBP alarm never sounds before a reading has
     * been displayed.
     */
    private boolean NIBPAlarmAllowed = false; // are NIBP alarms allowed? reset to false during onResume

    // SET UP BUTTONS

    // Vital Sign Monitor Device Buttons in XML Layouts
    // declare image buttons
    // Parameter buttons
    private ImageButton mHRonButton;
    /**
     * Parameter button images switch between powerbuttonicon48 and powerbuttonicon48on. Each
     * change is made together with the matching ButtonOn flag.
     */
    private ImageButton mSPO2onButton;
    private ImageButton mCAPNOonButton;
    private ImageButton mBPonButton;

    // Call Back Function to process advertising data in Central or Hub Unit
    private ScanCallback mScanCallback = new ScanCallback() {
        // Receives each advertisement. It rebuilds the packet with constructPacket and acts only
        // on status 0 packets of device type 17, 19, 20 or 21 that are addressed to this unit. It
        // then stores the packet and dispatches on the device type and on byte 6.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // A result without a scan record is skipped. The packet is rebuilt from the record's
            // text form, which constructPacket searches for the manufacturer data list.
            if (result != null && result.getScanRecord() != null) {
                String advertData = result.getScanRecord().toString();
                // Create byte array
                byte[] thePacket = new byte[23];
                // Construct packet from returned string
                int packetStatus = constructPacket(advertData, thePacket, lastValidPacket);
                // Get Device Type Transmitting
                int transmitDeviceType = thePacket[3];
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; byte -21 becomes
                // 235. Every byte read from the packet below goes through the same step.
                if (transmitDeviceType < 0) {
                    transmitDeviceType = transmitDeviceType + 256;
                }
                // Status 0 means a valid checksum and a packet that differs from the last accepted
                // one. Repeated advertisements of an unchanged packet therefore do nothing, and
                // statuses 1, 2 and 3 are dropped silently.
                if (packetStatus == 0) {
                    // Judged by the handlers below: 17 is pulse oximetry, 19 capnography, 20 blood
                    // pressure and 21 EKG. Other types are ignored even when the checksum is
                    // valid.
                    if (transmitDeviceType == 17 || transmitDeviceType == 19 || transmitDeviceType == 20 || transmitDeviceType == 21) {
                        // Get Transmitting Device Address
                        int transmitDeviceMSB = thePacket[4];
                        if (transmitDeviceMSB < 0) {
                            transmitDeviceMSB = transmitDeviceMSB + 256;
                        }
                        int transmitDeviceLSB = thePacket[5];
                        if (transmitDeviceLSB < 0) {
                            transmitDeviceLSB = transmitDeviceLSB + 256;
                        }
                        // Bytes 4 and 5 form a big-endian address. 0x12 and 0x34 give 4660, the
                        // same number a settings address of 1234 yields when parsed as hex.
                        int transmitDeviceAddress = (transmitDeviceMSB * 256) + transmitDeviceLSB;
                        // 65535 (both bytes 255) is accepted by every unit, whatever its
                        // configured address.
                        if (transmitDeviceAddress == deviceAddress || transmitDeviceAddress == 65535) {
                            // Device address matches: flash the title as packet indicator
                            try {
                                // The title turns cyan for each accepted packet and back to white
                                // 1500 ms later. A failed lookup is swallowed, so the packet is
                                // still processed.
                                TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
                                toolbar_title.setTextColor(Color.CYAN);
                            } catch (Exception e) {
                            }
                            // A new Handler is created per packet, so several resets can be
                            // pending at once; each one only sets the title white again.
                            Handler PacketIndicator = new Handler();
                            PacketIndicator.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
                                        toolbar_title.setTextColor(Color.WHITE);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 1500);
                            // Store last valid packet;
                            for (int i = 0; i < 23; i++) {
                                // Stored before dispatch, so the next advertisement with the same
                                // bytes gets status 2 and is skipped. Packets for other addresses
                                // never reach this copy.
                                lastValidPacket[i] = thePacket[i];
                            }
                            // EKG channel.
                            if (transmitDeviceType == 21) {
                                // Byte 6 selects the action: 0 off, 1 fixed rate, 2 trend. Any
                                // other value leaves the channel unchanged.
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                // EKG off. The pulse figure falls back to an oximeter rate when
                                // one is held: the fixed rate first, then a trend rate whose text
                                // overrides it.
                                if (transType == 0) {
                                    // Hands the shared pulse figure and HR button back to the
                                    // oximeter; its packets, trend display and beeps resume.
                                    noEKGPulse = true;
                                    mCurrentEKGPulseValue.setText("---");
                                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mHRButtonOn = false;
                                    // A value of 1 marks no held rate. If a fixed oximeter rate is
                                    // held, it replaces this just below.
                                    pulserateBasicModeValue = 1;
                                    if (nonTrendPulseRate > 0 && nonTrendPulseRate < 301) {
                                        mCurrentEKGPulseValue.setText(String.valueOf(nonTrendPulseRate));
                                        pulserateBasicModeValue = nonTrendPulseRate;
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    // A trended oximeter rate wins the text, but
                                    // pulserateBasicModeValue stays at the fixed rate or 1.
                                    if (trendPulseRate > 0 && trendPulseRate < 301) {
                                        mCurrentEKGPulseValue.setText(String.valueOf(trendPulseRate));
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    // With mEKGBeep false, the EKG loop stops beeping and drawing
                                    // and the EKG pulse limits are no longer checked.
                                    mEKGBeepTimer = 1000;
                                    mEKGBeep = false;
                                    mEKGTrendMode = false;
                                    trendEKGDelayDisplay = true;
                                    mEKGCurrentSlice = 1;
                                    // Blank all eight slices so no old rhythm stays on the strip.
                                    oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    eightEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                }
                                // Fixed EKG rate: basic mode, the normal segment, and a beat
                                // interval derived from the rate.
                                if (transType == 1) {
                                    // From here the EKG owns the shared pulse figure and HR
                                    // button. Oximeter packets stop writing the figure, and the
                                    // oximeter loop stops beeping.
                                    noEKGPulse = false;
                                    mEKGTrendMode = false;
                                    // Force EKG Trend Delay Display
                                    trendEKGDelayDisplay = true;
                                    // Get Display Pulse Rate Numeric Value
                                    int pulseRateMSB = thePacket[7];
                                    // Bytes 7 and 8 give the rate big-endian, which is then
                                    // clamped to 1..300. 0x01, 0x2C is 300, and 0x00, 0x00 becomes
                                    // 1.
                                    if (pulseRateMSB < 0) {
                                        pulseRateMSB = pulseRateMSB + 256;
                                    }
                                    int pulseRateLSB = thePacket[8];
                                    if (pulseRateLSB < 0) {
                                        pulseRateLSB = pulseRateLSB + 256;
                                    }
                                    String pulseRate = String.valueOf(pulseRateMSB * 256 + pulseRateLSB);
                                    if (Integer.valueOf(pulseRate) > 300) {
                                        pulseRate = "300";
                                    }
                                    if (Integer.valueOf(pulseRate) < 1) {
                                        pulseRate = "1";
                                    }
                                    mCurrentEKGPulseValue.setText(pulseRate);
                                    // The trend loop checks this against the pulse limits each
                                    // second while the EKG is in basic mode.
                                    pulserateBasicModeValue = Integer.valueOf(pulseRate);
                                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                    mHRButtonOn = true;
                                    // Set Correct EKG Feed Slice
                                    displayEKGWave = "ekgnormalsegment";
                                    // Restart the sweep on an empty strip.
                                    mEKGCurrentSlice = 1;
                                    oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    eightEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    // Get Pulse Value From Packet And Set Beep Timer
                                    float beepCalc = (60f / (Integer.parseInt(pulseRate))) * 1000f;
                                    // 60000 ms divided by the rate: 75 bpm gives 800 ms per beat
                                    // and 300 bpm gives 200 ms. The 100 ms floor keeps the loop
                                    // delay positive.
                                    mEKGBeepTimer = (int) beepCalc;
                                    if (mEKGBeepTimer < 100) {
                                        mEKGBeepTimer = 100;
                                    }
                                    // The EKG loop's next run still comes after the delay it
                                    // posted last; from then on it uses this interval.
                                    mEKGBeep = true;
                                }
                                // EKG trend. Bytes 7 to 10 are the start and end rate, 11 the
                                // duration and 12 use-existing. Bytes 13 to 15 give the primary
                                // rhythm, its run length and its irregularity, and 16 to 18 give
                                // the same for the alternate rhythm.
                                if (transType == 2) {
                                    int startPulseRateMSB = thePacket[7];
                                    if (startPulseRateMSB < 0) {
                                        startPulseRateMSB = startPulseRateMSB + 256;
                                    }
                                    int startPulseRateLSB = thePacket[8];
                                    if (startPulseRateLSB < 0) {
                                        startPulseRateLSB = startPulseRateLSB + 256;
                                    }
                                    int endPulseRateMSB = thePacket[9];
                                    if (endPulseRateMSB < 0) {
                                        endPulseRateMSB = endPulseRateMSB + 256;
                                    }
                                    int endPulseRateLSB = thePacket[10];
                                    if (endPulseRateLSB < 0) {
                                        endPulseRateLSB = endPulseRateLSB + 256;
                                    }
                                    int pulseRateTrendDuration = thePacket[11];
                                    if (pulseRateTrendDuration < 0) {
                                        pulseRateTrendDuration = pulseRateTrendDuration + 256;
                                    }
                                    int pulseRateExistingValue = thePacket[12];
                                    if (pulseRateExistingValue < 0) {
                                        pulseRateExistingValue = pulseRateExistingValue + 256;
                                    }
                                    int primaryWaveForm = thePacket[13];
                                    if (primaryWaveForm < 0) {
                                        primaryWaveForm = primaryWaveForm + 256;
                                    }
                                    int primaryDuration = thePacket[14];
                                    if (primaryDuration < 0) {
                                        primaryDuration = primaryDuration + 256;
                                    }
                                    int primaryIrregular = thePacket[15];
                                    if (primaryIrregular < 0) {
                                        primaryIrregular = primaryIrregular + 256;
                                    }
                                    int alternateWaveForm = thePacket[16];
                                    if (alternateWaveForm < 0) {
                                        alternateWaveForm = alternateWaveForm + 256;
                                    }
                                    int alternateDuration = thePacket[17];
                                    if (alternateDuration < 0) {
                                        alternateDuration = alternateDuration + 256;
                                    }
                                    int alternateIrregular = thePacket[18];
                                    if (alternateIrregular < 0) {
                                        alternateIrregular = alternateIrregular + 256;
                                    }
                                    // During a shock the strip is not restarted, so the remaining
                                    // shock frames still draw in order.
                                    if (mShockMode == false) {
                                        trendEKGRestartSlices = true;
                                    }
                                    // Process Pulse Rate Start Value
                                    trendEKGPulseStart = (startPulseRateMSB * 256) + startPulseRateLSB;
                                    // Start and end are clamped to 1..300; bytes 0x02 and 0x00
                                    // give 512, which is clamped to 300.
                                    if (trendEKGPulseStart > 300) {
                                        trendEKGPulseStart = 300;
                                    }
                                    if (trendEKGPulseStart < 1) {
                                        trendEKGPulseStart = 1;
                                    }
                                    // A rate below 1 means no EKG trend has run yet, so the new
                                    // start seeds it.
                                    if (trendEKGPulseRate < 1) {
                                        trendEKGPulseRate = trendEKGPulseStart;
                                    }
                                    // Process Pulse Rate End Value
                                    trendEKGPulseEnd = (endPulseRateMSB * 256) + endPulseRateLSB;
                                    if (trendEKGPulseEnd > 300) {
                                        trendEKGPulseEnd = 300;
                                    }
                                    if (trendEKGPulseEnd < 1) {
                                        trendEKGPulseEnd = 1;
                                    }
                                    // Byte 11 counts one-second trend ticks. Raising 0 to 1 keeps
                                    // the increment divisions below from dividing by zero.
                                    trendEKGPulseDuration = pulseRateTrendDuration;
                                    if (trendEKGPulseDuration < 1) {
                                        trendEKGPulseDuration = 1;
                                    }
                                    // Use-existing makes a running rate the start, so the trend
                                    // continues from the shown value: running 90 with start 60 and
                                    // end 120 moves from 90 toward 120. Without it, the running
                                    // rate jumps to the new start.
                                    if (pulseRateExistingValue > 0) {
                                        if (trendEKGPulseRate >= 1 && trendEKGPulseRate <= 300) {
                                            trendEKGPulseStart = trendEKGPulseRate;
                                        }
                                    }
                                    else {
                                        if (trendEKGPulseRate >= 1 && trendEKGPulseRate <= 300) {
                                            trendEKGPulseRate = trendEKGPulseStart;
                                        }
                                    }
                                    // Identify rather trend should move from Start or End
                                    if (trendEKGPulseStart > trendEKGPulseEnd) {
                                        // Calculate EKG Pulse Rate Increment
                                        EKGPulseRateIncrement = (trendEKGPulseStart - trendEKGPulseEnd) / trendEKGPulseDuration;
                                        // Set Default Interval
                                        EKGPulseRateIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (EKGPulseRateIncrement < 1) {
                                            // When the change is smaller than the duration, the
                                            // step is 1 and the moves are spaced out: 100 to 90
                                            // over 30 ticks gives 10 / 30 = 0, so the rate drops
                                            // by 1 every 30 / 10 = 3 ticks.
                                            EKGPulseRateIncrement = 1;
                                            EKGPulseRateIncrementInterval = trendEKGPulseDuration / (trendEKGPulseStart - trendEKGPulseEnd);
                                        }
                                    }
                                    else {
                                        // Calculate EKG Pulse Rate Increment
                                        EKGPulseRateIncrement = (trendEKGPulseEnd - trendEKGPulseStart) / trendEKGPulseDuration;
                                        // Set Default Interval
                                        EKGPulseRateIncrementInterval = 1;
                                        // Integer division makes durations approximate. 60 to 100
                                        // over 30 ticks gives 40 / 30 = 1 per tick, so 100 is
                                        // reached after 40 ticks rather than 30.
                                        if (EKGPulseRateIncrement < 1) {
                                            EKGPulseRateIncrement = 1;
                                            // Equal start and end give interval 0. The counter
                                            // then passes every tick, and the clamp to the end
                                            // keeps the value steady.
                                            if (trendEKGPulseStart == trendEKGPulseEnd) {
                                                EKGPulseRateIncrementInterval = 0;
                                            }
                                            else {
                                                EKGPulseRateIncrementInterval = trendEKGPulseDuration / (trendEKGPulseEnd - trendEKGPulseStart);
                                            }
                                        }
                                     }
                                    // Restart the tick count, so the first move comes a full
                                    // interval after the packet.
                                    EKGPulseRateTrendCounter = 0;
                                    // Set Beep Timer From Trend Pulse Rate
                                    float beepCalc = (60f / (trendEKGPulseRate)) * 1000f;
                                    // The beat interval comes from the running rate, not the
                                    // start: continuing from 120 gives 500 ms.
                                    mEKGBeepTimer = (int) beepCalc;
                                    if (mEKGBeepTimer < 100) {
                                        mEKGBeepTimer = 100;
                                    }

                                    // Process Primary Waveform
                                    trendPrimaryWaveForm = primaryWaveForm;
                                    // Unknown rhythm numbers fall back to 0, which draws the
                                    // normal segment.
                                    if (trendPrimaryWaveForm < 0 || trendPrimaryWaveForm > EKGWaveforms) {
                                        trendPrimaryWaveForm = 0;
                                    }
                                    trendPrimaryDuration = primaryDuration;
                                    trendPrimaryIrregular = primaryIrregular;
                                    // A value of 0 keeps whatever random range was set last. 255
                                    // sets both bounds to 0, which the EKG loop treats as a silent
                                    // beat.
                                    if (trendPrimaryIrregular > 0) {
                                        if (trendPrimaryIrregular == 255) {
                                            trendPrimaryMinRand = 0;
                                            trendPrimaryMaxRand = 0;
                                        }
                                        else {
                                            trendPrimaryMinRand = 1;
                                            // The bound is the mean of start and end divided by
                                            // the irregularity. Start 60, end 100 and irregularity
                                            // 8 give 80 / 8 = 10, so offsets of 1 to 9 are added;
                                            // a result below 1 becomes 1.
                                            trendPrimaryMaxRand = (trendEKGPulseStart + trendEKGPulseEnd) / 2 / trendPrimaryIrregular;
                                            if (trendPrimaryMaxRand < 1) {
                                                trendPrimaryMaxRand = 1;
                                            }
                                        }
                                    }
                                    // Set EKG Type for Primary Waveform
                                    EKGType = trendPrimaryWaveForm;
                                    // Get Waveforms that require multiple waveforms
                                    multiWaveFormMode = 0;
                                    // Multi-frame rhythms start at their first frame. The EKG loop
                                    // advances before drawing, so the first frame drawn is the
                                    // second.
                                    if (EKGType == 1) {
                                        multiWaveFormMode = 1;
                                        multiWaveFormCurrentIndex = 1;
                                        multiWaveFormStartIndex = 1;
                                        multiWaveFormLastIndex = 3;
                                    }
                                    if (EKGType == 15) {
                                        multiWaveFormMode = 1;
                                        multiWaveFormCurrentIndex = 15;
                                        multiWaveFormStartIndex = 15;
                                        multiWaveFormLastIndex = 16;
                                    }
                                    if (EKGType == 18) {
                                        multiWaveFormMode = 1;
                                        multiWaveFormCurrentIndex = 18;
                                        multiWaveFormStartIndex = 18;
                                        multiWaveFormLastIndex = 21;
                                    }
                                    if (EKGType == 22) {
                                        multiWaveFormMode = 1;
                                        multiWaveFormCurrentIndex = 22;
                                        multiWaveFormStartIndex = 22;
                                        multiWaveFormLastIndex = 25;

                                    }
                                    if (EKGType == 26) {
                                        multiWaveFormMode = 1;
                                        multiWaveFormCurrentIndex = 26;
                                        multiWaveFormStartIndex = 26;
                                        multiWaveFormLastIndex = 28;

                                    }
                                    // Process Alternating Waveform Information
                                    trendAlternateWaveForm = alternateWaveForm;
                                    // A byte 16 of 255 means a single rhythm; any other value
                                    // starts toggling, with the primary running first.
                                    waveToggleMode = 0;
                                    if (trendAlternateWaveForm == 255) {
                                        waveToggleMode = 0;
                                        waveToggleCurrentWave = 0;
                                        trendAlternateWaveForm = 255;
                                        trendAlternateDuration = 0;
                                        trendAlternateIrregular = 0;
                                    }
                                    else {
                                        waveToggleMode = 1;
                                        waveToggleCycleCounter = 0;
                                        // The primary runs for its byte-14 length before the first
                                        // switch to the alternate.
                                        waveToggleCurrentDuration = primaryDuration;
                                        // Process Other Alternating Values
                                        trendAlternateDuration = alternateDuration;
                                        trendAlternateIrregular = alternateIrregular;
                                        // Alternate irregularity follows the same rules as the
                                        // primary: 0 keeps the last range, 255 makes silent beats,
                                        // and other values set a bound from the mean rate.
                                        if (trendAlternateIrregular > 0) {
                                            if (trendAlternateIrregular == 255) {
                                                trendAlternateMinRand = 0;
                                                trendAlternateMaxRand = 0;
                                            }
                                            else {
                                                trendAlternateMinRand = 1;
                                                trendAlternateMaxRand = (trendEKGPulseStart + trendEKGPulseEnd) / 2 / trendAlternateIrregular;
                                                if (trendAlternateMaxRand < 1) {
                                                    trendAlternateMaxRand = 1;
                                                }
                                            }
                                        }
                                    }
                                    // Dashes are written only when the EKG was idle; a running EKG
                                    // keeps its figure until the next update.
                                    if (noEKGPulse) {
                                        mCurrentEKGPulseValue.setText("---");
                                    }
                                    // From here the trend loop steps the rate, and the EKG loop
                                    // beeps and draws the trend rhythm.
                                    mEKGTrendMode = true;
                                    noEKGPulse = false;
                                    mEKGBeep = true;
                                    // noEKGPulse was just cleared, so only the HR button decides.
                                    // If it is already on, for example from a fixed rate, the
                                    // trend shows at once; otherwise the delay flag keeps its
                                    // current value.
                                    if (mHRButtonOn && !noEKGPulse) {
                                        trendEKGDelayDisplay = false;
                                    }
                                }
                            }
                            // Capnography channel.
                            if (transmitDeviceType == 19) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                // Off: silences the breath tone, clears both figures and the
                                // strip, and turns breath sound back on for the next start.
                                if (transType == 0) {
                                    mCapBeepTimer = 1000;
                                    mCapBeep = false;
                                    mCapSoundOn = true;
                                    // The sound button is looked up each time rather than kept in
                                    // a field.
                                    ImageButton  capnoSound = (ImageButton) findViewById(R.id.CapnoSoundButton);
                                    capnoSound.setImageResource(R.drawable.ic_soundon);
                                    mCapTrendMode = false;
                                    trendCapDelayDisplay = true;
                                    mCurrentRespValue.setText("--");
                                    mCurrentCO2Value.setText("--");
                                    mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mCAPNOButtonOn = false;
                                    resprateBasicModeValue = 1;
                                    // 1 for respiration and 0 for CO2 mark no held reading. With
                                    // mCapBeep false they are not checked.
                                    co2levelBasicModeValue = 0;
                                    mCapnogramCurrentSlice = 1;
                                    oneCapImage.setImageResource(R.drawable.capblanksegment);
                                    twoCapImage.setImageResource(R.drawable.capblanksegment);
                                    threeCapImage.setImageResource(R.drawable.capblanksegment);
                                    fourCapImage.setImageResource(R.drawable.capblanksegment);
                                 }
                                // Fixed respiration rate in byte 7 and CO2 level in byte 8.
                                if (transType == 1) {
                                    // Reset CapnoGram Trend Mode and Force Delay Display
                                    mCapTrendMode = false;
                                    // Trend figures stay hidden until a new trend arrives and is
                                    // shown.
                                    trendCapDelayDisplay = true;
                                    mCapSoundOn = true;
                                    ImageButton  capnoSound = (ImageButton) findViewById(R.id.CapnoSoundButton);
                                    capnoSound.setImageResource(R.drawable.ic_soundon);
                                    // Get Resp Rate
                                    int respRate = thePacket[7];
                                    if (respRate < 0) {
                                        respRate = respRate + 256;
                                    }
                                    // Get CO2 Level
                                    int co2Level = thePacket[8];
                                    if (co2Level < 0) {
                                        co2Level = co2Level + 256;
                                    }
                                    // The rate is clamped to 1..99 so the breath interval stays
                                    // finite. CO2 is clamped to 0..99, with anything below 1 shown
                                    // as 0.
                                    if (respRate > 99) {
                                        respRate = 99;
                                    }
                                    if (respRate < 1) {
                                        respRate = 1;
                                    }
                                    if (co2Level > 99) {
                                        co2Level = 99;
                                    }
                                    if (co2Level < 1) {
                                        co2Level = 0;
                                    }
                                    // Dashes go in first so that a suppressed CO2 figure does not
                                    // keep an older number.
                                    mCurrentRespValue.setText("--");
                                    mCurrentCO2Value.setText("--");
                                    mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                    mCAPNOButtonOn = true;

                                    // Set Correct Capnogram Feed Slice
                                    mCapnogramCurrentSlice = 1;

                                    // Set Global CO2 Level
                                    singleCO2Level = co2Level;
                                    // Set Resp Rate Value
                                    mCurrentRespValue.setText(String.valueOf(respRate));
                                    // Checked against the respiration limits each second in basic
                                    // mode.
                                    resprateBasicModeValue = respRate;
                                    // Set CO2 Level
                                    if (!mSuppressCO2Display) {
                                        // The CO2 number is shown only when not suppressed; in
                                        // that case the capnography loop also skips drawing.
                                        mCurrentCO2Value.setText(String.valueOf(co2Level));
                                    }
                                    // The limit check uses the CO2 value whether or not it is
                                    // displayed.
                                    co2levelBasicModeValue = co2Level;
                                    // Set Correct Capnogram Feed Slice
                                    displayCapnogramWave = "capnormalsegment";
                                    // Restart the four-slice sweep on an empty strip.
                                    mCapnogramCurrentSlice = 1;
                                    oneCapImage.setImageResource(R.drawable.capblanksegment);
                                    twoCapImage.setImageResource(R.drawable.capblanksegment);
                                    threeCapImage.setImageResource(R.drawable.capblanksegment);
                                    fourCapImage.setImageResource(R.drawable.capblanksegment);
                                    // Set Beep Timer From Resp Rate
                                    float beepCalc = (60f / (respRate)) * 1000f;
                                    // One breath every 60000 / rate ms: 12 breaths per minute
                                    // gives 5000 ms, and 99 gives 606 ms.
                                    mCapBeepTimer = (int) beepCalc;
                                    if (mCapBeepTimer < 100) {
                                        mCapBeepTimer = 100;
                                    }
                                    // Starts the breath tone and the basic capnogram, which is
                                    // sized from singleCO2Level.
                                    mCapBeep = true;
                                }
                                // Capnography trend. Bytes 7 to 10 are the respiration start, end,
                                // duration and use-existing; 11 to 14 the same for CO2; 15 the
                                // capnogram family.
                                if (transType == 2) {
                                    // Get respiratory rate trend start
                                    int startRespRate = thePacket[7];
                                    if (startRespRate < 0) {
                                        startRespRate = startRespRate + 256;
                                    }
                                    // Get respiratory rate trend end
                                    int endRespRate = thePacket[8];
                                    if (endRespRate < 0) {
                                        endRespRate = endRespRate + 256;
                                    }

                                    // Get respiratory rate trend duration
                                    int respRateTrendDuration = thePacket[9];
                                    if (respRateTrendDuration < 0) {
                                        respRateTrendDuration = respRateTrendDuration + 256;
                                    }
                                    // Get indication of use existing respiratory rate level
                                    int respRateExistingValue = thePacket[10];
                                    if (respRateExistingValue < 0) {
                                        respRateExistingValue = respRateExistingValue + 256;
                                    }
                                    // Get CO2 level trend start
                                    int startCO2Level = thePacket[11];
                                    if (startCO2Level < 0) {
                                        startCO2Level = startCO2Level + 256;
                                    }
                                    // Get CO2 level trend end
                                    int endCO2Level = thePacket[12];
                                    if (endCO2Level < 0) {
                                        endCO2Level = endCO2Level + 256;
                                    }
                                    // Get CO2 level trend duration
                                    int co2LevelTrendDuration = thePacket[13];
                                    if (co2LevelTrendDuration < 0) {
                                        co2LevelTrendDuration = co2LevelTrendDuration + 256;
                                    }
                                    // Get indicator show use existing CO2 level
                                    int co2LevelExistingValue = thePacket[14];
                                    if (co2LevelExistingValue < 0) {
                                        co2LevelExistingValue = co2LevelExistingValue + 256;
                                    }
                                    // Get Capnogram Waveform type
                                    int capnogramWaveForm = thePacket[15];
                                    if (capnogramWaveForm < 0) {
                                        capnogramWaveForm = capnogramWaveForm + 256;
                                    }
                                    // Reset Slice
                                    trendCapRestartSlices = true;
                                    // Process Resp Rate Start Value
                                    trendRespStart = startRespRate;
                                    // Respiration start and end are clamped to 1..99, the same
                                    // range as fixed rates.
                                    if (trendRespStart > 99) {
                                        trendRespStart = 99;
                                    }
                                    if (trendRespStart < 1) {
                                        trendRespStart = 1;
                                    }
                                    // A rate below 1 means no capnography trend has run, so the
                                    // start seeds it.
                                    if (trendRespRate < 1) {
                                        trendRespRate = trendRespStart;
                                    }
                                    // Process Resp Rate End Value
                                    trendRespEnd = endRespRate;
                                    if (trendRespEnd > 99) {
                                        trendRespEnd = 99;
                                    }
                                    if (trendRespEnd < 1) {
                                        trendRespEnd = 1;
                                    }
                                    // Duration in one-second ticks; a 0 becomes 1.
                                    trendRespDuration = respRateTrendDuration;
                                    if (trendRespDuration < 1) {
                                        trendRespDuration = 1;
                                    }
                                    // Use-existing continues from the running rate; otherwise the
                                    // rate jumps to the new start.
                                    if (respRateExistingValue > 0) {
                                        if (trendRespRate >= 1 && trendRespRate <= 99) {
                                            trendRespStart = trendRespRate;
                                        }
                                    }
                                    else {
                                        if (trendRespRate >= 1 && trendRespRate <= 99) {
                                            trendRespRate = trendRespStart;
                                        }
                                    }
                                    // Identify rather trend should move from Start or End
                                    if (trendRespStart > trendRespEnd) {
                                        // Calculate Resp Rate Increment
                                        respIncrement = (trendRespStart - trendRespEnd) / trendRespDuration;
                                        // Set Default Interval
                                        respIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (respIncrement < 1) {
                                            respIncrement = 1;
                                            // For example, 20 to 12 over 60 ticks gives 8 / 60 =
                                            // 0, so the rate drops by 1 every 60 / 8 = 7 ticks and
                                            // reaches 12 after 56 ticks.
                                            respIncrementInterval = trendRespDuration / (trendRespStart - trendRespEnd);
                                        }
                                    }
                                    else {
                                        // Calculate Resp Rate Increment
                                        respIncrement = (trendRespEnd - trendRespStart) / trendRespDuration;
                                        // Set Default Interval
                                        respIncrementInterval = 1;
                                        if (respIncrement < 1) {
                                            respIncrement = 1;
                                            if (trendRespStart == trendRespEnd) {
                                                respIncrementInterval = 0;
                                            }
                                            else {
                                                respIncrementInterval = trendRespDuration / (trendRespEnd - trendRespStart);
                                            }
                                        }
                                    }
                                    // Restart the respiration tick count.
                                    respTrendCounter = 0;
                                    // Breath interval from the running rate: 15 breaths per minute
                                    // gives 4000 ms.
                                    float beepCalc = (60f / (trendRespRate)) * 1000.0f;
                                    mCapBeepTimer = (int) beepCalc;
                                    if (mCapBeepTimer < 100) {
                                        mCapBeepTimer = 100;
                                    }
                                    // Process CO2 Level Start Value
                                    trendCO2Start = startCO2Level;
                                    // CO2 start and end are clamped to 0..99.
                                    if (trendCO2Start > 99) {
                                        trendCO2Start = 99;
                                    }
                                    if (trendCO2Start < 1) {
                                        trendCO2Start = 0;
                                    }
                                    // A level below 1 counts as unset, so a running level of 0 is
                                    // reseeded from the new start.
                                    if (trendCO2Level < 1) {
                                        trendCO2Level = trendCO2Start;
                                    }
                                    // Process CO2 Level End Value
                                    trendCO2End = endCO2Level;
                                    if (trendCO2End > 99) {
                                        trendCO2End = 99;
                                    }
                                    if (trendCO2End < 1) {
                                        trendCO2End = 0;
                                    }
                                    // Duration in ticks, at least 1.
                                    trendCO2Duration = co2LevelTrendDuration;
                                    if (trendCO2Duration < 1) {
                                        trendCO2Duration = 1;
                                    }
                                    // Use-existing continues from a running level of 1..99;
                                    // otherwise the level jumps to the new start.
                                    if (co2LevelExistingValue > 0) {
                                        if (trendCO2Level >= 1 && trendCO2Level <= 99) {
                                            trendCO2Start = trendCO2Level;
                                        }
                                    }
                                    else {
                                        if (trendCO2Level >= 1 && trendCO2Level <= 99) {
                                            trendCO2Level = trendCO2Start;
                                        }
                                    }
                                    // Identify rather trend should move from Start or End
                                    if (trendCO2Start > trendCO2End) {
                                        // Calculate CO2 Level Increment
                                        co2Increment = (trendCO2Start - trendCO2End) / trendCO2Duration;
                                        // Set Default Interval
                                        co2IncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (co2Increment < 1) {
                                            co2Increment = 1;
                                            // For example, 40 to 30 over 20 ticks gives 10 / 20 =
                                            // 0, so the level drops by 1 every 20 / 10 = 2 ticks.
                                            co2IncrementInterval = trendCO2Duration / (trendCO2Start - trendCO2End);
                                        }
                                    }
                                    else {
                                        // Calculate CO2 Level Increment
                                        co2Increment = (trendCO2End - trendCO2Start) / trendCO2Duration;
                                        // Set Default Interval
                                        co2IncrementInterval = 1;
                                        if (co2Increment < 1) {
                                            co2Increment = 1;
                                            if (trendCO2Start == trendCO2End) {
                                                co2IncrementInterval = 0;
                                            }
                                            else {
                                                co2IncrementInterval = trendCO2Duration / (trendCO2End - trendCO2Start);
                                            }
                                        }
                                    }
                                    // Restart the CO2 tick count.
                                    co2TrendCounter = 0;
                                    // Process Capnogram Waveform Start Value
                                    capnogramType = capnogramWaveForm;
                                    // Families above 9 fall back to 0, the normal capnogram.
                                    if (capnogramType < 0 || capnogramType > capnogramWaveforms) {
                                        capnogramType = 0;
                                    }
                                    // Trend mode takes over both figures. They show at once only
                                    // if the CAPNO button is on; otherwise they appear after a
                                    // press.
                                    mCapTrendMode = true;
                                    mCapBeep = true;
                                    if (mCAPNOButtonOn) {
                                        trendCapDelayDisplay = false;
                                    }
                                }
                            }
                            // Blood pressure channel.
                            if (transmitDeviceType == 20) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                // Off: ends any reading, trend and automatic cycle, and blocks
                                // NIBP alarms until a new reading is displayed.
                                if (transType == 0) {
                                    mBPInitiated = false;
                                    mBPTrendMode = false;
                                    trendBPButtonPressed = false;

                                    trendBPAutomaticMode = 0;
                                    trendBPAutomaticModeCounter = 0;

                                    NIBPAlarmAllowed = false;

                                    mCurrentBPSYSValue.setText("---");
                                    mCurrentBPDIAValue.setText("---");
                                    mCurrentMAPValue.setText("---");
                                    mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mBPButtonOn = false;
                                    // 0 marks no fixed reading. With mBPInitiated false these
                                    // values are not checked.
                                    bpsysBasicModeValue = 0;
                                    bpdiaBasicModeValue = 0;
                                 }
                                // Fixed reading: byte 7 is systolic and byte 8 diastolic, each
                                // clamped to 1..250.
                                if (transType == 1) {
                                    // Starts BP limit checking in the trend loop. In NIBP mode the
                                    // check also waits for NIBPAlarmAllowed, which is cleared just
                                    // below.
                                    mBPInitiated = true;
                                    mBPTrendMode = false;
                                    trendBPButtonPressed = false;
                                    trendBPAutomaticMode = 0;
                                    trendBPAutomaticModeCounter = 0;

                                    NIBPAlarmAllowed = false;
                                    // Get Current BP Sys & Dia values
                                    int bpSYS = thePacket[7];
                                    if (bpSYS < 0) {
                                        bpSYS = bpSYS + 256;
                                    }
                                    int bpDIA = thePacket[8];
                                    if (bpDIA < 0) {
                                        bpDIA = bpDIA + 256;
                                    }

                                    if (bpSYS < 1) { bpSYS = 1; }
                                    if (bpSYS > 250) { bpSYS = 250; }
                                    if (bpDIA < 1) { bpDIA = 1; }
                                    if (bpDIA > 250) { bpDIA = 250; }

                                    // Used by the IBP-mode limit check in the trend loop.
                                    bpsysBasicModeValue = bpSYS;
                                    bpdiaBasicModeValue = bpDIA;

                                    // Integer MAP: 130/85 gives (170 + 130) / 3 = 100.
                                    int mapCalc = (bpDIA * 2 + bpSYS) / 3;
                                    // IBP shows the reading at once. NIBP shows it through
                                    // displayBPVitals after 1000 ms; that call also beeps, turns
                                    // the button back off and evaluates the NIBP alarm.
                                    if (mIBPMode) {
                                        mCurrentBPSYSValue.setText(String.valueOf(bpSYS));
                                        mCurrentBPDIAValue.setText(String.valueOf(bpDIA));
                                        mCurrentMAPValue.setText(String.valueOf(mapCalc));
                                        mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mBPButtonOn = true;
                                    }
                                    else {
                                        String bpSYSDisplay = String.valueOf(bpSYS);
                                        String bpDIADisplay = String.valueOf(bpDIA);
                                        String mapDisplay = String.valueOf(mapCalc);
                                        mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mBPButtonOn = true;
                                        displayBPVitals(bpSYSDisplay, bpDIADisplay, mapDisplay, 1000);
                                    }
                                }
                                // BP trend. Bytes 7 to 10 are the systolic start, end, duration
                                // and use-existing; 11 to 14 the same for diastolic; 19 the
                                // automatic mode.
                                if (transType == 2) {
                                    // Get SYS BP Start
                                    int startBPSYS = thePacket[7];
                                    if (startBPSYS < 0) {
                                        startBPSYS = startBPSYS + 256;
                                    }
                                    int endBPSYS = thePacket[8];
                                    if (endBPSYS < 0) {
                                        endBPSYS = endBPSYS + 256;
                                    }
                                    int bpSYSDuration = thePacket[9];
                                    if (bpSYSDuration < 0) {
                                        bpSYSDuration = bpSYSDuration + 256;
                                    }
                                    int bpSYSUseExisting = thePacket[10];
                                    if (bpSYSUseExisting < 0) {
                                        bpSYSUseExisting = bpSYSUseExisting + 256;
                                    }
                                    // Get DIA BP Start
                                    int startBPDIA = thePacket[11];
                                    if (startBPDIA < 0) {
                                        startBPDIA = startBPDIA + 256;
                                    }
                                    int endBPDIA = thePacket[12];
                                    if (endBPDIA < 0) {
                                        endBPDIA = endBPDIA + 256;
                                    }
                                    int bpDIADuration = thePacket[13];
                                    if (bpDIADuration < 0) {
                                        bpDIADuration = bpDIADuration + 256;
                                    }
                                    int bpDIAUseExisting = thePacket[14];
                                    if (bpDIAUseExisting < 0) {
                                        bpDIAUseExisting = bpDIAUseExisting + 256;
                                    }
                                    // Byte 19. Above 0, the trend loop shows an NIBP reading every
                                    // 60 ticks once the BP button has been pressed during this
                                    // trend.
                                    int bpAutomaticMode = thePacket[19];
                                    if (bpAutomaticMode < 0) {
                                        bpAutomaticMode = bpAutomaticMode + 256;
                                    }
                                    // Process SYS BP Start Value
                                    trendBPSYSStart = startBPSYS;
                                    // Pressures are clamped to 1..250.
                                    if (trendBPSYSStart < 1) {
                                        trendBPSYSStart = 1;
                                    }
                                    if (trendBPSYSStart > 250) {
                                        trendBPSYSStart = 250;
                                    }
                                    // Process SYS BP End Value
                                    trendBPSYSEnd = endBPSYS;
                                    if (trendBPSYSEnd < 1) {
                                        trendBPSYSEnd = 1;
                                    }
                                    if (trendBPSYSEnd > 250) {
                                        trendBPSYSEnd = 250;
                                    }
                                    // As for the other vitals, a pressure below 1 counts as unset
                                    // and is seeded from the start.
                                    if (trendBPSYS < 1) {
                                        trendBPSYS = trendBPSYSStart;
                                    }
                                    // Process SYS BP Duration
                                    trendBPSYSDuration = bpSYSDuration;
                                    // Duration in ticks; a 0 becomes 1.
                                    if (trendBPSYSDuration < 1) {
                                        trendBPSYSDuration = 1;
                                    }
                                    // Process SYS BP Existing Value Indicator
                                    if (bpSYSUseExisting > 0) {
                                        // trendBPSYS was seeded above, so a use-existing packet
                                        // that arrives before any BP value is held starts the
                                        // trend at the packet's start.
                                        if (trendBPSYS >= 0 && trendBPSYS <= 250) {
                                            // Continue from the running systolic value.
                                            trendBPSYSStart = trendBPSYS;
                                        }
                                    }
                                    else {
                                        // Without use-existing, the running systolic value jumps
                                        // to the new start.
                                        if (trendBPSYS >= 0 && trendBPSYS <= 250) {
                                            trendBPSYS = trendBPSYSStart;
                                        }
                                    }

                                    // Process DIA BP Start Value
                                    trendBPDIAStart = startBPDIA;
                                    // Diastolic start and end, with the same clamps as systolic.
                                    if (trendBPDIAStart < 1) {
                                        trendBPDIAStart = 1;
                                   }
                                    if (trendBPDIAStart > 250) {
                                        trendBPDIAStart = 250;
                                    }
                                    // Process DIA BP End Value
                                    trendBPDIAEnd = endBPDIA;
                                    if (trendBPDIAEnd < 1) {
                                        trendBPDIAEnd = 1;
                                    }
                                    if (trendBPDIAEnd > 250) {
                                        trendBPDIAEnd = 250;
                                    }
                                    // A diastolic value below 1 counts as unset and is seeded from
                                    // the start.
                                    if (trendBPDIA < 1) {
                                        trendBPDIA = trendBPDIAStart;
                                    }
                                    // Process DIA BP Duration
                                    trendBPDIADuration = bpDIADuration;
                                    // Diastolic duration in ticks, at least 1.
                                    if (trendBPDIADuration < 1) {
                                        trendBPDIADuration = 1;
                                    }
                                    // Process DIA BP Existing Value Indicator
                                    if (bpDIAUseExisting > 0) {
                                        // Use-existing continues from the running diastolic value.
                                        if (trendBPDIA >= 0 && trendBPDIA <= 250) {
                                            trendBPDIAStart = trendBPDIA;
                                        }
                                    }
                                    else {
                                        if (trendBPDIA >= 0 && trendBPDIA <= 250) {
                                            trendBPDIA = trendBPDIAStart;
                                        }
                                    }

                                    // Process Automatic BP Mode
                                    trendBPAutomaticMode = bpAutomaticMode;
                                    // Identify rather trend should move from Start or End
                                    if (trendBPSYSStart > trendBPSYSEnd) {
                                        // Calculate SYS BP Increment
                                        BPSYSIncrement = (trendBPSYSStart - trendBPSYSEnd) / trendBPSYSDuration;
                                        // Set Default Interval
                                        BPSYSIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (BPSYSIncrement < 1) {
                                            BPSYSIncrement = 1;
                                            // For example, systolic 140 to 120 over 60 ticks gives
                                            // 20 / 60 = 0, so the value drops by 1 every 60 / 20 =
                                            // 3 ticks.
                                            BPSYSIncrementInterval = trendBPSYSDuration / (trendBPSYSStart - trendBPSYSEnd);
                                        }
                                    }
                                    else {
                                        // Calculate SYS BP Increment
                                        BPSYSIncrement = (trendBPSYSEnd - trendBPSYSStart) / trendBPSYSDuration;
                                        // Set Default Interval
                                        BPSYSIncrementInterval = 1;
                                        if (BPSYSIncrement < 1) {
                                            BPSYSIncrement = 1;
                                            // Equal start and end keep the value fixed: the
                                            // interval is 0, and the value is clamped to the end
                                            // each tick.
                                            if (trendBPSYSStart == trendBPSYSEnd) {
                                                BPSYSIncrementInterval = 0;
                                            }
                                            else {
                                                BPSYSIncrementInterval = trendBPSYSDuration / (trendBPSYSEnd - trendBPSYSStart);
                                            }
                                        }
                                    }
                                    // Restart the systolic tick count.
                                    BPSYSTrendCounter = 0;
                                    // Identify rather trend should move from Start or End
                                    if (trendBPDIAStart > trendBPDIAEnd) {
                                        // Calculate DIA BP Increment
                                        BPDIAIncrement = (trendBPDIAStart - trendBPDIAEnd) / trendBPDIADuration;
                                        // Set Default Interval
                                        BPDIAIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (BPDIAIncrement < 1) {
                                            BPDIAIncrement = 1;
                                            // For example, diastolic 90 to 70 over 10 ticks gives
                                            // 20 / 10 = 2 per tick.
                                            BPDIAIncrementInterval = trendBPDIADuration / (trendBPDIAStart - trendBPDIAEnd);
                                        }
                                    }
                                    else {
                                        // Calculate DIA BP Increment
                                        BPDIAIncrement = (trendBPDIAEnd - trendBPDIAStart) / trendBPDIADuration;
                                        // Set Default Interval
                                        BPDIAIncrementInterval = 1;
                                        if (BPDIAIncrement < 1) {
                                            BPDIAIncrement = 1;
                                            if (trendBPDIAStart == trendBPDIAEnd) {
                                                BPDIAIncrementInterval = 0;
                                            }
                                            else {
                                                BPDIAIncrementInterval = trendBPDIADuration / (trendBPDIAEnd - trendBPDIAStart);
                                            }
                                        }
                                    }
                                    // Restart the diastolic tick count.
                                    BPDIATrendCounter = 0;
                                    // Automatic readings count from this packet, so the first one
                                    // comes 60 ticks later if the button has been pressed.
                                    trendBPAutomaticModeCounter = 0;

                                    // Handle NIBP Alarm
                                    if (NIBPModeAlarm == false) {
                                        // A pending NIBP alarm from the last reading keeps
                                        // sounding across a new trend. Without one, alarms stay
                                        // blocked until a reading is displayed.
                                        NIBPAlarmAllowed = false;
                                    }

                                    mBPTrendMode = true;
                                    // Enables BP limit checks in the trend loop.
                                    mBPInitiated = true;

                                    // An IBP trend with the button already on shows at once and
                                    // counts as pressed. Otherwise the button is turned off and
                                    // the trend waits for a press, which in NIBP mode takes the
                                    // reading.
                                    if (mBPButtonOn && mIBPMode) {
                                        trendIBPDelayDisplay = false;
                                        trendBPButtonPressed = true;
                                    }
                                    else {
                                        trendBPButtonPressed = false;
                                        mBPButtonOn = false;
                                        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    }
                                }
                            }
                            // Pulse oximetry channel.
                            if (transmitDeviceType == 17) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                // Off: clears both oximeter rates, so the EKG handlers stop
                                // falling back to them.
                                if (transType == 0) {
                                    mPOBeepTimer = 1000;
                                    mPOBeep = false;
                                    mPOTrendMode = false;
                                    trendPODelayDisplay = true;
                                    nonTrendPulseRate = 0;
                                    trendPulseRate = 0;
                                    // The pulse figure and HR button belong to the EKG while it is
                                    // active, so only an idle EKG lets this branch clear them.
                                    if (noEKGPulse) {
                                        mCurrentPulseValue.setText("---");
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                                        mHRButtonOn = false;
                                        pulserateBasicModeValue = 1;
                                    }
                                    // SpO2 is cleared whether or not the EKG is active.
                                    mCurrentOxValue.setText("---");
                                    mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mSPO2ButtonOn = false;
                                    oxlevelBasicModeValue = 0;
                                 }
                                // Fixed reading: bytes 7 and 8 give the pulse rate big-endian, and
                                // byte 9 gives SpO2.
                                if (transType == 1) {
                                    // Force PO Trend Display To Delay Initial Refresh
                                    trendPulseRate = 0;
                                    // A fixed reading replaces any oximeter trend and hides the
                                    // trend figures until the next trend.
                                    mPOTrendMode = false;
                                    trendPODelayDisplay = true;
                                    // Get Display Pulse Rate Numeric Value
                                    int pulseRateMSB = thePacket[7];
                                    if (pulseRateMSB < 0) {
                                        pulseRateMSB = pulseRateMSB + 256;
                                    }
                                    int pulseRateLSB = thePacket[8];
                                    if (pulseRateLSB < 0) {
                                        pulseRateLSB = pulseRateLSB + 256;
                                    }
                                    // The pulse rate is clamped to 1..300 below; bytes 0x00 and
                                    // 0x48 give 72.
                                    String pulseRate = String.valueOf(pulseRateMSB * 256 + pulseRateLSB);
                                    // Get Display Ox Level Numeric Value
                                    int oxLevel = thePacket[9];
                                    if (oxLevel < 0) {
                                        oxLevel = oxLevel + 256;
                                    }
                                    if (Integer.valueOf(pulseRate) > 300) {
                                        pulseRate = "300";
                                    }
                                    if (Integer.valueOf(pulseRate) < 1) {
                                        pulseRate = "1";
                                    }
                                    // Stored even while the EKG owns the pulse figure, so a later
                                    // EKG off packet can show it.
                                    nonTrendPulseRate = Integer.valueOf(pulseRate);
                                    // Only an idle EKG lets the oximeter write the shared pulse
                                    // figure and turn the HR button on.
                                    if (noEKGPulse) {
                                        mCurrentPulseValue.setText(pulseRate);
                                        pulserateBasicModeValue = Integer.valueOf(pulseRate);
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    String oxLevelText = String.valueOf(oxLevel);
                                    // SpO2 is clamped to 0..100 before it is displayed and used in
                                    // the limit check.
                                    if (Integer.valueOf(oxLevelText) > 100) {
                                        oxLevelText = "100";
                                    }
                                    if (Integer.valueOf(oxLevelText) < 1) {
                                        oxLevelText = "0";
                                    }
                                    mCurrentOxValue.setText(oxLevelText);
                                    oxlevelBasicModeValue = Integer.valueOf(oxLevelText);
                                    mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48on);
                                    mSPO2ButtonOn = true;
                                    // Get Pulse Value From Packet And Set Beep Timer
                                    float beepCalc = (60f / (Integer.parseInt(pulseRate))) * 1000f;
                                    // Beep interval from the rate: 60 bpm gives 1000 ms and 120
                                    // bpm gives 500 ms, with a 100 ms floor.
                                    mPOBeepTimer = (int) beepCalc;
                                    if (mPOBeepTimer < 100) {
                                        mPOBeepTimer = 100;
                                    }
                                    // Starts the oximeter loop, which beeps only while noEKGPulse
                                    // is true.
                                    mPOBeep = true;
                                }
                                // Oximeter trend. Bytes 7 to 10 are the pulse start and end, 11
                                // the duration, 12 use-existing, 13 the arrhythmia rate and 14 its
                                // type; 15 to 18 are the SpO2 start, end, duration and
                                // use-existing.
                                if (transType == 2) {
                                    // Clearing the fixed rate makes the EKG handlers fall back to
                                    // trendPulseRate instead.
                                    nonTrendPulseRate = 0;
                                    // Get Pulse Rate Start
                                    int startPulseRateMSB = thePacket[7];
                                    if (startPulseRateMSB < 0) {
                                        startPulseRateMSB = startPulseRateMSB + 256;
                                    }
                                    int startPulseRateLSB = thePacket[8];
                                    if (startPulseRateLSB < 0) {
                                        startPulseRateLSB = startPulseRateLSB + 256;
                                    }
                                    int endPulseRateMSB = thePacket[9];
                                    if (endPulseRateMSB < 0) {
                                        endPulseRateMSB = endPulseRateMSB + 256;
                                    }
                                    int endPulseRateLSB = thePacket[10];
                                    if (endPulseRateLSB < 0) {
                                        endPulseRateLSB = endPulseRateLSB + 256;
                                    }
                                    int pulseRateTrendDuration = thePacket[11];
                                    if (pulseRateTrendDuration < 0) {
                                        pulseRateTrendDuration = pulseRateTrendDuration + 256;
                                    }
                                    int pulseRateExistingValue = thePacket[12];
                                    if (pulseRateExistingValue < 0) {
                                        pulseRateExistingValue = pulseRateExistingValue + 256;
                                    }
                                    int arrhythmiaRate = thePacket[13];
                                    if (arrhythmiaRate < 0) {
                                        arrhythmiaRate = arrhythmiaRate + 256;
                                    }
                                    int arrhythmiaType = thePacket[14];
                                    if (arrhythmiaType < 0) {
                                        arrhythmiaType = arrhythmiaType + 256;
                                    }
                                    int startOxLevel = thePacket[15];
                                    if (startOxLevel < 0) {
                                        startOxLevel = startOxLevel + 256;
                                    }
                                    int endOxLevel = thePacket[16];
                                    if (endOxLevel < 0) {
                                        endOxLevel = endOxLevel + 256;
                                    }
                                    int oxLevelTrendDuration = thePacket[17];
                                    if (oxLevelTrendDuration < 0) {
                                        oxLevelTrendDuration = oxLevelTrendDuration + 256;
                                    }
                                    int oxLevelExistingValue = thePacket[18];
                                    if (oxLevelExistingValue < 0) {
                                        oxLevelExistingValue = oxLevelExistingValue + 256;
                                    }
                                    // Process Pulse Rate Start Value
                                    trendPulseStart = (startPulseRateMSB * 256) + startPulseRateLSB;
                                    // Pulse start and end are clamped to 1..300.
                                    if (trendPulseStart > 300) {
                                        trendPulseStart = 300;
                                    }
                                    if (trendPulseStart < 1) {
                                        trendPulseStart = 1;
                                    }
                                    // A rate below 1 means no oximeter trend is running, so the
                                    // start seeds it.
                                    if (trendPulseRate < 1) {
                                        trendPulseRate = trendPulseStart;
                                    }
                                    // Process Pulse Rate End Value
                                    trendPulseEnd = (endPulseRateMSB * 256) + endPulseRateLSB;
                                    if (trendPulseEnd > 300) {
                                        trendPulseEnd = 300;
                                    }
                                    if (trendPulseEnd < 1) {
                                        trendPulseEnd = 1;
                                    }
                                    // Duration in ticks; a 0 becomes 1.
                                    trendPulseDuration = pulseRateTrendDuration;
                                    if (trendPulseDuration < 1) {
                                        trendPulseDuration = 1;
                                    }
                                    // Use-existing continues from the running pulse rate;
                                    // otherwise the rate jumps to the new start.
                                    if (pulseRateExistingValue > 0) {
                                        if (trendPulseRate >= 1 && trendPulseRate <= 300) {
                                            trendPulseStart = trendPulseRate;
                                        }
                                    }
                                    else {
                                        if (trendPulseRate >= 1 && trendPulseRate <= 300) {
                                            trendPulseRate = trendPulseStart;
                                        }
                                    }
                                    // Identify rather trend should move from Start or End
                                    if (trendPulseStart > trendPulseEnd) {
                                        // Calculate Pulse Rate Increment
                                        pulseRateIncrement = (trendPulseStart - trendPulseEnd) / trendPulseDuration;
                                        // Set Default Interval
                                        pulseRateIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (pulseRateIncrement < 1) {
                                            pulseRateIncrement = 1;
                                            // For example, 110 to 80 over 60 ticks gives 30 / 60 =
                                            // 0, so the rate drops by 1 every 60 / 30 = 2 ticks.
                                            pulseRateIncrementInterval = trendPulseDuration / (trendPulseStart - trendPulseEnd);
                                        }
                                    }
                                    else {
                                        // Calculate Pulse Rate Increment
                                        pulseRateIncrement = (trendPulseEnd - trendPulseStart) / trendPulseDuration;
                                        // Set Default Interval
                                        pulseRateIncrementInterval = 1;
                                        if (pulseRateIncrement < 1) {
                                            pulseRateIncrement = 1;
                                            if (trendPulseStart == trendPulseEnd) {
                                                pulseRateIncrementInterval = 0;
                                            }
                                            else {
                                                pulseRateIncrementInterval = trendPulseDuration / (trendPulseEnd - trendPulseStart);
                                            }
                                        }
                                    }
                                    // Restart the pulse tick count.
                                    pulseRateTrendCounter = 0;
                                    // Set Beep Timer From Trend Pulse Rate
                                    float beepCalc = (60f / (trendPulseRate)) * 1000f;
                                    // Beep interval from the running rate, which with use-existing
                                    // may differ from the packet's start.
                                    mPOBeepTimer = (int) beepCalc;
                                    if (mPOBeepTimer < 100) {
                                        mPOBeepTimer = 100;
                                    }
                                    // Process Ox Level Start Value
                                    trendOxStart = startOxLevel;
                                    // SpO2 start and end are clamped to 0..100, with anything
                                    // below 1 becoming 0.
                                    if (trendOxStart > 100) {
                                        trendOxStart = 100;
                                    }
                                    if (trendOxStart < 1) {
                                        trendOxStart = 0;
                                    }
                                    // Only a negative level counts as unset here, so the initial 0
                                    // goes on to the use-existing step. With use-existing the
                                    // trend then starts from 0; without it the level jumps to the
                                    // start.
                                    if (trendOxLevel < 0) {
                                        trendOxLevel = trendOxStart;
                                    }
                                    // Process Ox Level End Value
                                    trendOxEnd = endOxLevel;
                                    if (trendOxEnd > 100) {
                                        trendOxEnd = 100;
                                    }
                                    if (trendOxEnd < 1) {
                                        trendOxEnd = 0;
                                    }
                                    // Duration in ticks, at least 1.
                                    trendOxDuration = oxLevelTrendDuration;
                                    if (trendOxDuration < 1) {
                                        trendOxDuration = 1;
                                    }
                                    if (oxLevelExistingValue > 0) {
                                        if (trendOxLevel >= 0 && trendOxLevel <= 100) {
                                            trendOxStart = trendOxLevel;
                                        }
                                    }
                                    else {
                                        if (trendOxLevel >= 0 && trendOxLevel <= 100) {
                                            trendOxLevel = trendOxStart;
                                        }
                                    }
                                    // Identify rather trend should move from Start or End
                                    if (trendOxStart > trendOxEnd) {
                                        // Calculate Ox Level Increment
                                        oxLevelIncrement = (trendOxStart - trendOxEnd) / trendOxDuration;
                                        // Set Default Interval
                                        oxLevelIncrementInterval = 1;
                                        // Check if increment is less than 1
                                        if (oxLevelIncrement < 1) {
                                            oxLevelIncrement = 1;
                                            // For example, 98 to 88 over 60 ticks gives 10 / 60 =
                                            // 0, so the level drops by 1 every 60 / 10 = 6 ticks.
                                            oxLevelIncrementInterval = trendOxDuration / (trendOxStart - trendOxEnd);
                                        }
                                    }
                                    else {
                                        // Calculate Ox Level Increment
                                        oxLevelIncrement = (trendOxEnd - trendOxStart) / trendOxDuration;
                                        // Set Default Interval
                                        oxLevelIncrementInterval = 1;
                                        if (oxLevelIncrement < 1) {
                                            oxLevelIncrement = 1;
                                            if (trendOxStart == trendOxEnd) {
                                                oxLevelIncrementInterval = 0;
                                            }
                                            else {
                                                oxLevelIncrementInterval = trendOxDuration / (trendOxEnd - trendOxStart);
                                            }
                                        }
                                    }
                                    // Restart the SpO2 tick count.
                                    oxLevelTrendCounter = 0;

                                    // Process Arrhythmia Data
                                    trendArrhythmiaCounter = 0;
                                    // Byte 13 maps to a beat count: 0 means none, 1 means every
                                    // tenth beat, and 2 or more means every fourth beat.
                                    trendArrhythmiaRate = 0;
                                    trendArrhythmiaType = arrhythmiaType;
                                    if (arrhythmiaRate > 0) {
                                        trendArrhythmiaRate = 10;
                                        if (arrhythmiaRate > 1) {
                                            trendArrhythmiaRate = 4;
                                        }
                                        // A zero type with a rate set becomes 1, which gives a
                                        // double beat.
                                        if (arrhythmiaType < 1) {
                                            trendArrhythmiaType = 1;
                                        }
                                    }
                                    // Trend mode takes over the SpO2 figure and, while the EKG is
                                    // idle, the pulse figure as well.
                                    mPOTrendMode = true;
                                    mPOBeep = true;
                                    // Shown at once if the SpO2 button is already on.
                                    if (mSPO2ButtonOn) {
                                        trendPODelayDisplay = false;
                                    }
                                    // Also shown when the HR button is on from an oximeter rate
                                    // and the EKG is idle; that case turns the SpO2 button on as
                                    // well.
                                    if (mHRButtonOn && noEKGPulse) {
                                        trendPODelayDisplay = false;
                                        mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mSPO2ButtonOn = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Batched results are only passed on to the base class.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // A failed scan turns Bluetooth off. On its next run the scan loop in onCreate finds the
        // adapter disabled and enables it again, so a failure leads to a Bluetooth restart within
        // about five seconds.
        @Override
        public void onScanFailed(int errorCode) {
            Log.e("BLE", "Discovery onScanFailed: " + errorCode);
            if (mBluetoothAdapter.isEnabled()) {
                // Turn off Bluetooth using Bluetooth Adapter
                mBluetoothAdapter.disable();
            }
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Sets up views and flags and reads the settings. Only when Bluetooth is present and on does
     * it post the five handler loops: scan, EKG, capnography, oximeter and trend. Otherwise it
     * asks the system to enable Bluetooth and finishes without posting any loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hess_unit_main_display);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // The title starts white; the packet indicator turns it cyan for a moment.
        toolbar_title.setTextColor(Color.WHITE);

        // The pulse figure may change at once; the refresh setting read below sets the gap between
        // later writes.
        nextAllowedPulseRateDisplay = System.currentTimeMillis();
        mPulseRateDisplayInterval = 0;
        irregularEKGActivity = false;
        mShockMode = false;

        // The parameter buttons start off. Their on images appear only when a packet or a press
        // turns a channel on.
        mHRonButton = (ImageButton) findViewById(R.id.EKGButton);
        mSPO2onButton = (ImageButton) findViewById(R.id.PulseOxButton);
        mCAPNOonButton = (ImageButton) findViewById(R.id.CapnoButton);
        mBPonButton = (ImageButton) findViewById(R.id.BPButton);

        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
        mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
        mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);

        mHRButtonOn = false;
        mSPO2ButtonOn = false;
        mCAPNOButtonOn = false;
        mBPButtonOn = false;

        // The EKG starts idle, so the oximeter owns the shared pulse figure.
        noEKGPulse = true;
        trendEKGDelayDisplay = true;
        trendEKGRestartSlices = true;
        // pulsecurrent is also bound to mCurrentPulseValue below, so both fields refer to one
        // view.
        mCurrentEKGPulseValue = (TextView) findViewById(R.id.pulsecurrent);
        mCurrentEKGPulseValue.setText("---");
        oneEKGImage = (ImageView) findViewById(R.id.ekgSegment1);
        twoEKGImage = (ImageView) findViewById(R.id.ekgSegment2);
        threeEKGImage = (ImageView) findViewById(R.id.ekgSegment3);
        fourEKGImage = (ImageView) findViewById(R.id.ekgSegment4);
        fiveEKGImage = (ImageView) findViewById(R.id.ekgSegment5);
        sixEKGImage = (ImageView) findViewById(R.id.ekgSegment6);
        sevenEKGImage = (ImageView) findViewById(R.id.ekgSegment7);
        eightEKGImage = (ImageView) findViewById(R.id.ekgSegment8);
        oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
        twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
        threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
        eightEKGImage.setImageResource(R.drawable.ekgblanksegment);
        // The overlays start with the blank segment image.
        oneEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment1);
        oneEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        twoEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment2);
        twoEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        threeEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment3);
        threeEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        fourEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment4);
        fourEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        fiveEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment5);
        fiveEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        sixEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment6);
        sixEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        sevenEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment7);
        sevenEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);
        eightEKGAnimImage = (ImageView) findViewById(R.id.ekgAnimSegment8);
        eightEKGAnimImage.setImageResource(R.drawable.ekgblanksegment);

        // The shock labels start at No and the 200 J label, matching shockSync 0 and level 4.
        mCurrentShockSyncValue = (TextView) findViewById(R.id.shocksynccurrent);
        mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_No));
        mCurrentShockJoulesValue = (TextView) findViewById(R.id.shockjoulescurrent);
        mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
        shockSync = 0;
        shockJoulesLevel = 4;

        // A capnography trend stays hidden, and the strip restarts on the first trend.
        trendCapDelayDisplay = true;
        trendCapRestartSlices = true;
        mCurrentRespValue = (TextView) findViewById(R.id.respcurrent);
        mCurrentCO2Value = (TextView) findViewById(R.id.co2current);
        mCurrentRespValue.setText("--");
        mCurrentCO2Value.setText("--");
        oneCapImage = (ImageView) findViewById(R.id.capSegment1);
        twoCapImage = (ImageView) findViewById(R.id.capSegment2);
        threeCapImage = (ImageView) findViewById(R.id.capSegment3);
        fourCapImage = (ImageView) findViewById(R.id.capSegment4);
        oneCapImage.setImageResource(R.drawable.capblanksegment);
        twoCapImage.setImageResource(R.drawable.capblanksegment);
        threeCapImage.setImageResource(R.drawable.capblanksegment);
        fourCapImage.setImageResource(R.drawable.capblanksegment);
        oneCapAnimImage = (ImageView) findViewById(R.id.capAnimSegment1);
        oneCapAnimImage.setImageResource(R.drawable.capblanksegment);
        twoCapAnimImage = (ImageView) findViewById(R.id.capAnimSegment2);
        twoCapAnimImage.setImageResource(R.drawable.capblanksegment);
        threeCapAnimImage = (ImageView) findViewById(R.id.capAnimSegment3);
        threeCapAnimImage.setImageResource(R.drawable.capblanksegment);
        fourCapAnimImage = (ImageView) findViewById(R.id.capAnimSegment4);
        fourCapAnimImage.setImageResource(R.drawable.capblanksegment);

        // IBP trends stay hidden until the BP button, or a trend packet arriving with the button
        // on, shows them.
        trendIBPDelayDisplay = true;
        mCurrentBPSYSValue = (TextView) findViewById(R.id.bpsyscurrent);
        mCurrentBPDIAValue = (TextView) findViewById(R.id.bpdiacurrent);
        mCurrentMAPValue = (TextView) findViewById(R.id.mapcurrent);
        mCurrentBPSYSValue.setText("---");
        mCurrentBPDIAValue.setText("---");
        mCurrentMAPValue.setText("---");

        trendPODelayDisplay = true;
        // Same view id as mCurrentEKGPulseValue: EKG and oximeter writes share this figure, and
        // the single nextAllowedPulseRateDisplay timestamp throttles both.
        mCurrentPulseValue = (TextView) findViewById(R.id.pulsecurrent);
        mCurrentOxValue = (TextView) findViewById(R.id.oxcurrent);
        mCurrentPulseValue.setText("---");
        mCurrentOxValue.setText("---");

        // getAdapter returns null on a device without Bluetooth; the check below treats that like
        // a disabled adapter.
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // In this case the screen finishes and none of the loops below are posted.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            finish();
        }
        else
        {
            // The toolbar reset button only turns Bluetooth off. The scan loop turns it back on
            // within five seconds, giving a manual restart.
            ImageButton bleReset = (ImageButton) findViewById(R.id.toolbar_ble_reset_button);
            bleReset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mBluetoothAdapter.isEnabled())
                    {
                        mBluetoothAdapter.disable();
                    }
                }
            });

            // The scanner is taken here, after the adapter was found enabled.
            mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

            // Settings are one string of tag pairs in app-private storage. createnewsettingsfile
            // writes it with writeUTF, and this block and onResume read it with readUTF.
            String filename = "hesscaremonsettings.txt";
            // A single space means no settings: every tag lookup on it returns null, so the
            // defaults below apply.
            String settingsdata = " ";
            DataInputStream dis;
            try
            {
                dis = new DataInputStream(openFileInput(filename));
                try
                {
                    // readUTF reads one length-prefixed string from the start of the file.
                    settingsdata = dis.readUTF();
                }
                finally
                {
                    // Closed in finally, so a failed read still releases the file.
                    dis.close();
                }
            }
            catch (FileNotFoundException e)
            {
                try
                {
                    // First run: the default file is written, but this pass still uses the
                    // defaults because settingsdata keeps its single space.
                    createnewsettingsfile();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            catch (IOException e)
            {
                // Other read failures show a toast and also fall back to the defaults.
                Toast.makeText(this, getResources().getString(R.string.System_FileErr0002), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // Each tag falls back to a default when missing. The numeric defaults equal the values
            // createnewsettingsfile writes.
            String deviceaddr = getXMLTagContents(settingsdata, "<deviceaddr>", "</deviceaddr>");
            if (deviceaddr == null)
            {
                deviceaddr = "0000";
            }

            String fliporientation = getXMLTagContents(settingsdata, "<fliporientation>", "</fliporientation>");
            if (fliporientation == null)
            {
                // Yes/no settings are compared with English resource strings, so the stored text
                // has to match those strings exactly.
                fliporientation = getResources().getString(R.string.English_YesNoArray_No);
            }

            String pulseratelowalarm = getXMLTagContents(settingsdata, "<pulseratelowalarm>", "</pulseratelowalarm>");
            if (pulseratelowalarm == null)
            {
                pulseratelowalarm = "1";
            }

            String pulseratehighalarm = getXMLTagContents(settingsdata, "<pulseratehighalarm>", "</pulseratehighalarm>");
            if (pulseratehighalarm == null)
            {
                pulseratehighalarm = "300";
            }

            String oxlevellowalarm = getXMLTagContents(settingsdata, "<oxlevellowalarm>", "</oxlevellowalarm>");
            if (oxlevellowalarm == null)
            {
                oxlevellowalarm = "0";
            }

            String oxlevelhighalarm = getXMLTagContents(settingsdata, "<oxlevelhighalarm>", "</oxlevelhighalarm>");
            if (oxlevelhighalarm == null)
            {
                oxlevelhighalarm = "100";
            }

            String respratelowalarm = getXMLTagContents(settingsdata, "<respratelowalarm>", "</respratelowalarm>");
            if (respratelowalarm == null)
            {
                respratelowalarm = "1";
            }

            String respratehighalarm = getXMLTagContents(settingsdata, "<respratehighalarm>", "</respratehighalarm>");
            if (respratehighalarm == null)
            {
                respratehighalarm = "99";
            }

            String co2levellowalarm = getXMLTagContents(settingsdata, "<co2levellowalarm>", "</co2levellowalarm>");
            if (co2levellowalarm == null)
            {
                co2levellowalarm = "0";
            }

            String co2levelhighalarm = getXMLTagContents(settingsdata, "<co2levelhighalarm>", "</co2levelhighalarm>");
            if (co2levelhighalarm == null)
            {
                co2levelhighalarm = "99";
            }

            String bpsyslowalarm = getXMLTagContents(settingsdata, "<bpsyslowalarm>", "</bpsyslowalarm>");
            if (bpsyslowalarm == null)
            {
                bpsyslowalarm = "0";
            }

            String bpsyshighalarm = getXMLTagContents(settingsdata, "<bpsyshighalarm>", "</bpsyshighalarm>");
            if (bpsyshighalarm == null)
            {
                bpsyshighalarm = "250";
            }

            String bpdialowalarm = getXMLTagContents(settingsdata, "<bpdialowalarm>", "</bpdialowalarm>");
            if (bpdialowalarm == null)
            {
                bpdialowalarm = "0";
            }

            String bpdiahighalarm = getXMLTagContents(settingsdata, "<bpdiahighalarm>", "</bpdiahighalarm>");
            if (bpdiahighalarm == null)
            {
                bpdiahighalarm = "250";
            }

            // createnewsettingsfile writes no MAP limit or dispmap tags, so a file created there
            // gives these defaults.
            String maplowalarm = getXMLTagContents(settingsdata, "<maplowalarm>", "</maplowalarm>");
            if (maplowalarm == null)
            {
                maplowalarm = "0";
            }

            String maphighalarm = getXMLTagContents(settingsdata, "<maphighalarm>", "</maphighalarm>");
            if (maphighalarm == null)
            {
                maphighalarm = "250";
            }

            String ibp = getXMLTagContents(settingsdata, "<ibpmode>", "</ibpmode>");
            if (ibp == null)
            {
                ibp = getResources().getString(R.string.English_YesNoArray_No);
            }

            String dispdelay = getXMLTagContents(settingsdata, "<displaydelay>", "</displaydelay>");
            if (dispdelay == null)
            {
                dispdelay = "0";
            }

            String pulseratedisplayrefresh = getXMLTagContents(settingsdata, "<pulseratedisplayrefresh>", "</pulseratedisplayrefresh>");
            if (pulseratedisplayrefresh == null)
            {
                // The default refresh is the Immediate choice, which maps to an interval of 0
                // below.
                pulseratedisplayrefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate);
            }

            String dispshock = getXMLTagContents(settingsdata, "<dispshock>", "</dispshock>");
            if (dispshock == null)
            {
                dispshock = getResources().getString(R.string.English_YesNoArray_No);
            }

            String suppressCO2 = getXMLTagContents(settingsdata, "<suppressco2>", "</suppressco2>");
            if (suppressCO2 == null)
            {
                suppressCO2 = getResources().getString(R.string.English_YesNoArray_No);
            }

            String dispmap = getXMLTagContents(settingsdata, "<dispmap>", "</dispmap>");
            if (dispmap == null)
            {
                dispmap = getResources().getString(R.string.English_YesNoArray_No);
            }

            // The address text is parsed as hexadecimal: 1234 gives 4660 and FFFF gives 65535.
            deviceAddress = Integer.valueOf(deviceaddr, 16);

            // Landscape, reversed when the flip setting is yes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if(fliporientation.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

            try
            {
                // Dots are removed before parsing, so 72.0 reads as 720 and is then clamped to
                // 300.
                pulserateLowAlarm = Integer.parseInt(pulseratelowalarm.replace(".", ""));
                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) > 300)
                {
                    pulserateLowAlarm = 300;
                }
                // The low pulse limit is clamped to 1..300; text that does not parse gives 1.
                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) < 1)
                {
                    pulserateLowAlarm = 1;
                }
            }
            catch (NumberFormatException e)
            {
                pulserateLowAlarm = 1;
            }
            try
            {
                pulserateHighAlarm = Integer.parseInt(pulseratehighalarm.replace(".", ""));
                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) > 300)
                {
                    pulserateHighAlarm = 300;
                }
                // The high limit is compared with the already clamped low: low 100 with high 80
                // gives a high of 100.
                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) < pulserateLowAlarm)
                {
                    pulserateHighAlarm = pulserateLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                pulserateHighAlarm = 300;
            }
            try
            {
                // SpO2 low limit, 0..100; unparsable text gives 0.
                oxlevelLowAlarm = Integer.parseInt(oxlevellowalarm.replace(".", ""));
                if(Integer.parseInt(oxlevellowalarm.replace(".", "")) > 100)
                {
                    oxlevelLowAlarm = 100;
                }
                if(Integer.parseInt(oxlevellowalarm.replace(".", "")) < 0)
                {
                    oxlevelLowAlarm = 0;
                }
            }
            catch (NumberFormatException e)
            {
                oxlevelLowAlarm = 0;
            }
            try
            {
                // SpO2 high limit, clamped to 100 and raised to the low limit when below it;
                // unparsable text gives 100.
                oxlevelHighAlarm = Integer.parseInt(oxlevelhighalarm.replace(".", ""));
                if(Integer.parseInt(oxlevelhighalarm.replace(".", "")) > 100)
                {
                    oxlevelHighAlarm = 100;
                }
                if(Integer.parseInt(oxlevelhighalarm.replace(".", "")) < oxlevelLowAlarm)
                {
                    oxlevelHighAlarm = oxlevelLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                oxlevelHighAlarm = 100;
            }
            try
            {
                // Respiration low limit, 1..99; unparsable text gives 1.
                resprateLowAlarm = Integer.parseInt(respratelowalarm.replace(".", ""));
                if(Integer.parseInt(respratelowalarm.replace(".", "")) > 99)
                {
                    resprateLowAlarm = 99;
                }
                if(Integer.parseInt(respratelowalarm.replace(".", "")) < 1)
                {
                    resprateLowAlarm = 1;
                }
            }
            catch (NumberFormatException e)
            {
                resprateLowAlarm = 1;
            }
            try
            {
                // Respiration high limit, at most 99 and at least the low limit.
                resprateHighAlarm = Integer.parseInt(respratehighalarm.replace(".", ""));
                if(Integer.parseInt(respratehighalarm.replace(".", "")) > 99)
                {
                    resprateHighAlarm = 99;
                }
                if(Integer.parseInt(respratehighalarm.replace(".", "")) < resprateLowAlarm)
                {
                    resprateHighAlarm = resprateLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                resprateHighAlarm = 99;
            }
            try
            {
                // CO2 low limit, 0..99.
                co2levelLowAlarm = Integer.parseInt(co2levellowalarm.replace(".", ""));
                if(Integer.parseInt(co2levellowalarm.replace(".", "")) > 99)
                {
                    co2levelLowAlarm = 99;
                }
                if(Integer.parseInt(co2levellowalarm.replace(".", "")) < 0)
                {
                    co2levelLowAlarm = 0;
                }
            }
            catch (NumberFormatException e)
            {
                co2levelLowAlarm = 0;
            }
            try
            {
                // CO2 high limit, at most 99 and at least the low limit.
                co2levelHighAlarm = Integer.parseInt(co2levelhighalarm.replace(".", ""));
                if(Integer.parseInt(co2levelhighalarm.replace(".", "")) > 99)
                {
                    co2levelHighAlarm = 99;
                }
                if(Integer.parseInt(co2levelhighalarm.replace(".", "")) < co2levelLowAlarm)
                {
                    co2levelHighAlarm = co2levelLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                co2levelHighAlarm = 99;
            }
            try
            {
                // Systolic low limit, 0..250.
                bpsysLowAlarm = Integer.parseInt(bpsyslowalarm.replace(".", ""));
                if(Integer.parseInt(bpsyslowalarm.replace(".", "")) > 250)
                {
                    bpsysLowAlarm = 250;
                }
                if(Integer.parseInt(bpsyslowalarm.replace(".", "")) < 0)
                {
                    bpsysLowAlarm = 0;
                }
            }
            catch (NumberFormatException e)
            {
                bpsysLowAlarm = 0;
            }
            try
            {
                // Systolic high limit, at most 250 and at least the low limit.
                bpsysHighAlarm = Integer.parseInt(bpsyshighalarm.replace(".", ""));
                if(Integer.parseInt(bpsyshighalarm.replace(".", "")) > 250)
                {
                    bpsysHighAlarm = 250;
                }
                if(Integer.parseInt(bpsyshighalarm.replace(".", "")) < bpsysLowAlarm)
                {
                    bpsysHighAlarm = bpsysLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                bpsysHighAlarm = 250;
            }
            try
            {
                // Diastolic low limit, 0..250.
                bpdiaLowAlarm = Integer.parseInt(bpdialowalarm.replace(".", ""));
                if(Integer.parseInt(bpdialowalarm.replace(".", "")) > 250)
                {
                    bpdiaLowAlarm = 250;
                }
                if(Integer.parseInt(bpdialowalarm.replace(".", "")) < 0)
                {
                    bpdiaLowAlarm = 0;
                }
            }
            catch (NumberFormatException e)
            {
                bpdiaLowAlarm = 0;
            }
            try
            {
                // Diastolic high limit, at most 250 and at least the low limit.
                bpdiaHighAlarm = Integer.parseInt(bpdiahighalarm.replace(".", ""));
                if(Integer.parseInt(bpdiahighalarm.replace(".", "")) > 250)
                {
                    bpdiaHighAlarm = 250;
                }
                if(Integer.parseInt(bpdiahighalarm.replace(".", "")) < bpdiaLowAlarm)
                {
                    bpdiaHighAlarm = bpdiaLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                bpdiaHighAlarm = 250;
            }
            try
            {
                // MAP low limit, 0..250.
                mapLowAlarm = Integer.parseInt(maplowalarm.replace(".", ""));
                if(Integer.parseInt(maplowalarm.replace(".", "")) > 250)
                {
                    mapLowAlarm = 250;
                }
                if(Integer.parseInt(maplowalarm.replace(".", "")) < 0)
                {
                    mapLowAlarm = 0;
                }
            }
            catch (NumberFormatException e)
            {
                mapLowAlarm = 0;
            }
            try
            {
                // MAP high limit, at most 250 and at least the low limit.
                mapHighAlarm = Integer.parseInt(maphighalarm.replace(".", ""));
                if(Integer.parseInt(maphighalarm.replace(".", "")) > 250)
                {
                    mapHighAlarm = 250;
                }
                if(Integer.parseInt(maphighalarm.replace(".", "")) < mapLowAlarm)
                {
                    mapHighAlarm = mapLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                mapHighAlarm = 250;
            }
            // IBP mode shows pressures live; otherwise NIBP readings appear only through
            // displayBPVitals.
            if(ibp.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mIBPMode = true;
            }
            else
            {
                mIBPMode = false;
            }
            try
            {
                // Whole seconds only: 2.5 fails to parse and gives 0, and 20 is clamped to 15.
                displayDelay = Integer.parseInt(dispdelay);
                if(Integer.parseInt(dispdelay) > 15)
                {
                    displayDelay = 15;
                }
                if(Integer.parseInt(dispdelay) < 0)
                {
                    displayDelay = 0;
                }
            }
            catch (NumberFormatException e)
            {
                displayDelay = 0;
            }
            // The refresh choices map to 0, 900, 1900, 2900, 3900 or 4900 ms. Text that matches
            // none leaves the interval at the 0 set earlier.
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate)))
            {
                mPulseRateDisplayInterval = 0;
            }
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_1)))
            {
                mPulseRateDisplayInterval = 900;
            }
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_2)))
            {
                mPulseRateDisplayInterval = 1900;
            }
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_3)))
            {
                mPulseRateDisplayInterval = 2900;
            }
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_4)))
            {
                mPulseRateDisplayInterval = 3900;
            }
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_5)))
            {
                mPulseRateDisplayInterval = 4900;
            }
            // Shock controls are shown only when the setting is yes. GONE removes them from the
            // layout entirely rather than leaving empty space.
            if(dispshock.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mDispShock = true;

                View shockbuttondividerView = findViewById(R.id.shockbuttondivider);
                shockbuttondividerView.setVisibility(View.VISIBLE);

                View shocksyncbuttonView = findViewById(R.id.ShockSyncButton);
                shocksyncbuttonView.setVisibility(View.VISIBLE);
                View shocksynccurrentView = findViewById(R.id.shocksynccurrent);
                shocksynccurrentView.setVisibility(View.VISIBLE);

                View shockjoulesupButtonView = findViewById(R.id.ShockJoulesUpButton);
                shockjoulesupButtonView.setVisibility(View.VISIBLE);
                View shockjoulesDownButtonView = findViewById(R.id.ShockJoulesDownButton);
                shockjoulesDownButtonView.setVisibility(View.VISIBLE);
                View shockjoulescurrentView = findViewById(R.id.shockjoulescurrent);
                shockjoulescurrentView.setVisibility(View.VISIBLE);

                View shockbuttonView = findViewById(R.id.ShockButton);
                shockbuttonView.setVisibility(View.VISIBLE);
            }
            else
            {
                mDispShock = false;

                View shockbuttondividerView = findViewById(R.id.shockbuttondivider);
                shockbuttondividerView.setVisibility(View.GONE);

                View shocksyncbuttonView = findViewById(R.id.ShockSyncButton);
                shocksyncbuttonView.setVisibility(View.GONE);
                View shocksynccurrentView = findViewById(R.id.shocksynccurrent);
                shocksynccurrentView.setVisibility(View.GONE);

                View shockjoulesupButtonView = findViewById(R.id.ShockJoulesUpButton);
                shockjoulesupButtonView.setVisibility(View.GONE);
                View shockjoulesDownButtonView = findViewById(R.id.ShockJoulesDownButton);
                shockjoulesDownButtonView.setVisibility(View.GONE);
                View shockjoulescurrentView = findViewById(R.id.shockjoulescurrent);
                shockjoulescurrentView.setVisibility(View.GONE);

                View shockbuttonView = findViewById(R.id.ShockButton);
                shockbuttonView.setVisibility(View.GONE);
            }
            // Suppression hides the CO2 figure and also stops capnogram drawing.
            if(suppressCO2.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mSuppressCO2Display = true;
            }
            else
            {
                mSuppressCO2Display = false;
            }
            // With MAP off, a spacer takes the place of the MAP label and value.
            if(dispmap.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mDispMAP = true;

                View mapLabelView = findViewById(R.id.maplabel);
                mapLabelView.setVisibility(View.VISIBLE);
                View mapCurrentView = findViewById(R.id.mapcurrent);
                mapCurrentView.setVisibility(View.VISIBLE);
                View bpNoMapSpacerView = findViewById(R.id.bpnomapspacer);
                bpNoMapSpacerView.setVisibility(View.GONE);
            }
            else
            {
                mDispMAP = false;

                View mapLabelView = findViewById(R.id.maplabel);
                mapLabelView.setVisibility(View.GONE);
                View mapCurrentView = findViewById(R.id.mapcurrent);
                mapCurrentView.setVisibility(View.GONE);
                View bpNoMapSpacerView = findViewById(R.id.bpnomapspacer);
                bpNoMapSpacerView.setVisibility(View.VISIBLE);
            }

            // Periodic BLE advertisement scan; re-enables Bluetooth when it has been switched off
            // A disabled adapter is not scanned on that pass. It is switched back on, and scanning
            // resumes on the next pass 5 s later.
            mLoopHandler.postDelayed(new Runnable()
            {
                // Scan loop, running every mScanTimer ms for the life of the activity. Each pass
                // with Bluetooth on starts a 4750 ms scan.
                @Override
                public void run()
                {
                    if (mBluetoothAdapter.isEnabled())
                    {
                        scanLeAdvertisements(true);
                        mLoopHandler.postDelayed(this, mScanTimer);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.System_EnablingBT), Toast.LENGTH_SHORT).show();
                        // The enable request is repeated every five seconds until the adapter
                        // reports enabled.
                        mBluetoothAdapter.enable();
                        mLoopHandler.postDelayed(this, mScanTimer);
                    }
                }
            }, mScanTimer);

            // One EKG beat per run: beep and draw the next waveform slice
            mLoopHandler.postDelayed(new Runnable()
            {
                // EKG loop, one run per beat. The delay reposted at the end is mEKGBeepTimer as it
                // stands at that moment, so a rate change takes effect from the next beat.
                @Override
                public void run()
                {
                    // Cleared each beat and set again below while irregularity is on. The trend
                    // loop skips its own pulse text while this is set, so the randomized figure is
                    // not overwritten.
                    irregularEKGActivity = false;

                    // With mEKGBeep false, the run only reschedules itself.
                    if (mEKGBeep)
                    {
                        if (mEKGTrendMode)
                        {
                            // A new trend restarts the sweep at slice 1 on an empty strip.
                            if (trendEKGRestartSlices)
                            {
                                trendEKGRestartSlices = false;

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

                            // Frame sequences advance before drawing: a rhythm starting at 1 with
                            // last index 3 draws frames 2, 3, 1, 2 and so on.
                            if (multiWaveFormMode > 0)
                            {
                                multiWaveFormCurrentIndex++;
                                if(multiWaveFormCurrentIndex > multiWaveFormLastIndex)
                                {
                                    multiWaveFormCurrentIndex = multiWaveFormStartIndex;
                                }
                                EKGType = multiWaveFormCurrentIndex;
                            }

                            // Each rhythm shows for its run length in beats. With primary 3 and
                            // alternate 2 the strip goes P, P, P, A, A, P, because the switch
                            // happens on the beat whose count passes the length.
                            if (waveToggleMode > 0)
                            {
                                waveToggleCycleCounter++;

                                if(waveToggleCycleCounter > waveToggleCurrentDuration)
                                {
                                    waveToggleCycleCounter = 1;

                                    if (waveToggleCurrentWave == 0)
                                    {
                                        waveToggleCurrentWave = 1;

                                        // Switch to the alternate rhythm and set up its frame
                                        // sequence, as the packet handler does.
                                        EKGType = trendAlternateWaveForm;
                                        waveToggleCurrentDuration = trendAlternateDuration;

                                        multiWaveFormMode = 0;
                                        if(EKGType == 1)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 1;
                                            multiWaveFormStartIndex = 1;
                                            multiWaveFormLastIndex = 3;
                                        }
                                        if(EKGType == 15)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 15;
                                            multiWaveFormStartIndex = 15;
                                            multiWaveFormLastIndex = 16;
                                        }
                                        if(EKGType == 18)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 18;
                                            multiWaveFormStartIndex = 18;
                                            multiWaveFormLastIndex = 21;
                                        }
                                        if(EKGType == 22)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 22;
                                            multiWaveFormStartIndex = 22;
                                            multiWaveFormLastIndex = 25;
                                        }
                                        if(EKGType == 26)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 26;
                                            multiWaveFormStartIndex = 26;
                                            multiWaveFormLastIndex = 28;
                                        }
                                    }
                                    else
                                    {
                                        waveToggleCurrentWave = 0;

                                        // Switch back to the primary rhythm and rebuild its frame
                                        // sequence.
                                        EKGType = trendPrimaryWaveForm;
                                        waveToggleCurrentDuration = trendPrimaryDuration;

                                        multiWaveFormMode = 0;
                                        if(EKGType == 1)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 1;
                                            multiWaveFormStartIndex = 1;
                                            multiWaveFormLastIndex = 3;
                                        }
                                        if(EKGType == 15)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 15;
                                            multiWaveFormStartIndex = 15;
                                            multiWaveFormLastIndex = 16;
                                        }
                                        if(EKGType == 18)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 18;
                                            multiWaveFormStartIndex = 18;
                                            multiWaveFormLastIndex = 21;
                                        }
                                        if(EKGType == 22)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 22;
                                            multiWaveFormStartIndex = 22;
                                            multiWaveFormLastIndex = 25;
                                        }
                                        if(EKGType == 26)
                                        {
                                            multiWaveFormMode = 1;
                                            multiWaveFormCurrentIndex = 26;
                                            multiWaveFormStartIndex = 26;
                                            multiWaveFormLastIndex = 28;
                                        }
                                    }
                                }
                            }

                            // A hidden trend still steps its rhythm sequence and toggle, but
                            // nothing is beeped or drawn.
                            if(!trendEKGDelayDisplay)
                            {
                                boolean beepNow = true;
                                // If either rhythm is irregular, the trend loop leaves the pulse
                                // text to this loop.
                                if((trendPrimaryIrregular > 0) || (trendAlternateIrregular > 0))
                                {
                                    irregularEKGActivity = true;
                                }
                                // Primary rhythm with irregularity: pick this beat's rate.
                                if((waveToggleCurrentWave == 0) && (trendPrimaryIrregular > 0))
                                {
                                    // Both bounds 0 (irregularity 255) means a silent beat; the
                                    // slice below is still drawn.
                                    if(trendPrimaryMinRand != 0 || trendPrimaryMaxRand != 0)
                                    {
                                        int randomOffset = 1;

                                        // Random.nextInt(n) gives 0..n-1, so the offset lies in
                                        // min..max-1; with equal bounds it stays 1.
                                        if ((trendPrimaryMaxRand - trendPrimaryMinRand) > 0)
                                        {
                                            Random generator = new Random();
                                            randomOffset = generator.nextInt(trendPrimaryMaxRand - trendPrimaryMinRand) + trendPrimaryMinRand;
                                        }
                                        // The offset is only ever added, so the shown rate sits
                                        // above the trend rate: 80 with offsets 1 to 9 shows 81 to
                                        // 89.
                                        String randomizedPulseRate = String.valueOf(trendEKGPulseRate + randomOffset);
                                        // Same throttle as the trend loop. During a shock the
                                        // figure is left blank.
                                        if(System.currentTimeMillis() >= nextAllowedPulseRateDisplay && !mShockMode)
                                        {
                                            mCurrentEKGPulseValue.setText(randomizedPulseRate);
                                            nextAllowedPulseRateDisplay = System.currentTimeMillis() + mPulseRateDisplayInterval;
                                        }
                                        // This beat's interval follows the randomized rate: 85
                                        // gives 705 ms.
                                        float beepCalc = (60f / Integer.parseInt(randomizedPulseRate)) * 1000f;
                                        mEKGBeepTimer = (int)beepCalc;
                                        if (mEKGBeepTimer < 100)
                                        {
                                            mEKGBeepTimer = 100;
                                        }
                                        mEKGBeep = true;
                                        beepNow = true;
                                    }
                                    else
                                    {
                                        beepNow = false;
                                    }
                                }
                                // Alternate rhythm with irregularity: the same steps, using the
                                // alternate range.
                                if((waveToggleCurrentWave > 0) && (trendAlternateIrregular > 0))
                                {
                                    if(trendAlternateMinRand != 0 || trendAlternateMaxRand != 0)
                                    {
                                        int randomOffset = 1;

                                        if ((trendAlternateMaxRand - trendAlternateMinRand) > 0)
                                        {
                                            Random generator = new Random();
                                            randomOffset = generator.nextInt(trendAlternateMaxRand - trendAlternateMinRand) + trendAlternateMinRand;
                                        }
                                        String randomizedPulseRate = String.valueOf(trendEKGPulseRate + randomOffset);
                                        if(System.currentTimeMillis() >= nextAllowedPulseRateDisplay && !mShockMode)
                                        {
                                            mCurrentEKGPulseValue.setText(randomizedPulseRate);
                                            nextAllowedPulseRateDisplay = System.currentTimeMillis() + mPulseRateDisplayInterval;
                                        }
                                        float beepCalc = (60f / Integer.parseInt(randomizedPulseRate)) * 1000f;
                                        mEKGBeepTimer = (int)beepCalc;
                                        if (mEKGBeepTimer < 100)
                                        {
                                            mEKGBeepTimer = 100;
                                        }
                                        mEKGBeep = true;
                                        beepNow = true;
                                    }
                                    else
                                    {
                                        beepNow = false;
                                    }
                                }

                                // Shock mode silences the normal beep; the first shock frame has
                                // its own tone.
                                if((beepNow) && (!mShockMode))
                                {
                                    mEKGBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                                }

                                // switchEKGType lets shock frames replace the rhythm for a few
                                // beats without changing EKGType.
                                int switchEKGType = EKGType;
                                if(mShockMode)
                                {
                                    // onShockButtonClick sets the index to 900, so the next four
                                    // beats draw 901, 902, 903 and 904, one second apart.
                                    shockCurrentIndex++;
                                    if((shockCurrentIndex >= shockStartIndex) && (shockCurrentIndex <= shockLastIndex))
                                    {
                                        mEKGBeepTimer = shockModeTimerInterval;
                                        mCurrentEKGPulseValue.setText("");
                                        switchEKGType = shockCurrentIndex;

                                        // The low tone plays only at the first frame.
                                        if(shockCurrentIndex == shockStartIndex)
                                        {
                                            mEKGBeeper.startTone(ToneGenerator.TONE_CDMA_LOW_L, 500);
                                        }
                                    }
                                    else
                                    {
                                        // An index outside 901..904 ends shock mode without
                                        // drawing a shock frame.
                                        mShockMode = false;
                                    }
                                }

                                // Maps the rhythm number to a drawable name. 22 to 24 reuse the
                                // normal segment and 25 the dropped segment, and numbers without a
                                // case draw the normal segment.
                                switch (switchEKGType)
                                {
                                    case 0:
                                    {
                                        displayEKGWave = "ekgnormalsegment";
                                        break;
                                    }
                                    case 1:
                                    {
                                        displayEKGWave = "ekgafib1segment";
                                        break;
                                    }
                                    case 2:
                                    {
                                        displayEKGWave = "ekgafib2segment";
                                        break;
                                    }
                                    case 3:
                                    {
                                        displayEKGWave = "ekgafib3segment";
                                        break;
                                    }
                                    case 4:
                                    {
                                        displayEKGWave = "ekgvfibsegment";
                                        break;
                                    }
                                    case 5:
                                    {
                                        displayEKGWave = "ekgvtachsegment";
                                        break;
                                    }
                                    case 6:
                                    {
                                        displayEKGWave = "ekgsvtsegment";
                                        break;
                                    }
                                    case 7:
                                    {
                                        displayEKGWave = "ekgatrialfluttersegment";
                                        break;
                                    }
                                    case 8:
                                    {
                                        displayEKGWave = "ekgmisegment";
                                        break;
                                    }
                                    case 9:
                                    {
                                        displayEKGWave = "ekgasystolesegment";
                                        break;
                                    }
                                    case 10:
                                    {
                                        displayEKGWave = "ekgjunctionalrhythmsegment";
                                        break;
                                    }
                                    case 11:
                                    {
                                        displayEKGWave = "ekgfirstdegreeavblocksegment";
                                        break;
                                    }
                                    case 12:
                                    {
                                        displayEKGWave = "ekgdelayedqrssegment";
                                        break;
                                    }
                                    case 13:
                                    {
                                        displayEKGWave = "ekgdroppedqrssegment";
                                        break;
                                    }
                                    case 14:
                                    {
                                        displayEKGWave = "ekgpvcsegment";
                                        break;
                                    }
                                    case 15:
                                    {
                                        displayEKGWave = "ekgtorsades1segment";
                                        break;
                                    }
                                    case 16:
                                    {
                                        displayEKGWave = "ekgtorsades2segment";
                                        break;
                                    }
                                    case 17:
                                    {
                                        displayEKGWave = "ekgblanksegment";
                                        break;
                                    }
                                    case 18:
                                    {
                                        displayEKGWave = "ekg2nddegreeavblocktype1segment1";
                                        break;
                                    }
                                    case 19:
                                    {
                                        displayEKGWave = "ekg2nddegreeavblocktype1segment2";
                                        break;
                                    }
                                    case 20:
                                    {
                                        displayEKGWave = "ekg2nddegreeavblocktype1segment3";
                                        break;
                                    }
                                    case 21:
                                    {
                                        displayEKGWave = "ekg2nddegreeavblocktype1segment4";
                                        break;
                                    }
                                    case 22:
                                    {
                                        displayEKGWave = "ekgnormalsegment";
                                        break;
                                    }
                                    case 23:
                                    {
                                        displayEKGWave = "ekgnormalsegment";
                                        break;
                                    }
                                    case 24:
                                    {
                                        displayEKGWave = "ekgnormalsegment";
                                        break;
                                    }
                                    case 25:
                                    {
                                        displayEKGWave = "ekgdroppedqrssegment";
                                        break;
                                    }
                                    case 26:
                                    {
                                        displayEKGWave = "ekg3rddegreeavblocksegment1";
                                        break;
                                    }
                                    case 27:
                                    {
                                        displayEKGWave = "ekg3rddegreeavblocksegment2";
                                        break;
                                    }
                                    case 28:
                                    {
                                        displayEKGWave = "ekg3rddegreeavblocksegment3";
                                        break;
                                    }
                                    case 29:
                                    {
                                        displayEKGWave = "ekgwideqrssegment";
                                        break;
                                    }
                                    case 901:
                                    {
                                        displayEKGWave = "ekgshock1segment";
                                        break;
                                    }
                                    case 902:
                                    {
                                        displayEKGWave = "ekgshock2segment";
                                        break;
                                    }
                                    case 903:
                                    {
                                        displayEKGWave = "ekgshock3segment";
                                        break;
                                    }
                                    case 904:
                                    {
                                        displayEKGWave = "ekgshock4segment";
                                        mShockMode = false;
                                        // After the last shock frame, the beat interval comes back
                                        // from the trend rate: 60 bpm gives 1000 ms.
                                        float beepCalc = (60f / trendEKGPulseRate) * 1000f;
                                        mEKGBeepTimer = (int)beepCalc;
                                        if (mEKGBeepTimer < 100)
                                        {
                                            mEKGBeepTimer = 100;
                                        }
                                        break;
                                    }
                                    default:
                                    {
                                        displayEKGWave = "ekgnormalsegment";
                                        break;
                                    }
                                }
                                // Slices fill from left to right. Slice 1 blanks the other seven,
                                // so every eight-beat sweep starts on an empty strip.
                                switch (mEKGCurrentSlice)
                                {
                                    case 1:
                                    {
                                        twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        eightEKGImage.setImageResource(R.drawable.ekgblanksegment);

                                        // getIdentifier looks the drawable up by name in this
                                        // package and returns 0 when there is none.
                                        oneEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        // The matching overlay slides 100 pixels right over one
                                        // beat interval and stays there because of fillAfter.
                                        TranslateAnimation oneEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        oneEKGAnim.setDuration(mEKGBeepTimer);
                                        oneEKGAnim.setFillAfter(true);
                                        oneEKGAnimImage.startAnimation(oneEKGAnim);
                                        oneEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 2:
                                    {
                                        twoEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation twoEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        twoEKGAnim.setDuration(mEKGBeepTimer);
                                        twoEKGAnim.setFillAfter(true);
                                        twoEKGAnimImage.startAnimation(twoEKGAnim);
                                        twoEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 3:
                                    {
                                        threeEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation threeEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        threeEKGAnim.setDuration(mEKGBeepTimer);
                                        threeEKGAnim.setFillAfter(true);
                                        threeEKGAnimImage.startAnimation(threeEKGAnim);
                                        threeEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 4:
                                    {
                                        fourEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation fourEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        fourEKGAnim.setDuration(mEKGBeepTimer);
                                        fourEKGAnim.setFillAfter(true);
                                        fourEKGAnimImage.startAnimation(fourEKGAnim);
                                        fourEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 5:
                                    {
                                        fiveEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation fiveEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        fiveEKGAnim.setDuration(mEKGBeepTimer);
                                        fiveEKGAnim.setFillAfter(true);
                                        fiveEKGAnimImage.startAnimation(fiveEKGAnim);
                                        fiveEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 6:
                                    {
                                        sixEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation sixEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        sixEKGAnim.setDuration(mEKGBeepTimer);
                                        sixEKGAnim.setFillAfter(true);
                                        sixEKGAnimImage.startAnimation(sixEKGAnim);
                                        sixEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 7:
                                    {
                                        sevenEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation sevenEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        sevenEKGAnim.setDuration(mEKGBeepTimer);
                                        sevenEKGAnim.setFillAfter(true);
                                        sevenEKGAnimImage.startAnimation(sevenEKGAnim);
                                        sevenEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 8:
                                    {
                                        eightEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation eightEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        eightEKGAnim.setDuration(mEKGBeepTimer);
                                        eightEKGAnim.setFillAfter(true);
                                        eightEKGAnimImage.startAnimation(eightEKGAnim);
                                        eightEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    // A slice number outside 1..8 redraws slice 1 in the same way.
                                    default:
                                    {
                                        twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                        eightEKGImage.setImageResource(R.drawable.ekgblanksegment);

                                        oneEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        TranslateAnimation defaultEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        defaultEKGAnim.setDuration(mEKGBeepTimer);
                                        defaultEKGAnim.setFillAfter(true);
                                        oneEKGAnimImage.startAnimation(defaultEKGAnim);
                                        oneEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                }

                                // Advance, and wrap back to slice 1 after eight beats.
                                mEKGCurrentSlice++;
                                if(mEKGCurrentSlice > 8)
                                {
                                    mEKGCurrentSlice = 1;
                                }
                            }
                        }
                        else
                        {
                            // Basic mode: a beep every beat and the fixed packet's segment, with
                            // no toggling, randomization or shock frames.
                            mEKGBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);

                            switch (mEKGCurrentSlice)
                            {
                                case 1:
                                {
                                    twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    eightEKGImage.setImageResource(R.drawable.ekgblanksegment);

                                    oneEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation oneEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    oneEKGAnim.setDuration(mEKGBeepTimer);
                                    oneEKGAnim.setFillAfter(true);
                                    oneEKGAnimImage.startAnimation(oneEKGAnim);
                                    oneEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 2:
                                {
                                    twoEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation twoEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    twoEKGAnim.setDuration(mEKGBeepTimer);
                                    twoEKGAnim.setFillAfter(true);
                                    twoEKGAnimImage.startAnimation(twoEKGAnim);
                                    twoEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 3:
                                {
                                    threeEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation threeEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    threeEKGAnim.setDuration(mEKGBeepTimer);
                                    threeEKGAnim.setFillAfter(true);
                                    threeEKGAnimImage.startAnimation(threeEKGAnim);
                                    threeEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 4:
                                {
                                    fourEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation fourEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    fourEKGAnim.setDuration(mEKGBeepTimer);
                                    fourEKGAnim.setFillAfter(true);
                                    fourEKGAnimImage.startAnimation(fourEKGAnim);
                                    fourEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 5:
                                {
                                    fiveEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation fiveEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    fiveEKGAnim.setDuration(mEKGBeepTimer);
                                    fiveEKGAnim.setFillAfter(true);
                                    fiveEKGAnimImage.startAnimation(fiveEKGAnim);
                                    fiveEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 6:
                                {
                                    sixEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation sixEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    sixEKGAnim.setDuration(mEKGBeepTimer);
                                    sixEKGAnim.setFillAfter(true);
                                    sixEKGAnimImage.startAnimation(sixEKGAnim);
                                    sixEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 7:
                                {
                                    sevenEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation sevenEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    sevenEKGAnim.setDuration(mEKGBeepTimer);
                                    sevenEKGAnim.setFillAfter(true);
                                    sevenEKGAnimImage.startAnimation(sevenEKGAnim);
                                    sevenEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                case 8:
                                {
                                    eightEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation eightEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    eightEKGAnim.setDuration(mEKGBeepTimer);
                                    eightEKGAnim.setFillAfter(true);
                                    eightEKGAnimImage.startAnimation(eightEKGAnim);
                                    eightEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                                default:
                                {
                                    twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
                                    eightEKGImage.setImageResource(R.drawable.ekgblanksegment);

                                    oneEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                    TranslateAnimation defaultEKGAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                    defaultEKGAnim.setDuration(mEKGBeepTimer);
                                    defaultEKGAnim.setFillAfter(true);
                                    oneEKGAnimImage.startAnimation(defaultEKGAnim);
                                    oneEKGAnimImage.setVisibility(ImageView.INVISIBLE);
                                    break;
                                }
                            }

                            mEKGCurrentSlice++;
                            if(mEKGCurrentSlice > 8)
                            {
                                mEKGCurrentSlice = 1;
                            }
                        }
                    }
                    // Reposted on every run, so the loop keeps going while the beep is off, and
                    // only onDestroy ends it.
                    mLoopHandler.postDelayed(this, mEKGBeepTimer);
                }
            }, mEKGBeepTimer);

            // One breath per run: optional tone and the next capnogram slice
            mLoopHandler.postDelayed(new Runnable()
            {
                // Capnography loop, one run per breath interval mCapBeepTimer.
                @Override
                public void run()
                {
                    if (mCapBeep)
                    {
                        if (mCapTrendMode)
                        {
                            // A new trend restarts the four-slice sweep on an empty strip.
                            if (trendCapRestartSlices)
                            {
                                trendCapRestartSlices = false;

                                mCapnogramCurrentSlice = 1;
                                oneCapImage.setImageResource(R.drawable.capblanksegment);
                                twoCapImage.setImageResource(R.drawable.capblanksegment);
                                threeCapImage.setImageResource(R.drawable.capblanksegment);
                                fourCapImage.setImageResource(R.drawable.capblanksegment);
                            }

                            // A hidden trend neither sounds nor draws.
                            if(!trendCapDelayDisplay)
                            {
                                boolean beepNow = true;
                                if(beepNow)
                                {
                                    // The breath tone plays only when sound is on; drawing
                                    // continues while muted.
                                    if(mCapSoundOn)
                                    {
                                        mCapBeeper.startTone(ToneGenerator.TONE_DTMF_1, 1000);
                                    }
                                }

                                // The family picks the drawable. Families 0 to 6 also pick a size
                                // from the CO2 level: 40 gives 40 (above 38), 65 gives 60 (above
                                // 58 but not above 68), and 10 or less gives 10.
                                switch (capnogramType)
                                {
                                    case 0:
                                    {
                                        displayCapnogramWave = "capnormalsegment10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capnormalsegment15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capnormalsegment20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capnormalsegment25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capnormalsegment30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capnormalsegment35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capnormalsegment40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capnormalsegment45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capnormalsegment50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capnormalsegment55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capnormalsegment60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capnormalsegment70";
                                        }
                                        break;
                                    }
                                    case 1:
                                    {
                                        displayCapnogramWave = "capslopingplateau10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capslopingplateau15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capslopingplateau20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capslopingplateau25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capslopingplateau30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capslopingplateau35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capslopingplateau40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capslopingplateau45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capslopingplateau50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capslopingplateau55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capslopingplateau60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capslopingplateau70";
                                        }
                                        break;
                                    }
                                    case 2:
                                    {
                                        displayCapnogramWave = "capbronchospasm10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capbronchospasm15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capbronchospasm20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capbronchospasm25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capbronchospasm30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capbronchospasm35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capbronchospasm40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capbronchospasm45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capbronchospasm50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capbronchospasm55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capbronchospasm60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capbronchospasm70";
                                        }
                                        break;
                                    }
                                    case 3:
                                    {
                                        displayCapnogramWave = "capcurarecleft10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capcurarecleft15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capcurarecleft20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capcurarecleft25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capcurarecleft30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capcurarecleft35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capcurarecleft40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capcurarecleft45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capcurarecleft50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capcurarecleft55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capcurarecleft60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capcurarecleft70";
                                        }
                                        break;
                                    }
                                    case 4:
                                    {
                                        displayCapnogramWave = "capelevatedbaseline10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capelevatedbaseline70";
                                        }
                                        break;
                                    }
                                    case 5:
                                    {
                                        displayCapnogramWave = "capcardiacoscillations10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capcardiacoscillations70";
                                        }
                                        break;
                                    }
                                    case 6:
                                    {
                                        displayCapnogramWave = "capettubeseal10";
                                        if(trendCO2Level > 13)
                                        {
                                            displayCapnogramWave = "capettubeseal15";
                                        }
                                        if(trendCO2Level > 18)
                                        {
                                            displayCapnogramWave = "capettubeseal20";
                                        }
                                        if(trendCO2Level > 23)
                                        {
                                            displayCapnogramWave = "capettubeseal25";
                                        }
                                        if(trendCO2Level > 28)
                                        {
                                            displayCapnogramWave = "capettubeseal30";
                                        }
                                        if(trendCO2Level > 33)
                                        {
                                            displayCapnogramWave = "capettubeseal35";
                                        }
                                        if(trendCO2Level > 38)
                                        {
                                            displayCapnogramWave = "capettubeseal40";
                                        }
                                        if(trendCO2Level > 43)
                                        {
                                            displayCapnogramWave = "capettubeseal45";
                                        }
                                        if(trendCO2Level > 48)
                                        {
                                            displayCapnogramWave = "capettubeseal50";
                                        }
                                        if(trendCO2Level > 53)
                                        {
                                            displayCapnogramWave = "capettubeseal55";
                                        }
                                        if(trendCO2Level > 58)
                                        {
                                            displayCapnogramWave = "capettubeseal60";
                                        }
                                        if(trendCO2Level > 68)
                                        {
                                            displayCapnogramWave = "capettubeseal70";
                                        }
                                        break;
                                    }
                                    case 7:
                                    {
                                        // Families 7 to 9 ignore the CO2 level.
                                        displayCapnogramWave = "cappoorlostrandom";
                                        break;
                                    }
                                    case 8:
                                    {
                                        displayCapnogramWave = "capflatline";
                                        break;
                                    }
                                    case 9:
                                    {
                                        displayCapnogramWave = "capblanksegment";
                                        break;
                                    }
                                    default:
                                    {
                                        displayCapnogramWave = "capnormalsegment40";
                                        break;
                                    }
                                }

                                if(!mSuppressCO2Display)
                                {
                                    switch (mCapnogramCurrentSlice)
                                    {
                                        case 1:
                                        {
                                            twoCapImage.setImageResource(R.drawable.capblanksegment);
                                            threeCapImage.setImageResource(R.drawable.capblanksegment);
                                            fourCapImage.setImageResource(R.drawable.capblanksegment);

                                            oneCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                            TranslateAnimation oneCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                            oneCapAnim.setDuration(mCapBeepTimer);
                                            oneCapAnim.setFillAfter(true);
                                            oneCapAnimImage.startAnimation(oneCapAnim);
                                            oneCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                            break;
                                        }
                                        case 2:
                                        {
                                            twoCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                            TranslateAnimation twoCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                            twoCapAnim.setDuration(mCapBeepTimer);
                                            twoCapAnim.setFillAfter(true);
                                            twoCapAnimImage.startAnimation(twoCapAnim);
                                            twoCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                            break;
                                        }
                                        case 3:
                                        {
                                            threeCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                            TranslateAnimation threeCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                            threeCapAnim.setDuration(mCapBeepTimer);
                                            threeCapAnim.setFillAfter(true);
                                            threeCapAnimImage.startAnimation(threeCapAnim);
                                            threeCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                            break;
                                        }
                                        case 4:
                                        {
                                            fourCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                            TranslateAnimation fourCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                            fourCapAnim.setDuration(mCapBeepTimer);
                                            fourCapAnim.setFillAfter(true);
                                            fourCapAnimImage.startAnimation(fourCapAnim);
                                            fourCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                            break;
                                        }
                                        default:
                                        {
                                            twoCapImage.setImageResource(R.drawable.capblanksegment);
                                            threeCapImage.setImageResource(R.drawable.capblanksegment);
                                            fourCapImage.setImageResource(R.drawable.capblanksegment);

                                            oneCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                            TranslateAnimation defaultCapAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                            defaultCapAnim.setDuration(mCapBeepTimer);
                                            defaultCapAnim.setFillAfter(true);
                                            oneCapAnimImage.startAnimation(defaultCapAnim);
                                            oneCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                            break;
                                        }
                                    }

                                    mCapnogramCurrentSlice++;
                                    if (mCapnogramCurrentSlice > 4)
                                    {
                                        mCapnogramCurrentSlice = 1;
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (mCapSoundOn)
                            {
                                mCapBeeper.startTone(ToneGenerator.TONE_DTMF_1, 1000);
                            }

                            displayCapnogramWave = "capnormalsegment10";
                            if(singleCO2Level > 13)
                            {
                                displayCapnogramWave = "capnormalsegment15";
                            }
                            if(singleCO2Level > 18)
                            {
                                displayCapnogramWave = "capnormalsegment20";
                            }
                            if(singleCO2Level > 23)
                            {
                                displayCapnogramWave = "capnormalsegment25";
                            }
                            if(singleCO2Level > 28)
                            {
                                displayCapnogramWave = "capnormalsegment30";
                            }
                            if(singleCO2Level > 33)
                            {
                                displayCapnogramWave = "capnormalsegment35";
                            }
                            if(singleCO2Level > 38)
                            {
                                displayCapnogramWave = "capnormalsegment40";
                            }
                            if(singleCO2Level > 43)
                            {
                                displayCapnogramWave = "capnormalsegment45";
                            }
                            if(singleCO2Level > 48)
                            {
                                displayCapnogramWave = "capnormalsegment50";
                            }
                            if(singleCO2Level > 53)
                            {
                                displayCapnogramWave = "capnormalsegment55";
                            }
                            if(singleCO2Level > 58)
                            {
                                displayCapnogramWave = "capnormalsegment60";
                            }
                            if(singleCO2Level > 68)
                            {
                                displayCapnogramWave = "capnormalsegment70";
                            }

                            if(!mSuppressCO2Display)
                            {
                                switch (mCapnogramCurrentSlice)
                                {
                                    case 1:
                                    {
                                        twoCapImage.setImageResource(R.drawable.capblanksegment);
                                        threeCapImage.setImageResource(R.drawable.capblanksegment);
                                        fourCapImage.setImageResource(R.drawable.capblanksegment);

                                        oneCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                        TranslateAnimation oneCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                        oneCapAnim.setDuration(mCapBeepTimer);
                                        oneCapAnim.setFillAfter(true);
                                        oneCapAnimImage.startAnimation(oneCapAnim);
                                        oneCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 2:
                                    {
                                        twoCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                        TranslateAnimation twoCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                        twoCapAnim.setDuration(mCapBeepTimer);
                                        twoCapAnim.setFillAfter(true);
                                        twoCapAnimImage.startAnimation(twoCapAnim);
                                        twoCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 3:
                                    {
                                        threeCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                        TranslateAnimation threeCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                        threeCapAnim.setDuration(mCapBeepTimer);
                                        threeCapAnim.setFillAfter(true);
                                        threeCapAnimImage.startAnimation(threeCapAnim);
                                        threeCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    case 4:
                                    {
                                        fourCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                        TranslateAnimation fourCapAnim = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
                                        fourCapAnim.setDuration(mCapBeepTimer);
                                        fourCapAnim.setFillAfter(true);
                                        fourCapAnimImage.startAnimation(fourCapAnim);
                                        fourCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                    default:
                                    {
                                        twoCapImage.setImageResource(R.drawable.capblanksegment);
                                        threeCapImage.setImageResource(R.drawable.capblanksegment);
                                        fourCapImage.setImageResource(R.drawable.capblanksegment);

                                        oneCapImage.setImageResource(getResources().getIdentifier(displayCapnogramWave, "drawable", getPackageName()));

                                        TranslateAnimation defaultCapAnim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
                                        defaultCapAnim.setDuration(mCapBeepTimer);
                                        defaultCapAnim.setFillAfter(true);
                                        oneCapAnimImage.startAnimation(defaultCapAnim);
                                        oneCapAnimImage.setVisibility(ImageView.INVISIBLE);
                                        break;
                                    }
                                }

                                mCapnogramCurrentSlice++;
                                if (mCapnogramCurrentSlice > 4)
                                {
                                    mCapnogramCurrentSlice = 1;
                                }
                            }
                        }
                    }
                    mLoopHandler.postDelayed(this, mCapBeepTimer);
                }
            }, mCapBeepTimer);

            // Pulse oximeter beep; silent while an EKG pulse is present
            mLoopHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mPOBeep)
                    {
                        if (mPOTrendMode)
                        {
                            if(!trendPODelayDisplay)
                            {
                                if(trendArrhythmiaRate > 0)
                                {
                                    trendArrhythmiaCounter++;
                                    if(trendArrhythmiaCounter >= trendArrhythmiaRate)
                                    {
                                        if((trendArrhythmiaType < 2) && (noEKGPulse))
                                        {
                                            mPOBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);

                                            // A one-shot post on the loops' handler adds the
                                            // second beep 100 ms after the first.
                                            mLoopHandler.postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    mPOBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                                                }
                                            }, 100);
                                        }
                                        trendArrhythmiaCounter = 0;
                                    }
                                    else
                                    {
                                        if(noEKGPulse)
                                        {
                                            mPOBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                                        }
                                    }
                                }
                                else
                                {
                                    if(noEKGPulse)
                                    {
                                        mPOBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(noEKGPulse)
                            {
                                mPOBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                            }
                        }
                    }
                    mLoopHandler.postDelayed(this, mPOBeepTimer);
                }
            }, mPOBeepTimer);

            // Once per second: step trended vitals toward their targets, update the display and check alarm limits
            mLoopHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean soundAlarm = false;

                    if (mEKGTrendMode)
                    {
                        EKGPulseRateTrendCounter++;
                        if (EKGPulseRateTrendCounter >= EKGPulseRateIncrementInterval)
                        {
                            EKGPulseRateTrendCounter = 0;
                            if(trendEKGPulseStart > trendEKGPulseEnd)
                            {
                                if ((trendEKGPulseRate >= trendEKGPulseEnd) && (trendEKGPulseRate <= trendEKGPulseStart))
                                {
                                    trendEKGPulseRate = trendEKGPulseRate - EKGPulseRateIncrement;
                                    if (trendEKGPulseRate < trendEKGPulseEnd)
                                    {
                                        trendEKGPulseRate = trendEKGPulseEnd;
                                    }

                                    if ((trendEKGPulseRate < 1) || (trendEKGPulseRate > 300))
                                    {
                                        trendEKGPulseRate = trendEKGPulseEnd;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendEKGPulseRate >= trendEKGPulseStart) && (trendEKGPulseRate <= trendEKGPulseEnd))
                                {
                                    trendEKGPulseRate = trendEKGPulseRate + EKGPulseRateIncrement;
                                    if (trendEKGPulseRate > trendEKGPulseEnd)
                                    {
                                        trendEKGPulseRate = trendEKGPulseEnd;
                                    }

                                    if ((trendEKGPulseRate < 1) || (trendEKGPulseRate > 300))
                                    {
                                        trendEKGPulseRate = trendEKGPulseEnd;
                                    }
                                }
                            }

                            float beepCalc = (60f / trendEKGPulseRate) * 1000f;
                            mEKGBeepTimer = (int)beepCalc;
                            if (mEKGBeepTimer < 100)
                            {
                                mEKGBeepTimer = 100;
                            }
                            mEKGBeep = true;
                        }

                        if(!trendEKGDelayDisplay)
                        {
                            if (!irregularEKGActivity)
                            {
                                if(System.currentTimeMillis() >= nextAllowedPulseRateDisplay && !mShockMode)
                                {
                                    mCurrentEKGPulseValue.setText(String.valueOf(trendEKGPulseRate));
                                    nextAllowedPulseRateDisplay = System.currentTimeMillis() + mPulseRateDisplayInterval;
                                }
                            }
                        }
                    }

                    if (mCapTrendMode)
                    {
                        respTrendCounter++;
                        if (respTrendCounter >= respIncrementInterval)
                        {
                            respTrendCounter = 0;
                            if(trendRespStart > trendRespEnd)
                            {
                                if ((trendRespRate >= trendRespEnd) && (trendRespRate <= trendRespStart))
                                {
                                    trendRespRate = trendRespRate - respIncrement;
                                    if (trendRespRate < trendRespEnd)
                                    {
                                        trendRespRate = trendRespEnd;
                                    }

                                    if ((trendRespRate < 1) || (trendRespRate > 99))
                                    {
                                        trendRespRate = trendRespEnd;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendRespRate >= trendRespStart) && (trendRespRate <= trendRespEnd))
                                {
                                    trendRespRate = trendRespRate + respIncrement;
                                    if (trendRespRate > trendRespEnd)
                                    {
                                        trendRespRate = trendRespEnd;
                                    }

                                    if ((trendRespRate < 1) || (trendRespRate > 99))
                                    {
                                        trendRespRate = trendRespEnd;
                                    }
                                }
                            }

                            float beepCalc = (60f / trendRespRate) * 1000f;
                            mCapBeepTimer = (int)beepCalc;
                            if (mCapBeepTimer < 100)
                            {
                                mCapBeepTimer = 100;
                            }
                            mCapBeep = true;
                        }

                        co2TrendCounter++;
                        if (co2TrendCounter >= co2IncrementInterval)
                        {
                            co2TrendCounter = 0;
                            if(trendCO2Start > trendCO2End)
                            {
                                if ((trendCO2Level >= trendCO2End) && (trendCO2Level <= trendCO2Start))
                                {
                                    trendCO2Level = trendCO2Level - co2Increment;
                                    if (trendCO2Level < trendCO2End)
                                    {
                                        trendCO2Level = trendCO2End;
                                    }

                                    if ((trendCO2Level < 0) || (trendCO2Level > 99))
                                    {
                                        trendCO2Level = trendCO2End;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendCO2Level >= trendCO2Start) && (trendCO2Level <= trendCO2End))
                                {
                                    trendCO2Level = trendCO2Level + co2Increment;
                                    if (trendCO2Level > trendCO2End)
                                    {
                                        trendCO2Level = trendCO2End;
                                    }

                                    if ((trendCO2Level < 0) || (trendCO2Level > 99))
                                    {
                                        trendCO2Level = trendCO2End;
                                    }
                                }
                            }

                            float beepCalc = (60f / trendRespRate) * 1000f;
                            mCapBeepTimer = (int)beepCalc;
                            if (mCapBeepTimer < 100)
                            {
                                mCapBeepTimer = 100;
                            }
                            mCapBeep = true;
                        }

                        if(!trendCapDelayDisplay)
                        {
                            mCurrentRespValue.setText(String.valueOf(trendRespRate));
                            if(!mSuppressCO2Display)
                            {
                                mCurrentCO2Value.setText(String.valueOf(trendCO2Level));
                            }
                        }
                    }
                    if (mBPTrendMode)
                    {
                        BPSYSTrendCounter++;
                        if(BPSYSTrendCounter >= BPSYSIncrementInterval)
                        {
                            BPSYSTrendCounter = 0;
                            if(trendBPSYSStart > trendBPSYSEnd)
                            {
                                if ((trendBPSYS >= trendBPSYSEnd) && (trendBPSYS <= trendBPSYSStart))
                                {
                                    trendBPSYS = trendBPSYS - BPSYSIncrement;
                                    if (trendBPSYS < trendBPSYSEnd)
                                    {
                                        trendBPSYS = trendBPSYSEnd;
                                    }

                                    if ((trendBPSYS <= 0) || (trendBPSYS >= 250))
                                    {
                                        trendBPSYS = trendBPSYSEnd;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendBPSYS >= trendBPSYSStart) && (trendBPSYS <= trendBPSYSEnd))
                                {
                                    trendBPSYS = trendBPSYS + BPSYSIncrement;
                                    if (trendBPSYS > trendBPSYSEnd)
                                    {
                                        trendBPSYS = trendBPSYSEnd;
                                    }

                                    if ((trendBPSYS <= 0) || (trendBPSYS >= 250))
                                    {
                                        trendBPSYS = trendBPSYSEnd;
                                    }
                                }
                            }
                        }
                        BPDIATrendCounter++;
                        if(BPDIATrendCounter >= BPDIAIncrementInterval)
                        {
                            BPDIATrendCounter = 0;
                            if(trendBPDIAStart > trendBPDIAEnd)
                            {
                                if ((trendBPDIA >= trendBPDIAEnd) && (trendBPDIA <= trendBPDIAStart))
                                {
                                    trendBPDIA = trendBPDIA - BPDIAIncrement;
                                    if (trendBPDIA < trendBPDIAEnd)
                                    {
                                        trendBPDIA = trendBPDIAEnd;
                                    }

                                    if ((trendBPDIA <= 0) || (trendBPDIA >= 250))
                                    {
                                        trendBPDIA = trendBPDIAEnd;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendBPDIA >= trendBPDIAStart) && (trendBPDIA <= trendBPDIAEnd))
                                {
                                    trendBPDIA = trendBPDIA + BPDIAIncrement;
                                    if (trendBPDIA > trendBPDIAEnd)
                                    {
                                        trendBPDIA = trendBPDIAEnd;
                                    }

                                    if ((trendBPDIA <= 0) || (trendBPDIA >= 250))
                                    {
                                        trendBPDIA = trendBPDIAEnd;
                                    }
                                }
                            }
                        }

                        if(mIBPMode)
                        {
                            if(!trendIBPDelayDisplay)
                            {
                                int mapCalc = ((trendBPDIA * 2) + trendBPSYS) / 3;

                                mCurrentBPSYSValue.setText(String.valueOf(trendBPSYS));
                                mCurrentBPDIAValue.setText(String.valueOf(trendBPDIA));
                                mCurrentMAPValue.setText(String.valueOf(mapCalc));
                            }
                        }
                        else
                        {
                            if(trendBPAutomaticMode > 0)
                            {
                                trendBPAutomaticModeCounter++;
                                if(trendBPAutomaticModeCounter > 59)
                                {
                                    trendBPAutomaticModeCounter = 0;
                                    if(trendBPButtonPressed)
                                    {
                                        int mapCalc = ((trendBPDIA * 2) + trendBPSYS) / 3;

                                        displayBPVitals(String.valueOf(trendBPSYS), String.valueOf(trendBPDIA), String.valueOf(mapCalc), 100);
                                    }
                                }
                            }
                        }
                    }
                    if (mPOTrendMode)
                    {
                        pulseRateTrendCounter++;
                        if (pulseRateTrendCounter >= pulseRateIncrementInterval)
                        {
                            pulseRateTrendCounter = 0;
                            if(trendPulseStart > trendPulseEnd)
                            {
                                if((trendPulseRate >= trendPulseEnd) && (trendPulseRate <= trendPulseStart))
                                {
                                    trendPulseRate = trendPulseRate - pulseRateIncrement;
                                    if (trendPulseRate < trendPulseEnd)
                                    {
                                        trendPulseRate = trendPulseEnd;
                                    }

                                    if ((trendPulseRate < 1) || (trendPulseRate > 300))
                                    {
                                        trendPulseRate = trendPulseEnd;
                                    }
                                }
                            }
                            else
                            {
                                if((trendPulseRate >= trendPulseStart) && (trendPulseRate <= trendPulseEnd))
                                {
                                    trendPulseRate = trendPulseRate + pulseRateIncrement;
                                    if (trendPulseRate > trendPulseEnd)
                                    {
                                        trendPulseRate = trendPulseEnd;
                                    }

                                    if ((trendPulseRate < 1) || (trendPulseRate > 300))
                                    {
                                        trendPulseRate = trendPulseEnd;
                                    }
                                }
                            }

                            float beepCalc = (60f / trendPulseRate) * 1000f;
                            mPOBeepTimer = (int)beepCalc;
                            if (mPOBeepTimer < 100)
                            {
                                mPOBeepTimer = 100;
                            }
                            mPOBeep = true;
                        }

                        oxLevelTrendCounter++;
                        if (oxLevelTrendCounter >= oxLevelIncrementInterval)
                        {
                            oxLevelTrendCounter = 0;
                            if(trendOxStart > trendOxEnd)
                            {
                                if ((trendOxLevel >= trendOxEnd) && (trendOxLevel <= trendOxStart))
                                {
                                    trendOxLevel = trendOxLevel - oxLevelIncrement;
                                    if (trendOxLevel < trendOxEnd)
                                    {
                                        trendOxLevel = trendOxEnd;
                                    }

                                    if ((trendOxLevel < 0) || (trendOxLevel > 100))
                                    {
                                        trendOxLevel = trendOxEnd;
                                    }
                                }
                            }
                            else
                            {
                                if ((trendOxLevel >= trendOxStart) && (trendOxLevel <= trendOxEnd))
                                {
                                    trendOxLevel = trendOxLevel + oxLevelIncrement;
                                    if (trendOxLevel > trendOxEnd)
                                    {
                                        trendOxLevel = trendOxEnd;
                                    }

                                    if ((trendOxLevel <= 0) || (trendOxLevel >= 100))
                                    {
                                        trendOxLevel = trendOxEnd;
                                    }
                                }
                            }
                        }

                        if(!trendPODelayDisplay)
                        {
                            if (noEKGPulse)
                            {
                                if(System.currentTimeMillis() >= nextAllowedPulseRateDisplay)
                                {
                                    mCurrentPulseValue.setText(String.valueOf(trendPulseRate));
                                    nextAllowedPulseRateDisplay = System.currentTimeMillis() + mPulseRateDisplayInterval;
                                }
                            }
                            mCurrentOxValue.setText(String.valueOf(trendOxLevel));
                        }
                    }

                    if (mEKGBeep)
                    {
                        if (mEKGTrendMode)
                        {
                            if(!trendEKGDelayDisplay)
                            {
                                if (trendEKGPulseRate < pulserateLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (trendEKGPulseRate > pulserateHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                            }
                        }
                        else
                        {
                            if (pulserateBasicModeValue < pulserateLowAlarm)
                            {
                                soundAlarm = true;
                            }
                            if (pulserateBasicModeValue > pulserateHighAlarm)
                            {
                                soundAlarm = true;
                            }
                        }
                    }

                    if (mPOBeep)
                    {
                        if (mPOTrendMode)
                        {
                            if(!trendPODelayDisplay)
                            {
                                if (noEKGPulse)
                                {
                                    if (trendPulseRate < pulserateLowAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                    if (trendPulseRate > pulserateHighAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                }
                                if (trendOxLevel < oxlevelLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (trendOxLevel > oxlevelHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                            }
                        }
                        else
                        {
                            if (noEKGPulse)
                            {
                                if (pulserateBasicModeValue < pulserateLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (pulserateBasicModeValue > pulserateHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                            }
                            if (oxlevelBasicModeValue < oxlevelLowAlarm)
                            {
                                soundAlarm = true;
                            }
                            if (oxlevelBasicModeValue > oxlevelHighAlarm)
                            {
                                soundAlarm = true;
                            }
                        }
                    }

                    if (mCapBeep)
                    {
                        if (mCapTrendMode)
                        {
                            if(!trendCapDelayDisplay)
                            {
                                if (trendRespRate < resprateLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (trendRespRate > resprateHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (trendCO2Level < co2levelLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (trendCO2Level > co2levelHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                            }
                        }
                        else
                        {
                            if (resprateBasicModeValue < resprateLowAlarm)
                            {
                                soundAlarm = true;
                            }
                            if (resprateBasicModeValue > resprateHighAlarm)
                            {
                                soundAlarm = true;
                            }
                            if (co2levelBasicModeValue < co2levelLowAlarm)
                            {
                                soundAlarm = true;
                            }
                            if (co2levelBasicModeValue > co2levelHighAlarm)
                            {
                                soundAlarm = true;
                            }
                        }
                    }

                    if(mBPInitiated)
                    {
                        if (mIBPMode)
                        {
                            if (mBPTrendMode)
                            {
                                if (!trendIBPDelayDisplay)
                                {
                                    if (trendBPSYS < bpsysLowAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                    if (trendBPSYS > bpsysHighAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                    if (trendBPDIA < bpdiaLowAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                    if (trendBPDIA > bpdiaHighAlarm)
                                    {
                                        soundAlarm = true;
                                    }

                                    if(mDispMAP)
                                    {
                                        int mapCalc = ((trendBPDIA * 2) + trendBPSYS) / 3;

                                        if (mapCalc < mapLowAlarm)
                                        {
                                            soundAlarm = true;
                                        }
                                        if (mapCalc > mapHighAlarm)
                                        {
                                            soundAlarm = true;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                if (bpsysBasicModeValue < bpsysLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (bpsysBasicModeValue > bpsysHighAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (bpdiaBasicModeValue < bpdiaLowAlarm)
                                {
                                    soundAlarm = true;
                                }
                                if (bpdiaBasicModeValue > bpdiaHighAlarm)
                                {
                                    soundAlarm = true;
                                }

                                if(mDispMAP)
                                {
                                    int mapCalc = ((bpdiaBasicModeValue * 2) + bpsysBasicModeValue) / 3;

                                    if (mapCalc < mapLowAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                    if (mapCalc > mapHighAlarm)
                                    {
                                        soundAlarm = true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(NIBPAlarmAllowed)
                            {
                                if(NIBPModeAlarm)
                                {
                                    soundAlarm = true;
                                }
                            }
                        }
                    }

                    if(soundAlarm)
                    {
                        mAlarm.startTone(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, 500);
                    }

                    mLoopHandler.postDelayed(this, mTrendTimer);
                }
            }, mTrendTimer);
        }
    }

    // load the menu we defined

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.hess_unit_main_toolbar_menu, menu);
        return true;
    }

    // handle menu selections

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle action bar item clicks here
        int id = item.getItemId();
        boolean itemselected;

        if (id == R.id.action_about)
        {
            hessaboutpage();         // launch our About page when that item is selected
            itemselected = true;
        } else if (id == R.id.action_settings)
        {
            hesssettingspage();      // launch our Settings page when that item is selected
            itemselected = true;
        }else
        {
            itemselected = super.onOptionsItemSelected(item);
        }

        return itemselected;
    }

    // switch to the About screen

    public void hessaboutpage()
    {
        // declare new intent and specify subactivity

        Intent openabout = new Intent(this, hess_unit_about_activity.class);

        // open activity

        this.startActivity(openabout);
    }

     // switch to the Settings screen

    public void hesssettingspage()
    {
        // declare new intent and specify subactivity

        Intent opensettings = new Intent(this, hess_unit_settings_activity.class);

        // open activity

        this.startActivity(opensettings);
    }

     // reload the settings and reset the displays and flags each time the activity resumes

    @Override
    protected void onResume()
    {
        super.onResume();

        // handle clicking of transmit button, re-enable clicking after transmitClickDelay milliseconds

        if(clickWait + transmitClickDelay < System.currentTimeMillis())
        {
            transmitClickable = true;
        }

        // after onStop or onPause, reset the PRI title to normal color

        try
        {
            ((TextView)findViewById(R.id.toolbar_title)).setTextColor(Color.WHITE);
        }
        catch(Exception eResetPRIColor)
        {
            // don't do anything
        }

        // make sure Bluetooth is enabled

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            // declare the intent to enable Bluetooth

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // start the activity for the intent

            this.startActivity(enableBtIntent);

            // close this activity

            finish();
        }
        else // Bluetooth is enabled, go ahead and load the settings
        {
            String xmlSettingsFileName = "hesscaremonsettings.txt";
            String ContentsOfInternalXMLSettingsFile = " ";

            try
            {
                DataInputStream XMLSettingsFileIn = new DataInputStream(openFileInput(xmlSettingsFileName));

                try
                {
                    ContentsOfInternalXMLSettingsFile = XMLSettingsFileIn.readUTF();
                }
                finally
                {
                    // close file, also when the read fails

                    XMLSettingsFileIn.close();
                }
            }
            catch (FileNotFoundException eStage1)
            {
                // if we couldn't find the file, let the user know what happened

                Toast.makeText(hess_unit_main_activity.this, getResources().getString(R.string.System_FileErr0001), Toast.LENGTH_SHORT).show();
            }
            catch (IOException eStage2)
            {
                // if we couldn't read the file, let the user know what happened

                Toast.makeText(hess_unit_main_activity.this, getResources().getString(R.string.System_FileErr0002), Toast.LENGTH_SHORT).show();
                eStage2.printStackTrace();
            }

            // parse settings in the XML string, and fall back to the default settings where a tag is missing

            String deviceaddr = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<deviceaddr>", "</deviceaddr>");
            if (deviceaddr == null) {deviceaddr = "0000";}

            String fliporientation = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<fliporientation>", "</fliporientation>");
            if (fliporientation == null) {fliporientation = getResources().getString(R.string.English_YesNoArray_No);}

            String pulseratelowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<pulseratelowalarm>", "</pulseratelowalarm>");
            if (pulseratelowalarm == null) {pulseratelowalarm = "1";}

            String pulseratehighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<pulseratehighalarm>", "</pulseratehighalarm>");

            if (pulseratehighalarm == null) {pulseratehighalarm = "300";}

            String oxlevellowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<oxlevellowalarm>", "</oxlevellowalarm>");
            if (oxlevellowalarm == null) {oxlevellowalarm = "0";}

            String oxlevelhighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<oxlevelhighalarm>", "</oxlevelhighalarm>");
            if (oxlevelhighalarm == null) {oxlevelhighalarm = "100";}

            String respratelowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<respratelowalarm>", "</respratelowalarm>");
            if (respratelowalarm == null) {respratelowalarm = "1";}

            String respratehighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<respratehighalarm>", "</respratehighalarm>");
            if (respratehighalarm == null) {respratehighalarm = "99";}

            String co2levellowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<co2levellowalarm>", "</co2levellowalarm>");
            if (co2levellowalarm == null) {co2levellowalarm = "0";}

            String co2levelhighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<co2levelhighalarm>", "</co2levelhighalarm>");
            if (co2levelhighalarm == null) {co2levelhighalarm = "99";}

            String bpsyslowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<bpsyslowalarm>", "</bpsyslowalarm>");
            if (bpsyslowalarm == null) {bpsyslowalarm = "0";}

            String bpsyshighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<bpsyshighalarm>", "</bpsyshighalarm>");
            if (bpsyshighalarm == null) {bpsyshighalarm = "250";}

            String bpdialowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<bpdialowalarm>", "</bpdialowalarm>");
            if (bpdialowalarm == null) {bpdialowalarm = "0";}

            String bpdiahighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<bpdiahighalarm>", "</bpdiahighalarm>");
            if (bpdiahighalarm == null) {bpdiahighalarm = "250";}

            String maplowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<maplowalarm>", "</maplowalarm>");
            if (maplowalarm == null) {maplowalarm = "0";}

            String maphighalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<maphighalarm>", "</maphighalarm>");
            if (maphighalarm == null) {maphighalarm = "250";}

            String ibp = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<ibpmode>", "</ibpmode>");
            if (ibp == null) {ibp = getResources().getString(R.string.English_YesNoArray_No);}

            String dispdelay = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<displaydelay>", "</displaydelay>");
            if (dispdelay == null) {dispdelay = "0";}

            String pulseratedisplayrefresh = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<pulseratedisplayrefresh>", "</pulseratedisplayrefresh>");
            if (pulseratedisplayrefresh == null) {pulseratedisplayrefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate);}

            String dispshock = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<dispshock>", "</dispshock>");
            if (dispshock == null) {dispshock = getResources().getString(R.string.English_YesNoArray_No);}

            String suppressCO2 = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<suppressco2>", "</suppressco2>");
            if (suppressCO2 == null) {suppressCO2 = getResources().getString(R.string.English_YesNoArray_No);}

            String dispmap = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<dispmap>", "</dispmap>");
            if (dispmap == null) {dispmap = getResources().getString(R.string.English_YesNoArray_No);}

            int addrconvert = Integer.valueOf(deviceaddr, 16);

            deviceAddress = addrconvert;

            // set the orientation of the screen based on user preference

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if(fliporientation.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

            // take care of defaults and what-not

            try
            {
                pulserateLowAlarm = Integer.parseInt(pulseratelowalarm.replace(".", ""));

                // if it's above 300, return 300, if it's below 1 let's make it 1

                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) > 300)
                {pulserateLowAlarm = 300;}

                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) < 1)
                {pulserateLowAlarm = 1;}
            }
            catch(NumberFormatException eNFEAlarmSettings01)
            {
                pulserateLowAlarm = 1;
            }

            try
            {
                pulserateHighAlarm = Integer.parseInt(pulseratehighalarm.replace(".", ""));

                // if it's above 300, return 300, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) > 300)
                {pulserateHighAlarm = 300;}

                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) < pulserateLowAlarm)
                {pulserateHighAlarm = pulserateLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings02)
            {
                pulserateHighAlarm = 300;
            }

            try
            {
                oxlevelLowAlarm = Integer.parseInt(oxlevellowalarm.replace(".", ""));

                // if it's above 100, return 100, if it's below 0 let's make it 0

                if(Integer.parseInt(oxlevellowalarm.replace(".", "")) > 100)
                {oxlevelLowAlarm = 100;}

                if(Integer.parseInt(oxlevellowalarm.replace(".", "")) < 0)
                {oxlevelLowAlarm = 0;}
            }
            catch(NumberFormatException eNFEAlarmSettings03)
            {
                oxlevelLowAlarm = 0;
            }

            try
            {
                oxlevelHighAlarm = Integer.parseInt(oxlevelhighalarm.replace(".", ""));

                // if it's above 100, return 100, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(oxlevelhighalarm.replace(".", "")) > 100)
                {oxlevelHighAlarm = 100;}

                if(Integer.parseInt(oxlevelhighalarm.replace(".", "")) < oxlevelLowAlarm)
                {oxlevelHighAlarm = oxlevelLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings04)
            {
                oxlevelHighAlarm = 100;
            }

            try
            {
                resprateLowAlarm = Integer.parseInt(respratelowalarm.replace(".", ""));

                // if it's above 99, return 99, if it's below 1 let's make it 1

                if(Integer.parseInt(respratelowalarm.replace(".", "")) > 99)
                {resprateLowAlarm = 99;}

                if(Integer.parseInt(respratelowalarm.replace(".", "")) < 1)
                {resprateLowAlarm = 1;}
            }
            catch(NumberFormatException eNFEAlarmSettings05)
            {
                resprateLowAlarm = 1;
            }

            try
            {
                resprateHighAlarm = Integer.parseInt(respratehighalarm.replace(".", ""));

                // if it's above 99, return 99, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(respratehighalarm.replace(".", "")) > 99)
                {resprateHighAlarm = 99;}

                if(Integer.parseInt(respratehighalarm.replace(".", "")) < resprateLowAlarm)
                {resprateHighAlarm = resprateLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings06)
            {
                resprateHighAlarm = 99;
            }

            try
            {
                co2levelLowAlarm = Integer.parseInt(co2levellowalarm.replace(".", ""));

                // if it's above 99, return 99, if it's below 0 let's make it 0

                if(Integer.parseInt(co2levellowalarm.replace(".", "")) > 99)
                {co2levelLowAlarm = 99;}

                if(Integer.parseInt(co2levellowalarm.replace(".", "")) < 0)
                {co2levelLowAlarm = 0;}
            }
            catch(NumberFormatException eNFEAlarmSettings07)
            {
                co2levelLowAlarm = 0;
            }

            try
            {
                co2levelHighAlarm = Integer.parseInt(co2levelhighalarm.replace(".", ""));

                // if it's above 99, return 99, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(co2levelhighalarm.replace(".", "")) > 99)
                {co2levelHighAlarm = 99;}

                if(Integer.parseInt(co2levelhighalarm.replace(".", "")) < co2levelLowAlarm)
                {co2levelHighAlarm = co2levelLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings08)
            {
                co2levelHighAlarm = 99;
            }

            try
            {
                bpsysLowAlarm = Integer.parseInt(bpsyslowalarm.replace(".", ""));

                // if it's above 250, return 250, if it's below 0 let's make it 0

                if(Integer.parseInt(bpsyslowalarm.replace(".", "")) > 250)
                {bpsysLowAlarm = 250;}

                if(Integer.parseInt(bpsyslowalarm.replace(".", "")) < 0)
                {bpsysLowAlarm = 0;}
            }
            catch(NumberFormatException eNFEAlarmSettings09)
            {
                bpsysLowAlarm = 0;
            }

            try
            {
                bpsysHighAlarm = Integer.parseInt(bpsyshighalarm.replace(".", ""));

                // if it's above 250, return 250, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(bpsyshighalarm.replace(".", "")) > 250)
                {bpsysHighAlarm = 250;}

                if(Integer.parseInt(bpsyshighalarm.replace(".", "")) < bpsysLowAlarm)
                {bpsysHighAlarm = bpsysLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings10)
            {
                bpsysHighAlarm = 250;
            }

            try
            {
                bpdiaLowAlarm = Integer.parseInt(bpdialowalarm.replace(".", ""));

                // if it's above 250, return 250, if it's below 0 let's make it 0

                if(Integer.parseInt(bpdialowalarm.replace(".", "")) > 250)
                {bpdiaLowAlarm = 250;}

                if(Integer.parseInt(bpdialowalarm.replace(".", "")) < 0)
                {bpdiaLowAlarm = 0;}
            }
            catch(NumberFormatException eNFEAlarmSettings11)
            {
                bpdiaLowAlarm = 0;
            }

            try
            {
                bpdiaHighAlarm = Integer.parseInt(bpdiahighalarm.replace(".", ""));

                // if it's above 250, return 250, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(bpdiahighalarm.replace(".", "")) > 250)
                {bpdiaHighAlarm = 250;}

                if(Integer.parseInt(bpdiahighalarm.replace(".", "")) < bpdiaLowAlarm)
                {bpdiaHighAlarm = bpdiaLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings12)
            {
                bpdiaHighAlarm = 250;
            }

            try
            {
                mapLowAlarm = Integer.parseInt(maplowalarm.replace(".", ""));

                // if it's above 250, return 250, if it's below 0 let's make it 0

                if(Integer.parseInt(maplowalarm.replace(".", "")) > 250)
                {mapLowAlarm = 250;}

                if(Integer.parseInt(maplowalarm.replace(".", "")) < 0)
                {mapLowAlarm = 0;}
            }
            catch(NumberFormatException eNFEAlarmSettings13)
            {
                mapLowAlarm = 0;
            }

            try
            {
                mapHighAlarm = Integer.parseInt(maphighalarm.replace(".", ""));

                // if it's above 250, return 250, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(maphighalarm.replace(".", "")) > 250)
                {mapHighAlarm = 250;}

                if(Integer.parseInt(maphighalarm.replace(".", "")) < mapLowAlarm)
                {mapHighAlarm = mapLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings14)
            {
                mapHighAlarm = 250;
            }

            if(ibp.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mIBPMode = true;
            }
            else
            {
                mIBPMode = false;
            }

            // determine how long to delay when switching between NIBP and IBP

            try
            {
                displayDelay = Integer.parseInt(dispdelay);
                // test to make sure it's between 0 and 15
                if(Integer.parseInt(dispdelay) > 15)
                {displayDelay = 15;}

                if(Integer.parseInt(dispdelay) < 0)
                {displayDelay = 0;}
            }
            catch(NumberFormatException eNFEDispDelaySetting)
            {
                displayDelay = 0;
            }

            // if we're in immediate mode, set the pulse display interval (in ms) to zero (that means immediate update of the value), if we're not in immediate mode, we'll set the time interval accordingly

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate)))
            {
                mPulseRateDisplayInterval = 0;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_1)))
            {
                mPulseRateDisplayInterval = 900;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_2)))
            {
                mPulseRateDisplayInterval = 1900;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_3)))
            {
                mPulseRateDisplayInterval = 2900;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_4)))
            {
                mPulseRateDisplayInterval = 3900;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_5)))
            {
                mPulseRateDisplayInterval = 4900;
            }

            // determine if the defibrillator buttons should be shown

            if(dispshock.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mDispShock = true;

                // show shock buttons/controls

                findViewById(R.id.shockbuttondivider).setVisibility(View.VISIBLE);
                findViewById(R.id.ShockSyncButton).setVisibility(View.VISIBLE);
                findViewById(R.id.shocksynccurrent).setVisibility(View.VISIBLE);
                findViewById(R.id.ShockJoulesUpButton).setVisibility(View.VISIBLE);
                findViewById(R.id.ShockJoulesDownButton).setVisibility(View.VISIBLE);
                findViewById(R.id.shockjoulescurrent).setVisibility(View.VISIBLE);
                findViewById(R.id.ShockButton).setVisibility(View.VISIBLE);
            }
            else
            {
                mDispShock = false;

                // hide shock buttons/controls

                findViewById(R.id.shockbuttondivider).setVisibility(View.GONE);
                findViewById(R.id.ShockSyncButton).setVisibility(View.GONE);
                findViewById(R.id.shocksynccurrent).setVisibility(View.GONE);
                findViewById(R.id.ShockJoulesUpButton).setVisibility(View.GONE);
                findViewById(R.id.ShockJoulesDownButton).setVisibility(View.GONE);
                findViewById(R.id.shockjoulescurrent).setVisibility(View.GONE);
                findViewById(R.id.ShockButton).setVisibility(View.GONE);
            }

            // determine if the CO2 numeric indicator is suppressed or not-default is no

            if(suppressCO2.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {mSuppressCO2Display = true;}
            else
            {mSuppressCO2Display = false;}

            // determine if the MAP numeric indicator displays or not-default is no

            if(dispmap.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mDispMAP = true;

                // show MAP label and value, hide the spacer used without MAP

                findViewById(R.id.maplabel).setVisibility(View.VISIBLE);
                findViewById(R.id.mapcurrent).setVisibility(View.VISIBLE);
                findViewById(R.id.bpnomapspacer).setVisibility(View.GONE);
            }
            else
            {
                mDispMAP = false;

                // hide MAP label and value, show the spacer used without MAP

                findViewById(R.id.maplabel).setVisibility(View.GONE);
                findViewById(R.id.mapcurrent).setVisibility(View.GONE);
                findViewById(R.id.bpnomapspacer).setVisibility(View.VISIBLE);
            }

            // reset all buttons

            mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
            mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
            mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
            mBPonButton.setImageResource(R.drawable.powerbuttonicon48);

            // reset all flags

            mHRButtonOn   = false;
            mSPO2ButtonOn = false;
            mCAPNOButtonOn = false;
            mBPButtonOn = false;

            // set flag signifying no EKG pulse

            noEKGPulse = true;

            // reset trend mode and text field for EKG

            trendEKGDelayDisplay = true;
            trendEKGRestartSlices = true;
            mEKGBeepTimer = 1000;
            mEKGBeep = false;

            mEKGTrendMode = false;
            mCurrentEKGPulseValue.setText("---");
            mEKGCurrentSlice = 1;

            // reset trend mode and text field for Capnogram

            trendCapDelayDisplay = true;
            trendCapRestartSlices = true;
            mCapBeepTimer = 1000;
            mCapBeep = false;
            mCapSoundOn = true;
            ImageButton mCapnoSoundButton = (ImageButton) findViewById(R.id.CapnoSoundButton);
            mCapnoSoundButton.setImageResource(R.drawable.ic_soundon); // set sound ON by default

            mCapTrendMode = false;
            mCurrentRespValue.setText("---");
            mCurrentCO2Value.setText("---");
            mCapnogramCurrentSlice = 1;

            // delay IBP trend display if IBP mode is detected

            trendIBPDelayDisplay = true;

            // reset trend mode and text field for BP

            mBPInitiated = false;
            mBPTrendMode = false;
            trendBPButtonPressed = false;
            trendBPAutomaticMode = 0;
            trendBPAutomaticModeCounter = 0;
            NIBPAlarmAllowed = false;

            mCurrentBPSYSValue.setText("---");
            mCurrentBPDIAValue.setText("---");
            mCurrentMAPValue.setText("---");

            // reset trend mode and text field for Pulse Oximeter

            trendPODelayDisplay = true;
            mPOBeepTimer = 1000;
            mPOBeep = false;

            mPOTrendMode = false;
            if (noEKGPulse)
            {
                mCurrentPulseValue.setText("---");
            }

            mCurrentOxValue.setText("---");

            // reset the timer for the pulse rate display refresh to immediate

            nextAllowedPulseRateDisplay = System.currentTimeMillis();

            // reset Irregular EKG flag

            irregularEKGActivity = false;

            // unsynchronize defibrillator

             mShockMode = false;

            mCurrentShockSyncValue = (TextView) findViewById(R.id.shocksynccurrent);
            mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_No));

            mCurrentShockJoulesValue = (TextView) findViewById(R.id.shockjoulescurrent);
            mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));

            shockSync = 0;
            shockJoulesLevel = 4; // default is 200 joules
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turn off the POParameters Buttons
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // End the loops and the scan with the activity, then free the tone generators
        mLoopHandler.removeCallbacksAndMessages(null);
        mBLEScanStopHandler.removeCallbacksAndMessages(null);
        if (mScanning) scanLeAdvertisements(false);
        mEKGBeeper.release();
        mCapBeeper.release();
        mBPBeeper.release();
        mPOBeeper.release();
        mAlarm.release();
    }


    // Controls on main Activity
    public void onEKGButtonClick(View v) {
        // Without an ECG pulse the pulse oximetry button handles the click
        if (noEKGPulse) {
            ImageButton imagebutton = (ImageButton) findViewById(R.id.PulseOxButton);
            imagebutton.performClick();
        } else {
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
                mEKGBeepTimer = 1000;  // Set timer back to initial value
                mEKGBeep = false;  // Turn off ECG numeric value beeper
                mEKGTrendMode = false;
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
                mCapSoundOn = true;  // turn on audible value
                mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mCAPNOButtonOn = true;
                ((ImageButton) findViewById(R.id.CapnoSoundButton)).setImageResource(R.drawable.ic_soundon);
                trendCapDelayDisplay = false;  // set screen to show respiration, and ET-CO2 numeric values and Capnogram(s)
                // Display
                mCurrentRespValue.setText(String.valueOf(trendRespRate));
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
            mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
            mBPButtonOn = true;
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
                NIBPAlarmAllowed = false;
                mBPonButton.setImageResource(R.drawable.powerbuttonicon48on);
                mBPButtonOn = true;
                mBPBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                int mapCalc = (trendBPDIA * 2 + trendBPSYS) / 3 ;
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
            if (!mIBPMode)
                {
                    NIBPAlarmAllowed = false;
                    // Sound beep
                    mBPBeeper.startTone(ToneGenerator.TONE_PROP_PROMPT, 200);
                }
        }
    }

    public void onShockButtonClick(View v) {
        // Shock cycle is only initiated while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
            shockCurrentIndex = 900;
            mShockMode = true;
        }
    }

    public void onShockSyncButtonClick(View v) {
        // Sync button clicked so toggle sync
        // Only while the EKG trend is shown
        if (!trendEKGDelayDisplay)
        {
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

        // Posted on the loops' handler, on the UI thread. Each call posts its own one-shot
        // runnable, and nothing here removes an earlier one, so every press queues its own display.
        mLoopHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        NIBPModeAlarm = false;
                        NIBPAlarmAllowed = true;
                        mCurrentBPSYSValue.setText(bpSYSDisplay);
                        mCurrentBPDIAValue.setText(bpDIADisplay);
                        mCurrentMAPValue.setText(mapDisplay);
                        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);
                        mBPButtonOn = false;
                        // Sound beep
                        mBPBeeper.startTone(ToneGenerator.TONE_DTMF_S, 2500);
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

    public void createnewsettingsfile() throws IOException {

        final String filename = "hesscaremonsettings.txt";
        String tofile = "<deviceaddr>0000</deviceaddr>";
        tofile = tofile + "<fliporientation>No</fliporientation>";
        tofile = tofile + "<pulseratelowalarm>1</pulseratelowalarm>";
        tofile = tofile + "<pulseratehighalarm>300</pulseratehighalarm>";
        tofile = tofile + "<oxlevellowalarm>0</oxlevellowalarm>";
        tofile = tofile + "<oxlevelhighalarm>100</oxlevelhighalarm>";
        tofile = tofile + "<respratelowalarm>1</respratelowalarm>";
        tofile = tofile + "<respratehighalarm>99</respratehighalarm>";
        tofile = tofile + "<co2levellowalarm>0</co2levellowalarm>";
        tofile = tofile + "<co2levelhighalarm>99</co2levelhighalarm>";
        tofile = tofile + "<bpsyslowalarm>0</bpsyslowalarm>";
        tofile = tofile + "<bpsyshighalarm>250</bpsyshighalarm>";
        tofile = tofile + "<bpdialowalarm>0</bpdialowalarm>";
        tofile = tofile + "<bpdiahighalarm>250</bpdiahighalarm>";
        tofile = tofile + "<ibpmode>No</ibpmode>";
        tofile = tofile + "<displaydelay>0</displaydelay>";
        tofile = tofile + "<pulseratedisplayrefresh>Immediate</pulseratedisplayrefresh>";
        tofile = tofile + "<dispshock>No</dispshock>";
        tofile = tofile + "<suppressco2>No</suppressco2>";

        DataOutputStream dos = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));

        dos.writeUTF(tofile);

        dos.close();
    }


    public String getXMLTagContents(String data, String startTag, String endTag) {

        String tagContents = null;
        int taStart = data.indexOf(startTag);
        int taEnd = data.indexOf(endTag);
        if (taStart >= 0 && taEnd >= 0) {
            tagContents = data.substring(taStart + startTag.length(), taEnd);
        }
        return tagContents;
    }



    private void scanLeAdvertisements(final boolean enable) {
        if (enable) {
            mBLEScanStopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothLeScanner.stopScan(mScanCallback);
                    }
                }
            }, mScanPeriod);
            mScanning = true;

            List<ScanFilter> filters = new ArrayList<ScanFilter>();

            // The filter is built but not added: scanning runs without filters
            new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(ble_uuid))).build();

            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.startScan (filters, settings, mScanCallback);
            }
        }
        else {
            mScanning = false;
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }
    }



    // Returns 3 = no packet data, 1 = checksum mismatch,
    // 2 = valid and same as last valid packet, 0 = valid new packet
    private int constructPacket(String data, byte[] thePacket, byte[] lastValidPacket) {

        int msdStart = data.indexOf("mManufacturerSpecificData=");
        String msdBytes = "No MS Data";
        if (msdStart >= 0) {
            msdBytes = data.substring(msdStart + 26);
            int listStart = msdBytes.indexOf("[") + 1;
            int listEnd = msdBytes.indexOf("]");
            if (listEnd >= listStart) {
                msdBytes = msdBytes.substring(listStart, listEnd);
            } else {
                msdBytes = "";
            }
            if (msdBytes.length() < 1) {
                msdBytes = "No MS Data";
            }
        }

        String[] theBytes = msdBytes.split(",");
        int packetStatus = 3;
        if (theBytes.length > 22) {
            try {
                for (int i = 0; i < theBytes.length; i = i + 1) {
                    int convertToInt = Integer.parseInt(theBytes[i].trim());
                    if (i < 23) {
                        thePacket[i] = (byte) convertToInt; }
                    }
            } catch (NumberFormatException e) {
                return 3;
            }

            int checksum = 0;
            for (int i = 0; i < 22; i = i + 1) {
                byte byteToChecksum = thePacket[i];
                if (byteToChecksum < 0) {byteToChecksum = (byte) (byteToChecksum + 256);}
                int checksumByte = byteToChecksum & 255;
                checksum = checksum + checksumByte;
            }

            byte transmitChecksum = thePacket[22];
            if (transmitChecksum < 0) {transmitChecksum = (byte) (transmitChecksum + 256);}
            packetStatus = 1;     // Checksum done, didn't match

            if (transmitChecksum == (byte) (255 - (checksum & 255))) {
                packetStatus = 2;
                for (int i = 0; i < 23; i = i + 1) {
                    if (thePacket[i] != lastValidPacket[i]) {packetStatus = 0; }
                }
            }
        }
        return packetStatus;
    }

}
