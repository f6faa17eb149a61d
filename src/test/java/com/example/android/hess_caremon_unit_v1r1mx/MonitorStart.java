package com.example.android.hess_caremon_unit_v1r1mx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the monitor with Robolectric in the phone's place: Bluetooth on, the activity through its
 * lifecycle, the controller's packets from -Dpackets sent, the loops run, and then the values
 * printed and the screen saved to target/monitor.png. Each packet in -Dpackets is
 * "type,address,transType,payload bytes...", packets separated by spaces, for example
 * -Dpackets="21,65535,1,0,72 17,65535,1,0,72,97".
 */
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorStart extends MonitorHarness {

    @Test
    public void startTheMonitor() throws Exception {
        start();
        for (String packet : System.getProperty("packets", "").trim().split("\\s+")) {
            if (packet.isEmpty()) {
                continue;
            }
            String[] field = packet.split(",");
            int[] payload = new int[field.length - 3];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = Integer.parseInt(field[3 + i]);
            }
            send(Integer.parseInt(field[0]), Integer.parseInt(field[1]), Integer.parseInt(field[2]), payload);
        }
        run(5000);

        String[][] shown = {{"HR", "pulsecurrent"}, {"SpO2", "oxcurrent"}, {"RESP", "respcurrent"},
                {"CO2", "co2current"}, {"SYS", "bpsyscurrent"}, {"DIA", "bpdiacurrent"}, {"MAP", "mapcurrent"}};
        for (String[] value : shown) {
            System.out.println(value[0] + " " + text(monitor.getResources().getIdentifier(value[1], "id", monitor.getPackageName())));
        }

        // Frames wait while the loops run (see MonitorHarness): the screen is laid out and drawn
        // once, here.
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
