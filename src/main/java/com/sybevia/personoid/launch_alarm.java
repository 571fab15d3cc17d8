/*
 * Runs the ringing screen for one stored alarm, looked up through the "id" intent extra in
 * Db_alarm. onCreate can start an auto-snooze thread, vibration, a flashing camera torch, a clock
 * that updates each minute, and a random track from the alarm's links whose volume rises step by
 * step. Snooze and stop either reschedule this activity through AlarmManager or, when the alarm
 * has a barrier, pass the link, seek position and volume to a puzzle activity. finish is the one
 * teardown: it sets vol to 2 and flash_check to 0 to end the loops, stops the timer, player,
 * vibrator and auto thread, and restores the music stream volume. If the alarm has speak-time on,
 * text-to-speech says the time and then returns to Main.
 */
package com.sybevia.personoid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;
import java.util.Timer;

public class launch_alarm extends SherlockActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,TextToSpeech.OnInitListener,
TextToSpeech.OnUtteranceCompletedListener,SurfaceHolder.Callback, View.OnClickListener{
	
	Db_alarm db;
	MediaPlayer mp;

	int id;
	SurfaceHolder mHolder;
	SurfaceView preview;
	Camera cam;
	Alarm_info info;
	ArrayList<String>links;
	Random rand;
	AudioManager audman;
	Thread flash_thread,auto;
	TextToSpeech tts;
	Vibrator vib;	
	/**
	 * These ints act as flags. flash_check at 1 keeps the torch loop running, finished at 1 stops
	 * a pending auto-snooze, and seek is the start position passed to seekTo.
	 */
	int link_select,flash_check,camera_check,orig_stream_vol,seek,stop,finished, already;
	/**
	 * Current player volume during the ramp, from 0.05 up to the alarm's target; 2 is the value
	 * that stops the ramp.
	 */
	float vol;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	LinearLayout row;
	TextView clock,launch_date,description;
	Button snooze_b,stop_b;
	Window wind;
	Timer clock_timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_launch);
		
		initvar();
		// auto_snooze is a number of minutes, and any nonzero value starts the countdown thread.
		if(info.auto_snooze!=0){
			auto_snooze();
		}
		if(info.vibrate()==1){
			vibrate();
		}
		finished=0;
		// With no snooze duration the button is hidden, but the back key still calls snooze.
		if(info.snooze_duration()==0){
			snooze_b.setVisibility(View.GONE);
		}
		
		clock_update();
		
		
		
		if(info.flash()==1){
			flash_effect();
					
		}
		
		play_music();
	}
	
	public void initvar(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		row=(LinearLayout) findViewById(R.id.launch_row);
		
		Drawable d=row.getBackground();
		d.setAlpha(80);
		row.setBackgroundDrawable(d);
		
		snooze_b=(Button) findViewById(R.id.launch_snooze);
		stop_b=(Button) findViewById(R.id.launch_stop);
		
		clock=(TextView)findViewById(R.id.launch_time);
		launch_date=(TextView) findViewById(R.id.launch_date);
		
		description=(TextView)findViewById(R.id.launch_description);
		// Falls back to -1 when the launching intent carries no id.
		id =getIntent().getIntExtra("id", -1);
		db=new Db_alarm(this);
		info=db.ret_alarm_row(id);
		description.setText(info.getdesc());
		links=new ArrayList<String>(db.ret_links(id));
		rand=new Random();
		// links must not be empty, because nextInt(0) throws.
		link_select=rand.nextInt(links.size());
		mp=new MediaPlayer();
		mp.setVolume(0.05f, 0.05f);
		audman = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Saves the user's music volume so finish can put it back after the stream is raised.
		orig_stream_vol=audman.getStreamVolume(AudioManager.STREAM_MUSIC);
		audman.setStreamVolume(AudioManager.STREAM_MUSIC,
                100,
                0);
		Log.i("volums", ""+(info.vol()/100f));
		seek=0;
		vol=0.05f;
		
		if(info.flash()==1){
			flash_check=1;
		}else{
			flash_check=0;
		}

		
		snooze_b=(Button) findViewById(R.id.launch_snooze);
		stop_b=(Button) findViewById(R.id.launch_stop);
		
		snooze_b.setOnClickListener(this);
		stop_b.setOnClickListener(this);
		update_date();
	}
	
	
	
	
	public void clock_update(){
		long time_millis=System.currentTimeMillis();
		String am_pm="AM";
		
		Calendar cal=Calendar.getInstance();
		// Reads the current hour (0–23) and minute.
		long hr=cal.get(Calendar.HOUR_OF_DAY),min=cal.get(Calendar.MINUTE);
		
		final SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);

		
		// In 12-hour mode, hour 13 gives PM and 13%12=1; hour 0 gives 0%12=0, which becomes 12 AM.
		if(sp.getInt("set_24_hours", -1)!=1){
			if(hr>=12 && hr<24){
				am_pm="PM";
			}
			hr=hr%12;
			if(hr==0)hr=12;
		}else{
			am_pm="";
			if(hr==24){
				hr=0;
			}
		}
		
		clock.setText(String.format("%02d:%02d " + am_pm, hr, min));
		// Runs on the Timer's background thread and passes the text to the UI thread through the
		// view queue.
		TimerTask task=new TimerTask() {
			long hr,min;
			String am_pm="AM";
			@Override
			public void run() {
				Calendar cal=Calendar.getInstance();
				hr=cal.get(Calendar.HOUR_OF_DAY);
				min=cal.get(Calendar.MINUTE);
				am_pm="AM";
				// The same form as the first reading above.
				if(sp.getInt("set_24_hours", -1)!=1){
					if(hr>=12 && hr<24){
						am_pm="PM";
					}
					hr=hr%12;
					if(hr==0)hr=12;
				}else{
					am_pm="";
				}
				
				
				final Runnable r = new Runnable() {
																			
					
				    public void run() {
				        runOnUiThread(new Runnable(){
				        	
				            public void run(){

				            	    		clock.setText(String.format("%02d:%02d " + am_pm, hr, min));
				            	    		update_date();
				            } 
				        });


				    }
				};
				clock.post(r); 
				
			}
		};
		clock_timer=new Timer();
		// Waits until the next whole minute. At 07:00:42 the seconds part is 42, so the delay is
		// (60-42)*1000=18000 ms, and after that the task runs every 60000 ms.
		int delay=(60-(int)(((time_millis)/1000)%60))*1000;
		int period=60*1000;
		
		clock_timer.scheduleAtFixedRate(task, delay, period);
	}
	
	public void update_date(){
		String months[]={"January",
	            "February",
	            "March",
	            "April",
	            "May",
	            "June",
	            "July",
	            "August",
	            "September",
	            "October",
	            "November",
	            "December"};
		String days[]={"Sunday",
						"Monday",
						"Tuesday",
						"Wednesday",
						"Thursday",
						"Friday",
						"Saturday"};
		
		Calendar cal=Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes days. MONTH already
		// starts at 0.
		String next_day=days[cal.get(Calendar.DAY_OF_WEEK)-1];
		String next_month=months[cal.get(Calendar.MONTH)];
		String date = ""+cal.get(Calendar.DAY_OF_MONTH);
		
		// Checks the whole day string, so 11, 12 and 13 get "th" while 21 gets "st".
		if(date.equals("1") || date.equals("21") || date.equals("31")){
			date += "st";}
		else if(date.equals("2") || date.equals("22")){
			date += "nd";}
		else if(date.equals("3") || date.equals("23")){
			date += "rd";}
		else{
			date+="th";
		}

		launch_date.setText(next_day+" "+date+" "+next_month);
	}
	
	
	public void flash_effect(){
		
		// Camera.open throws when no camera can be opened, and then the flash is skipped.
		try {
			cam=Camera.open();
			camera_check=1;
		} catch (Exception e) {
			camera_check=0;
		}
		if(camera_check==1){
			 // Reads the parameters once and reuses them for every on/off switch.
			 final Camera.Parameters p=cam.getParameters();
		
		flash_thread =new Thread(){
			public void run(){
				preview=(SurfaceView) findViewById(R.id.sv);
				mHolder = preview.getHolder();
				mHolder.addCallback(launch_alarm.this);
				
				try {
					cam.setPreviewDisplay(mHolder);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			

				
				// Turns the torch on for 750 ms and off for 850 ms until finish sets flash_check
				// to 0. The preview is then stopped and the camera released.
				while(flash_check==1){
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();
					try {
						Thread.sleep(750);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
					
					
					try {
						Thread.sleep(850);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				cam.stopPreview();
			
				cam.release();
				
			
			}
		};
		flash_thread.start();
		}
	}
	
	/**
	 * Picks a fresh random link on every call, including after each track completes. A link that
	 * fails plays the default alarm sound instead. Playback and the volume ramp start in onPrepared.
	 */
	public void play_music(){
		mp.reset();
		try {
			
			// The chosen index stays in link_select so barrier_launch can pass the same track on.
			link_select=rand.nextInt(links.size());
			mp.setDataSource(links.get(link_select));
			Log.i("link select 1", ""+link_select);
			mp.prepare();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			// seek is set only to 0 in this class, so each track starts at its beginning.
			mp.seekTo(seek);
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
	
	public void snooze(){
		
		// Without a barrier the snooze takes effect here. With a barrier, barrier_launch hands it
		// to a puzzle, marked with snooze=1.
		if(info.barrier()==0){

			Toast.makeText(launch_alarm.this, "Alarm Snoozed for "+info.snooze_duration()+" minutes", Toast.LENGTH_SHORT).show();
			db.iskip(id, 1);
			Intent i= new Intent(launch_alarm.this,launch_alarm.class);
			i.putExtra("id", info.getid());
			
			// Uses the alarm id as request code with FLAG_UPDATE_CURRENT, so a snooze replaces any
			// pending relaunch of the same alarm. A 5-minute snooze at 07:00:30 fires at 07:05:30.
			PendingIntent pi=PendingIntent.getActivity(launch_alarm.this, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE,info.snooze_duration());
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
			        pi);

			// When speaking, buttons are disabled and the player muted, and onInit finishes the
			// screen after the speech.
			if(info.speak_time()==1){
				snooze_b.setEnabled(false);
				stop_b.setEnabled(false);
				mp.setVolume(0, 0);
				tts=new TextToSpeech(launch_alarm.this, this);
			}else{
				finish();
			}
		
		}else{
			barrier_launch(info.barrier(),1);
		}

		
	}
	
	public void stop(){
		stop=1;
		if(info.barrier()==0){
		db.iskip(id, 0);
		
		// Nap alarms are deleted and one-time alarms are deactivated. Only repeating alarms are
		// scheduled again.
		if(info.nap==1){
			Toast.makeText(launch_alarm.this, "Nap Alarm Deleted from the list", Toast.LENGTH_SHORT).show();
			db.delete(id);
		}else if(info.repeat()==0){
			Toast.makeText(launch_alarm.this, "Alarm Deactivated as it was set for once", Toast.LENGTH_SHORT).show();
			db.deactivate(id);
		}else{
		Intent i= new Intent(launch_alarm.this,launch_alarm.class);
		i.putExtra("id", info.getid());
		PendingIntent pi=PendingIntent.getActivity(launch_alarm.this, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		info=null;
		// Reads the row again so the time-left fields come from the database after iskip.
		info=db.ret_alarm_row(id);
		int secs=calendar.get(Calendar.SECOND);
		// Computes the seconds left until the next whole minute.
		secs=60-secs;
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		int wait_until_next_alarm=info.mins_left()+(info.hours_left()+info.days_left()*24)*60;
		// Lands on a minute boundary. At 07:00:20 with 1440 minutes left, adding 1439 minutes
		// gives 06:59:20 the next day, and the 40 seconds bring it to 07:00:00.
		calendar.add(Calendar.MINUTE,wait_until_next_alarm-1);
		calendar.add(Calendar.SECOND, secs);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
		        pi);
		}
		
		if(info.speak_time()==1){
			snooze_b.setEnabled(false);
			stop_b.setEnabled(false);
			mp.setVolume(0, 0);
			tts=new TextToSpeech(launch_alarm.this, this);
		}else{
			
			Intent home = new Intent(launch_alarm.this, Main.class);
			startActivity(home);
			finish();
		}
		
		}else{
			barrier_launch(info.barrier(),0);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Volume keys are consumed while ringing so they cannot change the alarm's loudness.
	    if ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || 
	         (keyCode ==KeyEvent.KEYCODE_VOLUME_UP)) {
	        
	    	Log.i("down", "");
	     return true;
	     }
	    	
	        return super.onKeyDown(keyCode, event);
	   }
	
	public boolean onKeyUp(int keyCode, KeyEvent event)  {
	    if ( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || 
	         (keyCode ==KeyEvent.KEYCODE_VOLUME_UP)) {
	        
	    	Log.i("down", "");
	     return true;
	     }
	    	
	        return super.onKeyUp(keyCode, event);
	   }
	
	/**
	 * Synchronized with update_vol, so setting vol to 2 here stops further ramp steps.
	 * Interrupting auto ends its sleep early, which the thread catches.
	 */
	public synchronized void finish(){
		vol=2;
		finished=1;
		flash_check=0;
		clock_timer.cancel();
		mp.stop();
		mp.release();
		if(vib!=null)
		vib.cancel();
		if(info.auto_snooze!=0)
			auto.interrupt();
		audman.setStreamVolume(AudioManager.STREAM_MUSIC,
                orig_stream_vol,
                0);
		super.finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each prepared track starts its own ramp thread. After the first ramp, vol is already
		// above the target, so later threads make no steps.
		mp.start();
		vol_thread();
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mHolder=holder;
			// Binds the preview to the surface once it exists, because binding in the flash thread
			// may come too early.
			cam.setPreviewDisplay(mHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mHolder=null;
			
		} catch (Exception e) {
			
		}
		
	}
	
	public void vibrate(){
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The values alternate off and on times in milliseconds, starting with 0 ms off. Repeat
		// index 0 loops the pattern until finish cancels it.
		long pattern[]={0,1000,1500,1500,2000,2500,1500,500,500,1500,1000,3000,500,500,1000,500,3000,1500};
		vib.vibrate(pattern, 0);

	}
	
	
	
	public void auto_snooze(){
		auto=new Thread()
		{
			public void run(){
				try {
					Log.i("here","here");
					// The multiplier converts minutes to milliseconds. After the sleep, snooze
					// runs only if finish has not set finished.
					Thread.sleep(info.auto_snooze*60000);
					Log.i("then here","here");
					if(finished==0)
					// snooze() shows a toast and touches views, so it has to run on the UI thread
					runOnUiThread(new Runnable(){
						public void run(){
							snooze();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		auto.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Plays another random link after each track, so sound continues until finish.
		play_music();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			 
			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
				tts.shutdown();
				Intent home = new Intent(launch_alarm.this, Main.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				finish();
			}else{
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
		        
				
		          public void onUtteranceCompleted(String utteranceId) {
		        		// The utterance callback may arrive off the UI thread, so leaving the
		        		// screen is posted to it.
		        		runOnUiThread(new Runnable(){

		                    @Override
		                    public void run() {
		                    	tts.shutdown();
		                    	Intent home = new Intent(launch_alarm.this, Main.class);
		                    	home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            			startActivity(home);
		            			finish();
		                    }
		                });
		          }
		            });
			String am_pm="AM";
			Calendar cal=Calendar.getInstance();
			int min_int=cal.get(Calendar.MINUTE);
			int hour_int=cal.get(Calendar.HOUR_OF_DAY);
			String hour;
			String min;


			
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("set_24_hours", -1)!=1){
				if(hour_int>=12 && hour_int<24){
					am_pm="PM";
				}
				hour_int=hour_int%12;
				if(hour_int==0)hour_int=12;
			}else{
				am_pm="";

			}
			

			hour=hour_int+"";
			// Minute 0 is left out. At 13:05 in 12-hour mode the text is "The time is 1 5 PM", and
			// at 13:00 it is "The time is 1  PM".
			if(min_int==0){
				min="";}
			else{
				min=min_int+"";
			}
			String play=("The time is "+hour+" "+min+" "+am_pm);
			Log.i("speak",play);
			 HashMap<String, String> params = new HashMap<String, String>();
              // The utterance id is what makes the engine report completion to the listener above.
              params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

				synchronized (this) {
					vol=2.0f;
					mp.setVolume(0, 0);
				}
				tts.speak(play, TextToSpeech.QUEUE_FLUSH, params);
			}
			
		} else {
			// Without a speech engine the screen closes as it would after speaking.
			tts.shutdown();
			Intent home = new Intent(launch_alarm.this, Main.class);
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
		}
		
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		finish();
	}
	
	public void barrier_launch(int id,int snooze){

		int ids;
		// Barrier type 5 picks one of types 1–4 at random. Types 1–4 map to the four puzzle
		// activities.
		if(id==5){
			Random r = new Random();
			ids = r.nextInt(4) + 1;
		}else{
			ids=id;
		}
		Class<?> bar_class = null;
		if(ids==1){
			bar_class=Captcha_a.class;
		}else if(ids==2){
			bar_class=Math_a.class;
		}else if(ids==3){
			bar_class=AscDsc_a.class;
		}else if(ids==4){
			bar_class=Days_a.class;
		}
		Intent bar_intent=new Intent(launch_alarm.this, bar_class);
		bar_intent.putExtra("link_select", link_select);
		Log.i("link select 2", ""+link_select);
		bar_intent.putExtra("links", links);
		bar_intent.putExtra("info", info);
		try {
			// getCurrentPosition can throw in some player states; the seek extra is then left out.
			bar_intent.putExtra("seek",mp.getCurrentPosition());
		} catch (Exception e) {
		}
		
		bar_intent.putExtra("snooze", snooze);
		bar_intent.putExtra("volume", vol);
		bar_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(bar_intent);
		// finish releases this player, so the puzzle activity resumes from the forwarded link,
		// position and volume.
		finish();
	}
	
	
	public void onBackPressed() {
	    
		// Back acts as snooze, so it cannot close the alarm without a snooze or barrier.
		snooze();

	}
	
	/**
	 * Reschedules this alarm one minute ahead with the same request code, then closes.
	 */
	public void snooze_already(){
		Toast.makeText(launch_alarm.this, "Next Alarm Snoozed for 1 minutes", Toast.LENGTH_SHORT).show();
		Intent i= new Intent(launch_alarm.this,launch_alarm.class);
		i.putExtra("id", info.getid());
		
		PendingIntent pi=PendingIntent.getActivity(launch_alarm.this, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE,1);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
		        pi);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wind=this.getWindow();
		// Lets the screen wake the device and show over the lock screen.
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//allow to show on lock screen
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);		
		
	}
	
	public synchronized void update_vol(final MediaPlayer m){
		// finish and onInit set vol to 2 under this lock, so the ramp stops with no step after them.
		if (vol >= 2)
			return;
		// Each step adds 0.04 to the volume, including for tracks played after the first.
		vol+=0.04f;
			mp.setVolume(vol, vol);
		
		Log.i("updated",""+vol);
	}
	
	public void vol_thread(){
		Thread vol_thread=new Thread(){
			public void run(){
				
				
				// With a target of 50 (0.5), vol goes from 0.05 in steps of 0.04 and passes 0.5
				// after 12 steps, about 36 seconds.
				while(vol<=(info.vol()/100f)){
					update_vol(mp);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.i("vol, info.vol", vol+" , "+(info.vol()/100f));
				}
			}
		};
		vol_thread.start();
	}
	
	public void onClick(View v) {
		if(v==snooze_b)snooze();
		else if(v==stop_b)stop();
	}

}
