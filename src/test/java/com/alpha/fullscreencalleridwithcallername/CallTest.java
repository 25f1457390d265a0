/*
 * Robolectric tests of the call screens, driven through Phone, which sets the telephony call
 * state, broadcasts the change and then starts whichever service the app asked for. Before each
 * test Alice, with a 4×4 photo, and Bob, with none, are added to contacts, and each test ends with
 * the phone idle. The tests check the theme and name on incoming and outgoing screens, that a
 * repeated ring keeps a single window, the contact-photo setting, the caller_id direction setting,
 * contacts left unchecked in Edit, and the spoken name announcer with its volume handling.
 */
package com.alpha.fullscreencalleridwithcallername;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Spaced numbers as the contacts store them; some tests ring or dial other formats of the same
     * numbers.
     */
    private static final String ALICE = "555 123 4567";
    private static final String BOB = "555 987 6543";
    private Application app;
    private SharedPreferences settings;

    @Before
    public void contacts() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The 4×4 size lets the photo test recognise this picture by its width.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Phone.addContact("Alice Smith", png.toByteArray(), ALICE);
        // Bob has no photo, so with the photo setting off his screen keeps the theme background.
        Phone.addContact("Bob Jones", null, BOB);
    }

    /** Each call ends before the next test, as on a phone. */
    @After
    public void hangUp() {
        Phone.callState(CALL_STATE_IDLE, null);
    }

    /**
     * Stores a one-entry Status list with the same keys EditTest shows Edit writing for an
     * unchecked contact, so the given contact gets no screen.
     */
    private void unselect(String json) {
        settings.edit().putInt("Status_size", 1).putString("Status_0", json).commit();
    }

    /**
     * Each call takes one stop request off the queue, so repeated calls return successive stops.
     */
    private Intent stopped() {
        return shadowOf(app).getNextStoppedService();
    }

    /**
     * Counts the windows added through the service's window manager: 1 while shown, 0 after
     * onDestroy.
     */
    private static int overlays(CallService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.wm)).getViews().size();
    }

    @Test
    public void incomingCallCoversTheScreenInTheSelectedThemeUntilAnswered() {
        // Only bg, callAnswer and color are stored; callButtonsBG is absent, so the fruits default
        // is asserted below.
        app.getSharedPreferences("callerID", Context.MODE_PRIVATE).edit().putInt("bg", R.drawable.flowers_bg)
                .putInt("callAnswer", R.drawable.flowers_answer_button_selector).putInt("color", Color.parseColor("#666666")).commit();
        // The number rings formatted differently from the stored 555 123 4567, and the screen
        // still names Alice.
        Phone.callState(CALL_STATE_RINGING, "(555) 123-4567");
        CallService call = Phone.startRequested(CallService.class);
        assertEquals("Alice Smith", call.callerName.getText().toString());
        assertEquals(Color.parseColor("#666666"), call.callerName.getCurrentTextColor());
        assertEquals(R.drawable.flowers_bg, shadowOf(call.callerBG.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.fruits_call_buttons_bg, shadowOf(call.callButtonsBG.getDrawable()).getCreatedFromResId());
        assertEquals(1, overlays(call));

        call.callAnswer.performClick();
        assertTrue(shadowOf(call).isStoppedBySelf());
        // Robolectric only records stopSelf, so onDestroy is called here to remove the window.
        call.onDestroy();
        assertEquals(0, overlays(call));
        // Going idle still sends a stop request for the screen.
        Phone.callState(CALL_STATE_IDLE, null);
        assertEquals(CallService.class.getName(), stopped().getComponent().getClassName());
    }

    @Test
    public void unknownCallerShowsTheNumberOnOneScreenAndEndCloses() {
        Phone.callState(CALL_STATE_RINGING, "555 000 0000");
        CallService call = Phone.startRequested(CallService.class);
        assertEquals("555 000 0000", call.callerName.getText().toString());
        // A second ring for the same call is passed to the same instance by hand with startId 2;
        // the window count stays at 1.
        Phone.callState(CALL_STATE_RINGING, "555 000 0000");
        call.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(1, overlays(call));
        call.callEnd.performClick();
        assertTrue(shadowOf(call).isStoppedBySelf());
    }

    @Test
    public void contactPictureReplacesTheThemeOnlyWhenChosenAndPresent() {
        Phone.callState(CALL_STATE_RINGING, ALICE);
        // With the setting at its default, Alice's screen keeps the theme background although she
        // has a photo.
        assertEquals(R.drawable.fruits_bg, shadowOf(Phone.startRequested(CallService.class).callerBG.getDrawable()).getCreatedFromResId());
        Phone.callState(CALL_STATE_IDLE, null);

        settings.edit().putBoolean("background_image", false).commit();
        Phone.callState(CALL_STATE_RINGING, ALICE);
        // Width 4 identifies Alice's contact photo, drawn as a bitmap.
        assertEquals(4, ((BitmapDrawable) Phone.startRequested(CallService.class).callerBG.getDrawable()).getBitmap().getWidth());
        Phone.callState(CALL_STATE_IDLE, null);
        Phone.callState(CALL_STATE_RINGING, BOB);
        // Bob has no photo, so getContactPhoto returns null and the theme image stays.
        assertEquals(R.drawable.fruits_bg, shadowOf(Phone.startRequested(CallService.class).callerBG.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void outgoingCallShowsTheDialledContactWithEndOnly() {
        // Dialling alone starts nothing; the screen comes when the call goes off-hook.
        Phone.dial("555-987-6543");
        assertNull(shadowOf(app).getNextStartedService());
        Phone.callState(CALL_STATE_OFFHOOK, null);
        OutGoingCallService call = Phone.startRequested(OutGoingCallService.class);
        assertEquals("Bob Jones", call.callerName.getText().toString());
        assertEquals(View.GONE, call.callAnswer.getVisibility());
        call.callEnd.performClick();
        assertTrue(shadowOf(call).isStoppedBySelf());
        Phone.callState(CALL_STATE_IDLE, null);
        // The first stop request is skipped; the second must name OutGoingCallService.
        stopped();
        assertEquals(OutGoingCallService.class.getName(), stopped().getComponent().getClassName());
    }

    @Test
    public void callerIdSettingPicksTheDirection() {
        // caller_id 1 is the Outgoing call choice in SettingsTest, so an incoming ring gets no
        // screen; with 0 the outgoing call gets none.
        settings.edit().putInt("caller_id", 1).commit();
        Phone.callState(CALL_STATE_RINGING, ALICE);
        assertNull(shadowOf(app).getNextStartedService());
        Phone.callState(CALL_STATE_IDLE, null);

        settings.edit().putInt("caller_id", 0).commit();
        Phone.dial(BOB);
        Phone.callState(CALL_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unselectedContactGetsNoScreen() {
        // JSON of one unchecked contact, as EditTest shows Edit saving it.
        unselect("{\"name\":\"Alice Smith\",\"phNumber\":\"555 123 4567\"}");
        Phone.callState(CALL_STATE_RINGING, ALICE);
        assertNull(shadowOf(app).getNextStartedService());
        Phone.callState(CALL_STATE_IDLE, null);
        Phone.dial(ALICE);
        Phone.callState(CALL_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void outgoingScreenGoesAtIdleAfterACallFromAnUnselectedContact() {
        // Bob rings while unselected and the phone goes idle; a later dial to Alice must still get
        // a screen, and the idle after it must stop it.
        unselect("{\"name\":\"Bob Jones\",\"phNumber\":\"555 987 6543\"}");
        Phone.callState(CALL_STATE_RINGING, BOB);
        Phone.callState(CALL_STATE_IDLE, null);
        Phone.dial(ALICE);
        Phone.callState(CALL_STATE_OFFHOOK, null);
        assertEquals("Alice Smith", Phone.startRequested(OutGoingCallService.class).callerName.getText().toString());
        Phone.callState(CALL_STATE_IDLE, null);
        assertEquals(OutGoingCallService.class.getName(), stopped().getComponent().getClassName());
    }

    @Test
    public void announcerSpeaksTheNameAgainAndAgainUntilAnswered() throws Exception {
        settings.edit().putBoolean("caller_name_announcer", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 1 so the test can see it raised to maximum while ringing and back
        // to 1 at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Phone.callState(CALL_STATE_RINGING, ALICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Phone.startRequested(CallService.class);
        TextToSpeechService announcer = Phone.startRequested(TextToSpeechService.class);

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric does not call the init listener itself; reporting success here lets the
        // announcer begin.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = tts.getSpokenTextList();
        // The first announcement is polled for up to 100 times 50 ms, five seconds in all.
        for (int wait = 0; wait < 100 && spoken.isEmpty(); wait++) {
            Thread.sleep(50);
            spoken = tts.getSpokenTextList();
        }
        assertEquals("Alice Smith is calling.", spoken.get(0));
        // Each finished announcement queues the next on the main looper, so it runs a task at a time.
        Looper main = Looper.getMainLooper();
        // Up to 20 tasks run until three announcements exist; the third must still be the same
        // sentence.
        for (int task = 0; task < 20 && tts.getSpokenTextList().size() < 3; task++) {
            shadowOf(main).runOneTask();
        }
        assertEquals("Alice Smith is calling.", tts.getSpokenTextList().get(2));

        // broadcast rather than callState leaves the looper unrun, so the stop can be waited for a
        // task at a time.
        Phone.broadcast(CALL_STATE_OFFHOOK, null);
        Intent stop = null;
        for (int task = 0; task < 20 && stop == null; task++) {
            shadowOf(main).runOneTask();
            stop = stopped();
        }
        assertEquals(TextToSpeechService.class.getName(), stop.getComponent().getClassName());
        // onDestroy is called by hand; after it the engine must be shut down and the music volume
        // back at 1.
        announcer.onDestroy();
        Phone.callState(CALL_STATE_IDLE, null);
        assertTrue(tts.isShutdown());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void silentOrVibrateAnnouncesNothing() {
        settings.edit().putBoolean("caller_name_announcer", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each mode gets a full ring and idle: the call screen still starts but no announcer
        // follows it.
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            Phone.callState(CALL_STATE_RINGING, ALICE);
            Phone.startRequested(CallService.class);
            assertNull(shadowOf(app).getNextStartedService());
            Phone.callState(CALL_STATE_IDLE, null);
        }
    }
}
