/*
 * Checks which packets the monitor filters out, using bytes built by ControllerStandIn. Bad
 * checksums, short packets, repeats, other units' addresses and unknown device types must each
 * leave the title white and the pulse at ---, while valid packets update it.
 */
package com.example.android.hess_caremon_unit_v1r1mx;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import controller.ControllerStandIn;

import java.util.Arrays;

import org.junit.Test;

/** Which controller packets the monitor takes and which it ignores. */
public class PacketRulesTest extends MonitorHarness {

    @Test
    public void damagedShortAndRepeatedPacketsAreIgnored() {
        start();
        byte[] packet = ControllerStandIn.packet(EKG, ALL_UNITS, FIXED, 0, 72);

        byte[] badChecksum = packet.clone();
        // Incrementing byte 22 breaks the checksum, and a 22-byte copy drops the checksum
        // entirely.
        badChecksum[22]++;
        ControllerStandIn.advertise(badChecksum);
        ControllerStandIn.advertise(Arrays.copyOf(packet, 22));
        assertEquals(Color.WHITE, titleColor());
        assertEquals("---", text(R.id.pulsecurrent));

        ControllerStandIn.advertise(packet);
        assertEquals("72", text(R.id.pulsecurrent));
        // After the EKG button clears the pulse, the identical bytes sent again are ignored as a
        // repeat.
        click(R.id.EKGButton);
        run(1600);
        assertEquals("---", text(R.id.pulsecurrent));
        ControllerStandIn.advertise(packet);
        assertEquals(Color.WHITE, titleColor());
        assertEquals("---", text(R.id.pulsecurrent));
    }

    @Test
    public void onlyThisUnitsAddressOrEveryUnitsIsTaken() throws Exception {
        saveSettings("<deviceaddr>01A2</deviceaddr>");
        start();
        // 0x01A3 and address 0 both differ from the saved 01A2 and are dropped. 01A2 and 65535 are
        // taken.
        send(EKG, 0x01A3, FIXED, 0, 71);
        send(EKG, 0, FIXED, 0, 72);
        assertEquals("---", text(R.id.pulsecurrent));
        send(EKG, 0x01A2, FIXED, 0, 73);
        assertEquals("73", text(R.id.pulsecurrent));
        send(EKG, ALL_UNITS, FIXED, 0, 74);
        assertEquals("74", text(R.id.pulsecurrent));
    }

    @Test
    public void unknownDeviceTypesAreIgnored() {
        start();
        // Type 18 lies between SpO2 (17) and capnography (19) but matches neither.
        send(18, ALL_UNITS, FIXED, 0, 72, 97);
        assertEquals(Color.WHITE, titleColor());
        assertEquals("---", text(R.id.pulsecurrent));
    }
}
