package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Main monitor screen. Each time it resumes it reloads the settings file, clamps every alarm limit
 * into range, and returns all channels, trend modes and shock controls to their idle state.
 */
public class hess_unit_main_activity extends ActionBarActivity {

    /**
     * Both a null adapter and a disabled one send onResume down the enable-and-finish path.
     */
    private BluetoothAdapter mBluetoothAdapter; // bluetooth adapter to test during onResume call

    private int pulserateLowAlarm;
    private int pulserateHighAlarm;
    private int oxlevelLowAlarm;
    private int oxlevelHighAlarm;
    private int resprateLowAlarm;
    private int resprateHighAlarm;
    private int co2levelLowAlarm;
    private int co2levelHighAlarm;
    private int bpsysLowAlarm;
    private int bpsysHighAlarm;
    private int bpdiaLowAlarm;
    private int bpdiaHighAlarm;
    private int mapLowAlarm;
    private int mapHighAlarm;

    /**
     * NIBP alarms stay off after every resume until something sets this flag again.
     */
    private boolean NIBPAlarmAllowed = false;     // are NIBP alarms allowed? reset to false during onResume

    private TextView      mCurrentEKGPulseValue, mCurrentPulseValue, mCurrentOxValue,
            mCurrentRespValue, mCurrentCO2Value, mCurrentBPSYSValue,
            mCurrentBPDIAValue, mCurrentMAPValue,
            mCurrentShockSyncValue, mCurrentShockJoulesValue;

    // declare image buttons

    private ImageButton mHRonButton, mSPO2onButton, mCAPNOonButton, mBPonButton;

    // declare flags for handling buttons

    boolean transmitClickable = true;   // are buttons responsive? reset to true in onResume once transmitClickDelay has passed since the last click
    /**
     * The re-enable test in onResume uses a strict "more than", so exactly 1000 ms after clickWait
     * the buttons stay blocked.
     */
    int transmitClickDelay = 1000;      // number of milliseconds to delay between button clicks

    // declare timer variables

    long clickWait = System.currentTimeMillis();

    // declare other variables

    private int deviceAddress                    = 0;     // this will get set by the settings file

    /**
     * onResume sets this back to true on every pass, before the pulse text is reset.
     */
    private boolean noEKGPulse = true;          // true while no EKG pulse has been found

    // EKG controls/flags
    private boolean mHRButtonOn  = false;    // is the heart rate function activated?
    // SpO2 controls/flags
    private boolean mSPO2ButtonOn = false;    // is the SpO2 function activated?
    // Capnography controls/flags
    private boolean mCAPNOButtonOn = false;    // is the CAPNO function activated?
    // BP controls/flags
    private boolean mBPButtonOn = false;    // is the NIBP function activated?

    // Pulse rate display refresh control variables, reset in onResume

    long nextAllowedPulseRateDisplay = System.currentTimeMillis();

    // Pulse rate display interval is set to zero by default (update display immediately), then overwritten during onResume

    private int mPulseRateDisplayInterval = 0;

    // Irregular EKG turned off by default

    private boolean irregularEKGActivity = false;

    // Shock controls/flags

    private boolean mDispShock   = false; // show or hide shock function? default is no
    /**
     * Cleared on every resume, so the delayed-shock mode never survives leaving the screen.
     */
    private boolean mShockMode   = false; // is shock in "shock in x seconds" mode?
    /**
     * The shock sync text is reset to No together with this value, so the two must be changed as a
     * pair.
     */
    private int shockSync        = 0; // is the shock synchronized? default is no (0 = no)
    /**
     * Level 4 is shown as 200 joules. onResume sets this number and the joules text back together.
     */
    private int shockJoulesLevel = 4; // joules select level (4 = 200)

    // EKG trending/display controls

