/*
 * Loads the monitor's settings from a private app file into an editing screen and writes the
 * edited values back. onCreate reads one modified-UTF string, pulls each value out with
 * getXMLTagContents by its tag pair, fills in a default for each missing tag, and pushes the
 * results into text fields and spinners. A call to onSettingsUpdateClick runs hesssettingsupdate,
 * which reads the same views back, clamps each numeric alarm into its range, lifts each high alarm
 * to at least its low alarm, writes corrected values back into the fields, and rewrites the whole
 * file as one tag string. The spinner fields assigned in onCreate are the state both paths share,
 * so saving depends on onCreate having run first.
 */
package com.example.android.hess_caremon_unit_v1r1mx;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class hess_unit_settings_activity extends ActionBarActivity {

	/**
	 * Installed as the support action bar in onCreate so the up arrow can be shown.
	 */
	private Toolbar toolbar;
	/**
	 * Only the six spinners are kept as fields because hesssettingsupdate reads their selections;
	 * the text fields are looked up again by id wherever they are needed.
	 */
	private Spinner mFlipOrientation,mIBP,mDisplayShock,mSuppressCO2Display,mDisplayMAP,mPulseRateDisplayRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must match the name used in hesssettingsupdate, since both read and write this one
		// private file; changing only one of them makes onCreate find no file and show the
		// not-found toast.
		String filename = "hesscaremonsettings.txt";
		String settingsdata, deviceaddr, fliporientation;
		String pulseratelowalarm, pulseratehighalarm, oxlevellowalarm, oxlevelhighalarm;
		String respratelowalarm, respratehighalarm, co2levellowalarm, co2levelhighalarm;
		String bpsyslowalarm, bpsyshighalarm, bpdialowalarm, bpdiahighalarm, maplowalarm, maphighalarm;
		String ibp;
		String dispdelay, pulseratedisplayrefresh, dispshock, suppressCO2, dispmap;
		
		// The layout has to be set before any findViewById below, or those lookups find no views.
		setContentView(R.layout.hess_unit_settings_page);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Shows the up arrow; pressing it reaches onSupportNavigateUp, which closes the screen
		// without saving.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    // One adapter built from the yes/no array serves all five yes/no spinners; the loading
	    // code selects position 0 for a stored Yes and position 1 otherwise, so that array must
	    // keep Yes first and No second.
	    ArrayAdapter<CharSequence> yesnoAdapter = ArrayAdapter.createFromResource(this, R.array.yesno_array, R.layout.hess_spinner_item);
	    yesnoAdapter.setDropDownViewResource(R.layout.hess_spinner_dropdown_item);
	    mFlipOrientation = (Spinner) findViewById(R.id.fliporientation);
	    mFlipOrientation.setAdapter(yesnoAdapter);
	    mIBP = (Spinner) findViewById(R.id.ibp);
	    mIBP.setAdapter(yesnoAdapter);
	    mDisplayShock = (Spinner) findViewById(R.id.dispshock);
	    mDisplayShock.setAdapter(yesnoAdapter);
	    mSuppressCO2Display = (Spinner) findViewById(R.id.suppressCO2);
	    mSuppressCO2Display.setAdapter(yesnoAdapter);
	    mDisplayMAP = (Spinner) findViewById(R.id.dispmap);
	    mDisplayMAP.setAdapter(yesnoAdapter);
	    // The refresh spinner has its own array; loading maps six stored values to positions 0
	    // through 5, so that array's order must match the Immediate, 1, 2, 3, 4, 5 order used
	    // below.
	    ArrayAdapter<CharSequence> pulseratedisplayrefreshAdapter = ArrayAdapter.createFromResource(this, R.array.pulseratedisplayrefresh_array, R.layout.hess_spinner_item);
	    pulseratedisplayrefreshAdapter.setDropDownViewResource(R.layout.hess_spinner_dropdown_item);
	    mPulseRateDisplayRefresh = (Spinner) findViewById(R.id.pulseratedisplayrefresh);
	    mPulseRateDisplayRefresh.setAdapter(pulseratedisplayrefreshAdapter);
	    
	    // If the file is missing or unreadable, the catch blocks only show a toast, so every text
	    // field keeps its layout text and every spinner keeps the adapter's initial selection; the
	    // defaults below apply only when the file exists but lacks a tag.
	    try {
			DataInputStream dis = new DataInputStream(openFileInput(filename));
			try {
				// readUTF expects the two-byte length prefix that writeUTF in hesssettingsupdate
				// writes, so the whole settings record comes back as a single string.
				settingsdata = dis.readUTF();
			} finally {
				// Closing in finally releases the file even when readUTF fails; the IOException
				// still reaches the outer catch.
				dis.close();
			}

			//Import hesscaremonsettings values
			//deviceaddr
			deviceaddr = getXMLTagContents(settingsdata, "<deviceaddr>", "</deviceaddr>");
			// Each lookup returns null when either tag is absent, and the literal that follows is
			// used then; a tag pair with nothing between yields an empty string, which is kept and
			// not replaced by the default.
			if (deviceaddr == null) deviceaddr = "0000";

			//fliporientation
			fliporientation = getXMLTagContents(settingsdata, "<fliporientation>", "</fliporientation>");
			// Yes/no values are stored as the English_ resource strings, so the default is the
			// English No string and the checks further down compare against the English Yes
			// string.
			if (fliporientation == null) fliporientation = getResources().getString(R.string.English_YesNoArray_No);

			//pulseratelowalarm
			pulseratelowalarm = getXMLTagContents(settingsdata, "<pulseratelowalarm>", "</pulseratelowalarm>");
			// Each low/high default equals the outer limit the save code clamps to, e.g. pulse
			// rate 1 and 300, so a file lacking a tag loads the widest alarm window for that
			// value.
			if (pulseratelowalarm == null) pulseratelowalarm = "1";
			
			//pulseratehighalarm
			pulseratehighalarm = getXMLTagContents(settingsdata, "<pulseratehighalarm>", "</pulseratehighalarm>");
			if (pulseratehighalarm == null) pulseratehighalarm = "300";

			//oxlevellowalarm
			oxlevellowalarm = getXMLTagContents(settingsdata, "<oxlevellowalarm>", "</oxlevellowalarm>");
			if (oxlevellowalarm == null) oxlevellowalarm = "0";
			
			//oxlevelhighalarm
			oxlevelhighalarm = getXMLTagContents(settingsdata, "<oxlevelhighalarm>", "</oxlevelhighalarm>");
			if (oxlevelhighalarm == null) oxlevelhighalarm = "100";

			//respratelowalarm
			respratelowalarm = getXMLTagContents(settingsdata, "<respratelowalarm>", "</respratelowalarm>");
			if (respratelowalarm == null) respratelowalarm = "1";
			
			//respratehighalarm
			respratehighalarm = getXMLTagContents(settingsdata, "<respratehighalarm>", "</respratehighalarm>");
			if (respratehighalarm == null) respratehighalarm = "99";

			//co2levellowalarm
			co2levellowalarm = getXMLTagContents(settingsdata, "<co2levellowalarm>", "</co2levellowalarm>");
			if (co2levellowalarm == null) co2levellowalarm = "0";
			
			//co2levelhighalarm
			co2levelhighalarm = getXMLTagContents(settingsdata, "<co2levelhighalarm>", "</co2levelhighalarm>");
			if (co2levelhighalarm == null) co2levelhighalarm = "99";

			//bpsyslowalarm
			bpsyslowalarm = getXMLTagContents(settingsdata, "<bpsyslowalarm>", "</bpsyslowalarm>");
			if (bpsyslowalarm == null) bpsyslowalarm = "0";
			
			//bpsyshighalarm
			bpsyshighalarm = getXMLTagContents(settingsdata, "<bpsyshighalarm>", "</bpsyshighalarm>");
			if (bpsyshighalarm == null) bpsyshighalarm = "250";

			//bpdialowalarm
			bpdialowalarm = getXMLTagContents(settingsdata, "<bpdialowalarm>", "</bpdialowalarm>");
			if (bpdialowalarm == null) bpdialowalarm = "0";
			
			//bpdiahighalarm
			bpdiahighalarm = getXMLTagContents(settingsdata, "<bpdiahighalarm>", "</bpdiahighalarm>");
			if (bpdiahighalarm == null) bpdiahighalarm = "250";

			//maplowalarm
			maplowalarm = getXMLTagContents(settingsdata, "<maplowalarm>", "</maplowalarm>");
			if (maplowalarm == null) maplowalarm = "0";
			
			//maphighalarm
			maphighalarm = getXMLTagContents(settingsdata, "<maphighalarm>", "</maphighalarm>");
			if (maphighalarm == null) maphighalarm = "250";

			//ibpmode
			ibp = getXMLTagContents(settingsdata, "<ibpmode>", "</ibpmode>");
			if (ibp == null) ibp = getResources().getString(R.string.English_YesNoArray_No);

			//displaydelay
			dispdelay = getXMLTagContents(settingsdata, "<displaydelay>", "</displaydelay>");
			// Defaults to 0, the lowest delay the save code allows within its 0 to 15 range.
			if (dispdelay == null) dispdelay = "0";

			//pulseratedisplayrefresh
			pulseratedisplayrefresh = getXMLTagContents(settingsdata, "<pulseratedisplayrefresh>", "</pulseratedisplayrefresh>");
			// Falls back to the English Immediate string, which the selection code below maps to
			// position 0.
			if (pulseratedisplayrefresh == null) pulseratedisplayrefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate);

			//dispshock
			dispshock = getXMLTagContents(settingsdata, "<dispshock>", "</dispshock>");
			if (dispshock == null) dispshock = getResources().getString(R.string.English_YesNoArray_No);

			//suppressco2
			suppressCO2 = getXMLTagContents(settingsdata, "<suppressco2>", "</suppressco2>");
			if (suppressCO2 == null) suppressCO2 = getResources().getString(R.string.English_YesNoArray_No);

			//dispmap
			dispmap = getXMLTagContents(settingsdata, "<dispmap>", "</dispmap>");
			if (dispmap == null) dispmap = getResources().getString(R.string.English_YesNoArray_No);

			// Loaded values are shown exactly as read, with no range checks; checking happens only
			// when saving.
			EditText editDeviceAddr = (EditText) findViewById(R.id.deviceaddr);
			editDeviceAddr.setText(deviceaddr);
			
			// Any stored text other than the English Yes string, including an empty value, selects
			// position 1.
			if(fliporientation.equals(getResources().getString(R.string.English_YesNoArray_Yes))) {
				mFlipOrientation.setSelection(0);
			}
			else {
				mFlipOrientation.setSelection(1);
			}
			
			EditText editpulserateLowAlarm = (EditText) findViewById(R.id.pulseratelowalarm);
			editpulserateLowAlarm.setText(pulseratelowalarm);
			
			EditText editpulserateHighAlarm = (EditText) findViewById(R.id.pulseratehighalarm);
			editpulserateHighAlarm.setText(pulseratehighalarm);
			
			EditText editoxlevelLowAlarm = (EditText) findViewById(R.id.oxlevellowalarm);
			editoxlevelLowAlarm.setText(oxlevellowalarm);
			
			EditText editoxlevelHighAlarm = (EditText) findViewById(R.id.oxlevelhighalarm);
			editoxlevelHighAlarm.setText(oxlevelhighalarm);
			
			EditText editresprateLowAlarm = (EditText) findViewById(R.id.respratelowalarm);
			editresprateLowAlarm.setText(respratelowalarm);
			
			EditText editresprateHighAlarm = (EditText) findViewById(R.id.respratehighalarm);
			editresprateHighAlarm.setText(respratehighalarm);
			
			EditText editco2levelLowAlarm = (EditText) findViewById(R.id.co2levellowalarm);
			editco2levelLowAlarm.setText(co2levellowalarm);
			
			EditText editco2levelHighAlarm = (EditText) findViewById(R.id.co2levelhighalarm);
			editco2levelHighAlarm.setText(co2levelhighalarm);
			
			EditText editbpsysLowAlarm = (EditText) findViewById(R.id.bpsyslowalarm);
			editbpsysLowAlarm.setText(bpsyslowalarm);
			
			EditText editbpsysHighAlarm = (EditText) findViewById(R.id.bpsyshighalarm);
			editbpsysHighAlarm.setText(bpsyshighalarm);
			
			EditText editbpdiaLowAlarm = (EditText) findViewById(R.id.bpdialowalarm);
			editbpdiaLowAlarm.setText(bpdialowalarm);
			
			EditText editbpdiaHighAlarm = (EditText) findViewById(R.id.bpdiahighalarm);
			editbpdiaHighAlarm.setText(bpdiahighalarm);
			
			EditText editmapLowAlarm = (EditText) findViewById(R.id.maplowalarm);
			editmapLowAlarm.setText(maplowalarm);
			
			EditText editmapHighAlarm = (EditText) findViewById(R.id.maphighalarm);
			editmapHighAlarm.setText(maphighalarm);
			
			// IBP is stored under the ibpmode tag and uses the same English Yes test as flip
			// orientation.
			if(ibp.equals(getResources().getString(R.string.English_YesNoArray_Yes))) {
				mIBP.setSelection(0);
			}
			else {
				mIBP.setSelection(1);
			}
			
			// The delay is shown as stored; its 0 to 15 range is enforced only in
			// hesssettingsupdate.
			EditText editDispDelay = (EditText) findViewById(R.id.dispdelay);
			editDispDelay.setText(dispdelay);
			
			// Position 0 is set first so a stored value matching none of the six strings still
			// leaves the Immediate entry selected; the checks that follow are separate ifs, each
			// overriding the selection when its string matches.
			mPulseRateDisplayRefresh.setSelection(0);
			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate))) {
				mPulseRateDisplayRefresh.setSelection(0);
			}

			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_1))) {
				mPulseRateDisplayRefresh.setSelection(1);
			}

			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_2))) {
				mPulseRateDisplayRefresh.setSelection(2);
			}

			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_3))) {
				mPulseRateDisplayRefresh.setSelection(3);
			}

			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_4))) {
				mPulseRateDisplayRefresh.setSelection(4);
			}

			if(pulseratedisplayrefresh.equals(getResources().getString(R.string.English_PulseRateDisplayRefreshArray_5))) {
				mPulseRateDisplayRefresh.setSelection(5);
			}

			// The remaining three yes/no spinners follow the same rule: English Yes selects
			// position 0, anything else position 1.
			if(dispshock.equals(getResources().getString(R.string.English_YesNoArray_Yes))) {
				mDisplayShock.setSelection(0);
			}
			else {
				mDisplayShock.setSelection(1);
			}
			
			if(suppressCO2.equals(getResources().getString(R.string.English_YesNoArray_Yes))) {
				mSuppressCO2Display.setSelection(0);
			}
			else {
				mSuppressCO2Display.setSelection(1);
			}
			
			if(dispmap.equals(getResources().getString(R.string.English_YesNoArray_Yes))) {
				mDisplayMAP.setSelection(0);
			}
			else {
				mDisplayMAP.setSelection(1);
			}
		} 	catch (FileNotFoundException e) {
				// Reached when openFileInput finds no file with this name; the screen then keeps
				// its layout values.
				Toast.makeText(this, getResources().getString(R.string.System_FileErr0001), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				// Any other read failure, such as a record cut short, lands here and is also
				// logged with its stack trace.
				Toast.makeText(this, getResources().getString(R.string.System_FileErr0002), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
	}

	//ActionBar back
    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen without calling hesssettingsupdate, so edits not yet saved are
        // dropped; returning true reports the navigation as handled.
        finish();
        return true;
    }

    /**
     * Reads every field and spinner, normalizes the values, writes each correction back into its
     * field, and replaces the settings file with one tag string; it needs onCreate to have
     * assigned the spinner fields it reads.
     */
    public void hesssettingsupdate() throws IOException {
		String filename = "hesscaremonsettings.txt";

		// The ids here must match those onCreate fills, since the saved record is built only from
		// what these views hold.
		EditText editDeviceAddr = (EditText) findViewById(R.id.deviceaddr);
		EditText editpulserateLowAlarm = (EditText) findViewById(R.id.pulseratelowalarm);
		EditText editpulserateHighAlarm = (EditText) findViewById(R.id.pulseratehighalarm);
		EditText editoxlevelLowAlarm = (EditText) findViewById(R.id.oxlevellowalarm);
		EditText editoxlevelHighAlarm = (EditText) findViewById(R.id.oxlevelhighalarm);
		EditText editresprateLowAlarm = (EditText) findViewById(R.id.respratelowalarm);
		EditText editresprateHighAlarm = (EditText) findViewById(R.id.respratehighalarm);
		EditText editco2levelLowAlarm = (EditText) findViewById(R.id.co2levellowalarm);
		EditText editco2levelHighAlarm = (EditText) findViewById(R.id.co2levelhighalarm);
		EditText editbpsysLowAlarm = (EditText) findViewById(R.id.bpsyslowalarm);
		EditText editbpsysHighAlarm = (EditText) findViewById(R.id.bpsyshighalarm);
		EditText editbpdiaLowAlarm = (EditText) findViewById(R.id.bpdialowalarm);
		EditText editbpdiaHighAlarm = (EditText) findViewById(R.id.bpdiahighalarm);
		EditText editmapLowAlarm = (EditText) findViewById(R.id.maplowalarm);
		EditText editmapHighAlarm = (EditText) findViewById(R.id.maphighalarm);
		EditText editDispDelay = (EditText) findViewById(R.id.dispdelay);
		
		// Raw text is captured once; each check below replaces its local copy and also updates the
		// field, so the screen shows exactly what gets saved.
		String updatedDeviceAddr = editDeviceAddr.getText().toString();
		String updatedpulserateLowAlarm = editpulserateLowAlarm.getText().toString();
		String updatedpulserateHighAlarm = editpulserateHighAlarm.getText().toString();
		String updatedoxlevelLowAlarm = editoxlevelLowAlarm.getText().toString();
		String updatedoxlevelHighAlarm = editoxlevelHighAlarm.getText().toString();
		String updatedresprateLowAlarm = editresprateLowAlarm.getText().toString();
		String updatedresprateHighAlarm = editresprateHighAlarm.getText().toString();
		String updatedco2levelLowAlarm = editco2levelLowAlarm.getText().toString();
		String updatedco2levelHighAlarm = editco2levelHighAlarm.getText().toString();
		String updatedbpsysLowAlarm = editbpsysLowAlarm.getText().toString();
		String updatedbpsysHighAlarm = editbpsysHighAlarm.getText().toString();
		String updatedbpdiaLowAlarm = editbpdiaLowAlarm.getText().toString();
		String updatedbpdiaHighAlarm = editbpdiaHighAlarm.getText().toString();
		String updatedmapLowAlarm = editmapLowAlarm.getText().toString();
		String updatedmapHighAlarm = editmapHighAlarm.getText().toString();
		String updatedDispDelay = editDispDelay.getText().toString();
		
		//Sanity check devaddr value (must be 4 characters)
		if(updatedDeviceAddr.length() != 4) {
			// Only the length is checked, not the characters: "12AB" is kept, while "123" or an
			// empty field becomes "0000".
			updatedDeviceAddr = "0000";
		}
		// Written back in every case so the field always shows the address that will be saved.
		editDeviceAddr.setText(updatedDeviceAddr);
		
		String updatedFlipOrientation;
		// Starts from the English No string and switches to English Yes only when the spinner's
		// shown text equals the YesNoArray_Yes resource, so the file holds the English_ token
		// whatever label the spinner displays.
		updatedFlipOrientation = getResources().getString(R.string.English_YesNoArray_No);
		if(mFlipOrientation.getSelectedItem().toString().equals(getResources().getString(R.string.YesNoArray_Yes))) {
			updatedFlipOrientation = getResources().getString(R.string.English_YesNoArray_Yes);	
		}
		
		String updatedIBP;
		updatedIBP = getResources().getString(R.string.English_YesNoArray_No);
		if(mIBP.getSelectedItem().toString().equals(getResources().getString(R.string.YesNoArray_Yes))) {
			updatedIBP = getResources().getString(R.string.English_YesNoArray_Yes);	
		}
		
		//Sanity check pulserate alarm values	
		try {
			// Dots are stripped before parsing, so "7.2" is read as 72 while the local string
			// keeps its dot unless a clamp replaces it; e.g. "350" is over the limit and becomes
			// "300".
			if(Integer.parseInt(updatedpulserateLowAlarm.replace(".", "")) > 300) {
				updatedpulserateLowAlarm = "300";
				editpulserateLowAlarm.setText(updatedpulserateLowAlarm);
			}

			// The lower bound is tested after the upper one, on the possibly replaced string; e.g.
			// "0" or "-5" becomes "1".
			if(Integer.parseInt(updatedpulserateLowAlarm.replace(".", "")) < 1) {
				updatedpulserateLowAlarm = "1";
				editpulserateLowAlarm.setText(updatedpulserateLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			// Empty or non-numeric text, e.g. "abc", resets the low alarm to 1.
			updatedpulserateLowAlarm = "1";
			editpulserateLowAlarm.setText(updatedpulserateLowAlarm);
		}

		try {
			// The low alarm was handled first so the comparison below uses its corrected value,
			// which always parses because every unparseable low value was replaced above.
			if(Integer.parseInt(updatedpulserateHighAlarm.replace(".", "")) > 300) {
				updatedpulserateHighAlarm = "300";
				editpulserateHighAlarm.setText(updatedpulserateHighAlarm);
			}

			// A high value under the low one is raised to it; e.g. low 80 and high 60 saves both
			// as 80.
			if(Integer.parseInt(updatedpulserateHighAlarm.replace(".", "")) < Integer.parseInt(updatedpulserateLowAlarm.replace(".", ""))) {
				updatedpulserateHighAlarm = updatedpulserateLowAlarm;
				editpulserateHighAlarm.setText(updatedpulserateHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			// Unparseable high text falls back to the range maximum, 300, without being compared
			// to the low alarm.
			updatedpulserateHighAlarm = "300";
			editpulserateHighAlarm.setText(updatedpulserateHighAlarm);
		}
		
		//Sanity check oxlevel alarm values	
		try {
			// Oxygen level follows the same pattern within 0 to 100: clamp the low alarm, clamp
			// the high alarm, then lift the high alarm to the low one.
			if(Integer.parseInt(updatedoxlevelLowAlarm.replace(".", "")) > 100) {
				updatedoxlevelLowAlarm = "100";
				editoxlevelLowAlarm.setText(updatedoxlevelLowAlarm);
			}

			if(Integer.parseInt(updatedoxlevelLowAlarm.replace(".", "")) < 0) {
				updatedoxlevelLowAlarm = "0";
				editoxlevelLowAlarm.setText(updatedoxlevelLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedoxlevelLowAlarm = "0";
			editoxlevelLowAlarm.setText(updatedoxlevelLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedoxlevelHighAlarm.replace(".", "")) > 100) {
				updatedoxlevelHighAlarm = "100";
				editoxlevelHighAlarm.setText(updatedoxlevelHighAlarm);
			}

			// e.g. low 95 and high 90 saves the high alarm as 95.
			if(Integer.parseInt(updatedoxlevelHighAlarm.replace(".", "")) < Integer.parseInt(updatedoxlevelLowAlarm.replace(".", ""))) {
				updatedoxlevelHighAlarm = updatedoxlevelLowAlarm;
				editoxlevelHighAlarm.setText(updatedoxlevelHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			// Bad high text becomes 100, the top of the range.
			updatedoxlevelHighAlarm = "100";
			editoxlevelHighAlarm.setText(updatedoxlevelHighAlarm);
		}
		
		//Sanity check resprate alarm values	
		try {
			// Respiration rate uses the range 1 to 99, with 1 as the fallback for bad low text.
			if(Integer.parseInt(updatedresprateLowAlarm.replace(".", "")) > 99) {
				updatedresprateLowAlarm = "99";
				editresprateLowAlarm.setText(updatedresprateLowAlarm);
			}

			if(Integer.parseInt(updatedresprateLowAlarm.replace(".", "")) < 1) {
				updatedresprateLowAlarm = "1";
				editresprateLowAlarm.setText(updatedresprateLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedresprateLowAlarm = "1";
			editresprateLowAlarm.setText(updatedresprateLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedresprateHighAlarm.replace(".", "")) > 99) {
				updatedresprateHighAlarm = "99";
				editresprateHighAlarm.setText(updatedresprateHighAlarm);
			}

			// e.g. low 30 and high 20 saves the high alarm as 30.
			if(Integer.parseInt(updatedresprateHighAlarm.replace(".", "")) < Integer.parseInt(updatedresprateLowAlarm.replace(".", ""))) {
				updatedresprateHighAlarm = updatedresprateLowAlarm;
				editresprateHighAlarm.setText(updatedresprateHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			// Bad high text becomes 99.
			updatedresprateHighAlarm = "99";
			editresprateHighAlarm.setText(updatedresprateHighAlarm);
		}

		//Sanity check co2level alarm values	
		try {
			// CO2 level uses the range 0 to 99, with 0 as the fallback for bad low text.
			if(Integer.parseInt(updatedco2levelLowAlarm.replace(".", "")) > 99) {
				updatedco2levelLowAlarm = "99";
				editco2levelLowAlarm.setText(updatedco2levelLowAlarm);
			}

			if(Integer.parseInt(updatedco2levelLowAlarm.replace(".", "")) < 0) {
				updatedco2levelLowAlarm = "0";
				editco2levelLowAlarm.setText(updatedco2levelLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedco2levelLowAlarm = "0";
			editco2levelLowAlarm.setText(updatedco2levelLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedco2levelHighAlarm.replace(".", "")) > 99) {
				updatedco2levelHighAlarm = "99";
				editco2levelHighAlarm.setText(updatedco2levelHighAlarm);
			}

			if(Integer.parseInt(updatedco2levelHighAlarm.replace(".", "")) < Integer.parseInt(updatedco2levelLowAlarm.replace(".", ""))) {
				updatedco2levelHighAlarm = updatedco2levelLowAlarm;
				editco2levelHighAlarm.setText(updatedco2levelHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			// Bad high text becomes 99 here as well.
			updatedco2levelHighAlarm = "99";
			editco2levelHighAlarm.setText(updatedco2levelHighAlarm);
		}
		
		//Sanity check bpsys alarm values	
		try {
			// Systolic pressure uses the range 0 to 250, with 0 as the fallback for bad low text.
			if(Integer.parseInt(updatedbpsysLowAlarm.replace(".", "")) > 250) {
				updatedbpsysLowAlarm = "250";
				editbpsysLowAlarm.setText(updatedbpsysLowAlarm);
			}

			if(Integer.parseInt(updatedbpsysLowAlarm.replace(".", "")) < 0) {
				updatedbpsysLowAlarm = "0";
				editbpsysLowAlarm.setText(updatedbpsysLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedbpsysLowAlarm = "0";
			editbpsysLowAlarm.setText(updatedbpsysLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedbpsysHighAlarm.replace(".", "")) > 250) {
				updatedbpsysHighAlarm = "250";
				editbpsysHighAlarm.setText(updatedbpsysHighAlarm);
			}

			// e.g. low 140 and high 120 saves the high alarm as 140.
			if(Integer.parseInt(updatedbpsysHighAlarm.replace(".", "")) < Integer.parseInt(updatedbpsysLowAlarm.replace(".", ""))) {
				updatedbpsysHighAlarm = updatedbpsysLowAlarm;
				editbpsysHighAlarm.setText(updatedbpsysHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedbpsysHighAlarm = "250";
			editbpsysHighAlarm.setText(updatedbpsysHighAlarm);
		}
		
		//Sanity check bpdia alarm values	
		try {
			// Diastolic pressure uses the same 0 to 250 range and fallbacks as systolic.
			if(Integer.parseInt(updatedbpdiaLowAlarm.replace(".", "")) > 250) {
				updatedbpdiaLowAlarm = "250";
				editbpdiaLowAlarm.setText(updatedbpdiaLowAlarm);
			}

			if(Integer.parseInt(updatedbpdiaLowAlarm.replace(".", "")) < 0) {
				updatedbpdiaLowAlarm = "0";
				editbpdiaLowAlarm.setText(updatedbpdiaLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedbpdiaLowAlarm = "0";
			editbpdiaLowAlarm.setText(updatedbpdiaLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedbpdiaHighAlarm.replace(".", "")) > 250) {
				updatedbpdiaHighAlarm = "250";
				editbpdiaHighAlarm.setText(updatedbpdiaHighAlarm);
			}

			if(Integer.parseInt(updatedbpdiaHighAlarm.replace(".", "")) < Integer.parseInt(updatedbpdiaLowAlarm.replace(".", ""))) {
				updatedbpdiaHighAlarm = updatedbpdiaLowAlarm;
				editbpdiaHighAlarm.setText(updatedbpdiaHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedbpdiaHighAlarm = "250";
			editbpdiaHighAlarm.setText(updatedbpdiaHighAlarm);
		}
		
		//Sanity check map alarm values	
		try {
			// MAP also uses 0 to 250, with 0 for bad low text and 250 for bad high text.
			if(Integer.parseInt(updatedmapLowAlarm.replace(".", "")) > 250) {
				updatedmapLowAlarm = "250";
				editmapLowAlarm.setText(updatedmapLowAlarm);
			}

			if(Integer.parseInt(updatedmapLowAlarm.replace(".", "")) < 0) {
				updatedmapLowAlarm = "0";
				editmapLowAlarm.setText(updatedmapLowAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedmapLowAlarm = "0";
			editmapLowAlarm.setText(updatedmapLowAlarm);
		}

		try {
			if(Integer.parseInt(updatedmapHighAlarm.replace(".", "")) > 250) {
				updatedmapHighAlarm = "250";
				editmapHighAlarm.setText(updatedmapHighAlarm);
			}

			// e.g. low 100 and high 70 saves the high alarm as 100.
			if(Integer.parseInt(updatedmapHighAlarm.replace(".", "")) < Integer.parseInt(updatedmapLowAlarm.replace(".", ""))) {
				updatedmapHighAlarm = updatedmapLowAlarm;
				editmapHighAlarm.setText(updatedmapHighAlarm);
			}
		}
		catch (NumberFormatException e) {
			updatedmapHighAlarm = "250";
			editmapHighAlarm.setText(updatedmapHighAlarm);
		}
		
		//Sanity check dispdelay values	
		try {
			// Unlike the alarm fields, dots are not stripped here, so "2.5" fails to parse and
			// resets the delay to 0; in range terms, "20" becomes "15".
			if(Integer.parseInt(updatedDispDelay) > 15) {
				updatedDispDelay = "15";
				editDispDelay.setText(updatedDispDelay);
			}

			if(Integer.parseInt(updatedDispDelay) < 0) {
				updatedDispDelay = "0";
				editDispDelay.setText(updatedDispDelay);
			}
		}
		catch (NumberFormatException e) {
			updatedDispDelay = "0";
			editDispDelay.setText(updatedDispDelay);
		}

		String updatedPulseRateDisplayRefresh;
		// Defaults to the English Immediate string; each check below maps one displayed entry to
		// its English_ counterpart, and a selection matching none of entries 1 to 5 is saved as
		// Immediate.
		updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_Immediate);
		if(mPulseRateDisplayRefresh.getSelectedItem().toString().equals(getResources().getString(R.string.PulseRateDisplayRefreshArray_1))) {
			updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_1);	
		}
		if(mPulseRateDisplayRefresh.getSelectedItem().toString().equals(getResources().getString(R.string.PulseRateDisplayRefreshArray_2))) {
			updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_2);	
		}
		if(mPulseRateDisplayRefresh.getSelectedItem().toString().equals(getResources().getString(R.string.PulseRateDisplayRefreshArray_3))) {
			updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_3);	
		}
		if(mPulseRateDisplayRefresh.getSelectedItem().toString().equals(getResources().getString(R.string.PulseRateDisplayRefreshArray_4))) {
			updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_4);	
		}
		if(mPulseRateDisplayRefresh.getSelectedItem().toString().equals(getResources().getString(R.string.PulseRateDisplayRefreshArray_5))) {
			updatedPulseRateDisplayRefresh = getResources().getString(R.string.English_PulseRateDisplayRefreshArray_5);	
		}

		String updatedDispShock;
		// This and the next two yes/no spinners are converted the same way as flip orientation and
		// IBP.
		updatedDispShock = getResources().getString(R.string.English_YesNoArray_No);
		if(mDisplayShock.getSelectedItem().toString().equals(getResources().getString(R.string.YesNoArray_Yes))) {
			updatedDispShock = getResources().getString(R.string.English_YesNoArray_Yes);	
		}

		String updatedSuppressCO2;
		updatedSuppressCO2 = getResources().getString(R.string.English_YesNoArray_No);
		if(mSuppressCO2Display.getSelectedItem().toString().equals(getResources().getString(R.string.YesNoArray_Yes))) {
			updatedSuppressCO2 = getResources().getString(R.string.English_YesNoArray_Yes);	
		}

		String updatedDispMAP;
		updatedDispMAP = getResources().getString(R.string.English_YesNoArray_No);
		if(mDisplayMAP.getSelectedItem().toString().equals(getResources().getString(R.string.YesNoArray_Yes))) {
			updatedDispMAP = getResources().getString(R.string.English_YesNoArray_Yes);	
		}
		
		//Write settings
		String tofile;
		// Loading finds each tag by text search, so the order here does not matter to onCreate,
		// but every tag name must match the one onCreate searches for.
		tofile = "<deviceaddr>" + updatedDeviceAddr + "</deviceaddr>";
		tofile += "<fliporientation>" + updatedFlipOrientation + "</fliporientation>";
		
		tofile += "<pulseratelowalarm>" + updatedpulserateLowAlarm + "</pulseratelowalarm>";
		tofile += "<pulseratehighalarm>" + updatedpulserateHighAlarm + "</pulseratehighalarm>";

		tofile += "<oxlevellowalarm>" + updatedoxlevelLowAlarm + "</oxlevellowalarm>";
		tofile += "<oxlevelhighalarm>" + updatedoxlevelHighAlarm + "</oxlevelhighalarm>";

		tofile += "<respratelowalarm>" + updatedresprateLowAlarm + "</respratelowalarm>";
		tofile += "<respratehighalarm>" + updatedresprateHighAlarm + "</respratehighalarm>";
		
		tofile += "<co2levellowalarm>" + updatedco2levelLowAlarm + "</co2levellowalarm>";
		tofile += "<co2levelhighalarm>" + updatedco2levelHighAlarm + "</co2levelhighalarm>";
		
		tofile += "<bpsyslowalarm>" + updatedbpsysLowAlarm + "</bpsyslowalarm>";
		tofile += "<bpsyshighalarm>" + updatedbpsysHighAlarm + "</bpsyshighalarm>";

		tofile += "<bpdialowalarm>" + updatedbpdiaLowAlarm + "</bpdialowalarm>";
		tofile += "<bpdiahighalarm>" + updatedbpdiaHighAlarm + "</bpdiahighalarm>";

		tofile += "<maplowalarm>" + updatedmapLowAlarm + "</maplowalarm>";
		tofile += "<maphighalarm>" + updatedmapHighAlarm + "</maphighalarm>";
		
		tofile += "<ibpmode>" + updatedIBP + "</ibpmode>";
		
		tofile += "<displaydelay>" + updatedDispDelay + "</displaydelay>";
		
		tofile += "<pulseratedisplayrefresh>" + updatedPulseRateDisplayRefresh + "</pulseratedisplayrefresh>";
		
		tofile += "<dispshock>" + updatedDispShock + "</dispshock>";
		tofile += "<suppressco2>" + updatedSuppressCO2 + "</suppressco2>";
		tofile += "<dispmap>" + updatedDispMAP + "</dispmap>";
		
		try {
			// MODE_PRIVATE replaces any existing file, so each save rewrites the whole record
			// instead of appending to it.
			DataOutputStream dos = new DataOutputStream(openFileOutput(filename, Context.MODE_PRIVATE));
			// writeUTF writes a two-byte length and then modified UTF-8, matching readUTF in
			// onCreate; a record over 65535 encoded bytes throws UTFDataFormatException, which the
			// IOException catch handles.
			dos.writeUTF(tofile);
			dos.close();
			// The success toast appears only after the write and close finish without an
			// exception.
			Toast.makeText(this, getResources().getString(R.string.System_SettingsUpdated), Toast.LENGTH_SHORT).show();
    	} 	catch (FileNotFoundException e) {
    			Toast.makeText(this, getResources().getString(R.string.System_FileErr0001), Toast.LENGTH_SHORT).show();
    		} catch (IOException e) {
    			Toast.makeText(this, getResources().getString(R.string.System_FileErr0002), Toast.LENGTH_SHORT).show();
    			e.printStackTrace();
    		}
   }
    
	//onSettingsUpdateButton 
	public void onSettingsUpdateClick(View v) {
		try {
			// The public single-View signature fits a layout onClick handler; hesssettingsupdate
			// reports its own file errors by toast, so this catch only logs.
			hesssettingsupdate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text between the first occurrence of startTag and the first occurrence of
	 * endTag, or null when either tag is absent.
	 */
	public String getXMLTagContents(String data, String startTag, String endTag) {
    	String tagContents = null;
    	// Both searches start at index 0 and do not depend on each other.
    	int taStart = data.indexOf(startTag);
    	int taEnd = data.indexOf(endTag);
    	if (taStart >= 0 && taEnd >= 0) {
    		// e.g. for "<displaydelay>7</displaydelay>", taStart is 0, the start tag is 14
    		// characters and taEnd is 15, so substring(14, 15) gives "7".
    		tagContents = data.substring(taStart + startTag.length(), taEnd);
    	}
    	return tagContents;
	}

}
