package com.example.android.hess_caremon_unit_v1r1mx;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import controller.ControllerStandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the monitor with Robolectric in the phone's place: Bluetooth on, the activity through its
 * lifecycle, the controller's packets from -Dpackets sent, the loops run, and then the values
 * printed and the screen saved to target/monitor.png. Each packet in -Dpackets is
 * "type,address,transType,payload bytes...", packets separated by spaces, for example
 * -Dpackets="21,65535,1,0,72 17,65535,1,0,72,97".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorStart {

    @Test
    public void start() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The strips' sweep animations would ask for natively drawn frames without end: frames
        // wait, and the screen is laid out and drawn once at the end.
        ShadowChoreographer.setPaused(true);
        hess_unit_main_activity monitor = Robolectric.buildActivity(hess_unit_main_activity.class).setup().get();
        // The first scan starts 5 s after start.
        run(5000);
        for (String packet : System.getProperty("packets", "").trim().split("\\s+")) {
            if (packet.isEmpty()) {
                continue;
            }
            String[] field = packet.split(",");
            int[] payload = new int[field.length - 3];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = Integer.parseInt(field[3 + i]);
            }
            ControllerStandIn.advertise(ControllerStandIn.packet(Integer.parseInt(field[0]),
                    Integer.parseInt(field[1]), Integer.parseInt(field[2]), payload));
        }
        run(5000);

        String[][] shown = {{"HR", "pulsecurrent"}, {"SpO2", "oxcurrent"}, {"RESP", "respcurrent"},
                {"CO2", "co2current"}, {"SYS", "bpsyscurrent"}, {"DIA", "bpdiacurrent"}, {"MAP", "mapcurrent"}};
        for (String[] value : shown) {
            int id = monitor.getResources().getIdentifier(value[1], "id", monitor.getPackageName());
            System.out.println(value[0] + " " + ((TextView) monitor.findViewById(id)).getText());
        }

        View screen = monitor.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        endSweeps(screen);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/monitor.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/monitor.png");
    }

    /** Runs the main looper for the given time, a little at a time, as the frames wait. */
    private static void run(int millis) {
        for (int step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Ends the sweep animations, as their beats would, so the slices under them show. */
    private static void endSweeps(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endSweeps(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