    private boolean mEKGTrendMode                     = false;      // is the EKG function in trend mode?
    /**
     * Set back to true on every resume.
     */
    private boolean trendEKGDelayDisplay           = true;       // should we delay the EKG trending display?
    /**
     * Set back to true on every resume.
     */
    private boolean trendEKGRestartSlices          = true;       // does the EKG trending display need to be reloaded?
    /**
     * Set back to 1 on every resume.
     */
    private int mEKGCurrentSlice                      = 1;       // what slice of the EKG trending display is active right now? initialized to 1
    /**
     * Set back to 1000 on every resume, the same as the other beep timers.
     */
    private int mEKGBeepTimer                         = 1000;    // timer to put a little delay between EKG alarm beeps, set to 1000 by default
    private boolean mEKGBeep                          = false;   // off by default.

    // Capnogram trending/display controls

    private boolean mCapTrendMode                        = false;      // is the Capnogram function in trend mode?
    /**
     * Set back to true on every resume.
     */
    private boolean trendCapDelayDisplay              = true;       // should we delay the Capnogram trending display?
    /**
     * Set back to true on every resume.
     */
    private boolean trendCapRestartSlices             = true;       // does the Capnogram trending display need to be reloaded?
    /**
     * Set back to 1 on every resume.
     */
    private int mCapnogramCurrentSlice                   = 1;       // what slice of the Capnogram trending display is active right now? initialized to 1
    private int mCapBeepTimer                            = 1000;    // timer to put a little delay between respiration and CO2 alarm beeps, set to 1000 by default
    private boolean mCapBeep                         = false;   // off by default.
    /**
     * onResume sets this back to true and shows the sound-on icon on CapnoSoundButton, so the flag
     * and the icon agree.
     */
    private boolean mCapSoundOn                      = true;  // sound for respiration waveform ON by default

    // BP controls/trending/display controls

    private boolean mSuppressCO2Display = false;          // suppress CO2 numeric display, determined by settings option

    private boolean mBPTrendMode                = false;      // is the BP function in trend mode?
    /**
     * Set back to 0 on every resume, together with the counter below.
     */
    private int trendBPAutomaticMode               = 0;       // automatic BP reading mode, 0 = none
    private int trendBPAutomaticModeCounter        = 0;       // how many times has the timer gone off since the button was pressed?
    private boolean trendBPButtonPressed         = false;      // has the BP button been pressed?

    /**
     * Cleared on every resume, so an attempt that was in progress is dropped.
     */
    private boolean mBPInitiated                = false;      // during NIBP mode, has the user initiated a BP reading attempt?
    /**
     * Taken from the ibpmode setting on every resume. Only an exact match with the English Yes
     * string turns it on.
     */
    private boolean mIBPMode                   = false;      // assume a non-invasive pressure display by default, unless the user has set the flag in their settings
    private boolean trendIBPDelayDisplay              = true;      // should we delay the BP trend display when IBP mode is detected?

    private boolean mDispMAP                   = false;      // should we display/calculate MAP (mean arterial pressure)? default is no, set to yes if the setting for it is on

    /**
     * Clamped to 0..15 in onResume. Text that is not a number gives 0.
     */
    private int displayDelay                      = 0;       // how long to delay when switching between NIBP and IBP, default is nothing, can be overwritten in the Settings to up to 15.

    // Pulse oximeter (POx) trending/display controls

    private boolean mPOTrendMode                        = false;      // is the POx function in trend mode?
    /**
     * Set back to true on every resume.
     */
    private boolean trendPODelayDisplay              = true;       // should we delay the POx trending display?
    private int mPOBeepTimer                            = 1000;    // timer to put a little delay between pulse rate alarm beeps, set to 1000 by default
    private boolean mPOBeep                         = false;   // off by default.

    // load the menu we defined

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.hess_unit_main_toolbar_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    // handle menu selections

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle action bar item clicks here
        int id = item.getItemId();
        // True only when this activity handled the item itself; everything else goes to the
        // superclass.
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
        // The superclass call must come first; the platform requires it in onResume.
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
            // The settings file is private to this app and is read through openFileInput.
            String xmlSettingsFileName = "hesscaremonsettings.txt";
            // A single space rather than null, so that when the file is missing or cannot be read,
            // the tag lookups below still get a string and each setting takes its fallback.
            String ContentsOfInternalXMLSettingsFile = " ";

