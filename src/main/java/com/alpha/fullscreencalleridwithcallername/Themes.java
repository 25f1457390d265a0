/*
 * Shows nine caller-ID themes in a grid and lets the user preview or select one. Five parallel
 * lists are filled in the same order in onCreate: call-buttons background, answer button, end
 * button, text color and background. A grid position therefore indexes all of them, and the grid
 * cell shows the entry at that position in callerIdIcons. "Select" saves the five values to the
 * callerID preferences. "Preview" saves them to previewcallerID and starts PreviewCallService with
 * the caller name Unknown. While attached to a window, the activity sets its window type to
 * keyguard dialog and disables the keyguard, and it re-enables the keyguard on detach.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Themes extends Activity
{
	/**
	 * Grid thumbnails; its size is the adapter's count, and position i pairs with entry i of every
	 * parallel list below.
	 */
	ArrayList<Integer> callerIdIcons = new ArrayList<Integer>();
	/**
	 * Stored as the row view's tag so that recycled rows reuse their ImageView lookup.
	 */
	public class HolderView
	{
		TextView  menuIconName;
		ImageView themeImage;
		RelativeLayout themeListLayout;
	};

	WindowManager wm;
	WindowManager.LayoutParams params;
	
	RelativeLayout overlay;
	ImageView callerBG;
	
	Display display;
	int width, height;
	SharedPreferences preferences, previewPreference;
	GridView themesListView;
	
	/**
	 * Parallel per-theme lists, each with nine entries in the same theme order as callerIdIcons.
	 */
	ArrayList<Integer> bgs = new ArrayList<Integer>();
	ArrayList<Integer> callAnswerButtons = new ArrayList<Integer>();
	ArrayList<Integer> callEndButtons = new ArrayList<Integer>();
	ArrayList<Integer> callButtonsBG = new ArrayList<Integer>();
	ArrayList<Integer> colors = new ArrayList<Integer>();
	
	/**
	 * Static and set to true when a preview starts; while it is true, onBackPressed ignores the
	 * back key.
	 */
	public static boolean previewclicked;
	KeyguardLock keyguardLock;
	int REQUEST_CODE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes);
		
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params .width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		// Full-screen, translucent system-overlay window settings, paired with the activity_main
		// layout inflated below.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		overlay = (RelativeLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null);
		
		overlay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		callerBG = (ImageView) overlay.findViewById(R.id.callerbg);
		callerBG.setImageResource(R.drawable.fruits_bg);
		
		display = getWindowManager().getDefaultDisplay();
		// The display width sizes the grid; at 720 px wide the cell spacing is 24, the horizontal
		// padding 7 and the vertical padding 36.
		width = display.getWidth();
		height = display.getHeight();
		
		preferences = getSharedPreferences("callerID", MODE_PRIVATE);
		previewPreference = getSharedPreferences("previewcallerID", MODE_PRIVATE);
		themesListView = (GridView) findViewById(R.id.themes_grid);
		LayoutParams themesListViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		themesListView.setLayoutParams(themesListViewParams);
		// The adapter reads callerIdIcons only when the grid lays out, which happens after
		// onCreate returns, so the lists filled below are ready by then.
		themesListView.setAdapter(new ThemesListAdapter());
		themesListView.setVerticalSpacing(width/30);
		themesListView.setHorizontalSpacing(width/30);
		themesListView.setPadding(width/100, width/20, width/100, width/20);
		
		callerIdIcons.clear();
		callerIdIcons.add(R.drawable.callerid_7);
		callerIdIcons.add(R.drawable.callerid_8);
		callerIdIcons.add(R.drawable.callerid_1);
		callerIdIcons.add(R.drawable.callerid_3);
		callerIdIcons.add(R.drawable.callerid_2);
		callerIdIcons.add(R.drawable.callerid_9);
		callerIdIcons.add(R.drawable.callerid_4);
		callerIdIcons.add(R.drawable.callerid_5);
		callerIdIcons.add(R.drawable.callerid_6);
		
		bgs.add(R.drawable.fruits_bg);
		bgs.add(R.drawable.light_bg);
		bgs.add(R.drawable.ballons_bg);
		bgs.add(R.drawable.rain_bg);
		bgs.add(R.drawable.love_bg);
		bgs.add(R.drawable.abstract_bg);
		bgs.add(R.drawable.bomb_bg);
		bgs.add(R.drawable.flowers_bg);
		bgs.add(R.drawable.leaf_bg);
		
		// Parsed into ARGB ints; two themes use dark or tinted text and the rest use white.
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#8d6c49"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#ffffff"));
		colors.add(Color.parseColor("#666666"));
		colors.add(Color.parseColor("#a13f65"));
		
		callButtonsBG.add(R.drawable.fruits_call_buttons_bg);
		callButtonsBG.add(R.drawable.light_call_buttons_bg);
		callButtonsBG.add(R.drawable.balloons_call_buttons_bg);
		callButtonsBG.add(R.drawable.rain_call_buttons_bg);
		callButtonsBG.add(R.drawable.love_call_buttons_bg);
		callButtonsBG.add(R.drawable.abstract_call_buttons_bg);
		callButtonsBG.add(R.drawable.bomb_call_buttons_bg);
		callButtonsBG.add(R.drawable.flowers_call_buttons_bg);
		callButtonsBG.add(R.drawable.leafs_call_buttons_bg);
		
		callAnswerButtons.add(R.drawable.fruits_answer_button_selector);
		callAnswerButtons.add(R.drawable.light_answer_button_selector);
		callAnswerButtons.add(R.drawable.balloons_answer_button_selector);
		callAnswerButtons.add(R.drawable.rain_answer_button_selector);
		callAnswerButtons.add(R.drawable.love_answer_button_selector);
		callAnswerButtons.add(R.drawable.abstract_answer_button_selector);
		callAnswerButtons.add(R.drawable.bomb_answer_button_selector);
		callAnswerButtons.add(R.drawable.flowers_answer_button_selector);
		callAnswerButtons.add(R.drawable.leaf_answer_button_selector);
		
		callEndButtons.add(R.drawable.fruits_end_button_selector);
		callEndButtons.add(R.drawable.light_end_button_selector);
		callEndButtons.add(R.drawable.balloons_end_button_selector);
		callEndButtons.add(R.drawable.rain_end_button_selector);
		callEndButtons.add(R.drawable.love_end_button_selector);
		callEndButtons.add(R.drawable.abstract_end_button_selector);
		callEndButtons.add(R.drawable.bomb_end_button_selector);
		callEndButtons.add(R.drawable.flowers_end_button_selector);
		callEndButtons.add(R.drawable.leaf_end_button_selector);
	}
	
	@Override
	protected void onStart()
	{
		// Attached on each start; the dialog it opens acts on the tapped position pos.
		themesListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id)
			{
				CharSequence[] items = {"Preview", "Select"};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Themes.this);
				builder.setTitle("Functions");
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int which)
				    {
						if(which==0)
						{
							Editor editor = previewPreference.edit();
							// Preview writes to the separate previewcallerID file, so the theme
							// the user has selected stays unchanged.
							editor.putInt("callButtonsBG", callButtonsBG.get(pos));
							editor.putInt("callAnswer", callAnswerButtons.get(pos));
							editor.putInt("callEnd", callEndButtons.get(pos));
							editor.putInt("color", colors.get(pos));
							editor.putInt("bg", bgs.get(pos));
							editor.commit();
							
							Intent intent = new Intent(Themes.this, PreviewCallService.class);
							
							Bundle mBundle = new Bundle(); 
							// The preview shows a placeholder caller, and normal is set to true
							// for the preview service.
							mBundle.putString("callerName", "Unknown");
							mBundle.putBoolean("normal", true);
							intent.putExtras(mBundle);
							startService(intent);
							
							// From here on, back presses are ignored, because previewclicked is
							// static and shared across instances.
							previewclicked = true;
						}
						else if(which==1)
						{
							Editor editor = preferences.edit();
							// Select saves the same five keys as the preview, but to the callerID
							// file.
							editor.putInt("callButtonsBG", callButtonsBG.get(pos));
							editor.putInt("callAnswer", callAnswerButtons.get(pos));
							editor.putInt("callEnd", callEndButtons.get(pos));
							editor.putInt("color", colors.get(pos));
							editor.putInt("bg", bgs.get(pos));
							editor.commit();
							
							Toast.makeText(Themes.this, "Theme Selected", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				builder.show();
			}
		});
		
		super.onStart();
	}
	
	class ThemesListAdapter extends BaseAdapter
	{
		HolderView holder;
		LayoutInflater inflater;
		
		@Override
		public int getCount()
		{
			return callerIdIcons.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			// A fresh holder is made on every call, and for a recycled view it is replaced by the
			// tag stored when that view was first inflated.
			holder = new HolderView();
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			
			if(convertView==null)
			{
				convertView =  inflater.inflate(R.layout.themes_list_item, parent, false);
				
				holder.themeImage = (ImageView) convertView.findViewById(R.id.theme_image);
				// Thumbnail size comes from the screen width: at 720 px it is 360 × 600, and
				// FIT_XY stretches the image to fill it.
				LayoutParams themeImageParams = new LayoutParams((int) (width/2.0f), (int) (width/1.2f));
				holder.themeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.themeImage.setLayoutParams(themeImageParams);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (HolderView) convertView.getTag();
			}

			holder.themeImage.setImageResource(callerIdIcons.get(pos));
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_CODE also serves as the theme index for the drawables saved below; color is not
		// written here, so the preview keeps whatever color was stored before.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK)
		{
			String name = null;
			
			Uri contactData = data.getData();
			// managedQuery ties the cursor to this activity's lifecycle; if it has no rows, name
			// stays null and the preview gets a null caller name.
			Cursor c = managedQuery(contactData, null, null, null, null);
			
			if(c.moveToFirst())
			{
				name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			}
			
			Editor editor = previewPreference.edit();
			editor.putInt("callButtonsBG", callButtonsBG.get(REQUEST_CODE));
			editor.putInt("callAnswer", callAnswerButtons.get(REQUEST_CODE));
			editor.putInt("callEnd", callEndButtons.get(REQUEST_CODE));
			editor.putInt("bg", bgs.get(REQUEST_CODE));
			editor.commit();
			
			Intent intent = new Intent(Themes.this, PreviewCallService.class);
			
			Bundle mBundle = new Bundle(); 
			mBundle.putString("callerName", name);
			mBundle.putBoolean("normal", true);
			intent.putExtras(mBundle);
			startService(intent);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// While a preview is running, the back key does nothing.
		if(!previewclicked)
			super.onBackPressed();
	}
	
	
	@Override
	public void onAttachedToWindow()
	{		
		// The keyguard-dialog window type lets this screen appear over the lock screen, and
		// disabling the keyguard keeps it visible there.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		// Restores the lock screen using the lock created in onAttachedToWindow, which must have
		// run first or keyguardLock is null.
		keyguardLock.reenableKeyguard();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Maps codes 0–3 to a short message; any other code returns the empty string.
	 */
	private String getErrorReason(int errorCode)
	{
		String errorReason = "";
		
		switch(errorCode)
		{
			case 0:
				errorReason = "Internal error";
				break;
			case 1:
				errorReason = "Invalid request";
				break;
			case 2:
				errorReason = "Network Error";
				break;
			case 3:
				errorReason = "No fill";
				break;
		}
		
		return errorReason;
	}
}
