/*
 * Runs an alarm's ringing screen that lets the user stop or snooze only after typing the right
 * answer to a generated problem. Without a "try" extra, setup reads the alarm from the intent,
 * plays its links in random order at a slowly rising volume, and may blink the torch and vibrate.
 * A correct answer then snoozes or stops the alarm through the database and AlarmManager, may
 * speak the time, and finish undoes the sound, light and vibration. With "try" set nothing rings,
 * and a correct answer or back press just closes the screen.
 */
package com.sybevia.personoid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Math_a extends SherlockActivity implements OnClickListener, OnPreparedListener, OnCompletionListener, OnInitListener, OnUtteranceCompletedListener
{

	TextView math_text;
	EditText math_input;
	Button math_submit, math_reload;
	Math math_eq;
	ArrayList<String> eqs;
	/**
	 * seek is the start offset in milliseconds for the first track only; flash_check stays 1 while
	 * the torch thread should keep blinking.
	 */
	int math_size, id, seek, flash_check, finished;
	Window wind;
	Thread auto;
	Db_alarm db;
	Random rand;
	MediaPlayer mp;
	ArrayList<String> links;
	Alarm_info info;
	Vibrator vib;
	int link_select;
	Camera cam;
	int snooze;
	TextToSpeech tts;
	AudioManager audman;
	/**
	 * Player volume shared by the UI thread and the ramp threads; a ramp keeps going while it is
	 * at or below the alarm's volume divided by 100.
	 */
	float vol;
	/**
	 * Music stream volume from before ringing, put back in finish.
	 */
	int orig_stream_vol;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.math);

		init_vars();
	}

	@Override
	public void onClick(View v)
	{
		if (v instanceof Button)
		{
			if (v == math_submit)
				submit();
			else if (v == math_reload)
				reload();
		}
	}

	public void submit()
	{
		boolean check = false;

		try
		{
			// Parsed only to test for a whole number: a non-number gets a toast but keeps the same
			// problem, while a wrong number also draws a new one.
			Integer.parseInt(math_input.getText().toString());
			check = true;
		}
		catch (Exception e)
		{

		}

		if (check == true)
		{
			// The second item of the list from get_eq is compared as the integer answer.
			if (Integer.parseInt(eqs.get(1)) == Integer.parseInt(math_input
					.getText().toString()))
			{
				if (getIntent().getIntExtra("try", -1) == -1)
				{
					Log.i("sucess", "succ " + snooze);
					// The snooze extra picks the outcome: 1 snoozes, 0 stops, and any other value,
					// including the missing default of -1, leaves the screen open.
					if (snooze == 1)
					{
						snooze();
					}
					else if (snooze == 0)
					{
						Log.i("reached daaddaaa", "");
						stop();
					}
				}
				else
				{
					finish();
				}
			}
			else
			{
				Toast.makeText(this, "Invalid Answer", Toast.LENGTH_SHORT)
						.show();
				reload();
			}
		}
		else
		{
			Toast.makeText(this, "Invalid Answer", Toast.LENGTH_SHORT).show();
		}
	}

	public void reload()
	{
		// The first item of the new list is the problem text shown to the user.
		eqs = new ArrayList<String>(math_eq.get_eq());
		math_text.setText(eqs.get(0));
		math_input.setText("");
	}

	public void init_vars()
	{
		math_text = (TextView) findViewById(R.id.math_text);
		math_input = (EditText) findViewById(R.id.math_input);
		math_reload = (Button) findViewById(R.id.math_reload);
		math_submit = (Button) findViewById(R.id.math_submit);
		math_eq = new Math();
		eqs = new ArrayList<String>(math_eq.get_eq());
		math_text.setText(eqs.get(0));
		math_submit.setOnClickListener(this);
		math_reload.setOnClickListener(this);
		// Practice runs skip init_resume, so player, database and audio fields stay null there.
		if (getIntent().getIntExtra("try", -1) == -1)
		{
			init_resume();
		}
	}

	public void init_resume()
	{
		info = (Alarm_info) getIntent().getSerializableExtra("info");
		links = new ArrayList<String>(getIntent().getStringArrayListExtra(
				"links"));
		link_select = getIntent().getIntExtra("link_select", -1);
		Log.i("link select 3", "" + link_select);
		seek = getIntent().getIntExtra("seek", 0);
		snooze = getIntent().getIntExtra("snooze", -1);
		db = new Db_alarm(this);
		id = info.getid();
		rand = new Random();
		mp = new MediaPlayer();
		vol = getIntent().getFloatExtra("volume", -1);
		mp.setVolume(vol, vol);
		
		// set audio stream volume
		audman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved before raising the stream so finish can restore it.
		orig_stream_vol = audman.getStreamVolume(AudioManager.STREAM_MUSIC);
		audman.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
		Log.i("volums",""+(info.vol() / 100f));
		
		if (info.flash() == 1)
		{
			flash_check = 1;
			// The torch goes on as on the ringing screen; without a camera it stays off.
			try
			{
				flash_effect();
			}
			catch (Exception e)
			{
			}
		}
		else
			flash_check = 0;

		if (info.vibrate() == 1)
		{
			vibrate();
		}

		finished = 0;
		play_music();
	}

	public void flash_effect() throws InterruptedException
	{
		// Any failure to open the camera is caught by the caller in init_resume.
		cam = Camera.open();
		final Parameters p = cam.getParameters();
		p.setFlashMode(Parameters.FLASH_MODE_TORCH);
		Thread flash_thread = new Thread()
		{
			@Override
			public void run()
			{
				// Each pass keeps the torch on for 750 ms and off for 850 ms, a 1.6 s blink, until
				// finish sets flash_check to 0; the thread then releases the camera itself.
				while (flash_check == 1)
				{
					cam.setParameters(p);
					cam.startPreview();
					try
					{
						Thread.sleep(750);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					cam.stopPreview();
					try
					{
						Thread.sleep(850);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				cam.release();
			}
		};
		flash_thread.start();
	}

	public void play_music()
	{
		// Reset lets the same player take a new source after a track completes.
		mp.reset();
		try
		{
			mp.setDataSource(links.get(link_select));
			Log.i("link select 4", "" + link_select);
			mp.prepare();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			// Only the first track resumes at the given offset, because seek is cleared right
			// after.
			mp.seekTo(seek);
			// The next track is chosen now; if setDataSource or prepare throws, this line is
			// skipped and the same index is tried again on the next completion.
			link_select = rand.nextInt(links.size());
			seek = 0;
		} catch (Exception e)
		{
			// A link that cannot be played gives way to the phone's default alarm sound.
			e.printStackTrace();
			try
			{
				mp.reset();
				mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				mp.prepare();
				mp.setOnPreparedListener(this);
				mp.setOnCompletionListener(this);
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}

	}

	public void vibrate()
	{
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long pattern[] =
		{ 0, 1000, 1500, 1500, 2000, 2500, 1500, 500, 500, 1500, 1000, 3000,
				500, 500, 1000, 500, 3000, 1500 };
		// The pattern alternates off and on times starting with a 0 ms wait, and repeat index 0
		// loops it from the start until finish cancels it.
		vib.vibrate(pattern, 0);
	}

	@Override
	public synchronized void finish()
	{
		// In practice mode none of the ringing resources exist, so only the activity is closed.
		if (getIntent().getIntExtra("try", -1) == -1)
		{
			// Setting vol to 2 under this method's lock stops any ramp thread before the player is
			// released.
			vol = 2;
			finished = 1;
			flash_check = 0;
			mp.stop();
			mp.release();

			if (vib != null)
				vib.cancel();
			if (info.auto_snooze != 0 && auto != null)
			{
				auto.interrupt();
			}
			audman.setStreamVolume(AudioManager.STREAM_MUSIC, orig_stream_vol, 0);
			Intent home = new Intent(this, Main.class);
			startActivity(home);
		}
		super.finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Each finished track starts the next one, giving continuous playback until finish.
		play_music();

	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
		// Every track start launches a ramp thread, which exits at once if vol is already above
		// the target.
		vol_thread();
	}

	public void onInit(int status)
	{

		if (status == TextToSpeech.SUCCESS)
		{
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED)
			{
				Log.e("TTS", "This Language is not supported");
				tts.shutdown();
				finish();
			}
			else
			{
				tts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
					
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						
						// Utterance callbacks arrive off the UI thread, so shutdown and finish are
						// posted to it.
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								tts.shutdown();	
								finish();
							}
						});
					}

				});

				String am_pm = "AM";
				Calendar cal = Calendar.getInstance();
				int hr = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Twelve-hour form unless the preference is 1: at 00:05 this gives "The time is 12
				// 5 AM", and at 13:00 the minutes are dropped, giving "The time is 1  PM".
				if (setting.getInt("set_24_hours", -1) != 1)
				{
					if (hr >= 12 && hr < 24)
						am_pm = "PM";
					hr = hr % 12;
					if (hr == 0)
						hr = 12;
				}
				else
				{
					am_pm = "";
				}
				String hrs = "" + hr;
				String mins;
				if (min == 0)
					mins = "";
				else
					mins = "" + min;
				
				String play = "The time is " + hrs + " " + mins + " "
						+ am_pm;
				Log.i("speak",play);
				HashMap<String, String> params = new HashMap<String, String>();
				// The utterance id is needed for the completion callback to fire.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
				synchronized (this) {
					vol=2;
					mp.setVolume(0, 0);
				}
				tts.speak(play, TextToSpeech.QUEUE_FLUSH, params);
			}
		} else {
			// Without a speech engine the screen closes as it would after speaking.
			tts.shutdown();
			finish();
		}
	}

	public void stop()
	{
		db.iskip(id, 0);
		// A nap alarm is removed and a one-time alarm deactivated; only repeating alarms are
		// scheduled again.
		if (info.nap == 1)
		{
			Toast.makeText(this, "Nap Alarm Deleted from the list",
					Toast.LENGTH_SHORT).show();
			db.delete(id);
		}
		else if (info.repeat() == 0)
		{
			Toast.makeText(this, "Alarm Deactivated as it was set for once",
					Toast.LENGTH_SHORT).show();
			db.deactivate(id);
		}
		else
		{
			// Using the alarm id as request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
			// per alarm, so this replaces any earlier schedule for it.
			Intent i = new Intent(Math_a.this, launch_alarm.class);
			i.putExtra("id", info.getid());
			PendingIntent pi = PendingIntent.getActivity(this, id, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			int secs, mins, hrs;
			info = null;
			Log.i("id", "" + id);
			// The row is read again so the days, hours and minutes left are current.
			info = db.ret_alarm_row(id);
			Log.i("id2", "" + id);
			secs = calendar.get(Calendar.SECOND);
			// Lands on a whole minute: at 07:00:20 with 1 day, 0 hours and 0 minutes left, mins is
			// 1439 and secs 40, so 07:00:20 plus 1439 min is 06:59:20 the next day, plus 40 s is
			// 07:00:00.
			secs = 60 - secs;
			calendar.setTimeInMillis(System.currentTimeMillis());
			hrs = info.days_left() * 24;
			hrs += info.hours_left();
			mins = hrs * 60;
			mins += info.mins_left();
			mins--;
			calendar.add(Calendar.MINUTE, mins);
			calendar.add(Calendar.SECOND, secs);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

			Log.i("id", "" + id);
		}
		// For repeating alarms this reads the reloaded row rather than the intent's copy.
		if (info.speak_time() == 1)
		{
			Log.i("id3", "" + id);
			mp.setVolume(0.1f, 0.1f);
			Log.i("id4", "" + id);
			// Buttons are disabled so no second answer can be submitted while the time is spoken;
			// onInit finishes the screen afterwards.
			math_reload.setEnabled(false);
			math_submit.setEnabled(false);
			tts = new TextToSpeech(this, this);
			Log.i("id5", "" + id);

		}
		else
		{
			finish();
		}

	}

	public void snooze()
	{
		Toast.makeText(this,
				"Alarm Snoozed for " + info.snooze_duration() + " minutes",
				Toast.LENGTH_SHORT).show();

		db.iskip(id, 1);
		Intent i = new Intent(this, launch_alarm.class);
		i.putExtra("id", info.getid());
		PendingIntent pi = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// No rounding here: a 5 minute snooze at 07:00:20 fires at 07:05:20.
		calendar.add(Calendar.MINUTE, info.snooze_duration());
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		if (info.speak_time() == 1)
		{

			mp.setVolume(0.1f, 0.1f);
			math_reload.setEnabled(false);
			math_submit.setEnabled(false);
			tts = new TextToSpeech(this, this);
		}
		else
		{
			finish();
		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		// Closes the screen with the same teardown as a stop.
		finish();

	}

	@Override
	public void onBackPressed()
	{
		// While ringing, back is ignored since super is not called; only practice mode can leave
		// this way.
		if (getIntent().getIntExtra("try", -1) != -1)
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Volume keys are consumed while this screen has focus, so the user cannot lower the ring
		// volume.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			Log.i("down", "");

			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			Log.i("down", "");
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wind = getWindow();
		// Lets the screen show over the lock screen and turn the display on when the alarm starts.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	public synchronized void update_vol(MediaPlayer m)
	{
		// finish and onInit set vol to 2 under this lock, so the ramp stops with no step after them.
		if (vol >= 2)
			return;
		vol += 0.04f;
		mp.setVolume(vol, vol);
		Log.i("updated", ""+vol);
		
		
	}
	
	public void vol_thread()
	{
		Thread vol_thread = new Thread()
		{
			@Override
			public void run()
			{
				
				// Raises vol by 0.04 every 3 s: with an alarm volume of 60 and a start of 0, it
				// takes about 15 steps, roughly 45 s, to pass 0.6.
				while (vol <= info.vol() / 100f)
				{
					update_vol(mp);
					try
					{
						Thread.sleep(3000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Log.i("vol, info.vol", "" + vol + " , " + info.vol() / 100f);
				}
			}
		};
		vol_thread.start();
	}
	

	
}
