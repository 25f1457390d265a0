/*
 * Tests the Settings screen: it shows a Please Wait progress dialog while its voice-data check
 * runs, closes it when the result arrives and lists three preferences. The first is the announcer,
 * which offers On when voice data passes and a Google TTS install dialog when it fails; the second
 * and third write background_image and caller_id to default preferences.
 */
package com.alpha.fullscreencalleridwithcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;

    /** Opens Settings, answers its voice-data check and taps preference pos; returns the dialog shown. */
    private ShadowAlertDialog open(int voiceData, int pos) {
        settings = Robolectric.setupActivity(SettingsActivity.class);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait...", shadowOf(wait).getMessage().toString());
        // The check result is delivered by hand, and the wait dialog must close on it.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, voiceData, null);
        assertFalse(wait.isShowing());
        ListView list = settings.getListView();
        // Three preferences: announcer, background image and caller ID, in that order.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(pos);
        // Each tap opens an alert dialog; the latest one is returned for the test to read or
        // click.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void announcerTurnsOnWhenTextToSpeechIsThere() {
        ShadowAlertDialog dialog = open(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, 0);
        assertEquals("Caller Name Announcer", dialog.getTitle().toString());
        assertEquals("On", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("caller_name_announcer", false));
    }

    @Test
    public void withoutTextToSpeechItOffersTheInstall() {
        ShadowAlertDialog shadow = open(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, 0);
        assertEquals("Google TTS", shadow.getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The install button opens the store page of the Google TTS package.
        assertEquals("market://details?id=com.google.android.tts", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void backgroundImageAndCallerIdAreStored() {
        // Item 1 of the background-image dialog stores false; reading with default true shows it
        // was written.
        open(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, 1).clickOnItem(1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(preferences.getBoolean("background_image", true));

        shadowOf(settings.getListView()).performItemClick(2);
        ShadowAlertDialog callerId = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Caller ID", callerId.getTitle().toString());
        assertEquals("Outgoing call", callerId.getItems()[1].toString());
        // Outgoing call is stored as its index 1; reading with default 2 shows a write happened.
        callerId.clickOnItem(1);
        assertEquals(1, preferences.getInt("caller_id", 2));
    }
}