            try
            {
                // The file must hold one string written by writeUTF: a two-byte length followed by
                // modified UTF-8. Any other layout fails in readUTF and shows the read-error
                // toast.
                DataInputStream XMLSettingsFileIn = new DataInputStream(openFileInput(xmlSettingsFileName));

                // Reads the whole settings document in one call, so it is limited to 65535 encoded
                // bytes.
                ContentsOfInternalXMLSettingsFile = XMLSettingsFileIn.readUTF();

                // close file

                XMLSettingsFileIn.close();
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
                // Only read errors print a stack trace. A missing file just shows its toast.
                eStage2.printStackTrace();
            }

            // parse settings in the XML string, and fall back to the default settings where a tag is missing

            String deviceaddr = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<deviceaddr>", "</deviceaddr>");
            // The fallback "0000" parses as hex to 0.
            if (deviceaddr == null) {deviceaddr = "0000";}

            String fliporientation = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<fliporientation>", "</fliporientation>");
            // Yes/No settings fall back to the English No string, and every later check compares
            // against the English strings. A stored value must match them exactly to count as Yes.
            if (fliporientation == null) {fliporientation = getResources().getString(R.string.English_YesNoArray_No);}

            String pulseratelowalarm = getXMLTagContents(ContentsOfInternalXMLSettingsFile, "<pulseratelowalarm>", "</pulseratelowalarm>");
            // These text fallbacks agree with the numeric fallbacks in the NumberFormatException
            // handlers below.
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

            // The address is read as hexadecimal: "00A1" gives 161.
            int addrconvert = Integer.valueOf(deviceaddr, 16);

            deviceAddress = addrconvert;

            // set the orientation of the screen based on user preference

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Landscape is set first, so every value other than the English Yes string keeps
            // normal landscape.
            if(fliporientation.equals(getResources().getString(R.string.English_YesNoArray_Yes)))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

            // take care of defaults and what-not

