package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class hess_unit_main_activity extends ActionBarActivity {

    /**
     * Taken from the class itself, so log tags follow any rename of the class.
     */
    private final static String TAG = hess_unit_main_activity.class.getSimpleName();

    private Toolbar toolbar;

    private TextView mCurrentPulseValue;
    private TextView mCurrentOxValue;
    private TextView mCurrentEKGPulseValue;
    private TextView mCurrentRespValue;
    private TextView mCurrentCO2Value;
    private TextView mCurrentBPSYSValue;
    private TextView mCurrentBPDIAValue;
    private TextView mCurrentMAPValue;
    private TextView mCurrentShockSyncValue;
    private TextView mCurrentShockJoulesValue;

    private int pulserateHighAlarm;
    private int pulserateLowAlarm;
    private int oxlevelHighAlarm;
    private int oxlevelLowAlarm;
    private int resprateHighAlarm;
    private int resprateLowAlarm;
    private int co2levelHighAlarm;
    private int co2levelLowAlarm;
    private int bpsysHighAlarm;
    private int bpsysLowAlarm;
    private int bpdiaHighAlarm;
    private int bpdiaLowAlarm;

    private int pulserateBasicModeValue;
    private int oxlevelBasicModeValue;
    private int resprateBasicModeValue;
    private int co2levelBasicModeValue;
    private int bpsysBasicModeValue;
    private int bpdiaBasicModeValue;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;

    boolean transmitClickable = true;
    int transmitClickDelay = 1000;
    /**
     * Stamped with wall-clock milliseconds at construction. Any comparison against it is therefore
     * measured from when the activity was created.
     */
    long clickWait = System.currentTimeMillis();

    /**
     * Short UUID 0x1802 written out in the full 128-bit Bluetooth base UUID form, which is how the
     * scan APIs expect it.
     */
    private final static String ble_uuid = "00001802-0000-1000-8000-00805f9b34fb";

    // BT LE scan
    private Handler mBLEScanStopHandler = new Handler();
    private boolean mScanning = false;

    /**
     * The scan period is 250 less than mScanTimer (5000 - 4750), so the two values must be kept
     * apart if either one is tuned.
     */
    private int mScanPeriod = 4750;
    private int mScanTimer = 5000;
    private byte deviceType = 0x15;
    private int deviceAddress = 0;
    /**
     * Fixed at 23 bytes and zero-filled until a packet is copied in.
     */
    private byte[] lastValidPacket = new byte[23];

    private int mTrendTimer = 1000;

    private boolean noEKGPulse = true;
    private boolean mHRButtonOn = false;
    private boolean mSPO2ButtonOn = false;
    private boolean mCAPNOButtonOn = false;
    private boolean mBPButtonOn = false;

    /**
     * With mPulseRateDisplayInterval at 0, this timestamp starts at construction time and is not
     * pushed forward by any interval.
     */
    long nextAllowedPulseRateDisplay = System.currentTimeMillis();
    private int mPulseRateDisplayInterval = 0;

    private boolean irregularEKGActivity = false;
    private boolean mDispShock = false;
    private boolean mShockMode = false;
    /**
     * The current index starts one below shockStartIndex, so it sits outside the 901..904 range
     * (four steps) until it is first advanced.
     */
    private int shockCurrentIndex = 900;
    private int shockStartIndex = 901;
    private int shockLastIndex = 904;
    private int shockModeTimerInterval = 1000;
    private int shockSync = 0;
    private int shockJoulesLevel = 4;

    private boolean mEKGTrendMode = false;
    /**
     * The waveform counts are plain totals. EKGType and capnogramType start at 0.
     */
    private int EKGWaveforms = 29;
    private int EKGType = 0;

    // multi waveform trend
    private int multiWaveFormMode = 0;
    private int multiWaveFormCurrentIndex = 0;
    private int multiWaveFormStartIndex = 0;
    private int multiWaveFormLastIndex = 0;

    private int trendPrimaryDuration;
    private int trendPrimaryIrregular;
    /**
     * With the minimum and maximum both 1, the primary random range holds a single value until
     * they are changed.
     */
    private int trendPrimaryMinRand = 1;
    private int trendPrimaryMaxRand = 1;
    private int trendPrimaryWaveForm;
    private int trendAlternateDuration;
    private int trendAlternateIrregular;
    /**
     * The alternate random range likewise collapses to the single value 1 by default.
     */
    private int trendAlternateMinRand = 1;
    private int trendAlternateMaxRand = 1;
    private int trendAlternateWaveForm;
    private boolean trendEKGDelayDisplay = true;
    private boolean trendEKGRestartSlices = true;
    private int waveToggleMode = 0;
    private int waveToggleCycleCounter = 0;
    private int waveToggleCurrentDuration = 0;
    private int waveToggleCurrentWave = 0;

    // EKG
    private int mEKGCurrentSlice = 1;
    private String displayEKGWave = "ekgnormalsegment";
    private int mEKGBeepTimer = 1000;
    private boolean mEKGBeep = false;
    /**
     * Field initializers run when the activity object is constructed, so this tone generator
     * exists before onCreate. It holds a native audio resource until release() is called. Volume
     * 100 is the ToneGenerator maximum.
     */
    private ToneGenerator mEKGBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // Capnogram
    private boolean mCapTrendMode = false;
    private int capnogramWaveforms = 9;
    private int capnogramType = 0;
    private boolean trendCapDelayDisplay = true;
    private boolean trendCapRestartSlices = true;
    private int mCapnogramCurrentSlice = 1;
    private String displayCapnogramWave = "capnormalsegment";
    private int mCapBeepTimer = 1000;
    private boolean mCapBeep = false;
    private boolean mCapSoundOn = true;
    /**
     * Separate generator from the EKG one, so capnogram tones have their own instance at full
     * volume.
     */
    private ToneGenerator mCapBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    private boolean mSuppressCO2Display = false;

    // Blood Pressure
    private boolean mBPTrendMode = false;
    private int trendBPSYS;
    private int trendBPDIA;
    private int trendBPSYSStart;
    private int trendBPSYSEnd;
    private int trendBPDIAStart;
    private int trendBPDIAEnd;
    private int trendBPSYSDuration;
    private int trendBPDIADuration;
    private int BPSYSIncrement = 0;
    private int BPSYSIncrementInterval = 1;
    private int BPSYSTrendCounter = 0;
    private int BPDIAIncrement = 0;
    private int BPDIAIncrementInterval = 1;
    private int BPDIATrendCounter = 0;
    private int trendBPAutomaticMode = 0;
    private int trendBPAutomaticModeCounter = 0;
    private boolean trendBPButtonPressed = false;
    private boolean mBPInitiated = false;
    private boolean mIBPMode = false;
    private boolean trendIBPDelayDisplay = true;
    private int mapHighAlarm;
    private int mapLowAlarm;
    private boolean mDispMAP = false;
    private int displayDelay = 0;
    /**
     * Blood pressure tones use their own full-volume generator, created when the activity is
     * constructed.
     */
    private ToneGenerator mBPBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // Trend values
    private int trendEKGPulseRate;
    private int trendEKGPulseStart;
    private int trendEKGPulseEnd;
    private int trendEKGPulseDuration;

    private int trendPulseRate;
    private int trendPulseStart;
    private int trendPulseEnd;
    private int trendPulseDuration;

    private int trendRespRate;
    private int trendRespStart;
    private int trendRespEnd;
    private int trendRespDuration;

    private int trendOxLevel;
    private int trendOxStart;
    private int trendOxEnd;
    private int trendOxDuration;

    private int trendCO2Level;
    private int trendCO2Start;
    private int trendCO2End;
    private int trendCO2Duration;

    private int EKGPulseRateIncrement;
    private int EKGPulseRateIncrementInterval;
    private int EKGPulseRateTrendCounter;

    private int pulseRateIncrement;
    private int pulseRateIncrementInterval;
    private int pulseRateTrendCounter;

    private int respIncrement;
    private int respIncrementInterval;
    private int respTrendCounter;

    private int oxLevelIncrement;
    private int oxLevelIncrementInterval;
    private int oxLevelTrendCounter;

    private int co2Increment;
    private int co2IncrementInterval;
    private int co2TrendCounter;

    private int singleCO2Level;

    private boolean mPOTrendMode = false;
    private boolean trendPODelayDisplay = true;
    private int mPOBeepTimer = 1000;
    private boolean mPOBeep = false;
    /**
     * Pulse oximeter tones get their own generator as well. Each of these generators is allocated
     * per activity instance.
     */
    private ToneGenerator mPOBeeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    private int trendArrhythmiaCounter;
    private int trendArrhythmiaType;

    private int trendArrhythmiaRate;

    private int nonTrendPulseRate;

    // WAVE AND TREND ANIMATION SETTINGS
    private ImageView oneEKGImage;
    private ImageView twoEKGImage;
    private ImageView threeEKGImage;
    private ImageView fourEKGImage;
    private ImageView fiveEKGImage;
    private ImageView sixEKGImage;
    private ImageView sevenEKGImage;
    private ImageView eightEKGImage;

    private ImageView oneEKGAnimImage;
    private ImageView twoEKGAnimImage;
    private ImageView threeEKGAnimImage;
    private ImageView fourEKGAnimImage;
    private ImageView fiveEKGAnimImage;
    private ImageView sixEKGAnimImage;
    private ImageView sevenEKGAnimImage;
    private ImageView eightEKGAnimImage;

    private ImageView oneCapImage;
    private ImageView twoCapImage;
    private ImageView threeCapImage;
    private ImageView fourCapImage;

    private ImageView oneCapAnimImage;
    private ImageView twoCapAnimImage;
    private ImageView threeCapAnimImage;
    private ImageView fourCapAnimImage;

    // ALARM BEEPERS

    private ToneGenerator mAlarm = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    // NIBP ALARMS

    private boolean NIBPModeAlarm = false;
    private boolean NIBPAlarmAllowed = false;

    // SET UP BUTTONS

    private ImageButton mHRonButton;
    private ImageButton mSPO2onButton;
    private ImageButton mCAPNOonButton;
    private ImageButton mBPonButton;

}
