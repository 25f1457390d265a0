/*
 * Counts app launches in a private "apprater" preferences file and, once the count reaches five,
 * shows a rating dialog on every launch until the user picks Rate or No thanks. app_launched is
 * the entry point: it reads and raises the count, then hands its own editor to showRateDialog,
 * whose buttons write the stop flag through that same editor.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches in its own preferences and, from the fifth launch on, asks the user to rate the
 * app until they rate it or decline for good.
 */
public class AppRater {
    /**
     * The count is raised before this check, so launches 1 to 4 store 1 to 4 and show nothing,
     * launch 5 shows the dialog, and so does each later launch while the flag is unset.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set the count is no longer raised either.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        int launchCount = prefs.getInt("launch_count", 0) + 1;
        editor.putInt("launch_count", launchCount);
        // commit writes the new count at once, before any dialog appears.
        editor.commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, editor);
        }
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                try {
                    // With no app that handles market: links the exception is swallowed; the flag
                    // is already committed, so the prompt still stops.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                } catch (ActivityNotFoundException e) {

                }
            }
        });
        // Later only dismisses: nothing is written, so the next launch prompts again.
        builder.setNeutralButton("Later", null);
        builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
        });
        builder.show();
    }
}