            try
            {
                // Every "." is removed before parsing, so the setting is read as one run of
                // digits. Text that is empty or not a number, or a value outside int range, throws
                // and takes the fallback instead of being clamped.
                pulserateLowAlarm = Integer.parseInt(pulseratelowalarm.replace(".", ""));

                // if it's above 300, return 300, if it's below 1 let's make it 1

                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) > 300)
                {pulserateLowAlarm = 300;}

                // Range for the pulse low alarm is 1..300.
                if(Integer.parseInt(pulseratelowalarm.replace(".", "")) < 1)
                {pulserateLowAlarm = 1;}
            }
            catch(NumberFormatException eNFEAlarmSettings01)
            {
                // A bad or empty low alarm becomes 1, which is also the lowest value the clamp
                // allows.
                pulserateLowAlarm = 1;
            }

            // The low alarm must be final before this block runs. High is raised to match low
            // whenever it would fall below it, e.g. low "80", high "60" gives high 80.
            try
            {
                pulserateHighAlarm = Integer.parseInt(pulseratehighalarm.replace(".", ""));

                // if it's above 300, return 300, if it's lower than the low alarm let's make it the low alarm

                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) > 300)
                {pulserateHighAlarm = 300;}

                // The raw parsed value is compared, not the clamped one. A raw value over 300 can
                // never be below a low alarm of at most 300, so this check cannot undo the 300
                // cap.
                if(Integer.parseInt(pulseratehighalarm.replace(".", "")) < pulserateLowAlarm)
                {pulserateHighAlarm = pulserateLowAlarm;}
            }
            catch(NumberFormatException eNFEAlarmSettings02)
            {
                // The fallback of 300 is never below the low alarm, so high is still at least low.
                pulserateHighAlarm = 300;
            }

            // Same pattern as the pulse alarms, with range 0..100.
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
                // A bad or empty low alarm becomes 0, the bottom of the range.
                oxlevelLowAlarm = 0;
            }

            // Must run after the ox low alarm is final, so that high is at least low.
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
                // The fallback of 100 is the top of the range and so is never below low.
                oxlevelHighAlarm = 100;
            }

            // Same pattern, with range 1..99.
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

            // Must run after the resp low alarm is final, so that high is at least low.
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

            // Same pattern, with range 0..99.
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

            // Must run after the CO2 low alarm is final, so that high is at least low.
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

            // The systolic, diastolic and MAP alarms all use range 0..250.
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

            // Must run after the systolic low alarm is final, so that high is at least low.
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

            // Same pattern as systolic, with range 0..250.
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

            // Must run after the diastolic low alarm is final, so that high is at least low.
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

            // Same pattern, with range 0..250, whether or not MAP is shown.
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

            // Must run after the MAP low alarm is final, so that high is at least low.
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

            // Any value other than the English Yes string, including the No fallback, selects
            // non-invasive mode.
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
                // Unlike the alarms, dots are not removed here, so "1.5" throws and gives 0.
                displayDelay = Integer.parseInt(dispdelay);
                // test to make sure it's between 0 and 15
                if(Integer.parseInt(dispdelay) > 15)
                {displayDelay = 15;}

                if(Integer.parseInt(dispdelay) < 0)
                {displayDelay = 0;}
            }
            catch(NumberFormatException eNFEDispDelaySetting)
            {
                // Text that is not a number turns off the switching delay.
                displayDelay = 0;
            }

            // if we're in immediate mode, set the pulse display interval (in ms) to zero (that means immediate update of the value), if we're not in immediate mode, we'll set the time interval accordingly

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate)))
            {
                mPulseRateDisplayInterval = 0;
            }

            if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_1)))
            {
                // Values are in milliseconds, e.g. setting 3 gives 2900 ms.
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
                // Each shock control is shown or hidden one by one. A new shock view added to the
                // layout must be added to both branches.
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
                // The hidden controls use GONE, so they take up no layout space.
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
                // MAP and the spacer are toggled in opposite directions, so the BP row keeps its
                // layout whether or not MAP is shown.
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
            // "---" marks a value that has not been measured since the reset.
            mCurrentEKGPulseValue.setText("---");
            mEKGCurrentSlice = 1;

            // reset trend mode and text field for Capnogram

            trendCapDelayDisplay = true;
            trendCapRestartSlices = true;
            mCapBeepTimer = 1000;
            mCapBeep = false;
            mCapSoundOn = true;
            // The sound button is looked up again on each resume, not kept in a field.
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
            // NIBP alarms stay disabled until something re-enables them after the reset.
            NIBPAlarmAllowed = false;

            mCurrentBPSYSValue.setText("---");
            mCurrentBPDIAValue.setText("---");
            mCurrentMAPValue.setText("---");

            // reset trend mode and text field for Pulse Oximeter

            trendPODelayDisplay = true;
            mPOBeepTimer = 1000;
            mPOBeep = false;

            mPOTrendMode = false;
            // noEKGPulse was set to true just above, so the pulse text is always reset here.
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

            // These views are looked up again on each resume before their text is reset.
            mCurrentShockSyncValue = (TextView) findViewById(R.id.shocksynccurrent);
            // The reset text uses YesNoArray_No, while the settings checks above use the English_
            // strings.
            mCurrentShockSyncValue.setText(getResources().getString(R.string.YesNoArray_No));

            mCurrentShockJoulesValue = (TextView) findViewById(R.id.shockjoulescurrent);
            mCurrentShockJoulesValue.setText(getResources().getString(R.string.Main_ShockJoules_200));

            // Sync 0 (no) and level 4 (200 joules) match the texts just set, so the stored state
            // and the display agree.
            shockSync = 0;
            shockJoulesLevel = 4; // default is 200 joules
        }
    }
}
