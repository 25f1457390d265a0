/*
 * Robolectric tests of the theme-picking screen, each starting a fresh Themes activity. A tap on
 * one of the nine grid cells opens a dialog whose Select item stores that theme's drawables and
 * color in the "callerID" preferences. Its Preview item instead writes "previewcallerID" and
 * starts a preview call service whose overlay keeps the screen from finishing on back until the
 * overlay is ended. The tests also expect the keyguard lock to be disabled while the screen exists
 * and enabled again after it is destroyed.
 */
package com.alpha.fullscreencalleridwithcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * Builds a fresh Themes screen and taps grid cell pos, then picks dialog item function: 0 is
     * Preview and 1 is Select, as the two item assertions pin down.
     */
    private Themes chooseTheme(int pos, int function) {
        Themes themes = Robolectric.setupActivity(Themes.class);
        GridView grid = (GridView) themes.findViewById(R.id.themes_grid);
        assertEquals(9, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(pos);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Preview", dialog.getItems()[0].toString());
        assertEquals("Select", dialog.getItems()[1].toString());
        dialog.clickOnItem(function);
        return themes;
    }

    @Test
    public void gridShowsTheNineThemePicturesAndTheLockComesBackOnLeaving() {
        // A controller is kept, not just the activity, so the test can walk the lifecycle through
        // pause, stop and destroy.
        ActivityController<Themes> screen = Robolectric.buildActivity(Themes.class).setup();
        GridView grid = (GridView) screen.get().findViewById(R.id.themes_grid);
        // The first cell is built on its own from the adapter; its picture is expected to be
        // callerid_7.
        ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.theme_image);
        assertEquals(R.drawable.callerid_7, shadowOf(first.getDrawable()).getCreatedFromResId());
        KeyguardManager keyguard = (KeyguardManager) screen.get().getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void selectStoresTheThemeForCalls() {
        // Position 1 with function 1 selects the second theme.
        SharedPreferences theme = chooseTheme(1, 1).getSharedPreferences("callerID", Context.MODE_PRIVATE);
        assertEquals(R.drawable.light_bg, theme.getInt("bg", 0));
        assertEquals(R.drawable.light_call_buttons_bg, theme.getInt("callButtonsBG", 0));
        assertEquals(R.drawable.light_answer_button_selector, theme.getInt("callAnswer", 0));
        assertEquals(R.drawable.light_end_button_selector, theme.getInt("callEnd", 0));
        assertEquals(Color.parseColor("#8d6c49"), theme.getInt("color", 0));
        assertEquals("Theme Selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheThemeAndHoldsBackUntilClosed() {
        Themes themes = chooseTheme(4, 0);
        assertEquals(R.drawable.love_bg, themes.getSharedPreferences("previewcallerID", Context.MODE_PRIVATE).getInt("bg", 0));
        // Preview must leave the stored call theme alone, so "color" is still absent.
        assertFalse(themes.getSharedPreferences("callerID", Context.MODE_PRIVATE).contains("color"));

        PreviewCallService preview = Phone.startRequested(PreviewCallService.class);
        assertEquals("Unknown", preview.callerName.getText().toString());
        assertEquals(R.drawable.love_bg, shadowOf(preview.callerBG.getDrawable()).getCreatedFromResId());
        assertTrue(preview.overlay.isAttachedToWindow());
        // Back is pressed while the preview overlay is still attached, so the screen is expected
        // not to finish.
        themes.onBackPressed();
        assertFalse(themes.isFinishing());

        preview.callEnd.performClick();
        assertTrue(shadowOf(preview).isStoppedBySelf());
        // onDestroy is called here by hand, and the main looper is then idled so its pending tasks
        // run before the overlay is checked.
        preview.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.overlay.isAttachedToWindow());
        themes.onBackPressed();
        assertTrue(themes.isFinishing());
    }
}
