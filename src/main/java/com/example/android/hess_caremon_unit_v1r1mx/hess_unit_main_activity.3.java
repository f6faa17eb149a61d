package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

/**
 * Main screen of the monitor. The EKG, capnography, pulse oximetry and blood pressure readouts are
 * driven by handler loops that are all started in onCreate. Every loop is a Handler created on the
 * main thread, so they all run on the UI looper. The fields they share are therefore never read
 * and written at the same time, and the loops may update views directly.
 */
public class hess_unit_main_activity extends ActionBarActivity
{
    // BLE Specific Declarations
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private int mScanTimer = 5000; // 5 sec loop
    private int deviceAddress = 0; // parsed as hex from the settings file

    // Other Declarations
    private int mTrendTimer = 1000; // 1 sec loop

    /**
     * While true, the oximeter beeps and writes the shared pulse figure, and its pulse rate is
     * checked against the pulse limits.
     */
    private boolean noEKGPulse = true;
    private boolean mHRButtonOn = false;
    private boolean mSPO2ButtonOn = false;
    private boolean mCAPNOButtonOn = false;
    private boolean mBPButtonOn = false;

    /**
     * Earliest time in ms at which the shared pulse figure may change again. The EKG and oximeter
     * writers both read it and both push it forward.
     */
    long nextAllowedPulseRateDisplay = System.currentTimeMillis();
    /**
     * Minimum ms between pulse-figure updates. 0 allows every update.
     */
    private int mPulseRateDisplayInterval = 0;

    /**
     * True from the start of an irregular beat until the next beat begins. While set, the trend
     * loop leaves the pulse figure alone.
     */
    private boolean irregularEKGActivity = false;

    // Hess CareMon Unit Vitals Settings
    private TextView mCurrentEKGPulseValue;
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

    /**
     * mDispShock controls whether the shock controls are shown. mShockMode is true only while a
     * shock sequence is playing on the strip.
     */
    private boolean mDispShock = false;
    private boolean mShockMode = false;
    /**
     * 900 is the idle value. Each beat in shock mode adds one before the range check.
     */
    private int shockCurrentIndex = 900;
    /**
     * Computed once at construction from the initial index, so these stay 901 and 904 even as
     * shockCurrentIndex changes.
     */
    private int shockStartIndex = (shockCurrentIndex + 1);
    private int shockLastIndex = (shockStartIndex + 3);
    /**
     * Beat interval in ms used for every shock frame.
     */
    private int shockModeTimerInterval = 1000;
    private int shockSync = 0;
    private TextView mCurrentShockSyncValue;
    /**
     * Paired with the joules label shown in the view. Level 4 starts with the 200 J label.
     */
    private int shockJoulesLevel = 4;
    private TextView mCurrentShockJoulesValue;

    private TextView mCurrentRespValue;
    private TextView mCurrentCO2Value;
    private ImageView oneCapImage;
    private ImageView twoCapImage;
    private ImageView threeCapImage;
    private ImageView fourCapImage;
    private ImageView oneCapAnimImage;
    private ImageView twoCapAnimImage;
    private ImageView threeCapAnimImage;
    private ImageView fourCapAnimImage;

    private TextView mCurrentBPSYSValue;
    private TextView mCurrentBPDIAValue;
    private TextView mCurrentMAPValue;

    private TextView mCurrentPulseValue;
    private TextView mCurrentOxValue;

    // Trend Line Declarations
    private int trendEKGPulseRate = 0;
    /**
     * The trend moves the current value from Start toward End. Each vital has the same triple of
     * current, Start and End.
     */
    private int trendEKGPulseStart = 0;
    private int trendEKGPulseEnd = 0;

    private int trendRespRate = 0;
    private int trendRespStart = 0;
    private int trendRespEnd = 0;
    private int trendCO2Level = 0;
    private int trendCO2Start = 0;
    private int trendCO2End = 0;

    /**
     * CO2 level used to size the capnogram in basic (non-trend) mode.
     */
    private int singleCO2Level = 0;

    private int trendBPSYS = 0;
    private int trendBPSYSStart = 0;
    private int trendBPSYSEnd = 0;
    private int trendBPDIA = 0;
    private int trendBPDIAStart = 0;
    private int trendBPDIAEnd = 0;

