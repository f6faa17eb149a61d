/*
 * Stand-in for the patient simulator's controller device, which is not rebuilt here. It builds
 * the 23-byte packets that the monitor reads, wraps each one as the manufacturer-specific data of
 * a Bluetooth LE advertisement, and hands it as a ScanResult to every ScanCallback registered with
 * Robolectric's Bluetooth LE scanner, as the radio would.
 */
package controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class ControllerStandIn {

    /** Company id of the manufacturer-specific data: 0xFFFF, the id kept for tests. */
    private static final int COMPANY_ID = 0xFFFF;

    /**
     * The packet as the monitor reads it: device type in byte 3, address big-endian in bytes 4-5,
     * transType in byte 6, payload from byte 7, and in byte 22 255 minus the low byte of the sum
     * of bytes 0-21.
     */
    public static byte[] packet(int deviceType, int address, int transType, int... payload) {
        byte[] thePacket = new byte[23];
        thePacket[3] = (byte) deviceType;
        thePacket[4] = (byte) (address >> 8);
        thePacket[5] = (byte) address;
        thePacket[6] = (byte) transType;
        for (int i = 0; i < payload.length; i++) {
            thePacket[7 + i] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 0; i < 22; i++) {
            sum += thePacket[i] & 255;
        }
        thePacket[22] = (byte) (255 - (sum & 255));
        return thePacket;
    }

    /** Advertises the bytes once; returns how many scan callbacks received them. */
    public static int advertise(byte[] manufacturerData) {
        // One AD structure: length, type 0xFF (manufacturer specific), company id low byte first.
        byte[] record = new byte[manufacturerData.length + 4];
        record[0] = (byte) (manufacturerData.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = (byte) COMPANY_ID;
        record[3] = (byte) (COMPANY_ID >> 8);
        System.arraycopy(manufacturerData, 0, record, 4, manufacturerData.length);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        List<ScanCallback> callbacks = new ArrayList<>(scanner.getScanCallbacks());
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return callbacks.size();
    }
}
