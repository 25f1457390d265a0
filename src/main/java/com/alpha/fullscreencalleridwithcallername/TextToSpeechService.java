/*
 * Speaks "<callerName> is calling." in English over and over for as long as the service runs. Each
 * start command shuts down any earlier engine and creates a new one. Once that engine initialises,
 * a worker thread sets the language, installs a completion listener that speaks the phrase again,
 * and speaks it the first time. onDestroy stops and shuts down the engine, which ends the loop.
 */
package com.alpha.fullscreencalleridwithcallername;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class TextToSpeechService extends Service
{
	TextToSpeech textToSpeech;
	/**
	 * Speech parameters reused for every utterance; the utterance id stored in it is what makes
	 * the completion callbacks fire, and they keep the phrase repeating.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "10");
		
		// Releases the engine from an earlier start so that only one announcement loop runs.
		if(textToSpeech!=null)
		{
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				// Requires the start intent to carry extras; if the callerName extra is absent,
				// the string concatenation below makes the phrase "null is calling."
				final String name = intent.getExtras().getString("callerName");
				// When initialisation reports ERROR, nothing is spoken and no loop starts.
				if(status != TextToSpeech.ERROR)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							textToSpeech.setLanguage(Locale.ENGLISH);
							// Each finished utterance queues the announcement again
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							{
								textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener()
								{

									@Override
									public void onDone(String utteranceId)
									{
										textToSpeech.speak(name+" is calling.", TextToSpeech.QUEUE_FLUSH, map);
									}

									@Override
									public void onError(String utteranceId)
									{
									}

									@Override
									public void onStart(String utteranceId)
									{
									}
								});
							}
							else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							{
								textToSpeech.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener()
								{
									@Override
									public void onUtteranceCompleted(String utteranceId)
									{
										textToSpeech.speak(name+" is calling.", TextToSpeech.QUEUE_FLUSH, map);
									}
								});
							}
							
							// QUEUE_FLUSH drops anything still queued, so each pass speaks only
							// the current phrase.
							textToSpeech.speak(name+" is calling.", TextToSpeech.QUEUE_FLUSH, map);
						}
					}).start();
				}
			}
		});
		super.onCreate();
		
		// Restarted after a kill, the service gets its intent back with the caller's name in it
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy()
	{
		if(textToSpeech!=null)
		{
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}
}