    private int trendPulseRate = 0;
    private int trendPulseStart = 0;
    private int trendPulseEnd = 0;
    private int trendOxLevel = 0;
    private int trendOxStart = 0;
    private int trendOxEnd = 0;

    /**
     * Nonzero marks the primary or alternate wave as irregular, which randomizes each beat's rate.
     */
    private int trendPrimaryIrregular = 0;
    private int trendAlternateIrregular = 0;
    /**
     * Number of beats each wave stays on screen when toggling between the primary and alternate
     * waves.
     */
    private int trendPrimaryDuration = 0;
    private int trendAlternateDuration = 0;
    /**
     * Rhythm type numbers, from the same table as EKGType.
     */
    private int trendPrimaryWaveForm = 0;
    private int trendAlternateWaveForm = 0;
    /**
     * The oximeter adds an extra or dropped beat every trendArrhythmiaRate beats. 0 turns this
     * off. Type below 2 gives a double beep, and any other type gives a silent beat.
     */
    private int trendArrhythmiaRate = 0;
    private int trendArrhythmiaType = 0;
    private int trendArrhythmiaCounter = 0;

    /**
     * Each vital has a counter, an increment and an interval. The value steps by the increment
     * once every interval one-second ticks.
     */
    private int EKGPulseRateTrendCounter = 0;
    private int EKGPulseRateIncrement = 0;
    private int EKGPulseRateIncrementInterval = 0;

    private int respTrendCounter = 0;
    private int respIncrement = 0;
    private int respIncrementInterval = 0;
    private int co2TrendCounter = 0;
    private int co2Increment = 0;
    private int co2IncrementInterval = 0;

    private int pulseRateTrendCounter = 0;
    private int pulseRateIncrement = 0;
    private int pulseRateIncrementInterval = 0;
    private int oxLevelTrendCounter = 0;
    private int oxLevelIncrement = 0;
    private int oxLevelIncrementInterval = 0;

    /**
     * The BasicModeValue fields are the fixed readings checked against the alarms outside trend
     * mode. The limits are filled from settings and clamped in onCreate.
     */
    private int pulserateBasicModeValue = 0;
    private int pulserateLowAlarm = 0;
    private int pulserateHighAlarm = 0;
    private int oxlevelBasicModeValue = 0;
    private int oxlevelLowAlarm = 0;
    private int oxlevelHighAlarm = 0;

    private int resprateBasicModeValue = 0;
    private int resprateLowAlarm = 0;
    private int resprateHighAlarm = 0;
    private int co2levelBasicModeValue = 0;
    private int co2levelLowAlarm = 0;
    private int co2levelHighAlarm = 0;

    private int bpsysBasicModeValue = 0;
    private int bpsysLowAlarm = 0;
    private int bpsysHighAlarm = 0;
    private int bpdiaBasicModeValue = 0;
    private int bpdiaLowAlarm = 0;
    private int bpdiaHighAlarm = 0;
    private int mapLowAlarm = 0;
    private int mapHighAlarm = 0;

    /**
     * Rhythm index chosen for the EKG strip, 0..29. 901..904 are used only for the shock frames
     * and never stored here.
     */
    private int EKGType = 0;

    private ImageButton mHRonButton;
    private ImageButton mSPO2onButton;
    private ImageButton mCAPNOonButton;
    private ImageButton mBPonButton;

    private Toolbar toolbar;

