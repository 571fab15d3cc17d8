/*
 * Shows a tapping puzzle: six random numbers to be tapped in ascending or descending order, picked
 * at random each round. Without a "try" extra an alarm opened the screen. In that case init_resume
 * plays songs from the "links" extra with a rising volume, vibrates and flashes the torch, and a
 * solved puzzle snoozes or stops the alarm per the "snooze" extra. Stopping updates the alarm's
 * stored row, and speak_time announces the time before the screen closes. With "try" set, a solved
 * puzzle just closes.
 */
package com.sybevia.personoid;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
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

@SuppressLint("NewApi")
public class AscDsc_a extends SherlockActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener{

	/**
	 * Count of numbers tapped this round and the next slot in sorted and sorted_view; being static
	 * it is shared by all instances, and generate resets it to 0.
	 */
	static int sorted_pointer = 0;
	static int size = 6;
	LinearLayout layout_sorted;
	LinearLayout layout_unsorted;
	Random rand;
	Button reload;
	CheckedTextView[] unsorted_view;
	TextView[] sorted_view;
	int[] unsorted;
	int[] sorted;
	Random rnd;
	TextView heading;
	int choice;
	Random values_rand;
	float padding_dp;
	int padding_px;
	int id;
	int link_select;
	ArrayList<String> links;
	/**
	 * Start offset in milliseconds for the first song only; play_music sets it to 0 afterwards.
	 */
	int seek;
	/**
	 * 1 makes a solved puzzle snooze, 0 stop the alarm; the default -1 does neither.
	 */
	int snooze;
	int finished;
	MediaPlayer mp;
	AudioManager audman;
	Window wind;
	int flash_check;
	Camera cam;
	int orig_stream_vol;
	TextToSpeech tts;
	/**
	 * Player volume from 0 to 1 raised by the ramp thread; finish and onInit set it to 2.0, above
	 * any target, to stop the ramp.
	 */
	float vol;
	Alarm_info info;
	Vibrator vib;
	Db_alarm db;
	Thread auto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ascdsc);
		init_vars();			
	}

	public void init_vars()
	{
		

		layout_sorted =(LinearLayout)findViewById(R.id.ascdsc_sorted);
		layout_unsorted =(LinearLayout)findViewById(R.id.ascdsc_unsorted);
		final Drawable bg = layout_sorted.getBackground();
		final Drawable bg1 = layout_unsorted.getBackground();
		bg.setAlpha(80);
		bg1.setAlpha(80);
		
		new Runnable() {
			@Override
			public void run() {
				AscDsc_a.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layout_unsorted.setBackgroundDrawable(bg1); 
						layout_sorted.setBackgroundDrawable(bg); 
				        

					}   
				});
			}
			
		};
	
		unsorted_view =new CheckedTextView[size];
		sorted_view =new TextView[size];
		reload=(Button)findViewById(R.id.ascdsc_reload);
		reload.setOnClickListener(this);
		heading=(TextView)findViewById(R.id.ascdsc_heading);
		for(int i=0;i<size;i++)
		{
			unsorted_view[i]=new CheckedTextView(this);
			unsorted_view[i].setOnClickListener(this);
			sorted_view[i]=new TextView(this);
		}
		// One array serves as both unsorted and sorted, so each tap overwrites a generated value;
		// the order check reads only the tapped values.
		unsorted=sorted=new int[size];
		rnd=new Random();
		values_rand=new Random();
		
		padding_dp = 1; //padding in display independent pixels
		padding_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_dp, getResources().getDisplayMetrics());
		//launched by an alarm
		if(getIntent().getIntExtra("try", -1)==-1)
		{
			init_resume();
		}
		//else we show the normal ascdsc activity for testing purpose
		
		generate();
	}
	/**
	 * Starts a new round: picks the order, empties both rows and refills the unsorted row with
	 * fresh numbers on the same view objects.
	 */
	public void generate()
	{
		choice=rnd.nextInt(2);
		if(choice==0)
		{
		  heading.setText("Tap each number in Ascending Order");
		}
		else
			heading.setText("Tap each number in Descending Order");

		sorted_pointer=0;		
		// The views are reused each round, and a view that still has a parent cannot be added
		// again, so both rows are cleared first.
		if(layout_sorted.getChildCount() > 0)
		{
			layout_sorted.removeAllViews();
		}
		
		if(layout_unsorted.getChildCount() > 0)
		{
			layout_unsorted.removeAllViews();
		}
		for(int i=0;i<size;i++)
		{
			// Values run from 1 to 999 and may repeat; the check uses <= and >=, so equal numbers
			// pass in either order.
			unsorted[i]=values_rand.nextInt(999)+1;
			unsorted_view[i].setText(Integer.toString(unsorted[i]));
			unsorted_view[i].setPadding(5, padding_px, 0, 0);
			unsorted_view[i].setTextSize(30);
			if(unsorted_view[i].isChecked())
			{
				unsorted_view[i].setChecked(false);
				unsorted_view[i].setTextColor(Color.parseColor("#262525"));
			}
			layout_unsorted.addView(unsorted_view[i]);
		}
	}
	public void set_checked(int id) //called when a number is tapped
	{
		unsorted_view[id].setChecked(true);
		unsorted_view[id].setTextColor(Color.parseColor("#50262525"));		
		sorted_view[sorted_pointer].setText(unsorted_view[id].getText());
		sorted_view[sorted_pointer].setPadding(5, padding_px, 0, 0);
		sorted_view[sorted_pointer].setTextSize(30);
		layout_sorted.addView(sorted_view[sorted_pointer]);
		sorted[sorted_pointer]=Integer.parseInt(unsorted_view[id].getText().toString());
		sorted_pointer++;
		final Drawable bg = AscDsc_a.this.layout_sorted.getBackground();
		bg.setAlpha(80);
		new Runnable() {  
			@Override
			public void run() {
				AscDsc_a.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layout_sorted.setBackgroundDrawable(bg);  
				        

					}   
				});
			}
			
		};
		if(sorted_pointer==size)
		{
			boolean flag=true;
			// Compares the five neighbouring pairs and stops at the first pair out of order.
			// Example ascending: 12, 40, 40, 300, 512, 999 passes; 12, 300, 40 fails at the second
			// pair.
			for(int i=0;flag==true && i<5;i++)
			{
				Log.i("Choice", Integer.toString(choice));
				if((sorted[i]<=sorted[i+1] && choice==0) || (sorted[i]>=sorted[i+1] && choice==1) )
					flag=true;
				else
					flag=false;
				Log.i(Integer.toString(flag ? 1 : 0),"ssaa");
			}
			Log.i(Integer.toString(flag ? 1 : 0),"hahah");
			if(flag)
			{
				if(getIntent().getIntExtra("try", -1) == -1)
				{
					Log.i("sucess", "succ " + snooze);
					if(snooze==1)
					{
						snooze();
					}
					else if(snooze==0)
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
				Toast.makeText(AscDsc_a.this, "Invalid Answer", Toast.LENGTH_SHORT).show();
				//start over with new numbers
				generate();
			}
		}		
	}
	@Override
	public void onClick(View v) {
		// A checked number is ignored, so each joins the sorted row at most once; the view is
		// matched to its index by identity.
		if(v instanceof CheckedTextView)
		{
			if(((CheckedTextView)v).isChecked()==false)
			{
				if(v==unsorted_view[0])
				{
					set_checked(0);
				}
				else if(v==unsorted_view[1])
				{
					set_checked(1);
				}
				else if(v==unsorted_view[2])
				{
					set_checked(2);
				}
				else if(v==unsorted_view[3])
				{
					set_checked(3);
				}
				else if(v==unsorted_view[4])
				{
					set_checked(4);
				}
				else if(v==unsorted_view[5])
				{
					set_checked(5);
				}
			}
		}
		else if(v==reload)
		{
			generate();
		}
	}
	
	public void init_resume() 
	{
		//--- for keeping the screen on
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
			
				info = (Alarm_info) getIntent().getSerializableExtra("info");
				// A copy of the song paths; link_select picks the first one and seek its start
				// point.
				links = new ArrayList<String>(getIntent().getStringArrayListExtra("links"));
				link_select = getIntent().getIntExtra("link_select", -1);
				Log.i("link select 3", "" + link_select);
				seek = getIntent().getIntExtra("seek", 0);
				snooze = getIntent().getIntExtra("snooze", -1);
				db = new Db_alarm(AscDsc_a.this);
				id = info.getid();
				rand = new Random();
				mp = new MediaPlayer();
				vol = getIntent().getFloatExtra("volume", -1);
				mp.setVolume(vol, vol);
				audman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				// The music stream volume is saved here and put back in finish, after being raised
				// for the alarm.
				orig_stream_vol = audman.getStreamVolume(AudioManager.STREAM_MUSIC); //for storing the real volume
				audman.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
				Log.i("volums", Float.toString(info.vol()/ 100f ));
				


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
	/**
	 * Turns the torch on for 750 ms and off for 850 ms on a background thread until flash_check
	 * becomes 0, then releases the camera. Camera.open throws when no camera can be opened;
	 * init_resume catches that.
	 */
	public void flash_effect() throws InterruptedException
	{	
		cam= Camera.open();
		final Camera.Parameters p = cam.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		Thread flash_thread = new Thread()
		{ 
			@SuppressWarnings("deprecation")
			public void run()
			{
				while(flash_check == 1)
				{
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
	 * Loads the song at link_select. Playback starts in onPrepared, and onCompletion calls back
	 * here, so songs keep chaining until finish releases the player.
	 */
	@SuppressWarnings("deprecation")
	public void play_music()
	{
		mp.reset();
		try
		{
			mp.setDataSource(links.get(link_select)); //may throw as the file might not exist anymore
			Log.i("link select 4", "" +link_select);
			mp.prepare();
			mp.setOnPreparedListener(AscDsc_a.this);
			mp.setOnCompletionListener(AscDsc_a.this);
			mp.seekTo(seek);
			link_select = rand.nextInt(links.size());// chooses the next random song and starts it from the beginning
			seek = 0;
        }
		catch (Exception e)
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
		// After a zero delay, on and off durations in milliseconds alternate; repeat index 0 loops
		// the whole pattern until cancel.
		long[] pattern = {0, 1000, 1500, 1500, 2000, 2500, 1500, 500, 500, 1500, 1000, 3000, 500, 500, 1000, 500, 3000, 1500 };
		vib.vibrate(pattern, 0);
	}
	
	/**
	 * Only in alarm mode does it stop the torch thread, music and vibration, interrupt auto when
	 * auto-snooze is on, restore the music stream volume and open Main; try mode just closes.
	 */
	@Override
	public synchronized void finish()
	{
		//launched by an alarm
		if(getIntent().getIntExtra("try", -1) == -1)
		{
			vol = 2.0f; //This is to end the vol thread loop
			finished = 1;
			flash_check = 0;
			mp.stop();
			mp.release();
			if(vib != null)
			{
				vib.cancel();
			}
			if(info.auto_snooze!=0 && auto != null)
			{
				auto.interrupt();
			}
			audman.setStreamVolume(AudioManager.STREAM_MUSIC, orig_stream_vol, 0);//reset back to real volume
			Intent home = new Intent(AscDsc_a.this, Main.class);
			startActivity(home);
		}
		super.finish();		
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		play_music();
	}

	/**
	 * Each prepared song starts and begins a new ramp thread; vol carries over, so once it is past
	 * its target the new thread ends at once.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		vol_thread();
	}
	
	/**
	 * Runs once the speech engine loads: speaks the current time and closes after the utterance,
	 * or closes at once if the language cannot be set.
	 */
	@Override
	public void onInit(int status) {
		//this is called when the tts engine has finished loading
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
				tts.shutdown();
				finish();
			} else 
			{
				tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						// run on the UI thread because this finishes the activity
						AscDsc_a.this.runOnUiThread(new Runnable() {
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

				SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
				// set_24_hours equal to 1 in the default preferences selects 24-hour speech with
				// no AM or PM.
				if (default_prefs.getInt("set_24_hours", -1) == 1)
				{
					am_pm = "";
				}
				else
				{
					// Converts to 12-hour form: hour 0 becomes 12 AM, 13 becomes 1 PM, 12 stays 12
					// PM.
					if ((hr >= 12) && (hr < 24))
					{
						am_pm = "PM";
					}

					hr = hr % 12;

					if (hr == 0)
					{
						hr = 12;
					}
				}

				String hrs = ""+ hr;
				String mins ;

				// A zero minute is left unsaid: 07:00 is spoken as "The time is 7  AM", 07:05 as
				// "The time is 7 5 AM".
				if( min == 0)
				{
					mins = "";
				}
				else
				{
					mins = "" + min;
				}

				String play = "The time is "+hrs+" "+mins+ " " + am_pm;



				Log.i("speak", play);
				HashMap<String, String> params = new HashMap<String, String>();
				// The completion listener fires only for an utterance with an id, and that
				// listener is what closes the screen.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
				// Under the same lock as update_vol, the ramp stops and the music goes silent
				// before speech starts.
				synchronized (this) {
					vol = 2.0f;
					mp.setVolume(0.0f, 0.0f);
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
	 * Clears the skip flag, then deletes a nap alarm, deactivates a one-time alarm, or schedules a
	 * repeating alarm's next ring; the screen closes now or after speaking the time.
	 */
	public void stop() 
	{
		db.iskip(id, 0);
		if(info.nap == 1)
		{
			Toast.makeText(AscDsc_a.this, "Nap Alarm Deleted from the list", Toast.LENGTH_SHORT).show();
			db.delete(id);
		}
		else if(info.repeat() == 0)
		{
			//the alarm will become deactivated
			Toast.makeText(AscDsc_a.this, "Alarm Deactivated as it was set for once", Toast.LENGTH_SHORT).show();
			db.deactivate(id);
		}
		else //handling repeated alarm
		{
			Intent i = new Intent(AscDsc_a.this, launch_alarm.class);
			i.putExtra("id",info.getid());

			// The alarm id is the request code, so each alarm has its own pending intent, and
			// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with that id.
			PendingIntent pi = PendingIntent.getActivity(AscDsc_a.this ,id, i, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
			Calendar calendar=Calendar.getInstance();
			info = null;
			Log.i("id", ""+id);
			info = db.ret_alarm_row(id);
			Log.i("id2", ""+id);
			// Adds the remaining time less one minute, plus the seconds left in this minute,
			// landing at the start of the ring minute. Example at 22:45:20 with 8 hours 45 minutes
			// left: 524 minutes gives 07:29:20, and 40 seconds more gives 07:30:00.
			int secs = calendar.get(Calendar.SECOND);
			secs=60 - secs;
			calendar.setTimeInMillis(System.currentTimeMillis());
			int day = info.days_left() * 24;
			int hr =info.hours_left() +day;
			hr = hr * 60;
			int min = info.mins_left() + hr;
			min = min - 1;
			calendar.add(Calendar.MINUTE,min);
			calendar.add(Calendar.SECOND, secs);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			
			Log.i("id", ""+id);
		}
		

		// Music drops to low volume and the numbers are disabled, so no taps arrive while onInit
		// speaks.
		if(info.speak_time() == 1)
		{
			//alarm is stopped after the tts finishes to speak
			Log.i("id3", ""+id);
			mp.setVolume(0.1f,0.1f);
			Log.i("id4", ""+id);
			for(int i = 0;i < size ; i++)
			{
				unsorted_view[i].setEnabled(false);
			}
			tts = new TextToSpeech(this, this);
			Log.i("id5", ""+id);
		}		
		else
		{
			finish();
		}
	}
	
	/**
	 * Sets the skip flag and schedules launch_alarm snooze_duration minutes from now, keeping the
	 * current seconds, then closes now or after speaking the time.
	 */
	public void snooze() 
	{
		Toast.makeText(AscDsc_a.this, "Alarm Snoozed for "+info.snooze_duration()+" minutes", Toast.LENGTH_SHORT).show();
	
		db.iskip(id, 1);
		Intent i = new Intent(AscDsc_a.this, launch_alarm.class);
		i.putExtra("id",info.getid());
		PendingIntent pi = PendingIntent.getActivity(AscDsc_a.this ,id, i, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.MINUTE,info.snooze_duration());
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);		

		if(info.speak_time() == 1)
		{
			//the tts speaks with low vol but the alarms is stopped 
			mp.setVolume(0.1f,0.1f);
			for(int k = 0;k < size ; k++)
			{
				unsorted_view[k].setEnabled(false);
			}
			tts = new TextToSpeech(this, this);
		}
		else
		{
			finish();
		}


	}
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		//this part is called when the alarm is stopped and after the tts subroutine is completed
		finish();
	}
	@Override
	public void onBackPressed() //back only leaves the test mode
	{
		if(getIntent().getIntExtra("try", -1) != -1)
		{
			finish();
		}
		// else do nothing
			
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            Log.i("down","");
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return(flag);
    }// volume keys are consumed so they do not change the alarm volume
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            Log.i("down","");
            flag = true;
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }
        return(flag);
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		wind=getWindow();
		// the following calls let the activity show over the lock screen and turn the screen on
			wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	/**
	 * Raises vol by 0.04 per call. Example: from 0.2 toward a stored vol of 80, about 15 steps
	 * take the player to 0.8.
	 */
	public synchronized void update_vol(MediaPlayer mp) {
		// finish and onInit set vol to 2 under this lock, so the ramp stops with no step after them.
		if (vol >= 2)
			return;

		vol = vol + 0.04f;
		mp.setVolume(vol, vol); 
		Log.i("updated", vol+"");
	}
	
	/**
	 * Calls update_vol every 3 seconds while vol stays at or below info.vol()/100, so that 15-step
	 * ramp lasts about 45 seconds.
	 */
	public void vol_thread()
	{
				Thread vol_thread = new Thread()//runs in background
	        	{		        	
		        	public void run()
		        	{
		        		while(vol<=(info.vol()/100f) )
		        		{
		        			update_vol(mp);
		        			try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		        			Log.i("vol, info.vol", vol+" , "+info.vol()/100f);
		        		}

		        	}
		        	
	        	};
	        	
	        	vol_thread.start();
	}	
}
