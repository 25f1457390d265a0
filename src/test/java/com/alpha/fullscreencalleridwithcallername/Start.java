package com.alpha.fullscreencalleridwithcallername;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the plain test run): launches the app as Android does,
 * with the stand-ins of stubs/ in place, and saves its screen to target/start.png. Given
 * -Dnumber=..., the phone then rings from that number and the caller screen goes to target/call.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.addContact("Alice Smith", null, "555 123 4567");
        Phone.addContact("Bob Jones", null, "555 987 6543", "555 000 1111");
        // Contacts go in before the activity is created, so anything it reads while starting
        // already sees them.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        save(activity.getWindow().getDecorView(), "target/start.png");

        String number = System.getProperty("number");
        // Without -Dnumber, or with an empty one, no call is placed and only start.png is written.
        if (number != null && !number.isEmpty()) {
            Phone.callState(TelephonyManager.CALL_STATE_RINGING, number);
            save(Phone.startRequested(CallService.class).overlay, "target/call.png");
        }
    }

    private static void save(View view, String file) throws Exception {
        // The view must be laid out by now: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
