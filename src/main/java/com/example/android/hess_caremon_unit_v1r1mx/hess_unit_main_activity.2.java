package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;

/**
 * Monitor screen for one unit. It reads advertising packets, keeps those addressed to
 * deviceAddress or to 65535, and drives the EKG, pulse oximetry, capnography and blood pressure
 * displays from them. Each trended value keeps a start, end, duration, increment, interval and
 * counter, all set when a trend packet arrives.
 */
public class hess_unit_main_activity extends ActionBarActivity {

    // General Settings
    private int deviceAddress = 0;
    /**
     * Used in onScanFailed to turn Bluetooth off.
     */
    private BluetoothAdapter mBluetoothAdapter;
    // Last valid 23 byte packet, handed to constructPacket for each new packet
    private byte[] lastValidPacket = new byte[23];

    /**
     * Respiration trend stepping. respIncrement is the step size and at least 1,
     * respIncrementInterval counts between steps and is 0 when start equals end, and
     * respTrendCounter is reset on each trend packet.
     */
    private int respIncrement;
    private int respIncrementInterval;
    private int respTrendCounter;

    /**
     * CO2 trend stepping, with the same rules as respiration.
     */
    private int co2Increment;
    private int co2IncrementInterval;
    private int co2TrendCounter;
    /**
     * The last fixed CO2 level from a type 19 packet, 0 to 99.
     */
    private int singleCO2Level;

    // Current Vital supported Varibles
    private int EKGPulseRateIncrementInterval;
    private int EKGPulseRateTrendCounter;

    /**
     * True while no EKG rate is in effect. Only while it is true may pulse oximetry packets write
     * the shared pulse display and HR button.
     */
    private boolean noEKGPulse = true;

    // EKG Feed Settings
    private int EKGWaveforms = 29;
    /**
     * The primary EKG waveform number, 0 to EKGWaveforms.
     */
    private int EKGType = 0;
    /**
     * Set to 1, with start and last indices, for waveform numbers 1, 15, 18, 22 and 26.
     */
    private int multiWaveFormMode = 0;
    private int multiWaveFormCurrentIndex = 0;
    private int multiWaveFormStartIndex = 0;
    private int multiWaveFormLastIndex = 0;
    private int trendArrhythmiaType;

    // toggle mode
    private int waveToggleMode = 0;
    /**
     * Toggle state between primary and alternate waveform, reset when a trend packet names an
     * alternate other than 255.
     */
    private int waveToggleCycleCounter = 0;
    private int waveToggleCurrentDuration = 0;
    private int waveToggleCurrentWave = 0;

    /**
     * The EKG trend step size, at least 1 once a trend packet has been handled.
     */
    private int EKGPulseRateIncrement;
    private int pulseRateIncrementInterval;

    // Capnogram Feed Settings
    private int capnogramWaveforms = 9;
    /**
     * The capnogram waveform number, kept within 0 to capnogramWaveforms.
     */
    private int capnogramType = 0;
    private boolean trendCapDelayDisplay = true;
    private boolean trendCapRestartSlices = true;

    // Multi-Parameter Monitor Image Views in XML Layouts
    // EKG View
    private ImageView oneEKGImage;
    /**
     * The eight strip slices, all set to the blank segment when the EKG is cleared or a fixed rate
     * arrives.
     */
    private ImageView twoEKGImage;
    private ImageView threeEKGImage;
    private ImageView fourEKGImage;
    private ImageView fiveEKGImage;
    private ImageView sixEKGImage;
    private ImageView sevenEKGImage;
    private ImageView eightEKGImage;

    // Capnogram View
    private ImageView oneCapImage;
    private ImageView twoCapImage;
    private ImageView threeCapImage;
    private ImageView fourCapImage;

    // Vital Sign Value Views in XML Layouts
    private TextView mCurrentEKGPulseValue;
    private TextView mCurrentPulseValue;
    private TextView mCurrentOxValue;
    private TextView mCurrentRespValue;
    private TextView mCurrentCO2Value;
    private TextView mCurrentBPSYSValue;
    private TextView mCurrentBPDIAValue;
    private TextView mCurrentMAPValue;

    // Vital Sign Monitor Device Buttons in XML Layouts
    private ImageButton mHRonButton;
    private ImageButton mSPO2onButton;
    private ImageButton mCAPNOonButton;
    private ImageButton mBPonButton;
    /**
     * These flags mirror each button's on/off icon and are set together with it.
     */
    private boolean mHRButtonOn = false;
    private boolean mSPO2ButtonOn = false;
    private boolean mCAPNOButtonOn = false;
    private boolean mBPButtonOn = false;
    private boolean mShockMode = false;

