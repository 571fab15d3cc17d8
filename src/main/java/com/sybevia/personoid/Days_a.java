/*
 * Shows a full-screen alarm challenge in which the user must tap the weekday that answers a random
 * question from Day. Launched without a try extra, it also plays tracks from the links extra at a
 * rising volume, vibrates and raises the music stream; a try launch only asks the question. A
 * correct answer snoozes the alarm or stops it. Stopping deletes a nap, deactivates a one-time
 * alarm or reschedules a repeating one, and either action can speak the time before finishing. For
 * a real alarm, finish undoes the sound, vibration and volume changes and opens Main.
 */
package com.sybevia.personoid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Days_a extends SherlockActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	Calendar cal;
	Day day;
	/**
	 * snooze picks the action on a correct answer (1 snooze, 0 stop); seek is the first track's
	 * start offset; link_select indexes links; orig_stream_vol is restored in finish.
	 */
	int id, snooze, seek, link_select, orig_stream_vol;
	/**
	 * Current player volume, raised by the ramp; finish and onInit set it to 2 to end further
	 * steps.
	 */
	float vol;
	ArrayList<String> links;
	Random rand;
	MediaPlayer mp;
	AudioManager audman;
	ArrayList<Integer> list_days;
	TextView sun, mon, tue, wed, thu, fri, sat, task;
	Alarm_info info;
	Db_alarm db;
	TextToSpeech tts;
	Window wind;
	Vibrator vib;
	Camera cam;
	/**
	 * Interrupted in finish when the alarm has auto_snooze set.
	 */
	Thread auto;
	int finished, flash_check;
	LinearLayout bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.days);
		init_vars();
	}

	public void init_vars() {
		day = new Day();
		cal = Calendar.getInstance();
		generate_day_list();
		Log.i("checking...",
				String.format("Option:%d Day:%d Answer:%d", list_days.get(0),
						cal.get(Calendar.DAY_OF_WEEK), list_days.get(1)));
		bg = (LinearLayout) findViewById(R.id.days_bg);
		Drawable d = bg.getBackground();
		d.setAlpha(80);
		bg.setBackgroundDrawable(d);

		// Tags 1 to 7 follow Calendar.DAY_OF_WEEK, the same numbering as the answer in
		// list_days.get(1).
		sun = (TextView) findViewById(R.id.days_sunday);
		sun.setTag(1);
		sun.setOnClickListener(this);

		mon = (TextView) findViewById(R.id.days_monday);
		mon.setTag(2);
		mon.setOnClickListener(this);

		tue = (TextView) findViewById(R.id.days_tuesday);
		tue.setTag(3);
		tue.setOnClickListener(this);

		wed = (TextView) findViewById(R.id.days_wednesday);
		wed.setTag(4);
		wed.setOnClickListener(this);

		thu = (TextView) findViewById(R.id.days_thursday);
		thu.setTag(5);
		thu.setOnClickListener(this);

		fri = (TextView) findViewById(R.id.days_friday);
		fri.setTag(6);
		fri.setOnClickListener(this);

		sat = (TextView) findViewById(R.id.days_saturday);
		sat.setTag(7);
		sat.setOnClickListener(this);

		task = (TextView) findViewById(R.id.days_task);

		set_task();

		// Only a real alarm, with no try extra, starts sound and vibration; a try run just asks
		// the question.
		if (getIntent().getIntExtra("try", -1) == -1)
			init_resume();
	}

	/**
	 * list_days holds the question type and the answer day for today.
	 */
	private void generate_day_list() {
		list_days = null;
		list_days = new ArrayList<Integer>(day.getDays(cal
				.get(Calendar.DAY_OF_WEEK)));
	}

	private void set_task() {
		switch (list_days.get(0)) {

		case 0:
			task.setText("What will be the day tomorrow?");
			break;
		case 1:
			task.setText("What was the day yesterday?");
			break;
		case 2:
			task.setText("What will be the day after tomorrow?");
			break;
		case 3:
			task.setText("What was the day before yesterday?");
			break;
		}

	}

	/**
	 * On a right answer a real alarm snoozes or stops according to the snooze extra, and any other
	 * value does nothing; a try run simply closes. A wrong answer shows a toast and asks a fresh
	 * question, possibly of another type.
	 */
	public void onClick(View v) {

		if (v.getTag() == list_days.get(1)) {
			// sucess
			if (getIntent().getIntExtra("try", -1) == -1) {
				Log.i("sucess", "succ " + snooze);
				if (snooze == 1) {
					snooze();
				} else if (snooze == 0) {
					Log.i("reached daaddaaa", "");
					stop();
				}
			} else {
				finish();
			}
		} else {
			// failed
			Log.i("no sucess", "succ");
			Toast.makeText(this, "Incorrect answer.", Toast.LENGTH_SHORT)
					.show();
			generate_day_list();
			set_task();
		}
	}

	/**
	 * Reads the alarm and sound settings from the intent; the info extra must be present, since id
	 * is taken from it.
	 */
	public void init_resume() {
		// keep screen on
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// init variables
		info = (Alarm_info) getIntent().getSerializableExtra("info");
		links = new ArrayList<String>(getIntent().getStringArrayListExtra(
				"links"));
		link_select = getIntent().getIntExtra("link_select", -1);
		Log.i("link select 3", link_select + "");
		seek = getIntent().getIntExtra("seek", 0);
		snooze = getIntent().getIntExtra("snooze", -1);
		db = new Db_alarm(this);
		id = info.getid();
		rand = new Random();
		mp = new MediaPlayer();
		vol = getIntent().getFloatExtra("volume", -1);
		mp.setVolume(vol, vol);
		audman = (AudioManager) getSystemService(AUDIO_SERVICE);
		orig_stream_vol = audman.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream while the player's own volume does the ramp; finish puts the
		// stream back to orig_stream_vol.
		audman.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
		Log.i("volums", "" + (info.vol()) / 100f);

		if (info.flash() == 1)
			flash_check = 1;
		else
			flash_check = 0;

		if (info.vibrate() == 1)
			vibrate();

		finished = 0;
		play_music();

	}

	/**
	 * Because prepare is synchronous, seekTo acts on a ready player. link_select and seek are then
	 * reset, so the next track comes at random from links and starts at the beginning.
	 */
	public void play_music() {

		mp.reset();
		try {
			// If link_select is -1 (extra missing) or past the end of the list, get throws and the
			// catch falls back to the default alarm sound.
			mp.setDataSource(links.get(link_select));
			Log.i("link select 4", link_select + "");
			mp.prepare();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			mp.seekTo(seek);
			link_select = rand.nextInt(links.size());
			seek = 0;
		} catch (Exception e) {
			// A link that cannot be played gives way to the phone's default alarm sound.
			e.printStackTrace();
			try {
				mp.reset();
				mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				mp.prepare();
				mp.setOnPreparedListener(this);
				mp.setOnCompletionListener(this);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public void vibrate() {
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Off and on durations in milliseconds, starting with no delay; repeat index 0 loops the
		// pattern until vib.cancel in finish.
		long[] pattern = { 0, 1000, 1500, 1500, 2000, 2500, 1500, 500, 500,
				1500, 1000, 3000, 500, 500, 1000, 500, 3000, 1500 };
		vib.vibrate(pattern, 0);

	}

	/**
	 * Only a real alarm has sound and volume state to undo. vol is set to 2 under the same lock as
	 * update_vol, so the ramp cannot touch the released player. super.finish runs in both modes.
	 */
	@Override
	public synchronized void finish() {
		if (getIntent().getIntExtra("try", -1) == -1) {
			vol = 2;
			finished = 1;
			flash_check = 0;

			mp.stop();
			mp.release();
			if (vib != null)
				vib.cancel();
			if (info.auto_snooze != 0 && auto != null)
				auto.interrupt();
			audman.setStreamVolume(AudioManager.STREAM_MUSIC,
					orig_stream_vol, 0);
			Intent home = new Intent(this, Main.class);
			startActivity(home);
		}
		super.finish();
	}

	/**
	 * Each finished track starts another one, so music keeps playing until finish.
	 */
	public void onCompletion(MediaPlayer mp) {
		play_music();

	}

	/**
	 * Every track start spawns a new ramp thread; if vol is already past the target, its loop ends
	 * at once.
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();

		vol_thread();
	}
	
	/**
	 * Called when the TextToSpeech created in stop or snooze is ready; an init failure or a
	 * missing US English voice closes the screen without speaking.
	 */
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
				tts.shutdown();
				finish();
			} else {

				// The completion callback may arrive off the UI thread, so shutdown and finish are
				// posted to it.
				tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

					public void onUtteranceCompleted(String utteranceId) {

						Days_a.this.runOnUiThread(new Runnable() {

							public void run() {
								tts.shutdown();
								finish();
							}
						});
					}
				});

				String am_pm = "AM";
				String mins, hrs, play;
				Calendar cal = Calendar.getInstance();
				int hr = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);

				if (PreferenceManager.getDefaultSharedPreferences(this).getInt(
						"set_24_hours", -1) != 1) {

					if (hr >= 12 && hr < 24)
						am_pm = "PM";
					hr = hr % 12;
					if (hr == 0)
						hr = 12;
				} else {
					am_pm = "";
				}
				hrs = hr + "";

				// Whole hours are spoken without minutes: 19:00 gives "The time is 7  PM" and
				// 19:05 gives "The time is 7 5 PM".
				if (min == 0)
					mins = "";
				else
					mins = min + "";

				play = "The time is " + hrs + " " + mins + " " + am_pm;
				Log.i("speak", play);

				HashMap<String, String> params = new HashMap<String, String>();
				// The engine reports completion to the listener above only for an utterance that
				// carries this id.
				params.put("utteranceId", "stringId");
				// Ending the ramp before muting keeps a pending step from raising the volume
				// during speech.
				synchronized (this) {
					vol = 2;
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

	/**
	 * Clears the snoozed flag, then handles the alarm by type; a repeating alarm's row is reloaded
	 * so the time left is current.
	 */
	public void stop() {

		db.iskip(id, 0);

		if (info.nap == 1) {
			Toast.makeText(this, "Nap Alarm Deleted from the list",
					Toast.LENGTH_SHORT).show();
			db.delete(id);
		} else if (info.repeat() == 0) {
			Toast.makeText(this, "Alarm Deactivated as it was set for once",
					Toast.LENGTH_SHORT).show();
			db.deactivate(id);
		} else {
			// The same request code id with FLAG_UPDATE_CURRENT reuses one PendingIntent per
			// alarm, so a new schedule replaces the old one.
			Intent i = new Intent(this, launch_alarm.class);
			i.putExtra("id", info.getid());
			PendingIntent pi = PendingIntent.getActivity(this, id, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) this
					.getSystemService(ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			info = null;
			Log.i("id", "" + id);
			info = db.ret_alarm_row(id);
			Log.i("id2", "" + id);
			// Aims at the start of the target minute. With 1 day left at 07:00:20, min is 1439 and
			// secs is 40, so 07:00:20 plus 1439 min plus 40 s gives 07:00:00 the next day.
			int secs = calendar.get(Calendar.SECOND);
			secs = 60 - secs;

			calendar.setTimeInMillis(System.currentTimeMillis());

			int day = info.days_left() * 24;
			int hr = info.hours_left() + day;
			hr = hr * 60;
			int min = info.mins_left() + hr;

			min = min - 1;
			calendar.add(Calendar.MINUTE, min);
			calendar.add(Calendar.SECOND, secs);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			Log.i("id", "" + id);
		}

		// With speak_time the music drops and the day buttons are disabled, so a second tap cannot
		// run stop again while the time is spoken; onInit then finishes.
		if (info.speak_time() == 1) {
			Log.i("id3", "" + id);
			mp.setVolume(0.1f, 0.1f);

			Log.i("id4", "" + id);
			sun.setEnabled(false);
			mon.setEnabled(false);
			tue.setEnabled(false);
			wed.setEnabled(false);
			thu.setEnabled(false);
			fri.setEnabled(false);
			sat.setEnabled(false);

			tts = new TextToSpeech(this, this);
			Log.i("id5", "" + id);

		} else {
			finish();
		}

	}

	/**
	 * Marks the alarm snoozed (skip 1) and sets a wake-up snooze_duration minutes from now,
	 * replacing any pending one for this id.
	 */
	public void snooze() {
		Toast.makeText(this,
				"Alarm Snoozed for " + info.snooze_duration() + " minutes",
				Toast.LENGTH_SHORT).show();
		db.iskip(id, 1);
		Intent i = new Intent(this, launch_alarm.class);
		i.putExtra("id", info.getid());
		PendingIntent pi = PendingIntent.getActivity(this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, info.snooze_duration());
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		if (info.speak_time() == 1) {
			mp.setVolume(0.1f, 0.1f);
			sun.setEnabled(false);
			mon.setEnabled(false);
			tue.setEnabled(false);
			wed.setEnabled(false);
			thu.setEnabled(false);
			fri.setEnabled(false);
			sat.setEnabled(false);

			tts = new TextToSpeech(this, this);

		} else {
			finish();

		}

	}

	public void onUtteranceCompleted(String utteranceId) {
		finish();

	}

	/**
	 * During a real alarm back does nothing, so the question has to be answered.
	 */
	public void onBackPressed() {
		if (getIntent().getIntExtra("try", -1) != -1)
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed on press and on release so the alarm cannot be turned down.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.i("down", "");

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.i("down", "");
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	protected void onResume() {
		super.onResume();
		wind = this.getWindow();
		// Lets the alarm appear over the lock screen and wake the display.
		wind.addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	public synchronized void update_vol(MediaPlayer m) {
		// finish and onInit set vol to 2 under this lock, so the ramp stops with no step after them.
		if (vol >= 2)
			return;
		vol += 0.04f;
		mp.setVolume(vol, vol);
		Log.i("updated", vol + "");
	}

	/**
	 * Adds 0.04 every 3 s while vol is at or below info.vol()/100: from 0.2 to a target of 0.6
	 * takes about ten steps, near 30 s. Once vol is 2, steps no longer change it, and the loop
	 * ends for any target below 2.
	 */
	public void vol_thread() {

		Thread vol_thread = new Thread() {
			public void run() {
				while (vol <= (info.vol()) / 100f) {
					update_vol(mp);

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("vol, info.vol", vol + " , " + (info.vol()) / 100f);

				}

			}
		};

		vol_thread.start();

	}
}
