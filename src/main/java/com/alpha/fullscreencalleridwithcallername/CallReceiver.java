/*
 * Reacts to call-state and outgoing-call broadcasts by starting and stopping the full-screen
 * caller screens and the name announcer. Each broadcast first reads the ringer mode, raises the
 * music stream to its maximum when the ringer is normal, and reloads the names saved under the
 * Status_ keys. Callers whose looked-up name is in that list get no full-screen service. An
 * outgoing call is only recorded on NEW_OUTGOING_CALL, and its screen starts once the phone goes
 * off-hook. Ringing starts the incoming screen and the announcer, and idle stops them and restores
 * the volume. Static fields carry the number, call type and saved volume from one broadcast to the
 * next.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = CallReceiver.class.getSimpleName();
    /**
     * Static so the ringing number is still known when the later idle broadcast decides whether to
     * stop CallService.
     */
    private static String incoming_number = null;
    /**
     * Set once the announcer has been started for the current ring and cleared on idle. While it
     * is true, repeated ringing broadcasts start neither CallService nor the announcer again. It
     * is only set inside the announcer branch.
     */
    static boolean incomingcall = false;
    RelativeLayout buttonsLayout;
    ImageButton callAnswer;
    ImageButton callEnd;
    ImageView callButtonsBG;
    ImageView callerBG;
    RelativeLayout nameLayout;
    RelativeLayout overlay;
    TextView callerName;
    TextView callingName;
    Context context;
    Display display;
    int height;
    WindowManager wm;
    int width;
    TelephonyManager tm;
    AudioManager audioManager;
    /**
     * Static, like incoming_number, so the volume read at the first broadcast of a call is still
     * there for the restore on idle; -1 when none is saved.
     */
    static int mobileVolume = -1;
    /**
     * True for silent and vibrate modes. While it is true, the music volume is neither raised nor
     * restored and the announcer is not started.
     */
    boolean silentmode = false;
    /**
     * Names loaded from the saved Status_ entries; a caller whose looked-up name is here gets no
     * full-screen service.
     */
    ArrayList<String> names = new ArrayList<>();

    public static Activity activity;
    /**
     * Either "outgoing" or "incoming"; the off-hook case uses it to tell a placed call from an
     * answered one.
     */
    static String calltype;
    /**
     * Number captured from NEW_OUTGOING_CALL and read later in the off-hook and idle cases.
     */
    static String outGoingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                silentmode = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                silentmode = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                silentmode = false;
                break;
        }
        if (!silentmode) {
            // Saves the user's level only if none is pending. A second broadcast during the same
            // call, arriving after the volume was raised, therefore does not save the maximum as
            // the value to restore.
            if (mobileVolume < 0) {
                mobileVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // This runs on every broadcast in normal ringer mode, including the idle one just
            // before the restore below.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),  AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
        }
        // Reloaded on every broadcast so changes made on the settings screen take effect on the
        // next call.
        loadArray(context);
        Intent callServiceIntent = new Intent(context, CallService.class);
        Bundle callServiceIntentBundle = new Bundle();
        Intent outGoingCallServiceIntent = new Intent(context, OutGoingCallService.class);
        Bundle outGoingCallServiceBundle = new Bundle();
        Intent textToSpeechServiceIntent = new Intent(context, TextToSpeechService.class);
        Bundle textToSpeechServiceBundle = new Bundle();


        // NEW_OUTGOING_CALL only records the number, and the outgoing screen waits for the
        // off-hook state. Every other action is handled by reading the current call state.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

            outGoingNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            calltype = "outgoing";
        } else {
            tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()){

                case TelephonyManager.CALL_STATE_IDLE:
                    incomingcall = false;
                    // The caller_id setting picks which screens are used: 0 means incoming only, 1
                    // outgoing only, and 2, the default when unset, both.
                    if(PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 0 || PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 2) {
                        // Stops CallService only for a caller that passes the same name check that
                        // is used when the service is started.
                        if (!names.contains(getContactName(context, getContactName(context, incoming_number)))) {
                            context.stopService(new Intent(context, CallService.class));
                        }
                    }
                    if(PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 1 || PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 2) {
                        if (!names.contains(getContactName(context, getContactName(context, outGoingNumber)))) {
                            context.stopService(new Intent(context, OutGoingCallService.class));
                        }
                    }
                    if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("caller_name_announcer", false)&& !silentmode) {
                        context.stopService(textToSpeechServiceIntent);
                    }
                    // Restores the level saved at the first broadcast and resets the marker to -1,
                    // so the next call saves its level afresh.
                    if (!silentmode) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mobileVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                        mobileVolume = -1;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    // The number comes from the broadcast's incoming_number extra and is kept in
                    // the static field for the idle case.
                    incoming_number = intent.getStringExtra("incoming_number");
                    calltype = "incoming";
                    if(PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 0 || PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 2) {
                        // The service gets both the resolved name, which falls back to the number,
                        // and the raw number.
                        if (!names.contains(getContactName(context, getContactName(context, incoming_number))) && !incomingcall) {
                            callServiceIntentBundle.putString("callerName", getContactName(context, incoming_number));
                            callServiceIntentBundle.putString("number", incoming_number);
                            callServiceIntent.putExtras(callServiceIntentBundle);
                            context.startService(callServiceIntent);
                        }
                    }
                    if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("caller_name_announcer", false) && !silentmode) {
                        if (!incomingcall) {
                            // Spaces out the characters: replace("", " ") puts a space between
                            // each character, so "123" becomes " 1 2 3 " and then "1 2 3" after
                            // trim. The contact lookup compares digits only, so a contact's name
                            // is still found; an unknown number is spoken digit by digit.
                            textToSpeechServiceBundle.putString("callerName", getContactName(context, intent.getStringExtra("incoming_number").replace("", " ").trim()));
                            textToSpeechServiceIntent.putExtras(textToSpeechServiceBundle);
                            context.startService(textToSpeechServiceIntent);
                            incomingcall = true;
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // calltype is static and set by an earlier broadcast; the null check covers an
                    // off-hook state seen before any call was recorded.
                    if(calltype != null && calltype.equals("outgoing")){
                        if(PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 1 || PreferenceManager.getDefaultSharedPreferences(context).getInt("caller_id", 2) == 2) {
                            if (!names.contains(getContactName(context, getContactName(context, outGoingNumber)))) {
                                outGoingCallServiceBundle.putString("callerName",getContactName(context, outGoingNumber));
                                outGoingCallServiceBundle.putString("number",outGoingNumber);
                                outGoingCallServiceIntent.putExtras(outGoingCallServiceBundle);
                                context.startService(outGoingCallServiceIntent);
                            }
                        }
                    }else {
                        // For an answered incoming call, stops the announcer service so it does
                        // not keep speaking once the call is picked up.
                        if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("caller_name_announcer", false)) {
                            context.stopService(textToSpeechServiceIntent);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Looks up a display name through the PhoneLookup filter URI and returns the first match's
     * name. With no match it returns the input itself, so an unknown "123" yields "123". It
     * returns null only when the query gives no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if(contactName == null){
            contactName = phoneNumber;
        }

        return contactName;
    }

    /**
     * Reads Status_size, then the JSON entries Status_0 through Status_(size-1), keeping only each
     * Contact's name; with no saved size the list stays empty. Clearing first keeps repeated calls
     * from duplicating names.
     */
    public void loadArray(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        names.clear();
        int size = sharedPreferences.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {

            Gson gson = new Gson();

            String json = sharedPreferences.getString("Status_" + i, null);

            Contact obj = gson.fromJson(json, Contact.class);

            names.add(obj.name);
        }
    }
}