    // EKG Feed Trend Settings
    private boolean mEKGTrendMode = false;
    /**
     * Trend start and end, clamped to 1 to 300. trendEKGPulseRate is the current rate and stays 0
     * until the first trend.
     */
    private int trendEKGPulseStart;
    private int trendEKGPulseEnd;
    private int trendEKGPulseRate;
    private int trendEKGPulseDuration;

    private int trendPrimaryWaveForm;
    private int trendPrimaryDuration;
    private int trendPrimaryIrregular;
    /**
     * Default random range. An irregularity value of 0 leaves whatever range was set last.
     */
    private int trendPrimaryMinRand = 1;
    private int trendPrimaryMaxRand = 1;

    private int trendAlternateWaveForm;
    private int trendAlternateIrregular;
    private int trendAlternateDuration;
    private int trendAlternateMinRand = 1;
    private int trendAlternateMaxRand = 1;
    private boolean trendEKGDelayDisplay = true;
    private boolean trendEKGRestartSlices = true;

    // PO Feed Trend Settings
    private int trendOxStart;
    /**
     * Oxygen trend start and end, clamped to 0 to 100.
     */
    private int trendOxEnd;
    private int trendOxLevel;
    private int trendOxDuration;

    // Capnogram Feed Trend Settings
    private int trendRespStart;
    private int trendRespEnd;
    private int trendRespRate;
    private int trendRespDuration;
    /**
     * 1 after a capnography clear, otherwise the last fixed respiration rate;
     * co2levelBasicModeValue is likewise 0 or the last fixed level.
     */
    private int resprateBasicModeValue;

    private int trendCO2Start;
    private int trendCO2End;
    private int trendCO2Level;
    private int trendCO2Duration;
    private int co2levelBasicModeValue;

    // EKG FeedSlice Settings
    private int mEKGCurrentSlice = 1;
    private String displayEKGWave = "ekgnormalsegment";

    // EKG Beep Support
    private int mEKGBeepTimer = 1000;
    /**
     * Beep period in ms, 60000 / rate with a floor of 100, and 1000 after a clear. mEKGBeep is
     * false after a clear and true after a fixed or trend packet.
     */
    private boolean mEKGBeep = false;

    // Capnogram Settings
    private boolean mCapTrendMode = false;

    // Capnogram FeedSlice Settings
    private int mCapnogramCurrentSlice = 1;
    private String displayCapnogramWave = "capnormalsegment";

    // CAP Beep Support
    private int mCapBeepTimer = 1000;
    /**
     * Breath beep period and flag, following the same rules as the EKG beep, driven by the
     * respiration rate.
     */
    private boolean mCapBeep = false;
    private boolean mCapSoundOn = true;
    /**
     * When true, fixed CO2 levels are still stored but the CO2 display stays "--".
     */
    private boolean mSuppressCO2Display = false;

    // PO Support
    private int trendPulseStart;
    private int trendPulseEnd;
    private int trendPulseRate;
    private int trendPulseDuration;
    private int pulseRateIncrement;
    /**
     * The last fixed pulse rate from a type 17 packet, 1 to 300, or 0 when none is held. A type 21
     * clear falls back to it.
     */
    private int nonTrendPulseRate;
    private int trendArrhythmiaCounter;
    /**
     * Set to 0, 4 or 10 by a pulse oximetry trend packet.
     */
    private int trendArrhythmiaRate;
    private int pulseRateTrendCounter;
    /**
     * 1 while no pulse rate is held, otherwise the last fixed pulse rate from either device.
     */
    private int pulserateBasicModeValue;

    private int oxLevelIncrement;
    private int oxLevelIncrementInterval;
    private int oxLevelTrendCounter;
    /**
     * 0 after a clear, otherwise the last fixed oxygen level.
     */
    private int oxlevelBasicModeValue;

    // BP Trend Support
    private int trendBPSYSStart;
    /**
     * Systolic trend values, with start and end clamped to 1 to 250. The diastolic fields below
     * follow the same rules.
     */
    private int trendBPSYSEnd;
    private int trendBPSYS;
    private int trendBPSYSDuration;
    private int bpsysBasicModeValue;

    private int trendBPDIAStart;
    private int trendBPDIAEnd;
    private int trendBPDIA;
    private int trendBPDIADuration;
    private int bpdiaBasicModeValue;

