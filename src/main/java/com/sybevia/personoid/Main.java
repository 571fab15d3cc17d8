/*
 * Main screen of an alarm app, showing a live clock, the stored alarms from Db_alarm, and a
 * summary of the soonest activated alarm. onCreate wires the database, adapter and views in
 * init_vars, then starts a Timer aligned to the minute that refreshes the clock and reloads the
 * list. List actions, and each resume after Add_Alarm, go through populatelist, which rereads
 * `data` and recomputes the next-alarm text. Alarms are armed and cancelled through PendingIntents
 * whose request code is the alarm id. Finishing the activity mirrors the next-alarm text into an
 * ongoing notification when that setting is on.
 */
package com.sybevia.personoid;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Main extends SherlockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Row index recorded by onItemLongClick before the context menu opens; every context action
	 * indexes `data` with it.
	 */
	int cur_position;
	ListView main_list;
	Intent add_alarm, noti_intent;
	Db_alarm db;
	CategoryAdapter main_adapter;
	/**
	 * Snapshot of all alarm rows, replaced on each populatelist; list positions and cur_position
	 * index into it.
	 */
	Alarm_info[] data;
	NotificationManager noti_manager;
	StateListDrawable state_list;
	PendingIntent noti_pend;
	TextView next_time, next_date, next_in;
	NotificationCompat.Builder noti;
	/**
	 * Set once in init_vars so notification() always replaces or cancels the same single
	 * notification.
	 */
	int noti_id;
	float text_size;
	Dialog option_dialog;
	/**
	 * Created in clock_update and cancelled in onDestroy; its task runs on the timer thread.
	 */
	Timer clock_timer;
	/**
	 * Sum of the three rating bars, compared with 7.5 to choose between the thank-you toast and
	 * the store prompt.
	 */
	float rate_total;
	Button done;
	RatingBar rate_feature, rate_ui, rate_relaib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// ad
		AdView ad = (AdView) this.findViewById(R.id.ad);
		ad.loadAd(new AdRequest());
		// Must come first: clock_update's task and populatelist both use db, main_adapter and the
		// next_* views that init_vars sets up.
		init_vars();
		clock_update();
		populatelist();
		// Counts this launch; every twentieth count opens the rating dialog.
		check_rate();
		settings_first();

	}

	@Override
	public void onClick(View v) {
		// Extra edit 0 with no alarm_info opens Add_Alarm for a new alarm, unlike the context edit
		// path, which passes 1 plus the row and its links.
		if (v.getId() == R.id.add_alarm_text || v.getId() == R.id.add_alarm_icon) {
			add_alarm = new Intent(Main.this, Add_Alarm.class);
			add_alarm.putExtra("edit", 0);
			startActivity(add_alarm);
		}
		// Option-dialog entries come in icon/text pairs handled alike; option_dialog must already
		// exist from option_menu, since these branches cancel it.
		if (v.getId() == R.id.i_di_add || v.getId() == R.id.t_di_add) {
			add_alarm = new Intent(Main.this, Add_Alarm.class);
			add_alarm.putExtra("edit", 0);
			startActivity(add_alarm);
			option_dialog.cancel();
		}
		// Deletes each row in the current snapshot and cancels its PendingIntent; with no alarms
		// the loop does nothing and only the view is refreshed.
		if (v.getId() == R.id.i_di_clear || v.getId() == R.id.t_di_clear) {
			// delete all alarms
			for (int j = 0; j < data.length; j++) {
				db.delete(data[j].getid());
				cancel_pendings(data[j].getid());
			}
			populatelist();
			option_dialog.cancel();
		}
		if (v.getId() == R.id.i_di_rate || v.getId() == R.id.t_di_rate) {
			show_rate();
			option_dialog.cancel();
		}
		// Goes through the overridden finish, so the notification is updated on the way out.
		if (v.getId() == R.id.i_di_close || v.getId() == R.id.t_di_close) {
			finish();
		}
	}

	/**
	 * In 12-hour mode (set_24_hours anything but 1, including unset -1), hour 0 shows as 12 AM and
	 * 15 as 03 PM; in 24-hour mode the suffix is empty. The timer then repeats this each minute.
	 */
	public void clock_update() {
		long hr, min;
		Calendar cal = Calendar.getInstance();
		String am_pm = "PM";
		hr = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.this);
		if(sp.getInt("set_24_hours", -1) != 1){
		if (hr >= 12 && hr < 24)
			am_pm = "PM";
		else
			am_pm = "AM";
		hr = hr % 12;
		if (hr == 0)
			hr = 12;
		} else {
			am_pm = "";
		}
		TextView clock = (TextView) findViewById(R.id.alarm_clock);
		clock.setText(String.format("%02d:%02d " + am_pm, hr, min));
		clock_timer = new Timer();
		// Waits until the next whole minute: at 10:15:42 the remainder is 42, so delay is 18000 ms
		// and later ticks land on :00.
		int delay = (60 - (int) (Calendar.getInstance().getTimeInMillis() / 1000 % 60)) * 1000;// synchronzed
																								// with
																								// mins
		int period = 60 * 1000; 
		// The task keeps its own copies of the time fields because run() executes on the timer
		// thread; only the inner UI-thread runnable may touch the views.
		TimerTask clock_task = new TimerTask() {
			TextView clock = (TextView) findViewById(R.id.alarm_clock);
			long hr, min;
			String am_pm = "PM";

			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				hr = cal.get(Calendar.HOUR_OF_DAY);
				min = cal.get(Calendar.MINUTE);
				// Reads the preference on every tick, so a changed 24-hour setting shows from the
				// next minute.
				if(sp.getInt("set_24_hours", -1) != 1){
				if (hr >= 12 && hr < 24)
					am_pm = "PM";
				else
					am_pm = "AM";
				hr = hr % 12;
				if (hr == 0)
					hr = 12;
				} else {
					am_pm = "";
				}
				clock.post(new Runnable() {
					@Override
					public void run() {
						Main.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								clock.setText(String.format("%02d:%02d "
										+ am_pm, hr, min));
								// Reloading each minute recomputes the list and the next-alarm
								// summary against the new current time.
								populatelist();
							}
						});
					}
				});
			}
		};
		clock_timer.scheduleAtFixedRate(clock_task, delay, period);
	}

	public void init_vars() {
		rate_total = 0;
		RelativeLayout row1 = (RelativeLayout) findViewById(R.id.row1);
		Drawable row = row1.getBackground();
		next_date = (TextView) findViewById(R.id.next_alarm_date);
		next_time = (TextView) findViewById(R.id.next_alarm_time);
		next_in = (TextView) findViewById(R.id.next_alarm_time_left);
		// Alpha runs 0 to 255, so 80 leaves the row background about one-third opaque.
		row.setAlpha(80);
		row1.setBackgroundDrawable(row);
		TextView add_alarm_text = (TextView) findViewById(R.id.add_alarm_text);
		ImageView add_alarm_icon = (ImageView) findViewById(R.id.add_alarm_icon);

		add_alarm_text.setOnClickListener(this);
		add_alarm_icon.setOnClickListener(this);
		db = new Db_alarm(Main.this);
		data = db.ret_alarm_info();
		main_adapter = new CategoryAdapter(Main.this, data);
		main_list = (ListView) findViewById(R.id.main_list);
		main_list.setAdapter(main_adapter);
		main_list.setOnItemClickListener(this);
		main_list.setOnItemLongClickListener(this);
		// Long-pressing a row opens the context_rows menu; onItemLongClick returns false so the
		// press still reaches this menu.
		registerForContextMenu(main_list);
		text_size = next_time.getTextSize();
		main_list.post(new Runnable() {
			@Override
			public void run() {
				main_adapter.notifyDataSetChanged();
			}
		});
		noti_id = 99999;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context_rows, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every case depends on cur_position from the last long press; after the switch the list
		// is always reloaded.
		switch (item.getItemId()) {
		case R.id.edit:
			add_alarm = new Intent(Main.this, Add_Alarm.class);
			add_alarm.putExtra("alarm_info", data[cur_position]);
			add_alarm.putExtra("links", db.ret_links(data[cur_position].getid()));
			add_alarm.putExtra("edit", 1);
			startActivity(add_alarm);
			break;
		case R.id.delete:
			// delete single
			db.delete(data[cur_position].getid());
			cancel_pendings(data[cur_position].getid());
			break;
		case R.id.clear:
			// delete all alarms
			for (int j = 0; j < data.length; j++) {
				db.delete(data[j].getid());
				cancel_pendings(data[j].getid());
			}
			break;
		case R.id.duplicate:
			PendingIntent pi;
			Intent i;
			int id, secs;
			// The copy's id comes from return_last_id and becomes its PendingIntent request code,
			// so cancel_pendings can later find it.
			db.duplicate(data[cur_position].getid());
			id = db.return_last_id();
			i = new Intent(Main.this, launch_alarm.class);
			i.putExtra("id", id);
			pi = PendingIntent.getActivity(Main.this, id, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			// Replaces only this snapshot slot with the copy's row; populatelist after the switch
			// rereads the whole array.
			data[cur_position] = db.ret_alarm_row(id);
			secs = calendar.get(Calendar.SECOND);
			// Aims at a whole minute: at 08:00:20 with 0 d 1 h 30 m left, secs is 40, so it adds
			// 89 minutes and then 40 s, giving 09:30:00.
			secs = 60 - secs;
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(
					Calendar.MINUTE,
					((data[cur_position].days_left() * 24
							+ data[cur_position].hours_left()) * 60 + data[cur_position]
								.mins_left()) - 1);
			calendar.add(Calendar.SECOND, secs);
			// A switched-off copy stays unarmed, like the alarm it copies.
			if (data[cur_position].activated() == 1)
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			break;
		case R.id.rate_app:
			show_rate();
			break;
		}
		populatelist();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Returning false leaves the long press unconsumed, so the registered context menu still
		// opens for this row.
		cur_position = pos;
		return false;
	}

	@Override
	protected void onResume() {
		// The timer only ticks on minute boundaries, so the list and clock are refreshed here at
		// once, picking up rows Add_Alarm may have changed.
		populatelist();
		long hr, min;
		Calendar cal = Calendar.getInstance();
		String am_pm = "PM";
		hr = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.this);
		if(sp.getInt("set_24_hours", -1) != 1){
		if (hr >= 12 && hr < 24)
			am_pm = "PM";
		else
			am_pm = "AM";
		hr = hr % 12;
		if (hr == 0)
			hr = 12;
		} else {
			am_pm = "";
		}
		TextView clock = (TextView) findViewById(R.id.alarm_clock);
		clock.setText(String.format("%02d:%02d " + am_pm, hr, min));
		super.onResume();
	}

	// The clock's timer is created in onCreate, so it ends with the activity.
	@Override
	protected void onDestroy() {
		clock_timer.cancel();
		super.onDestroy();
	}

	/**
	 * Any code that changes alarm rows calls this; it rereads every row, hands them to the adapter
	 * and recomputes the summary.
	 */
	final void populatelist() {
		data = db.ret_alarm_info();
		main_adapter.update(data);
		update_next();
	}

	/**
	 * Ranks activated alarms by minutes left (days*1440 + hours*60 + mins, so 1 d 2 h 5 m gives
	 * 1565). The first activated row sets the minimum, and a later row replaces it only when
	 * strictly smaller, so ties keep the earlier row.
	 */
	public void update_next() {
		ArrayList<Integer> min = new ArrayList<Integer>();
		int minimum = 0;
		boolean f = false;
		int counter = 0;
		int index = 0;
		String[] months = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October", "November",
				"December" };
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday",
				"Thursday", "Friday", "Saturday" };
		// find the soonest activated alarm
		while (f == false && counter < data.length) {
			if (data[counter].activated() == 1) {
				minimum = (data[counter].days_left() * 24 * 60 + data[counter]
						.hours_left() * 60 + data[counter].mins_left());
				min.add(counter);
				f = true;
			}
			counter++;
		}
		Log.i("1", "1");
		if (counter <= data.length) {
			Log.i("2", "1");
			// Resumes after the first activated row; each new strictly smaller row is appended to
			// min.
			for (int i = counter; i < data.length; i++) {
				if ((data[i].days_left() * 24 * 60 + data[i].hours_left()
						* 60 + data[i].mins_left()) < minimum
						&& data[i].activated() == 1) {
					minimum = (data[i].days_left() * 24 * 60
							+ data[i].hours_left() * 60 + data[i].mins_left());
					min.add(i);
				}
			}
			// Only the last entry of min is used, which is the row holding the smallest total.
			for (int j = 0; j < min.size(); j++)
				index = min.get(min.size() - 1);
		}
		// f stays false when no row is activated, so the else branch shows "No Alarm".
		if (data.length != 0 && f != false) {
			Log.i("4", "1");
			Calendar cal = Calendar.getInstance();
			// Finds the ring date by adding the remaining days, hours and minutes to now; adding
			// to DAY_OF_WEEK advances the date the same way as adding days.
			cal.add(Calendar.DAY_OF_WEEK, data[index].days_left());
			cal.add(Calendar.HOUR_OF_DAY, data[index].hours_left());
			cal.add(Calendar.MINUTE, data[index].mins_left());
			// DAY_OF_WEEK counts from 1 for Sunday, hence the -1; MONTH is already 0-based.
			String next_day = days[cal.get(Calendar.DAY_OF_WEEK) - 1];
			String next_month = months[cal.get(Calendar.MONTH)];
			String date = "" + cal.get(Calendar.DAY_OF_MONTH);
			// Ordinal suffix by day of month: 1, 21 and 31 take st, 22 takes nd, 11 and 12 fall
			// through to th.
			if (date.equals("1") || date.equals("21") || date.equals("31"))
				date += "st";
			else if (date.equals("2") || date.equals("22"))
				date += "nd";
			else if (date.equals("3") || date.equals("23"))
				date += "rd";
			else
				date += "th";

			next_date.setText(next_day + " " + date + " " + next_month);
			int time_hrs = data[index].time_hrs();
			String am_pm = "AM";
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.this);
			if(sp.getInt("set_24_hours", -1) != 1){
			// Converts the alarm's own 0–23 hour: 12 stays 12 PM, 17 becomes 5 PM, 0 becomes 12
			// AM.
			if (time_hrs > 11) {
				if (time_hrs > 12)
					time_hrs = time_hrs % 12;
				am_pm = "PM";
			}
			if (time_hrs == 0)
				time_hrs = 12;
			} else {
				am_pm = "";
			}
			next_time.setText(String.format("%02d:%02d " + am_pm, time_hrs,
					data[index].time_mins()));
			// Days are folded into hours: 1 d 2 h 5 m shows "In 26 hrs 5 mins".
			next_in.setText(String.format("In %d hrs %d mins", data[index]
					.days_left() * 24 + data[index].hours_left(), data[index]
					.mins_left()));
		} else {
			Log.i("3", "1");
			next_date.setText("");
			next_in.setText("");
			next_time.setText("No Alarm");
		}
	}

	/**
	 * Builds the same target class and request code as set_alarm. Extras play no part in
	 * PendingIntent matching, so omitting the id still finds the intent made for this id, which is
	 * then cancelled.
	 */
	public void cancel_pendings(int id) {
		Intent i = new Intent(Main.this, launch_alarm.class);
		PendingIntent pi = PendingIntent.getActivity(Main.this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		pi.cancel();
	}

	/**
	 * Schedules one RTC_WAKEUP launch of launch_alarm at the next whole minute after the offset.
	 * At 10:15:42 with 0/0/1, it adds 0 minutes and 18 s, giving 10:16:00. Setting again with the
	 * same id replaces the earlier alarm.
	 */
	public void set_alarm(int id, int day, int hr, int min) {
		PendingIntent pi;
		Intent i;
		int secs;
		i = new Intent(Main.this, launch_alarm.class);
		i.putExtra("id", id);
		pi = PendingIntent.getActivity(Main.this, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		secs = calendar.get(Calendar.SECOND);
		secs = 60 - secs;
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, (day * 24 * 60 + hr * 60 + min) - 1);
		calendar.add(Calendar.SECOND, secs);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add:
			add_alarm = new Intent(Main.this, Add_Alarm.class);
			add_alarm.putExtra("edit", 0);
			startActivity(add_alarm);
			break;
		case R.id.action_settings:
			Intent i = new Intent(Main.this, Settings.class);
			startActivity(i);
			break;
		// Same clear-all as the option dialog: delete each row, cancel its PendingIntent, reload.
		case R.id.action_clear:
			// delete all alarms
			for (int j = 0; j < data.length; j++) {
				db.delete(data[j].getid());
				cancel_pendings(data[j].getid());
			}
			populatelist();
			break;
		case R.id.action_rate:
			show_rate();
			break;
		case R.id.action_close:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the first launch done, stores the given value under SS and resets launch_count to 1.
	 */
	public void first_done(String IMEI) {
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt("first_launch", 0);
		editor.putString("SS", IMEI);
		editor.putInt("launch_count", 1);
		editor.commit();
	}

	public boolean check_first() {
		int i = PreferenceManager.getDefaultSharedPreferences(Main.this).getInt(
				"first_launch", -1);
		// -1 is the default, so true means first_launch was never written.
		if (i == -1)
			return true;
		else
			return false;
	}

	public boolean validate() {
		SharedPreferences app_prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		TelephonyManager telephonyManager = ((TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE));
		// True when the stored SS value equals the telephony device id.
		if (app_prefs.getString("SS", "").equals(telephonyManager.getDeviceId())
				|| app_prefs.getString("SS", "").equals(null))
			return true;
		else
			return false;
	}

	public void check_rate() {
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int count = -1;
		SharedPreferences.Editor editor = app_preferences.edit();
		// -1 marks rating finished: count stays -1 and -1 % 20 is -1, so no prompt. Otherwise the
		// stored count is incremented; 19 becomes 20 and opens the dialog, and an unset count of 0
		// becomes 1.
		if (!(app_preferences.getInt("launch_count", 0) == -1)) {
			count = app_preferences.getInt("launch_count", 0);
			count++;
			editor.putInt("launch_count", count);
		}
		if (count % 20 == 0) {
			show_rate();
		}
		Log.i("count", "" + count);
		editor.commit();
	}

	public void show_rate() {
		// The rating bars and button can only be found after setContentView; they are kept in
		// fields for the done listener to read.
		final Dialog di = new Dialog(Main.this);
		di.setTitle("Please Rate from your experience");
		di.setContentView(R.layout.rating);
		di.setCancelable(true);
		di.show();
		rate_feature = (RatingBar) di.findViewById(R.id.rate_features);
		rate_ui = (RatingBar) di.findViewById(R.id.rate_ui);
		rate_relaib = (RatingBar) di.findViewById(R.id.rate_reliablity);
		done = (Button) di.findViewById(R.id.rate_done);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate_total = rate_feature.getRating() + rate_relaib.getRating()
						+ rate_ui.getRating();
				SharedPreferences app_preferences = PreferenceManager
						.getDefaultSharedPreferences(Main.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				ConnectionDetector cd = new ConnectionDetector(Main.this);
				di.cancel();
				if (cd.isConnectingToInternet()) {
					// Stores -1 to stop later launch-count prompts, and only when a connection is
					// available.
					editor.putInt("launch_count", -1);
				}
					// Ratings of 3, 2 and 2 total 7, which is below 7.5, so only the thank-you
					// toast shows; higher totals offer the store page when online.
					if (rate_total < 7.5) {
						Toast.makeText(Main.this,
								"Thank you, we will try to improve our product",
								Toast.LENGTH_SHORT).show();
					} else {
						if (cd.isConnectingToInternet() == true) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									Main.this);
							alertDialog
									.setMessage("Would you be so kind as to rate our app in Market?");
							alertDialog.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// ACTION_VIEW on a market: URI opens the app's store
											// listing.
											Uri marketUri = Uri
													.parse("market://details?id=com.BitsnLogics.AlarmClockWise");
											Intent marketIntent = new Intent(
													Intent.ACTION_VIEW,
													marketUri);
											startActivity(marketIntent);
										}
									});
							alertDialog.setNegativeButton("NO, Later",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							alertDialog.show();
							editor.commit();
						} else {
							Toast.makeText(
									Main.this,
									"Thank you for your cooperation",
									Toast.LENGTH_SHORT).show();
						}
					}
			}
		});
	}

	/**
	 * Builds the custom option dialog opened by the Menu key; its eight icon/text views all route
	 * to onClick, whose branches cancel this dialog.
	 */
	public void option_menu() {
		option_dialog = new Dialog(Main.this);
		option_dialog.setTitle("Option Menu");
		option_dialog.setContentView(R.layout.dialog_menu);
		ImageView add_image, clear_image, rate_image, close_image;
		TextView add_Text, clear_Text, rate_Text, close_Text;
		add_image = (ImageView) option_dialog.findViewById(R.id.i_di_add);
		clear_image = (ImageView) option_dialog.findViewById(R.id.i_di_clear);
		rate_image = (ImageView) option_dialog.findViewById(R.id.i_di_rate);
		close_image = (ImageView) option_dialog.findViewById(R.id.i_di_close);
		add_Text = (TextView) option_dialog.findViewById(R.id.t_di_add);
		clear_Text = (TextView) option_dialog.findViewById(R.id.t_di_clear);
		rate_Text = (TextView) option_dialog.findViewById(R.id.t_di_rate);
		close_Text = (TextView) option_dialog.findViewById(R.id.t_di_close);

		add_image.setOnClickListener(this);
		clear_image.setOnClickListener(this);
		rate_image.setOnClickListener(this);
		close_image.setOnClickListener(this);
		add_Text.setOnClickListener(this);
		clear_Text.setOnClickListener(this);
		rate_Text.setOnClickListener(this);
		close_Text.setOnClickListener(this);
		Button cancel = (Button) option_dialog.findViewById(R.id.b_di_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				option_dialog.cancel();
			}
		});
		option_dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key opens the option dialog.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			option_menu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Runs on every finish, including the close entries, so the notification reflects the
		// latest next_date and next_time text.
		notification();
		super.finish();
	}

	/**
	 * With set_notification_icon at 1 and some alarm activated, posts an ongoing notification
	 * whose text is the next-alarm date and time and whose tap reopens Main. In every other case
	 * it cancels the notification with the same id.
	 */
	public void notification() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		noti_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (sp.getInt("set_notification_icon", -1) == 1) {
		Check_activated ca = new Check_activated(this);
		Log.i(ca.is_any_activated() + "", "activated");
		noti_intent = new Intent(Main.this, Main.class);
		noti_pend = PendingIntent.getActivity(this, noti_id, noti_intent, 0);
		noti = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.status_ico)
				.setContentTitle("Next alarm is set to ring on")
				.setTicker("Alarm is set to ring")
				.setContentText(next_date.getText() + " " + next_time.getText())
				.setWhen(System.currentTimeMillis()).setContentIntent(noti_pend)
				.setAutoCancel(false);
		noti.setOngoing(true);
		// if no activated alarm, cancel the notification
		if (!ca.is_any_activated()) {
			noti.setContentTitle("No activated alarm")
			.setTicker("No alarm is set to ring")
			.setContentText(null).setOngoing(false);
			noti_manager.cancel(noti_id);
		} else {
		noti_manager.notify(noti_id, noti.build());
		}
		} else {
			noti_manager.cancel(noti_id);
		}
	}
	public void settings_first(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		// Writes the defaults once, guarded by the settings_first flag, so later user changes are
		// not overwritten; the ongoing notification starts enabled.
		if(sp.getInt("settings_first", -1) == -1){
			e.putInt("set_notification_icon", 1);
			e.putInt("set_icon_ad", 1);
			e.putInt("set_smart_wall", 1);
			e.putInt("settings_first", 1);
			e.commit();
		}
	}

}
