/*
 * Runs an alarm's dismissal screen, where the user must type a random six-character code shown in
 * a digital font. When the intent carries a "try" extra, only the code check runs and a correct
 * entry just closes the screen. Otherwise init_resume starts the sound, vibration and torch blink,
 * and a background thread slowly raises the volume. A correct code then either snoozes or stops
 * the alarm, depending on the "snooze" extra. Either way the alarm is rescheduled or cleared, the
 * current time may be spoken, and finish undoes the volume change and releases the hardware. The
 * vol field is shared with the ramp thread, and flash_check is shared with the torch thread.
 */
package com.sybevia.personoid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class Captcha_a extends SherlockActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	Button captcha_submit, captcha_reload;
	EditText captcha_input;
	TextView captcha_text;
	CaptchaGen captcha_gen;
	String current_captcha;
	/**
	 * Length of each generated code; set to 6 in init_vars before the first reload.
	 */
	int captcha_size;
	int finished;
	
	/**
	 * Start position, in milliseconds, for the first track only; play_music resets it to 0.
	 */
	int seek;
	MediaPlayer mp;
	/**
	 * Current player volume, which the ramp raises. A value of 2 makes update_vol do nothing.
	 */
	float vol;
	/**
	 * From the "snooze" extra: 1 means a correct code snoozes and 0 means it stops. Any other
	 * value, including the default -1, does neither.
	 */
	int snooze;
	Alarm_info info;
	int id;
	Db_alarm db;
	/**
	 * Index into links of the track play_music plays next.
	 */
	int link_select;
	ArrayList<String> links;
	AudioManager audman;
	/**
	 * Music stream volume saved before it is raised, so that finish can restore it.
	 */
	int orig_stream_vol;
	Vibrator vib;
	/**
	 * While this is 1, the torch thread keeps blinking; finish sets it to 0.
	 */
	int flash_check;
	Camera cam;
	Random rand;
	TextToSpeech tts;
	Thread auto;
	Window wind;
	Typeface dot_digital;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captcha);

		LinearLayout captcha_bg = (LinearLayout) findViewById(R.id.captcha_bg_layout);
		// The rounding is posted to the view's queue, so it runs after layout, when the layout has
		// a size to capture.
		shaveOffCorners(captcha_bg);
		init_vars();

	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button)
			if (v == captcha_submit)
				submit();
			else if (v == captcha_reload)
				reload();

	}

	/**
	 * The check ignores case, so lowercase input matches. A wrong entry shows a toast and replaces
	 * the code with a new one.
	 */
	public void submit() {
		if (current_captcha.equalsIgnoreCase(captcha_input.getText()
				.toString())) {
			// hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(captcha_input.getWindowToken(), 0);

			// The "try" extra is absent only for a ringing alarm, so only that path snoozes or
			// stops.
			if (getIntent().getIntExtra("try", -1) == -1) {
				Log.i("sucess", "succ " + snooze);
				if (snooze == 1)
					snooze();

				else if (snooze == 0) {
					Log.i("reached daaddaaa", "");

					stop();
				}

			} else {

				finish();

			}
		} else {
			Toast.makeText(this, "UNSUCCESS", Toast.LENGTH_SHORT).show();
			reload();
		}

	}

	/**
	 * Makes a new code, shows it and clears the input, so an old guess is never checked against a
	 * new code.
	 */
	public void reload() {
		current_captcha = captcha_gen.get_captcha(captcha_size);
		captcha_text.setText(current_captcha);
		captcha_input.setText("");
	}

	public void init_vars() {
		
		// The font must be loaded before setTypeface further down.
		dot_digital = Typeface.createFromAsset(getAssets(), "fonts/dotdigital-7.ttf");

		
		captcha_text = (TextView) findViewById(R.id.captcha_text);
		captcha_gen = new CaptchaGen();
		current_captcha = null;
		captcha_input = (EditText) findViewById(R.id.captcha_input);
		captcha_reload = (Button) findViewById(R.id.captcha_reload);
		captcha_submit = (Button) findViewById(R.id.captcha_submit);
		// The soft keyboard's Go action submits like the button does. Other actions return false,
		// so the system still handles them.
		captcha_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submit();
					handled = true;
				}
				return handled;
			}
		});
		captcha_size = 6;
		captcha_text.setTypeface(dot_digital);
		reload();
		captcha_submit.setOnClickListener(this);
		captcha_reload.setOnClickListener(this);
		// Sound, vibration and torch start only for a real alarm, not in "try" mode.
		if (getIntent().getIntExtra("try", -1) == -1) {
			init_resume();
		}

	}

	/**
	 * Hides each child so that the drawing cache holds only the background, then puts back each
	 * child's old visibility by index. The captured image, with its corners rounded, becomes the
	 * new background.
	 */
	private void shaveOffCorners(final ViewGroup view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				SparseIntArray viewStates = new SparseIntArray();
				for (int i = 0; i < view.getChildCount(); i++) {
					View child = view.getChildAt(i);
					viewStates.put(i, child.getVisibility());
					child.setVisibility(View.INVISIBLE);
				}
				view.buildDrawingCache();
				Bitmap rounded = view.getDrawingCache();
				for (int i = 0; i < view.getChildCount(); i++) {
					View child = view.getChildAt(i);
					child.setVisibility(viewStates.get(i));
				}
				view.setBackgroundDrawable(new BitmapDrawable(getResources(),
						createRoundedCornerBitmap(view.getContext(), rounded,
								getResources().getDimensionPixelSize(
										R.dimen.captcha_rad), false, true, true,
								false)));
			}
		});
	}


	/**
	 * Draws an opaque rounded rectangle as a mask, then draws the input with SRC_IN, so input
	 * pixels are kept only where the mask has alpha and the corners turn transparent. A null input
	 * returns null. The mask's grey colour does not matter, since SRC_IN keeps only the mask's
	 * alpha.
	 */
	public static Bitmap createRoundedCornerBitmap(Context context,
			Bitmap input, float roundPx, boolean squareTL, boolean squareTR,
			boolean squareBR, boolean squareBL) {
		Bitmap output = null;
		if (input == null) {
			return output;
		}
		int w = input.getWidth();
		int h = input.getHeight();

		output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, w - 1, h - 1);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(input, 0, 0, paint);

		return output;
	}

	public void init_resume() {
		// Keeps the screen awake while the alarm rings; finish ends the activity and its window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		info = (Alarm_info) getIntent().getSerializableExtra("info");
		// Copies the track list from the intent; link_select gives the first track to play.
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

		// The ramp starts from the "volume" extra, and vol_thread raises it toward info.vol() /
		// 100.
		vol = getIntent().getFloatExtra("volume", -1);
		mp.setVolume(vol, vol);

		audman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The stream volume is saved before it is raised, because finish sets it back.
		orig_stream_vol = audman.getStreamVolume(AudioManager.STREAM_MUSIC);
		audman.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
		Log.i("volums", "" + info.vol() / 100f);

		if (info.flash() == 1) {
			flash_check = 1;
			// The torch goes on as on the ringing screen; without a camera it stays off.
			try {
				flash_effect();
			} catch (Exception e) {
			}
		} else
			flash_check = 0;

		if (info.vibrate() == 1)
			vibrate();
		finished = 0;

		// Music starts last, after links, seek, vol and rand are set, because play_music and the
		// ramp read them.
		play_music();

	}

	/**
	 * Throws if Camera.open fails; init_resume catches this and leaves the torch off. The thread
	 * turns the torch on for 750 ms and off for 850 ms and repeats. The loop checks flash_check
	 * before each cycle, so after finish it can run up to about 1.6 s more before the camera is
	 * released.
	 */
	public void flash_effect() throws InterruptedException {
		cam = Camera.open();
		final Camera.Parameters p = cam.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		Thread flash_thread = new Thread() {
			@Override
			public void run() {
				while (flash_check == 1) {
					cam.setParameters(p);
					cam.startPreview();
					try {
						Thread.sleep(750);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
					cam.stopPreview();
					try {
						Thread.sleep(850);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}

				}
				cam.release();
			}

		};
		flash_thread.start();
	}

	/**
	 * The current track plays from the saved seek. After it is prepared, the next track is picked
	 * at random and seek is cleared, so later tracks start at 0. A failure plays the default alarm
	 * sound.
	 */
	public void play_music() {
		// The same player is reused for each track, so it must be reset before a new data source
		// is set.
		mp.reset();
		try {

			mp.setDataSource(links.get(link_select));
			Log.i("link select 4", link_select + "");
			mp.prepare();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			mp.seekTo(seek);
			// The next track is picked at random and may be the same one again.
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

	/**
	 * The pattern alternates off and on durations in milliseconds, starting with no delay. A
	 * repeat index of 0 loops it from the start until finish cancels it.
	 */
	public void vibrate() {
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long pattern[] = { 0, 1000, 1500, 1500, 2000, 2500, 1500, 500, 500,
				1500, 1000, 3000, 500, 500, 1000, 500, 3000, 1500 };
		vib.vibrate(pattern, 0);

	}

	/**
	 * Synchronized with update_vol, so setting vol to 2 here stops the volume ramp before the
	 * player is released. In "try" mode only the activity closes. Otherwise it stops and releases
	 * the player, vibration and torch, restores the music volume and opens Main.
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

			audman.setStreamVolume(AudioManager.STREAM_MUSIC, orig_stream_vol,
					0);
			Intent home = new Intent(this, Main.class);
			startActivity(home);
		}
		super.finish();
	}

	/**
	 * Each finished track starts the next one, so the sound keeps playing until finish.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		play_music();

	}

	/**
	 * Each preparation starts another ramp thread. vol is not reset between tracks, so the ramp
	 * carries on from where it was.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		mp.start();
		vol_thread();

	}

	/**
	 * Runs once the TTS engine created in stop or snooze is ready. If US English is unavailable,
	 * the screen closes without speaking.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
				tts.shutdown();
				finish();
			} else {

			// Utterance callbacks can arrive on another thread, so the shutdown and finish are
			// moved to the UI thread.
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				
				@Override
				public void onUtteranceCompleted(String utteranceId) {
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

			if (PreferenceManager.getDefaultSharedPreferences(this).getInt(
					"set_24_hours", -1) == 1){
				am_pm = "";		
			}
				else{
				// Converts to a 12-hour clock. For example, 13:05 becomes hr 1 with "PM", and
				// 00:30 becomes hr 12 with "AM".
				if(hr >=12 && hr<24){
					am_pm = "PM";
				}
				hr = hr%12;
				if(hr==0){
					hr = 12;
				}
			}

				String hrs = "" + hr;
				String mins;
				// A zero minute is left out. For example, 13:00 reads "The time is 1  PM", and
				// 13:05 in 24-hour mode reads "The time is 13 5 ".
				if(min == 0)
				mins = "";
				else
				mins = min+"";
				String play;
				play = "The time is " + hrs + " " + mins + " " + am_pm;
				Log.i("speak", play);
				HashMap<String, String> params = new HashMap<String, String>();
				// An utterance id is set, so the completion listener is called for this utterance.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"stringId");
				// Sets vol to 2 under the same lock as update_vol, so the ramp cannot raise the
				// volume again while the time is spoken.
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
	 * A nap alarm is deleted, and a one-time alarm (repeat() is 0) is deactivated. A repeating
	 * alarm is scheduled again, using the same arithmetic as the boot receiver.
	 */
	public void stop() {

		db.iskip(id, 0);
		if (info.nap == 1) {
			Toast.makeText(this, "Nap Alarm Deleted from the list",
					Toast.LENGTH_SHORT).show();
			db.delete(id);
		} else {
			if (info.repeat() == 0){
				Toast.makeText(this, "Alarm Deactivated as it was set for once",
						Toast.LENGTH_SHORT).show();
				db.deactivate(id);
			}
			else {
				// The request code is the alarm id, the same one used at boot, so this alarm
				// replaces any pending one for this alarm.
				Intent i = new Intent(this, launch_alarm.class);
				i.putExtra("id", info.getid());
				PendingIntent pi = PendingIntent.getActivity(this, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Calendar calendar = Calendar.getInstance();

				info = null;
				Log.i("id", "" + id);
				// The row is read again from the database, and its countdown fields give the next
				// time the alarm rings.
				info = db.ret_alarm_row(id);
				Log.i("id2", "" + id);

				int secs = calendar.get(Calendar.SECOND);
				secs = 60 - secs; // seconds left until the next full minute

				calendar.setTimeInMillis(System.currentTimeMillis());
				int day = (info.days_left() * 24);
				int hr = (day + info.hours_left()) * 60;
				int min = hr + info.mins_left() - 1;
				
				
				calendar.add(Calendar.MINUTE, min);
				calendar.add(Calendar.SECOND, secs);

				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
				Log.i("id", "" + id);

			}
		}
		// In the repeating case, this reads the reloaded row.
		if (info.speak_time() == 1) {
			Log.i("id3", "" + id);

			
			mp.setVolume(0.1f, 0.1f);
			Log.i("id4", "" + id);
			
			// The buttons are disabled while the time is spoken, so a second submit cannot run;
			// onInit calls finish after speaking.
			captcha_reload.setEnabled(false);
			captcha_submit.setEnabled(false);
			tts = new TextToSpeech(this, this);
			Log.i("id5", "" + id);

		}else
		finish();
	}

	

	/**
	 * Schedules the alarm at the current time plus snooze_duration minutes, with no rounding to a
	 * full minute. For example, 7:00:30 plus 5 gives 7:05:30. The same request code replaces any
	 * pending alarm for this id.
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
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.MINUTE, info.snooze_duration());
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		if (info.speak_time() == 1) {
			
			mp.setVolume(0.1f, 0.1f);
			captcha_reload.setEnabled(false);
			captcha_submit.setEnabled(false);
			tts = new TextToSpeech(this, this);

		
		}else
		finish();
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		finish();
}

	/**
	 * During a real alarm, Back does nothing, because super is not called; only "try" mode closes.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getIntExtra("try", -1) != -1) {
			finish();
		}

	}

	/**
	 * The volume keys are consumed, so they cannot change the volume while this screen is open;
	 * other keys are handled as usual.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
        	Log.i("down", "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
        	Log.i("down", "");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    
    /**
     * Lets the screen show over the lock screen and turn the display on when the alarm opens.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	wind = getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
 
    }
    
    public synchronized void update_vol(MediaPlayer m){
		// finish and onInit set vol to 2 under this lock, so the ramp stops with no step after them.
		if (vol >= 2)
			return;
		// Each step adds 0.04. For example, starting at 0.2, about ten steps (30 s) bring it to
		// 0.6.
		vol += 0.04f;
		mp.setVolume(vol, vol);
		Log.i("updated", "" + vol);
		
	}
	
	public void vol_thread() {
		Thread vol_thread = new Thread() {
			@Override
			public void run() {
				// Steps every 3 s while vol is at or below the target, so the last step goes just
				// past it. Once vol is 2, a target below 2 ends the loop.
				while (vol <= (info.vol() / 100f)) {
					update_vol(mp);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("vol, info.vol", vol + " , " + info.vol() / 100f);
				}
			}
		};
		vol_thread.start();
	}
	
}