    // Call Back Function to process advertising data in Central or Hub Unit
    private ScanCallback mScanCallback = new ScanCallback() {
        // Turns each advertised scan record into a 23-byte packet. When the packet is valid and
        // addressed to this unit, it updates one device's displays and trend state, all kept in
        // fields of the activity.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results without a scan record are ignored. The record is handed to constructPacket
            // in its string form.
            if (result != null && result.getScanRecord() != null) {
                String advertData = result.getScanRecord().toString();
                // Create byte array
                byte[] thePacket = new byte[23];
                // Construct packet from returned string
                int packetStatus = constructPacket(advertData, thePacket, lastValidPacket);
                // Get Device Type Transmitting
                int transmitDeviceType = thePacket[3];
                // Java bytes are signed, so values 128 to 255 arrive as -128 to -1. Adding 256
                // restores the unsigned value, so -1 becomes 255. Every field read from thePacket
                // below follows the same rule.
                if (transmitDeviceType < 0) {
                    transmitDeviceType = transmitDeviceType + 256;
                }
                // Only a packet for which constructPacket returned 0 is acted on. The device type
                // above is read before this check, from whatever constructPacket left in
                // thePacket.
                if (packetStatus == 0) {
                    // Handled device types are 17 (pulse and oxygen level), 19 (respiration and
                    // CO2), 20 (blood pressure) and 21 (EKG). Any other type is ignored and does
                    // not update lastValidPacket.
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
                        // The address is big-endian over bytes 4 and 5: MSB 1 and LSB 44 give 1 *
                        // 256 + 44 = 300.
                        int transmitDeviceAddress = (transmitDeviceMSB * 256) + transmitDeviceLSB;
                        // A packet is accepted when it names this unit's deviceAddress or 65535,
                        // which every unit accepts. deviceAddress starts at 0, so until it is
                        // changed only packets for address 0 or 65535 get through.
                        if (transmitDeviceAddress == deviceAddress || transmitDeviceAddress == 65535) {
                            // Device address matches: flash the title as packet indicator
                            try {
                                // Failures while recolouring the title are swallowed, so they
                                // cannot stop packet processing.
                                TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
                                toolbar_title.setTextColor(Color.CYAN);
                            } catch (Exception e) {
                            }
                            // Each accepted packet posts its own revert, so the title turns white
                            // 1500 ms after each packet, and overlapping reverts just set white
                            // again. new Handler() binds to the Looper of the thread running this
                            // callback, so that thread must have one.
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
                                lastValidPacket[i] = thePacket[i];
                            }
                            // Type 21: byte 6 selects the action. 0 clears the EKG, 1 sets a fixed
                            // rate from bytes 7 and 8, and 2 loads a trend from bytes 7 to 18.
                            if (transmitDeviceType == 21) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                // Clearing the EKG falls back to a pulse rate held from device
                                // type 17: first the fixed rate, then the trend rate. A trend rate
                                // in 1 to 300 therefore wins over a fixed one. With neither, the
                                // display stays at "---" and the HR button off.
                                if (transType == 0) {
                                    noEKGPulse = true;
                                    mCurrentEKGPulseValue.setText("---");
                                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mHRButtonOn = false;
                                    pulserateBasicModeValue = 1;
                                    if (nonTrendPulseRate > 0 && nonTrendPulseRate < 301) {
                                        mCurrentEKGPulseValue.setText(String.valueOf(nonTrendPulseRate));
                                        pulserateBasicModeValue = nonTrendPulseRate;
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    if (trendPulseRate > 0 && trendPulseRate < 301) {
                                        mCurrentEKGPulseValue.setText(String.valueOf(trendPulseRate));
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    // Beep and trend state return to their defaults and all eight
                                    // strip images are blanked, so the strip starts over from
                                    // slice 1.
                                    mEKGBeepTimer = 1000;
                                    mEKGBeep = false;
                                    mEKGTrendMode = false;
                                    trendEKGDelayDisplay = true;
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
                                if (transType == 1) {
                                    noEKGPulse = false;
                                    mEKGTrendMode = false;
                                    // Force EKG Trend Delay Display
                                    trendEKGDelayDisplay = true;
                                    // Get Display Pulse Rate Numeric Value
                                    int pulseRateMSB = thePacket[7];
                                    if (pulseRateMSB < 0) {
                                        pulseRateMSB = pulseRateMSB + 256;
                                    }
                                    int pulseRateLSB = thePacket[8];
                                    if (pulseRateLSB < 0) {
                                        pulseRateLSB = pulseRateLSB + 256;
                                    }
                                    // The 16-bit rate is clamped to 1 to 300, so 65535 shows as
                                    // 300. The lower bound also keeps the beep divisor below from
                                    // being 0.
                                    String pulseRate = new String(String.valueOf(pulseRateMSB * 256 + pulseRateLSB));
                                    if (Integer.valueOf(pulseRate) > 300) {
                                        pulseRate = "300";
                                    }
                                    if (Integer.valueOf(pulseRate) < 1) {
                                        pulseRate = "1";
                                    }
                                    mCurrentEKGPulseValue.setText(pulseRate);
                                    pulserateBasicModeValue = Integer.valueOf(pulseRate);
                                    mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                    mHRButtonOn = true;
                                    // Set Correct EKG Feed Slice
                                    displayEKGWave = "ekgnormalsegment";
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
                                    // The beep period in ms is 60000 / rate: 60 bpm gives 1000, 75
                                    // gives 800, 300 gives 200. The rate is at most 300 on this
                                    // path, so the 100 ms floor does not engage.
                                    mEKGBeepTimer = (int) beepCalc;
                                    if (mEKGBeepTimer < 100) {
                                        mEKGBeepTimer = 100;
                                    }
                                    mEKGBeep = true;
                                }
                                if (transType == 2) {
                                    // Trend layout: bytes 7 and 8 hold the start rate and bytes 9
                                    // and 10 the end rate, both big-endian. Byte 11 is the
                                    // duration and byte 12 the use-existing flag. Bytes 13 to 15
                                    // give the primary waveform, duration and irregularity, and
                                    // bytes 16 to 18 the same for the alternate waveform.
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
                                    // While mShockMode is set, the slice restart flag is left as
                                    // it was.
                                    if (mShockMode == false) {
                                        trendEKGRestartSlices = true;
                                    }
                                    // Process Pulse Rate Start Value
                                    trendEKGPulseStart = (startPulseRateMSB * 256) + startPulseRateLSB;
                                    if (trendEKGPulseStart > 300) {
                                        trendEKGPulseStart = 300;
                                    }
                                    if (trendEKGPulseStart < 1) {
                                        trendEKGPulseStart = 1;
                                    }
                                    // trendEKGPulseRate is below 1 only before any rate has been
                                    // set. Seeding it with the clamped start also keeps the beep
                                    // divisor further down at 1 or more.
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
                                    // A duration of 0 is raised to 1 so the increment divisions
                                    // below never divide by zero.
                                    trendEKGPulseDuration = pulseRateTrendDuration;
                                    if (trendEKGPulseDuration < 1) {
                                        trendEKGPulseDuration = 1;
                                    }
                                    // A nonzero byte 12 continues from the rate already running:
                                    // the trend start becomes the current rate. Otherwise the
                                    // current rate jumps to the packet's start. Either way start
                                    // and current rate match afterwards whenever the current rate
                                    // is in 1 to 300.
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
                                            // Integer division truncates, so a change smaller than
                                            // the duration gives 0. The step is then forced to 1
                                            // and spread out with an interval instead. Example: 80
                                            // down to 70 over 30 gives 10 / 30 = 0, so the
                                            // increment becomes 1 and the interval 30 / 10 = 3,
                                            // one step every third count. The divisor here is
                                            // never 0 because this branch needs start > end.
                                            EKGPulseRateIncrement = 1;
                                            // The interval truncates as well: 80 down to 70 over
                                            // 25 gives 25 / 10 = 2.
                                            EKGPulseRateIncrementInterval = trendEKGPulseDuration / (trendEKGPulseStart - trendEKGPulseEnd);
                                        }
                                    }
                                    else {
                                        // Calculate EKG Pulse Rate Increment
                                        EKGPulseRateIncrement = (trendEKGPulseEnd - trendEKGPulseStart) / trendEKGPulseDuration;
                                        // Set Default Interval
                                        EKGPulseRateIncrementInterval = 1;
                                        // When start equals end, the difference is 0 and the
                                        // increment is forced to 1. The interval is then set to 0
                                        // rather than dividing by the zero difference. A rise
                                        // larger than the duration keeps interval 1: 60 to 120
                                        // over 20 gives an increment of 3.
                                        if (EKGPulseRateIncrement < 1) {
                                            EKGPulseRateIncrement = 1;
                                            if (trendEKGPulseStart == trendEKGPulseEnd) {
                                                EKGPulseRateIncrementInterval = 0;
                                            }
                                            else {
                                                EKGPulseRateIncrementInterval = trendEKGPulseDuration / (trendEKGPulseEnd - trendEKGPulseStart);
                                            }
                                        }
                                     }
                                    // The counter restarts at 0 for the new trend.
                                    EKGPulseRateTrendCounter = 0;
                                    // Set Beep Timer From Trend Pulse Rate
                                    float beepCalc = (60f / (trendEKGPulseRate)) * 1000f;
                                    // This is the same 60000 / rate formula as the fixed path,
                                    // applied to the rate the trend starts from.
                                    mEKGBeepTimer = (int) beepCalc;
                                    if (mEKGBeepTimer < 100) {
                                        mEKGBeepTimer = 100;
                                    }

                                    // Process Primary Waveform
                                    trendPrimaryWaveForm = primaryWaveForm;
                                    // Waveform numbers above EKGWaveforms (29) fall back to 0.
                                    if (trendPrimaryWaveForm < 0 || trendPrimaryWaveForm > EKGWaveforms) {
                                        trendPrimaryWaveForm = 0;
                                    }
                                    trendPrimaryDuration = primaryDuration;
                                    trendPrimaryIrregular = primaryIrregular;
                                    // Irregularity byte rules. 0 leaves trendPrimaryMinRand and
                                    // trendPrimaryMaxRand as they were, and 255 sets both to 0.
                                    // Any other value sets the range 1 to average rate /
                                    // irregularity, at least 1. Example: 60 to 100 with
                                    // irregularity 4 gives (60 + 100) / 2 / 4 = 20. Irregularity
                                    // 200 with the same rates gives 0, which is raised to 1.
                                    if (trendPrimaryIrregular > 0) {
                                        if (trendPrimaryIrregular == 255) {
                                            trendPrimaryMinRand = 0;
                                            trendPrimaryMaxRand = 0;
                                        }
                                        else {
                                            trendPrimaryMinRand = 1;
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
                                    // An alternate waveform of 255 turns toggling off. Any other
                                    // value turns it on and restarts the toggle cycle, using the
                                    // primary duration as the current one. The alternate
                                    // irregularity follows the same 0 / 255 / other rule as the
                                    // primary.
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
                                        waveToggleCurrentDuration = primaryDuration;
                                        // Process Other Alternating Values
                                        trendAlternateDuration = alternateDuration;
                                        trendAlternateIrregular = alternateIrregular;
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
                                    // noEKGPulse is tested before it is cleared below, so "---" is
                                    // written only when no EKG rate was in effect before this
                                    // packet.
                                    if (noEKGPulse) {
                                        mCurrentEKGPulseValue.setText("---");
                                    }
                                    mEKGTrendMode = true;
                                    noEKGPulse = false;
                                    mEKGBeep = true;
                                    // noEKGPulse was cleared two lines above, so lifting the
                                    // delayed display depends on mHRButtonOn alone.
                                    if (mHRButtonOn && !noEKGPulse) {
                                        trendEKGDelayDisplay = false;
                                    }
                                }
                            }
                            // Type 19: byte 6 is 0 to clear, 1 for a fixed respiration rate and
                            // CO2 level in bytes 7 and 8, and 2 for trends in bytes 7 to 15.
                            if (transmitDeviceType == 19) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                if (transType == 0) {
                                    mCapBeepTimer = 1000;
                                    mCapBeep = false;
                                    mCapSoundOn = true;
                                    // Clearing also turns capnography sound back on and resets the
                                    // sound button icon to match.
                                    ImageButton  capnoSound = (ImageButton) findViewById(R.id.CapnoSoundButton);
                                    capnoSound.setImageResource(R.drawable.ic_soundon);
                                    mCapTrendMode = false;
                                    trendCapDelayDisplay = true;
                                    mCurrentRespValue.setText("--");
                                    mCurrentCO2Value.setText("--");
                                    mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mCAPNOButtonOn = false;
                                    resprateBasicModeValue = 1;
                                    co2levelBasicModeValue = 0;
                                    mCapnogramCurrentSlice = 1;
                                    oneCapImage.setImageResource(R.drawable.capblanksegment);
                                    twoCapImage.setImageResource(R.drawable.capblanksegment);
                                    threeCapImage.setImageResource(R.drawable.capblanksegment);
                                    fourCapImage.setImageResource(R.drawable.capblanksegment);
                                 }
                                if (transType == 1) {
                                    // Reset CapnoGram Trend Mode and Force Delay Display
                                    mCapTrendMode = false;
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
                                    // Respiration is clamped to 1 to 99 and CO2 to 0 to 99, with
                                    // CO2 values below 1 becoming 0. The respiration floor of 1
                                    // keeps the beep divisor nonzero.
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
                                    // Both values are first set to "--". Respiration is
                                    // overwritten just below, but CO2 only when
                                    // mSuppressCO2Display is false, so a suppressed CO2 stays
                                    // "--".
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
                                    resprateBasicModeValue = respRate;
                                    // Set CO2 Level
                                    if (!mSuppressCO2Display) {
                                        mCurrentCO2Value.setText(String.valueOf(co2Level));
                                    }
                                    co2levelBasicModeValue = co2Level;
                                    // Set Correct Capnogram Feed Slice
                                    displayCapnogramWave = "capnormalsegment";
                                    mCapnogramCurrentSlice = 1;
                                    oneCapImage.setImageResource(R.drawable.capblanksegment);
                                    twoCapImage.setImageResource(R.drawable.capblanksegment);
                                    threeCapImage.setImageResource(R.drawable.capblanksegment);
                                    fourCapImage.setImageResource(R.drawable.capblanksegment);
                                    // Set Beep Timer From Resp Rate
                                    float beepCalc = (60f / (respRate)) * 1000f;
                                    // The breath beep period is 60000 / respiration rate: 12
                                    // breaths per minute gives 5000 ms, 99 gives 606. At rates of
                                    // 99 or less the 100 ms floor does not engage.
                                    mCapBeepTimer = (int) beepCalc;
                                    if (mCapBeepTimer < 100) {
                                        mCapBeepTimer = 100;
                                    }
                                    mCapBeep = true;
                                }
                                if (transType == 2) {
                                    // Get respiratory rate trend start
                                    int startRespRate = thePacket[7];
                                    // Trend layout: bytes 7 and 8 give start and end respiration,
                                    // byte 9 the duration and byte 10 the use-existing flag. Bytes
                                    // 11 and 12 give start and end CO2, byte 13 the duration and
                                    // byte 14 the use-existing flag. Byte 15 is the capnogram
                                    // waveform.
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
                                    if (trendRespStart > 99) {
                                        trendRespStart = 99;
                                    }
                                    if (trendRespStart < 1) {
                                        trendRespStart = 1;
                                    }
                                    // Seeding happens only while no rate is held, below 1. It
                                    // keeps the beep divisor further down at 1 or more.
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
                                    trendRespDuration = respRateTrendDuration;
                                    if (trendRespDuration < 1) {
                                        trendRespDuration = 1;
                                    }
                                    // A nonzero byte 10 continues from the running rate; otherwise
                                    // the running rate jumps to the packet's start.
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
                                            // Same rule as the EKG pulse rate. Example: 20 down to
                                            // 12 over 40 gives 8 / 40 = 0, so the increment
                                            // becomes 1 and the interval 40 / 8 = 5.
                                            respIncrement = 1;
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
                                    respTrendCounter = 0;
                                    float beepCalc = (60f / (trendRespRate)) * 1000.0f;
                                    mCapBeepTimer = (int) beepCalc;
                                    if (mCapBeepTimer < 100) {
                                        mCapBeepTimer = 100;
                                    }
                                    // Process CO2 Level Start Value
                                    trendCO2Start = startCO2Level;
                                    if (trendCO2Start > 99) {
                                        trendCO2Start = 99;
                                    }
                                    // Unlike respiration, CO2 start and end may be 0.
                                    if (trendCO2Start < 1) {
                                        trendCO2Start = 0;
                                    }
                                    // A held CO2 level of 0 counts as unset, so it is reseeded
                                    // from the start on every trend packet. With use-existing set,
                                    // the 1 to 99 check below never carries a level of 0 over.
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
                                    trendCO2Duration = co2LevelTrendDuration;
                                    if (trendCO2Duration < 1) {
                                        trendCO2Duration = 1;
                                    }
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
                                            co2IncrementInterval = trendCO2Duration / (trendCO2Start - trendCO2End);
                                        }
                                    }
                                    else {
                                        // Calculate CO2 Level Increment
                                        co2Increment = (trendCO2End - trendCO2Start) / trendCO2Duration;
                                        // Set Default Interval
                                        co2IncrementInterval = 1;
                                        // Example: 35 up to 45 over 5 gives 10 / 5 = 2, so the
                                        // interval stays 1. Equal start and end give interval 0.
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
                                    co2TrendCounter = 0;
                                    // Process Capnogram Waveform Start Value
                                    capnogramType = capnogramWaveForm;
                                    // Capnogram numbers above capnogramWaveforms (9) fall back to
                                    // 0.
                                    if (capnogramType < 0 || capnogramType > capnogramWaveforms) {
                                        capnogramType = 0;
                                    }
                                    mCapTrendMode = true;
                                    mCapBeep = true;
                                    // The delayed trend display is lifted only when the
                                    // capnography button is already on.
                                    if (mCAPNOButtonOn) {
                                        trendCapDelayDisplay = false;
                                    }
                                }
                            }
                            // Type 20: byte 6 is 0 to clear and 1 for fixed systolic and diastolic
                            // values in bytes 7 and 8. 2 loads trends from bytes 7 to 14, with the
                            // automatic mode in byte 19.
                            if (transmitDeviceType == 20) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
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
                                    bpsysBasicModeValue = 0;
                                    bpdiaBasicModeValue = 0;
                                 }
                                if (transType == 1) {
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

                                    // Both pressures are clamped to 1 to 250 before the mean is
                                    // computed.
                                    if (bpSYS < 1) { bpSYS = 1; }
                                    if (bpSYS > 250) { bpSYS = 250; }
                                    if (bpDIA < 1) { bpDIA = 1; }
                                    if (bpDIA > 250) { bpDIA = 250; }

                                    bpsysBasicModeValue = bpSYS;
                                    bpdiaBasicModeValue = bpDIA;

                                    // Mean arterial pressure is (2 * diastolic + systolic) / 3
                                    // with integer division. Example: 120 over 80 gives (160 +
                                    // 120) / 3 = 93.
                                    int mapCalc = (bpDIA * 2 + bpSYS) / 3;
                                    // In mIBPMode the values are written directly. Otherwise they
                                    // are passed to displayBPVitals as strings, with 1000 as the
                                    // last argument. Both paths turn the BP button on.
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
                                    // Bytes 15 to 18 are not read for this type.
                                    int bpAutomaticMode = thePacket[19];
                                    if (bpAutomaticMode < 0) {
                                        bpAutomaticMode = bpAutomaticMode + 256;
                                    }
                                    // Process SYS BP Start Value
                                    trendBPSYSStart = startBPSYS;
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
                                    // Process SYS BP Duration
                                    trendBPSYSDuration = bpSYSDuration;
                                    if (trendBPSYSDuration < 1) {
                                        trendBPSYSDuration = 1;
                                    }
                                    // Process SYS BP Existing Value Indicator
                                    if (bpSYSUseExisting > 0) {
                                        // This range check admits 0, unlike the pulse and
                                        // respiration checks. trendBPSYS starts at 0, so a
                                        // use-existing packet that arrives before any BP value is
                                        // held starts the trend at 0, below the clamped minimum of
                                        // 1.
                                        if (trendBPSYS >= 0 && trendBPSYS <= 250) {
                                            trendBPSYSStart = trendBPSYS;
                                        }
                                    }
                                    else {
                                        if (trendBPSYS >= 0 && trendBPSYS <= 250) {
                                            trendBPSYS = trendBPSYSStart;
                                        }
                                    }

                                    // Process DIA BP Start Value
                                    trendBPDIAStart = startBPDIA;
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
                                    // Process DIA BP Duration
                                    trendBPDIADuration = bpDIADuration;
                                    if (trendBPDIADuration < 1) {
                                        trendBPDIADuration = 1;
                                    }
                                    // Process DIA BP Existing Value Indicator
                                    if (bpDIAUseExisting > 0) {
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
                                            // Same stepping rule. Example: systolic 120 down to 90
                                            // over 60 gives 30 / 60 = 0, so the increment becomes
                                            // 1 and the interval 60 / 30 = 2.
                                            BPSYSIncrement = 1;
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
                                            if (trendBPSYSStart == trendBPSYSEnd) {
                                                BPSYSIncrementInterval = 0;
                                            }
                                            else {
                                                BPSYSIncrementInterval = trendBPSYSDuration / (trendBPSYSEnd - trendBPSYSStart);
                                            }
                                        }
                                    }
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
                                    BPDIATrendCounter = 0;
                                    trendBPAutomaticModeCounter = 0;

                                    // Handle NIBP Alarm
                                    if (NIBPModeAlarm == false) {
                                        NIBPAlarmAllowed = false;
                                    }

                                    mBPTrendMode = true;
                                    mBPInitiated = true;

                                    // The trend shows at once only with the BP button on in
                                    // mIBPMode. In every other case the button is switched off
                                    // here, so it has to be turned on again.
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
                            // Type 17: byte 6 is 0 to clear and 1 for a fixed pulse rate (bytes 7
                            // and 8) and oxygen level (byte 9). 2 loads trends from bytes 7 to 18.
                            if (transmitDeviceType == 17) {
                                int transType = thePacket[6];
                                if (transType < 0) {
                                    transType = transType + 256;
                                }
                                if (transType == 0) {
                                    mPOBeepTimer = 1000;
                                    mPOBeep = false;
                                    mPOTrendMode = false;
                                    trendPODelayDisplay = true;
                                    // Both held pulse rates are zeroed, so a later type 21 clear
                                    // finds no rate to fall back to.
                                    nonTrendPulseRate = 0;
                                    trendPulseRate = 0;
                                    // The pulse display and HR button are shared with the EKG.
                                    // They are changed here only while no EKG rate is in effect,
                                    // so an EKG rate takes precedence.
                                    if (noEKGPulse) {
                                        mCurrentPulseValue.setText("---");
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
                                        mHRButtonOn = false;
                                        pulserateBasicModeValue = 1;
                                    }
                                    mCurrentOxValue.setText("---");
                                    mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
                                    mSPO2ButtonOn = false;
                                    oxlevelBasicModeValue = 0;
                                 }
                                if (transType == 1) {
                                    // Force PO Trend Display To Delay Initial Refresh
                                    trendPulseRate = 0;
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
                                    String pulseRate = new String(String.valueOf(pulseRateMSB * 256 + pulseRateLSB));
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
                                    nonTrendPulseRate = Integer.valueOf(pulseRate);
                                    if (noEKGPulse) {
                                        mCurrentPulseValue.setText(pulseRate);
                                        pulserateBasicModeValue = Integer.valueOf(pulseRate);
                                        mHRonButton.setImageResource(R.drawable.powerbuttonicon48on);
                                        mHRButtonOn = true;
                                    }
                                    String oxLevelText = new String(String.valueOf(oxLevel));
                                    // The oxygen level is a single byte, 0 to 255. It is clamped
                                    // to 0 to 100, with anything below 1 becoming 0.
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
                                    // This is the same 60000 / rate period as the EKG: 200 ms at
                                    // 300 bpm, 60000 ms at 1.
                                    mPOBeepTimer = (int) beepCalc;
                                    if (mPOBeepTimer < 100) {
                                        mPOBeepTimer = 100;
                                    }
                                    mPOBeep = true;
                                }
                                if (transType == 2) {
                                    // With the fixed rate cleared, a type 21 clear can fall back
                                    // only to the trend rate.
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
                                    if (trendPulseStart > 300) {
                                        trendPulseStart = 300;
                                    }
                                    if (trendPulseStart < 1) {
                                        trendPulseStart = 1;
                                    }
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
                                    trendPulseDuration = pulseRateTrendDuration;
                                    if (trendPulseDuration < 1) {
                                        trendPulseDuration = 1;
                                    }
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
                                    pulseRateTrendCounter = 0;
                                    // Set Beep Timer From Trend Pulse Rate
                                    float beepCalc = (60f / (trendPulseRate)) * 1000f;
                                    mPOBeepTimer = (int) beepCalc;
                                    if (mPOBeepTimer < 100) {
                                        mPOBeepTimer = 100;
                                    }
                                    // Process Ox Level Start Value
                                    trendOxStart = startOxLevel;
                                    if (trendOxStart > 100) {
                                        trendOxStart = 100;
                                    }
                                    if (trendOxStart < 1) {
                                        trendOxStart = 0;
                                    }
                                    // An oxygen level of 0 is a valid held value, so only a
                                    // negative level is reseeded. The 0 to 100 checks below also
                                    // admit 0.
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
                                            // Example: 98 down to 88 over 20 gives 10 / 20 = 0, so
                                            // the increment becomes 1 and the interval 20 / 10 =
                                            // 2.
                                            oxLevelIncrement = 1;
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
                                    oxLevelTrendCounter = 0;

                                    // Process Arrhythmia Data
                                    trendArrhythmiaCounter = 0;
                                    trendArrhythmiaRate = 0;
                                    trendArrhythmiaType = arrhythmiaType;
                                    // Arrhythmia byte 13: 0 means none, 1 sets trendArrhythmiaRate
                                    // to 10, and any higher value sets it to 4. While an
                                    // arrhythmia is active, a type of 0 is raised to 1.
                                    if (arrhythmiaRate > 0) {
                                        trendArrhythmiaRate = 10;
                                        if (arrhythmiaRate > 1) {
                                            trendArrhythmiaRate = 4;
                                        }
                                        if (arrhythmiaType < 1) {
                                            trendArrhythmiaType = 1;
                                        }
                                    }
                                    mPOTrendMode = true;
                                    mPOBeep = true;
                                    // The display delay is lifted when the SpO2 button is on. It
                                    // is also lifted when the HR button is on with no EKG rate,
                                    // and then the SpO2 button is switched on too.
                                    if (mSPO2ButtonOn) {
                                        trendPODelayDisplay = false;
                                    }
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

        // Batched results are not parsed; only results delivered one at a time through
        // onScanResult update the monitor.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // A failed scan logs the error code and turns Bluetooth off if it is on. This callback
        // does not turn it back on or restart scanning.
        @Override
        public void onScanFailed(int errorCode) {
            Log.e("BLE", "Discovery onScanFailed: " + errorCode);
            // mBluetoothAdapter is used without a null check, so it must be set before any scan is
            // started.
            if (mBluetoothAdapter.isEnabled()) {
                // Turn off Bluetooth using Bluetooth Adapter
                mBluetoothAdapter.disable();
            }
            super.onScanFailed(errorCode);
        }
    };




}
