/*
 * Shows the settings screen from R.xml.settings and turns clicks on three preferences into
 * single-choice dialogs that write straight to the default SharedPreferences. On every start it
 * covers the screen with a non-cancelable progress dialog while the platform's TTS check activity
 * reports whether voice data is installed; onActivityResult records the answer in tts and closes
 * the dialog. The announcer dialog is offered only when tts is true; otherwise an install prompt
 * opens the store page for Google TTS. The keys written are caller_name_announcer and
 * background_image (booleans) and caller_id (int).
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

public class SettingsActivity extends PreferenceActivity
{	
	/**
	 * Starts false, becomes true in onActivityResult when the voice-data check passes, and is set
	 * false in onStart when no activity handles the check; isTTSAvailable returns it.
	 */
	public boolean tts = false;
	/**
	 * Ties the check launched in onStart to its answer in onActivityResult.
	 */
	int MY_DATA_CHECK_CODE = 100;

	Preference callerNameAnnouncer,backgroundImage, callerID;
	/**
	 * Each dialog is held in a field so its own item listener can close it once the choice is
	 * saved.
	 */
	AlertDialog callerNameAnnouncerSettingsDialog, backgroundImageDailog, callerIDDailog, googleTTS;
	SharedPreferences preferences;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, which return null until the settings XML
		// is loaded.
		addPreferencesFromResource(R.xml.settings);
		
		// Looked up under caler_name_announcer, while its dialog stores the value under
		// caller_name_announcer.
		callerNameAnnouncer = findPreference("caler_name_announcer");
		backgroundImage = findPreference("background_image");
		callerID = findPreference("caller_id");
		preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
	}
	
	@Override
	protected void onStart()
	{	
		// Built anew on every start and non-cancelable, so the screen stays blocked until
		// onActivityResult closes it or the catch below cancels it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		try
		{
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The answer comes back through onActivityResult with MY_DATA_CHECK_CODE.
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		}
		catch(ActivityNotFoundException e)
		{
			tts = false;
			progressDialog.cancel();
		}
		
		// Listeners are attached on each start, and each one replaces the previous listener on the
		// same preference.
		callerNameAnnouncer.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Reads tts at click time, so a click made before the check returns still sees
				// false and gets the install prompt.
				if(isTTSAvailable())
				{
					int selectedItem = 0;
					SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
			
					// Item 0 is On and item 1 is Off; with nothing stored, the default false
					// preselects Off.
					if(mPrefs.getBoolean("caller_name_announcer", false)){selectedItem = 0;}else{selectedItem = 1;}
						
					CharSequence[] items = {"On", "Off"};
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle("Caller Name Announcer");
					builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(which==0)
							{
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
								Editor editor = preferences.edit();
								// commit writes synchronously, so the value is saved before the
								// dialog closes.
								editor.putBoolean("caller_name_announcer", true);
								editor.commit();
								callerNameAnnouncerSettingsDialog.cancel();
							}
							else if(which==1)
							{
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
								Editor editor = preferences.edit();
								editor.putBoolean("caller_name_announcer", false);
								editor.commit();
								callerNameAnnouncerSettingsDialog.cancel();
							}
						}
					});
					
					callerNameAnnouncerSettingsDialog = builder.create();
					callerNameAnnouncerSettingsDialog.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle("Google TTS");
					builder.setMessage("Google Text To Speech Not Installed.");
					// Opens the market link for the TTS package; if no app handles that link, the
					// exception is swallowed and nothing happens.
					builder.setPositiveButton("Install", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=com.google.android.tts"));
							try
							{
								startActivity(i);
							}
							catch(ActivityNotFoundException e)
							{
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							googleTTS.cancel();
							googleTTS.dismiss();
						}
					});
					
					googleTTS = builder.create();
					googleTTS.show();
				}
				
				return true;
			}
		});
		
		backgroundImage.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				int selectedItem = 0;
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		
				// With nothing stored, the default true preselects Theme Background.
				if(mPrefs.getBoolean("background_image", true)){selectedItem = 0;}else{selectedItem = 1;}
					
				CharSequence[] items = {"Theme Background", "Contact Picture"};
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle("Background Image");
				builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(which==0)
						{
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
							Editor editor = preferences.edit();
							editor.putBoolean("background_image", true);
							editor.commit();
						}
						else if(which==1)
						{
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
							Editor editor = preferences.edit();
							editor.putBoolean("background_image", false);
							editor.commit();
						}
						backgroundImageDailog.cancel();
					}
				});
				
				backgroundImageDailog = builder.create();
				backgroundImageDailog.show();
				
				return true;
			}
		});
		
		callerID.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				int selectedItem = 2;
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				// The stored int is the item index (0 incoming, 1 outgoing, 2 both), and 2 is used
				// when nothing is saved yet.
				selectedItem = mPrefs.getInt("caller_id", 2);
					
				CharSequence[] items = {"Incoming call", "Outgoing call", "Both"};
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle("Caller ID");
				builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						Editor editor = preferences.edit();
						// Stores the clicked index unchanged, so the next dialog preselects the
						// same item.
						editor.putInt("caller_id", which);
						editor.commit();
						callerIDDailog.cancel();
					}
				});
				
				callerIDDailog = builder.create();
				callerIDDailog.show();
				
				return true;
			}
		});
		
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	public boolean isTTSAvailable()
	{
		return tts;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == MY_DATA_CHECK_CODE)
		{
			// Any other result code leaves tts as it was.
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)			{
				tts = true;
			}
			
			// Closed whatever the result, which releases the blocking dialog shown in onStart.
			progressDialog.cancel();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
