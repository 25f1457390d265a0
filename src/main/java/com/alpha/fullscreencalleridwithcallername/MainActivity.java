/*
 * Runs the home screen: a grid of four tiles that open the themes screen, the settings screen, the
 * contact editor and a store search. The first three go through an interstitial ad when one is
 * loaded. The chosen destination is recorded in AdClosedString so the ad listener can open it once
 * the ad closes, and a fresh ad is requested after each close. On create the screen also starts a
 * text-to-speech data check, and a first passing result switches the caller-name announcer on. It
 * also stores a background drawable in the "callerID" preferences, and sizes the tiles and their
 * spacing from the display width.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {
    public static Activity activity;
    public static Context context;
    GridView gridView;
    View view;
    int width;
    int height;
    SharedPreferences preferences;
    /**
     * Request code that pairs the TTS data check started in onCreate with its result in
     * onActivityResult.
     */
    int MY_DATA_CHECK_CODE = 100;
    Display display;
    AudioManager audioManager;
    InterstitialAd mInterstitialAd;
    /**
     * Destination chosen by the last tile tap that showed an ad: "themes", "settings" or "edit".
     */
    String AdClosedString;

    ArrayList<Integer> menuIcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);

        AppRater.app_launched(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading the next ad so a later tap can show one; until it loads, taps
                // navigate directly.
                requestNewInterstitial();
                // AdClosedString is only assigned these same literals, and equal string literals
                // are one interned object, so the reference comparison matches.
                if (AdClosedString == "themes") {
                    Intent intent = new Intent(MainActivity.this, Themes.class);
                    startActivity(intent);
                } else if (AdClosedString == "settings") {
                    Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(settingIntent);
                } else if (AdClosedString == "edit") {
                    Intent settingIntent = new Intent(MainActivity.this, EditSettings.class);
                    startActivity(settingIntent);
                }
                super.onAdLoaded();
                super.onAdClosed();
            }
        });
        requestNewInterstitial();
        // When no app handles the check intent, the exception is swallowed and no result arrives,
        // so the announcer is not switched on here.
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

        } catch (ActivityNotFoundException e) {

        }


        // The display width drives the layout. At a width of 1080, spacing is 1080/30 = 36, top
        // padding is 1080/20 = 54, and each tile image is 1080/3 = 360 by (int)(1080/3.5) = 308.
        display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // Written to the "callerID" preferences file, which is separate from the default
        // preferences used for the announcer and caller_id. Every launch overwrites bg with the
        // same drawable.
        preferences = getSharedPreferences("callerID", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bg",R.drawable.fruits_bg);
        editor.commit();

        // Order matters: indexes 0 to 3 must line up with menuItemNames in GridAdapter and with
        // the position checks in the click listener.
        menuIcons.add(R.drawable.themes_button_selector);
        menuIcons.add(R.drawable.settings_button_selector);
        menuIcons.add(R.drawable.edit_button_selector);
        menuIcons.add(R.drawable.more_button_selector);

        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setVerticalSpacing(width / 30);
        gridView.setHorizontalSpacing(width / 30);
        gridView.setAdapter(new GridAdapter());
        gridView.setPadding(0, width/20, 0, 0);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Log.e("", "samba");
                if(pos == 0) {
                    // If an ad is ready, it is shown and navigation waits for onAdClosed, which
                    // reads AdClosedString; otherwise the screen opens at once.
                    if (mInterstitialAd.isLoaded()) {
                            AdClosedString = "themes";
                            mInterstitialAd.show();
                    }else {
                        Intent intent = new Intent(MainActivity.this, Themes.class);
                        startActivity(intent);
                    }
                } else if (pos == 1) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        AdClosedString = "settings";
                    }else {
                        Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(settingIntent);
                    }
                } else if (pos == 2) {
                    if (mInterstitialAd.isLoaded()) {
                        AdClosedString = "edit";
                        mInterstitialAd.show();
                    }else {
                        Intent settingIntent = new Intent(MainActivity.this, EditSettings.class);
                        startActivity(settingIntent);
                    }
                } else if (pos == 3) {
                    // The market: URI opens a store search; if no app handles it, the tap does
                    // nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:Sample+Developer"));
                    try {
                        MainActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            }
        });
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MY_DATA_CHECK_CODE) {

            // The first_time flag means the announcer is enabled only after the first passing
            // check, and later launches leave the user's choice alone. A failed check sets
            // nothing, so a later passing check can still enable it.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_time", false)) {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("first_time", true);
                editor.putBoolean("caller_name_announcer", true);
                editor.commit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class HolderView {
        TextView menuIconName;
        ImageView imageView;
    }

    /**
     * Feeds the menu grid. The count comes from menuIcons while the labels come from
     * menuItemNames, so both lists must have the same length.
     */
    public class GridAdapter extends BaseAdapter {
         HolderView holder;
         LayoutInflater inflater;
         ArrayList<String> menuItemNames = new ArrayList<>();

        public GridAdapter() {
            menuItemNames.clear();
            menuItemNames.add("Themes");
            menuItemNames.add("Settings");
            menuItemNames.add("Edit");
            menuItemNames.add("More");
        }

        @Override
        public int getCount() {
            return menuIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            holder = new HolderView();
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a newly inflated tile gets its image sized and its views saved in a holder tag;
            // a recycled tile reuses that holder and keeps its size.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, parent, false);
                holder.imageView = (ImageView)convertView.findViewById(R.id.item_view);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 3, (int) (width / 3.5));
                holder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                holder.imageView.setLayoutParams(layoutParams);
                holder.menuIconName = (TextView)convertView.findViewById(R.id.menu_item_name);
                convertView.setTag(holder);
            }else {
                holder = (HolderView) convertView.getTag();
            }
            // Each bind sets the icon as the image's background and sets the label for this
            // position.
            holder.imageView.setBackgroundResource(menuIcons.get(pos));
            holder.menuIconName.setText(menuItemNames.get(pos));
            return convertView;
        }
    }
}
