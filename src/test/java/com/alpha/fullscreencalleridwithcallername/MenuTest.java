/*
 * Tests MainActivity, the app's start screen: its four-item grid menu and where each item leads,
 * the default theme it stores, the text-to-speech voice-data check it starts for a result and how
 * that result sets the announcer, and the AppRater prompt across launches. Each launch builds a
 * fresh activity, while preferences carry over between launches within a test, which is how the
 * launch count and the first_time flag build up.
 */
package com.alpha.fullscreencalleridwithcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void startShowsFourMenuItemsStoresDefaultThemeAndChecksVoiceData() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Four grid children, each with a name and a background.
        assertEquals(4, grid.getChildCount());
        String[] names = {"Themes", "Settings", "Edit", "More"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.menu_item_name)).getText().toString());
            assertTrue(grid.getChildAt(i).findViewById(R.id.item_view).getBackground() != null);
        }
        // The fruits background is stored in callerID at start, under the bg key CallService
        // reads.
        assertEquals(R.drawable.fruits_bg, activity.getSharedPreferences("callerID", Context.MODE_PRIVATE).getInt("bg", 0));
        // The first activity started for a result is the voice-data check.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void menuOpensEachScreenAndTheStorePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Discards the voice-data check so the next started activities are the menu's.
        shadow.getNextStartedActivityForResult();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        Class<?>[] screens = {Themes.class, SettingsActivity.class, EditSettings.class};
        for (int i = 0; i < 3; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // More opens the store's search page for the publisher as a market: link.
        shadowOf(grid).performItemClick(3);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Sample+Developer", store.getDataString());
    }

    @Test
    public void moreWithoutAStoreLeavesTheMenuOpen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // checkActivities makes starting an activity with no handler throw, as on a device with no
        // store; the menu must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(3);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void voiceDataTurnsTheAnnouncerOnOnlyTheFirstTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A failed check leaves the announcer off and first_time unset, so a later pass can still
        // turn it on.
        answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
        assertFalse(preferences.getBoolean("caller_name_announcer", false));
        assertFalse(preferences.getBoolean("first_time", false));

        // The first passing check turns the announcer on and sets first_time.
        answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        assertTrue(preferences.getBoolean("caller_name_announcer", false));
        assertTrue(preferences.getBoolean("first_time", false));

        // Once done, a user's choice of Off is kept.
        preferences.edit().putBoolean("caller_name_announcer", false).commit();
        answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        assertFalse(preferences.getBoolean("caller_name_announcer", false));
    }

    /**
     * Each call is a new launch that answers its own voice-data check.
     */
    private void answerVoiceCheck(int result) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
    }

    @Test
    public void ratingPromptFromTheFifthLaunchUntilDeclined() {
        // Launches 1 to 4 show no prompt; the fifth brings AppRater's count to 5.
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.setupActivity(MainActivity.class);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Later closes the dialog without storing anything.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // Later
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Clears the remembered dialog so later checks see only new ones.
        ShadowAlertDialog.reset();

        // The sixth launch prompts again since Later stored nothing; No thanks sets the stop flag,
        // so the seventh shows no dialog.
        Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // No thanks
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateOpensTheStorePageAndStopsAsking() {
        for (int launch = 1; launch < 5; launch++) {
            Robolectric.setupActivity(MainActivity.class);
        }
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // Rate sets the flag and opens this package's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.alpha.fullscreencalleridwithcallername",
                shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
