/*
 * Draws a full-screen window, above other apps and the lock screen, showing a caller's name in
 * colours and images read from a theme preferences file, with Answer and End buttons that act on
 * the ringing call through TelecomManager. onStartCommand inflates and adds the window once per
 * service instance and, on every start, reapplies the theme and the name from the intent extras.
 * The view fields it fills are shared with the click listeners and onDestroy. Subclasses change
 * the preferences file and the button actions through preferencesName, answer and end, and
 * onDestroy removes the window when the service stops.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Covers the screen, over other apps and the lock screen, with the caller's name in the selected
 * theme while a call rings. Answer answers the call and End rejects it; either one, or stopService
 * when the phone is idle again, removes the screen.
 */
public class CallService extends Service {
    /**
     * Set with the views on the first start and kept for onDestroy; CallTest also reads it to
     * count the windows added.
     */
    WindowManager wm;
    RelativeLayout overlay;
    ImageView callerBG;
    ImageView callButtonsBG;
    ImageButton callAnswer;
    ImageButton callEnd;
    TextView callerName;
    TextView callingName;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated ringing broadcast starts the service again: the screen already shown is
        // updated rather than a second one added.
        if (overlay == null) {
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Inflated with no parent; addView below makes the window manager its parent.
            overlay = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null);
            callerBG = (ImageView) overlay.findViewById(R.id.callerbg);
            callButtonsBG = (ImageView) overlay.findViewById(R.id.call_buttons_bg);
            callAnswer = (ImageButton) overlay.findViewById(R.id.call_answer);
            callEnd = (ImageButton) overlay.findViewById(R.id.call_end);
            callerName = (TextView) overlay.findViewById(R.id.caller_name);
            callingName = (TextView) overlay.findViewById(R.id.calling_name);
            callAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer();
                    // Stopping the service leads to onDestroy, which removes the window.
                    stopSelf();
                }
            });
            callEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    end();
                    stopSelf();
                }
            });

            // MATCH_PARENT both ways with TYPE_SYSTEM_ALERT covers the whole screen above other
            // apps; the flags show it over the lock screen, wake the screen and hide the status
            // bar.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            wm.addView(overlay, params);
        }

        // Extras are read on every start: callerName for the text, number and normal for the photo
        // choice.
        Bundle extras = intent.getExtras();
        SharedPreferences preferences = getSharedPreferences(preferencesName(), MODE_PRIVATE);
        // Each theme value is a resource id under its own key, and a missing key falls back to the
        // fruits theme; CallTest stores only bg, callAnswer and color and sees the fruits
        // call-buttons image.
        callerBG.setImageResource(preferences.getInt("bg", R.drawable.fruits_bg));
        callButtonsBG.setImageResource(preferences.getInt("callButtonsBG", R.drawable.fruits_call_buttons_bg));
        callAnswer.setBackgroundResource(preferences.getInt("callAnswer", R.drawable.fruits_answer_button_selector));
        callEnd.setBackgroundResource(preferences.getInt("callEnd", R.drawable.fruits_end_button_selector));
        // One colour, white when unset, is used for both texts.
        int color = preferences.getInt("color", Color.WHITE);
        callerName.setTextColor(color);
        callingName.setTextColor(color);
        callerName.setText(extras.getString("callerName"));

        // "background_image" true means the theme background; false shows the caller's contact
        // picture instead, when there is one.
        if (!extras.getBoolean("normal") && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("background_image", true)) {
            Bitmap photo = getContactPhoto(extras.getString("number"));
            if (photo != null) {
                callerBG.setImageBitmap(photo);
            }
        }
        // START_NOT_STICKY: if the process is killed the system does not recreate the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    /** The file that holds the theme to show. */
    String preferencesName() {
        return "callerID";
    }

    /**
     * PreviewCallService overrides this and end with empty methods, so its buttons only close the
     * screen.
     */
    void answer() {
        ((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
    }

    void end() {
        ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
    }

    /**
     * Looks the number up through PhoneLookup, takes the first matching contact's id and decodes
     * that contact's photo stream; returns null for a null number, a failed query, no match or no
     * photo.
     */
    Bitmap getContactPhoto(String number) {
        if (number == null) {
            return null;
        }
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        Bitmap photo = null;
        if (cursor.moveToFirst()) {
            // Column 0 is the _ID requested in the projection; it keys the contact whose photo is
            // opened.
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(cr, contact);
            if (stream != null) {
                photo = BitmapFactory.decodeStream(stream);
            }
        }
        // Closed whether or not a row matched.
        cursor.close();
        return photo;
    }

    @Override
    public void onDestroy() {
        // overlay stays null if the service is destroyed before any start, and then there is no
        // window to remove.
        if (overlay != null) {
            wm.removeView(overlay);
        }
        super.onDestroy();
    }
}
