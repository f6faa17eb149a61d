package com.example.android.hess_caremon_unit_v1r1mx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v7.app.ActionBarActivity;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class hess_unit_main_activity extends ActionBarActivity {

    /** LE Bluetooth Sensor Definitions **/

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Handler mBLEScanStopHandler = new Handler();
    private boolean mScanning = false;
    private int mScanPeriod = 4750;
    private byte[] lastValidPacket = new byte[23];

    public void createnewsettingsfile() throws IOException {

        final String filenameerror = "hesscaremonsettings.txt";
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

        // Mode 0 replaces any existing file. writeUTF adds a 2-byte length, so the file must be
        // read back with readUTF.
        DataOutputStream dos = new DataOutputStream(openFileOutput(filenameerror, 0));

        dos.writeUTF(tofile);

        dos.close();
    }


    public String getXMLTagContents(String data, String startTag, String endTag) {

        String tagContents = null;
        int taStart = data.indexOf(startTag);
        int taEnd = data.indexOf(endTag);
        // This returns null if either tag is missing. The end tag must come after the first start
        // tag, or substring throws.
        if (taStart >= 0 && taEnd >= 0) {
            tagContents = data.substring(taStart + startTag.length(), taEnd);
        }
        return tagContents;
    }



    private void scanLeAdvertisements(final boolean enable) {
        if (enable) {
            // The stop is queued before the scan starts, so the scan ends about 4750 ms later.
            mBLEScanStopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    // The scanner is only called while the adapter is enabled, but mScanning is
                    // cleared either way.
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothLeScanner.stopScan(mScanCallback);
                    }
                }
            }, mScanPeriod);
            mScanning = true;

            List<ScanFilter> filters = new ArrayList<ScanFilter>();

            // The filter is built but not added: scanning runs without filters
            new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString("00001802-0000-1000-8000-00805f9b34fb"))).build();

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

        // The marker text is 26 characters long, so the substring starts right after the '=' and
        // the byte list is read from the first "[...]" after it.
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
        // At least 23 comma-separated values are needed. Any extra values are still parsed, so a
        // non-numeric extra returns 3, but only the first 23 are stored.
        if (theBytes.length > 22) {
            try {
                for (int i = 0; i < theBytes.length; i = i + 1) {
                    // Each value keeps only its low 8 bits, so 200 and -56 both store as 0xC8.
                    String onebytesasstring = Integer.toString(Integer.parseInt(theBytes[i].trim()),16);
                    int convertToInt = (int)Integer.valueOf(onebytesasstring, 16).intValue();
                    if (i < 23) {
                        thePacket[i] = (byte) convertToInt;
                        thePacket[i] = (byte) (thePacket[i] & 255); }
                    }
            } catch (NumberFormatException e) {
                // Bytes parsed before the failure have already overwritten thePacket.
                return 3;
            }

            // This is an unsigned sum of bytes 0..21, and byte 22 carries the check value.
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

            // The check value is 255 minus the low byte of the sum. For a sum of 0x1234, 255 -
            // 0x34 gives 0xCB.
            if (transmitChecksum == (byte) (255 - (checksum & 255))) {
                packetStatus = 2;
                // This method never writes lastValidPacket, so storing the new packet is the
                // caller's job.
                for (int i = 0; i < 23; i = i + 1) {
                    if (thePacket[i] != lastValidPacket[i]) {packetStatus = 0; }
                }
            }
        }
        return packetStatus;
    }


}