    /**
     * Builds the display, reads and clamps the settings, then starts the BLE scan, EKG, capnogram,
     * oximeter and trend loops. The loops start only when Bluetooth is already enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hess_unit_main_display);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title text color is set in code so it stays white on the toolbar.
        TextView toolbar_title = ((TextView) findViewById(R.id.toolbar_title));
        toolbar_title.setTextColor(Color.WHITE);

        // Resets the display gate to now and sets the refresh interval to 0, so the first pulse
        // write after launch is never held back.
        nextAllowedPulseRateDisplay = System.currentTimeMillis();
        mPulseRateDisplayInterval = 0;
        irregularEKGActivity = false;
        // The activity starts outside shock mode, so the EKG loop begins with the patient rhythm.
        mShockMode = false;

        mHRonButton = (ImageButton) findViewById(R.id.EKGButton);
        mSPO2onButton = (ImageButton) findViewById(R.id.PulseOxButton);
        mCAPNOonButton = (ImageButton) findViewById(R.id.CapnoButton);
        mBPonButton = (ImageButton) findViewById(R.id.BPButton);

        // All four power buttons start in the off state, and their on flags are cleared to match.
        mHRonButton.setImageResource(R.drawable.powerbuttonicon48);
        mSPO2onButton.setImageResource(R.drawable.powerbuttonicon48);
        mCAPNOonButton.setImageResource(R.drawable.powerbuttonicon48);
        mBPonButton.setImageResource(R.drawable.powerbuttonicon48);

        mHRButtonOn = false;
        mSPO2ButtonOn = false;
        mCAPNOButtonOn = false;
        mBPButtonOn = false;

        // Until an EKG pulse is registered, the oximeter owns the shared pulse figure and its
        // beep.
        noEKGPulse = true;
        // The display-delay flags start set, so no trend values are drawn, shown or alarmed until
        // they are cleared. The restart flags make the first trend beat and breath begin with
        // blank strips.
        trendEKGDelayDisplay = true;
        trendEKGRestartSlices = true;
        // "---" marks a pulse with no reading yet. The two-character "--" below does the same for
        // respiration and CO2.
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
        // Static strip slices and their animation overlays all start blank. Nothing is drawn until
        // a loop writes a slice.
        oneEKGImage.setImageResource(R.drawable.ekgblanksegment);
        twoEKGImage.setImageResource(R.drawable.ekgblanksegment);
        threeEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fourEKGImage.setImageResource(R.drawable.ekgblanksegment);
        fiveEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sixEKGImage.setImageResource(R.drawable.ekgblanksegment);
        sevenEKGImage.setImageResource(R.drawable.ekgblanksegment);
        eightEKGImage.setImageResource(R.drawable.ekgblanksegment);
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

        // Shock sync starts at No, and joules level 4 starts with the 200 J label. The level and
        // the label must be set together.
        mCurrentShockSyncValue = (TextView) findViewById(R.id.shocksynccurrent);
        mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_No));
        mCurrentShockJoulesValue = (TextView) findViewById(R.id.shockjoulescurrent);
        mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));
        shockSync = 0;
        shockJoulesLevel = 4;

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

        // Pressure readouts start blank, and the IBP display delay starts set.
        trendIBPDelayDisplay = true;
        mCurrentBPSYSValue = (TextView) findViewById(R.id.bpsyscurrent);
        mCurrentBPDIAValue = (TextView) findViewById(R.id.bpdiacurrent);
        mCurrentMAPValue = (TextView) findViewById(R.id.mapcurrent);
        mCurrentBPSYSValue.setText("---");
        mCurrentBPDIAValue.setText("---");
        mCurrentMAPValue.setText("---");

        trendPODelayDisplay = true;
        // Same view id as mCurrentEKGPulseValue, so the EKG and the oximeter write one on-screen
        // pulse figure. noEKGPulse decides which source owns it: the oximeter writes only while
        // noEKGPulse is true. Both sources also share the nextAllowedPulseRateDisplay gate.
        mCurrentPulseValue = (TextView) findViewById(R.id.pulsecurrent);
        mCurrentOxValue = (TextView) findViewById(R.id.oxcurrent);
        mCurrentPulseValue.setText("---");
        mCurrentOxValue.setText("---");

        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Without an enabled adapter, the activity asks the user to turn Bluetooth on and then
        // closes. None of the loops or settings below start in that case.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            // finish() ends this launch. The monitor screen has to be opened again once Bluetooth
            // is on.
            finish();
        }
        else
        {
            ImageButton bleReset = (ImageButton) findViewById(R.id.toolbar_ble_reset_button);
            bleReset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mBluetoothAdapter.isEnabled())
                    {
                        // Turning Bluetooth off here is a reset. Within one mScanTimer period, the
                        // scan loop sees the adapter disabled and enables it again.
                        mBluetoothAdapter.disable();
                    }
                }
            });

            // Scanning uses the process-wide default adapter, which is the same one the manager
            // returned above.
            mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

            String filename = "hesscaremonsettings.txt";
            // If the file cannot be read, this single space is what the tag lookups below receive.
            String settingsdata = " ";
            DataInputStream dis;
            try
            {
                dis = new DataInputStream(openFileInput(filename));
                // readUTF reads one length-prefixed modified-UTF-8 string. The whole settings text
                // is therefore a single record, limited to 65535 encoded bytes.
                settingsdata = dis.readUTF();
                dis.close();
            }
            catch (FileNotFoundException e)
            {
                // A missing file is recreated, but the current run keeps settingsdata as read, so
                // this launch uses the per-setting fallbacks.
                try
                {
                    createnewsettingsfile();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            catch (IOException e)
            {
                // Other read errors show a toast and continue, so the fallbacks below apply.
                Toast.makeText(this, getResources().getString(R.string.System_FileErr0002), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // Each setting falls back to its own default when the lookup returns null. The
            // defaults match the widest range allowed for that vital.
            String deviceaddr = getXMLTagContents(settingsdata, "<deviceaddr>", "</deviceaddr>");
            if (deviceaddr == null)
            {
                // "0000" parses as hex to device address 0.
                deviceaddr = "0000";
            }

            String fliporientation = getXMLTagContents(settingsdata, "<fliporientation>", "</fliporientation>");
            if (fliporientation == null)
            {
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

            // Precondition: the address text is hexadecimal. For example, "1A2B" gives 6699. This
            // parse has no NumberFormatException fallback.
            deviceAddress = Integer.valueOf(deviceaddr, 16);

            // Landscape is set first. Only an exact match with the Yes string switches to reverse
            // landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if(fliporientation.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

            try
            {
                // Dots are removed before parsing, so "72.5" becomes 725 and is then clamped to
                // 300. A fractional setting is never rounded. Each bound check parses the raw
                // string again instead of reading the field.
                pulserateLowAlarm = Integer.parseInt(pulseratelowalarm.replace(".", ""));
                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) > 300)
                {
                    pulserateLowAlarm = 300;
                }
                // Low pulse-rate limit is kept in 1..300. Unparseable text falls back to 1.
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
                // The high limit is parsed after the low one and is raised to match it if it is
                // lower. For example, a low of 150 and a high of 120 give 150/150. So low <= high
                // always holds for every pair. The low limit must stay parsed first.
                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) < pulserateLowAlarm)
                {
                    pulserateHighAlarm = pulserateLowAlarm;
                }
            }
            catch (NumberFormatException e)
            {
                // Unparseable text falls back to the maximum, 300, which is never below the low
                // limit.
                pulserateHighAlarm = 300;
            }
            try
            {
                // Saturation limits are kept in 0..100, with the high limit at or above the low.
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
                // Respiration limits are kept in 1..99. The CO2 limits below are kept in 0..99.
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
                // Systolic, diastolic and MAP limits are each kept in 0..250, with each high limit
                // at or above its low.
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
            // Any value other than the exact Yes string, including the fallback, selects
            // non-invasive mode.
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
                // Display delay is kept in 0..15. Dots are not stripped here, so "2.5" fails to
                // parse and falls back to 0.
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
            // The checks are independent ifs. Text matching none of the options keeps the interval
            // 0 set earlier, which allows every update.
            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate)))
            {
                mPulseRateDisplayInterval = 0;
            }
            // Each interval is 100 ms short of a whole number of seconds. With the one-second
            // trend loop, a setting of N seconds then updates on every Nth tick instead of
            // slipping by one tick. For example, 1900 ms updates every second tick.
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
            // The shock controls are shown or hidden together with mDispShock. All seven views
            // must be listed in both branches.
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
            // Suppression only stops CO2 drawing and CO2 text. Respiration, tones and the CO2
            // alarms still run.
            if(suppressCO2.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                mSuppressCO2Display = true;
            }
            else
            {
                mSuppressCO2Display = false;
            }
            // The MAP label and value swap with a spacer so the pressure row keeps its layout
            // whether MAP is shown or not.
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
            final Handler BLEScanLoop = new Handler();
            // A disabled adapter is not scanned on that pass. It is switched back on, and scanning
            // resumes on the next pass 5 s later.
            BLEScanLoop.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mBluetoothAdapter.isEnabled())
                    {
                        scanLeAdvertisements(true);
                        BLEScanLoop.postDelayed(this, mScanTimer);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.System_EnablingBT), Toast.LENGTH_SHORT).show();
                        mBluetoothAdapter.enable();
                        BLEScanLoop.postDelayed(this, mScanTimer);
                    }
                }
            }, mScanTimer);

            // One EKG beat per run: beep and draw the next waveform slice
            final Handler EKGBeepLoop = new Handler();
            EKGBeepLoop.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cleared at the start of every beat and set again below only when an
                    // irregular wave is active. The trend loop reads it to decide whether to write
                    // the steady trend rate. While it is true, the randomized per-beat rate on
                    // screen is not overwritten each second.
                    irregularEKGActivity = false;

                    if (mEKGBeep)
                    {
                        if (mEKGTrendMode)
                        {
                            // The first trend beat after a restart blanks all eight slices and
                            // starts again from slice 1. The flag is cleared at once, so this
                            // happens only once per restart.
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

                            // When a rhythm has several frames, each beat steps to the next frame
                            // and wraps to the start. For example, type 1 shows 1, 2, 3, 1, 2, 3.
                            // This step runs before the toggle block, so on the beat where a
                            // toggle installs a new range, that beat shows the range's start frame
                            // unchanged.
                            if (multiWaveFormMode > 0)
                            {
                                multiWaveFormCurrentIndex++;
                                if(multiWaveFormCurrentIndex > multiWaveFormLastIndex)
                                {
                                    multiWaveFormCurrentIndex = multiWaveFormStartIndex;
                                }
                                EKGType = multiWaveFormCurrentIndex;
                            }

                            if (waveToggleMode > 0)
                            {
                                waveToggleCycleCounter++;

                                // Durations are counted in beats. The switching beat resets the
                                // counter to 1, so a duration of 5 shows each wave for 5 beats
                                // before switching. waveToggleCurrentWave 0 means the primary wave
                                // is showing and 1 means the alternate.
                                if(waveToggleCycleCounter > waveToggleCurrentDuration)
                                {
                                    waveToggleCycleCounter = 1;

                                    if (waveToggleCurrentWave == 0)
                                    {
                                        waveToggleCurrentWave = 1;

                                        EKGType = trendAlternateWaveForm;
                                        waveToggleCurrentDuration = trendAlternateDuration;

                                        // Rhythm types 1, 15, 18, 22 and 26 are the multi-frame
                                        // ones. Each gets its frame range: 1-3, 15-16, 18-21,
                                        // 22-25 and 26-28. Any other type shows a single fixed
                                        // frame. This table must match the one in the primary
                                        // branch below and the drawable switch.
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

                            // While the display delay is active the trend keeps stepping in the
                            // background, but nothing is drawn, beeped or shown.
                            if(!trendEKGDelayDisplay)
                            {
                                boolean beepNow = true;
                                if((trendPrimaryIrregular > 0) || (trendAlternateIrregular > 0))
                                {
                                    irregularEKGActivity = true;
                                }
                                if((waveToggleCurrentWave == 0) && (trendPrimaryIrregular > 0))
                                {
                                    // If an irregular wave has both random limits at zero, beepNow
                                    // is cleared. That beat is silent and keeps the previous
                                    // interval, but the slice below is still drawn.
                                    if(trendPrimaryMinRand != 0 || trendPrimaryMaxRand != 0)
                                    {
                                        int randomOffset = 1;

                                        if ((trendPrimaryMaxRand - trendPrimaryMinRand) > 0)
                                        {
                                            Random generator = new Random();
                                            // nextInt(max - min) + min gives an offset from min up
                                            // to max - 1. For example, min -10 and max 10 give
                                            // -10..9. When max equals min but is nonzero, this
                                            // branch is skipped and the offset stays 1.
                                            randomOffset = generator.nextInt(trendPrimaryMaxRand - trendPrimaryMinRand) + trendPrimaryMinRand;
                                        }
                                        String randomizedPulseRate = String.valueOf(trendEKGPulseRate + randomOffset);
                                        // The display gate is shared with the trend loop and the
                                        // oximeter loop. A write from any of them holds off the
                                        // others until mPulseRateDisplayInterval has passed.
                                        // During shock mode the figure is not written, because it
                                        // is blanked below.
                                        if(System.currentTimeMillis() >= nextAllowedPulseRateDisplay && !mShockMode)
                                        {
                                            mCurrentEKGPulseValue.setText(randomizedPulseRate);
                                            nextAllowedPulseRateDisplay = System.currentTimeMillis() + mPulseRateDisplayInterval;
                                        }
                                        // Beat interval in ms is 60000 / rate. For example, 75 bpm
                                        // gives 800 ms. The 100 ms floor applies to rates above
                                        // 600 bpm.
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

                                // The regular beep is silent during shock mode. The shock sequence
                                // plays its own longer tone on its first frame.
                                if((beepNow) && (!mShockMode))
                                {
                                    mEKGBeeper.startTone(27, 200);
                                }

                                // A local copy of the type, so the shock frames never overwrite
                                // EKGType. When shock mode ends, the rhythm that was running
                                // before resumes unchanged.
                                int switchEKGType = EKGType;
                                if(mShockMode)
                                {
                                    shockCurrentIndex++;
                                    // The shock sequence runs on indexes 901 to 904, one per beat,
                                    // and these map to the four ekgshock drawables below. For a
                                    // new sequence to play, shockCurrentIndex must sit at 900 when
                                    // mShockMode is set. Left at 904, the next increment gives
                                    // 905, which falls outside the range and ends shock mode
                                    // without drawing a frame.
                                    if((shockCurrentIndex >= shockStartIndex) && (shockCurrentIndex <= shockLastIndex))
                                    {
                                        mEKGBeepTimer = shockModeTimerInterval;
                                        // The pulse figure is blank for the whole shock sequence.
                                        // The gated writes above and in the trend loop also skip
                                        // it while mShockMode is set.
                                        mCurrentEKGPulseValue.setText("");
                                        switchEKGType = shockCurrentIndex;

                                        if(shockCurrentIndex == shockStartIndex)
                                        {
                                            mEKGBeeper.startTone(55, 500);
                                        }
                                    }
                                    else
                                    {
                                        mShockMode = false;
                                    }
                                }

                                // Types 0-29 are rhythm frames and 901-904 are the shock frames.
                                // Any other value falls back to the normal segment.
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
                                    // The last shock frame ends shock mode and restores the beat
                                    // interval from the trend rate, replacing the forced
                                    // shockModeTimerInterval. For example, 120 bpm gives 60000 /
                                    // 120 = 500 ms. The restored interval comes from
                                    // trendEKGPulseRate, not from any randomized irregular rate.
                                    case 904:
                                    {
                                        displayEKGWave = "ekgshock4segment";
                                        mShockMode = false;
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
                                // The trace is eight slices drawn left to right, one per beat.
                                // Slice 1 blanks slices 2-8, so each pass redraws over an empty
                                // strip. An out-of-range slice number is drawn the same way as
                                // slice 1.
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

                                        // getIdentifier looks the drawable up by name at run time
                                        // and returns 0 for a name it does not find. Every string
                                        // assigned in the switch above must therefore exist as a
                                        // drawable resource.
                                        oneEKGImage.setImageResource(getResources().getIdentifier(displayEKGWave, "drawable", getPackageName()));

                                        // The overlay moves 100 px to the right over one beat
                                        // interval. The sweep therefore lasts exactly until the
                                        // next beat. The duration is read now, so an interval
                                        // change made later applies from the next slice. fillAfter
                                        // keeps the overlay at its end position.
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

                                // Wraps 8 back to 1, so the ninth beat starts a fresh pass across
                                // the strip.
                                mEKGCurrentSlice++;
                                if(mEKGCurrentSlice > 8)
                                {
                                    mEKGCurrentSlice = 1;
                                }
                            }
                        }
                        else
                        {
                            // Basic (non-trend) mode beeps on every beat, including during shock
                            // mode. displayEKGWave is not chosen in this branch, so it keeps
                            // whatever name was last assigned.
                            mEKGBeeper.startTone(27, 200);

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
                    // The loop reposts itself even when mEKGBeep is off, so it keeps polling at
                    // the current interval. It reads mEKGBeepTimer after this run's changes, so a
                    // new randomized or shock interval governs the very next beat.
                    EKGBeepLoop.postDelayed(this, mEKGBeepTimer);
                }
            }, mEKGBeepTimer);

            // One breath per run: optional tone and the next capnogram slice
            final Handler CapBeepLoop = new Handler();
            CapBeepLoop.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mCapBeep)
                    {
                        if (mCapTrendMode)
                        {
                            // As on the EKG strip, the first trend breath after a restart blanks
                            // all four slices and starts at slice 1.
                            if (trendCapRestartSlices)
                            {
                                trendCapRestartSlices = false;

                                mCapnogramCurrentSlice = 1;
                                oneCapImage.setImageResource(R.drawable.capblanksegment);
                                twoCapImage.setImageResource(R.drawable.capblanksegment);
                                threeCapImage.setImageResource(R.drawable.capblanksegment);
                                fourCapImage.setImageResource(R.drawable.capblanksegment);
                            }

                            if(!trendCapDelayDisplay)
                            {
                                boolean beepNow = true;
                                if(beepNow)
                                {
                                    if(mCapSoundOn)
                                    {
                                        mCapBeeper.startTone(ToneGenerator.TONE_DTMF_1, 1000);
                                    }
                                }

                                // CO2 picks the drawable whose label is nearest in steps of 5. For
                                // example, 41 gives 40, 44 gives 45 and 13 gives 10. The one
                                // exception is that everything from 59 through 68 shows the 60
                                // frame, and only values above 68 show 70.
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
                                    // Types 7, 8 and 9 ignore the CO2 level. Any unknown type
                                    // shows the normal shape at 40.
                                    case 7:
                                    {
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

                                // When CO2 display is suppressed, the tone still plays but the
                                // slice index does not advance. Drawing resumes where it stopped.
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

                                            // Capnogram overlays move 200 px over one breath
                                            // interval. The out-of-range default moves 100 px.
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

                                    // Four slices per pass. The fifth breath returns to slice 1,
                                    // which blanks slices 2-4.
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
                            // Basic mode always uses the normal shape, sized from singleCO2Level
                            // rather than the trend level.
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
                    // Reposts with the latest breath interval, so a change from the trend loop
                    // takes effect on the next breath.
                    CapBeepLoop.postDelayed(this, mCapBeepTimer);
                }
            }, mCapBeepTimer);

            // Pulse oximeter beep; silent while an EKG pulse is present
            final Handler POBeepLoop = new Handler();
            POBeepLoop.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The oximeter beeps only while noEKGPulse is true. When an EKG pulse is
                    // present, the EKG beep is the only heartbeat sound.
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
                                        // Every trendArrhythmiaRate-th beat is an extra beat. For
                                        // types below 2 it is a double beep 100 ms apart. For
                                        // other types the beat is silent. For example, with a rate
                                        // of 5, beats 1-4 beep normally and beat 5 is the extra
                                        // one.
                                        if((trendArrhythmiaType < 2) && (noEKGPulse))
                                        {
                                            mPOBeeper.startTone(27, 200);

                                            // A new one-shot Handler on the main looper adds the
                                            // second beep 100 ms after the first. Nothing else is
                                            // posted to it.
                                            final Handler ExtraBeat = new Handler();
                                            ExtraBeat.postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    mPOBeeper.startTone(27, 200);
                                                }
                                            }, 100);
                                        }
                                        // Resets even when the extra beat was silent, so the
                                        // pattern repeats every trendArrhythmiaRate beats.
                                        trendArrhythmiaCounter = 0;
                                    }
                                    else
                                    {
                                        if(noEKGPulse)
                                        {
                                            mPOBeeper.startTone(27, 200);
                                        }
                                    }
                                }
                                else
                                {
                                    if(noEKGPulse)
                                    {
                                        mPOBeeper.startTone(27, 200);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(noEKGPulse)
                            {
                                mPOBeeper.startTone(27, 200);
                            }
                        }
                    }
                    // The loop reposts even when it is silent, picking up the latest mPOBeepTimer
                    // set by the trend loop.
                    POBeepLoop.postDelayed(this, mPOBeepTimer);
                }
            }, mPOBeepTimer);

            // Once per second: step trended vitals toward their targets, update the display and check alarm limits
            final Handler TrendLoop = new Handler();
            TrendLoop.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Collects every limit breach for this tick, so that at most one alarm tone
                    // sounds per second however many vitals are out of range.
                    boolean soundAlarm = false;

                    if (mEKGTrendMode)
                    {
                        // The counter counts one-second ticks. The rate steps once the counter
                        // reaches the interval. An interval of 0 or 1 therefore steps every tick.
                        // For example, an interval of 3 steps every 3 seconds.
                        EKGPulseRateTrendCounter++;
                        if (EKGPulseRateTrendCounter >= EKGPulseRateIncrementInterval)
                        {
                            EKGPulseRateTrendCounter = 0;
                            // Start above End means a falling ramp. Otherwise, including when
                            // Start equals End, the ramp rises and clamps at End. Each step moves
                            // by the increment and never passes End. For example, 80 to 120 by 5
                            // every 3 s reaches 120 after 24 s.
                            if(trendEKGPulseStart > trendEKGPulseEnd)
                            {
                                // The rate moves only while it lies between Start and End
                                // inclusive. A value set outside that range stays frozen until
                                // Start and End change.
                                if ((trendEKGPulseRate >= trendEKGPulseEnd) && (trendEKGPulseRate <= trendEKGPulseStart))
                                {
                                    trendEKGPulseRate = trendEKGPulseRate - EKGPulseRateIncrement;
                                    if (trendEKGPulseRate < trendEKGPulseEnd)
                                    {
                                        trendEKGPulseRate = trendEKGPulseEnd;
                                    }

                                    // Any result outside 1..300 is replaced by End. With a
                                    // negative increment, the value can also move away from End
                                    // until it leaves the range.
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

                            // The new rate resets the beat interval and turns the EKG beep on. For
                            // example, 60 bpm gives 1000 ms. The EKG loop picks up the new
                            // interval on its next repost.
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
                            // The steady trend rate is written only when the current beat is
                            // regular. On irregular beats, the randomized per-beat rate set in the
                            // EKG loop stays on screen.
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
                        // Follows the same stepping rule as the EKG rate, with respiration limited
                        // to 1..99.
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

                            // Breath interval in ms is 60000 / rate. For example, 12 breaths per
                            // minute gives 5000 ms between capnogram slices and tones.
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

                                    // CO2 uses 0..99 rather than 1..99, so a level of 0 is kept.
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

                            // The timer is recomputed from the respiration rate, not from CO2, so
                            // CO2 steps never change the breath timing. This block also turns
                            // mCapBeep on when only the CO2 interval has elapsed.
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
                            // With CO2 display suppressed, the CO2 figure is left as it is and the
                            // respiration rate is still shown.
                            if(!mSuppressCO2Display)
                            {
                                mCurrentCO2Value.setText(String.valueOf(trendCO2Level));
                            }
                        }
                    }
                    if (mBPTrendMode)
                    {
                        // Blood pressure has no beep loop, so its steps change only the readout
                        // and the alarm checks.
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

                                    // Blood pressure bounds are exclusive. A step landing on 0 or
                                    // 250 is replaced by End, unlike the inclusive 1..300 used for
                                    // pulse rate.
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

                        // Invasive mode refreshes the pressures every second. Otherwise readings
                        // appear only through the automatic-cycle path below.
                        if(mIBPMode)
                        {
                            if(!trendIBPDelayDisplay)
                            {
                                // MAP = (2 x diastolic + systolic) / 3, using integer division.
                                // For example, 120/80 gives 280 / 3 = 93.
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
                                // The counter passes 59 on the sixtieth tick, so an automatic
                                // reading appears about once a minute, and only after
                                // trendBPButtonPressed has been set.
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

                            // The oximeter beep interval follows the oximeter's own pulse rate,
                            // not the EKG rate. For example, 90 bpm gives 666 ms.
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

                                    // On the rising ramp, reaching 0 or 100 is replaced by End.
                                    // The falling ramp above keeps 0 and 100 as valid.
                                    if ((trendOxLevel <= 0) || (trendOxLevel >= 100))
                                    {
                                        trendOxLevel = trendOxEnd;
                                    }
                                }
                            }
                        }

                        if(!trendPODelayDisplay)
                        {
                            // Writes the pulse figure only when there is no EKG pulse, because the
                            // view is shared with the EKG. The saturation figure has its own view
                            // and is always written.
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

                    // Trend-mode limits are checked only after the display delay ends. Basic mode
                    // checks its fixed basic values instead.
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
                                // The oximeter pulse rate is checked against the pulse limits only
                                // while there is no EKG pulse, so one source is never alarmed
                                // twice. The saturation limits always apply.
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

                    // Pressure limits apply only once a measurement has been initiated. Invasive
                    // mode checks the live values. Non-invasive mode sounds only when both NIBP
                    // flags are set.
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

                                    // MAP limits are enforced only when MAP is shown. Otherwise an
                                    // out-of-range MAP is silent.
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

                    // One alarm tone per one-second tick at most, because soundAlarm is an OR of
                    // all the checks above.
                    if(soundAlarm)
                    {
                        mAlarm.startTone(87, 500);
                    }

                    // Reposts every mTrendTimer ms. All trend counters and intervals are measured
                    // in these ticks.
                    TrendLoop.postDelayed(this, mTrendTimer);
                }
            }, mTrendTimer);
        }
    }
}
