/*
 * Lets the user build or edit an alarm on one form, then saves and schedules it. onCreate fills
 * the widgets through init_views. When the launching intent carries edit 1, an Alarm_info and a
 * list of tone links, init_views also restores that alarm, and only afterwards does set_listeners
 * attach the listeners. check_days, check_group_text and set_days keep the day labels consistent.
 * Tone choice goes out to Select_tone or a system audio picker and comes back in onActivityResult
 * as tone_links and tone_names. add_alarm validates through checked(), works out how long until
 * the alarm rings, replaces the database row, stores the tones and hands the delay to set_alarm
 * before closing.
 */
package com.sybevia.personoid;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;

public class Add_Alarm extends SherlockActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
	String description;
	CheckedTextView everyDay, weekends,weekdays,mon,tue,wed,thu,fri,sat,sun;
	TextView tone_selected_count;
	RadioButton repeat_button;
	EditText description_v, nap_hrs, nap_mins,snooze_time_v,auto_snooze_v;
	CheckBox vibrate_v, light_effects_v,fade_in_v,speak_time_v,speak_weather_v;
	RadioGroup repeat_v,alarm_method;
	SeekBar volume_v;

	Spinner alarm_tone_v,barrier;
	Button select_tone,add,try_button;
	TextView text_hurdle;
	
	char repeat;
	int[] alarm_time = new int[3];
	/**
	 * Mirror of the seven day labels, indexed Sunday 0 through Saturday 6 so that
	 * Calendar.DAY_OF_WEEK minus one addresses it; set_days refreshes it at the end of every
	 * check_days call.
	 */
	int[] days=new int[7];
	int[] nap_time=new int[2];
	/**
	 * Alarm being edited, read from the "alarm_info" extra; its fields are only read when edit is
	 * 1.
	 */
	Alarm_info a_info;
	
	Intent ringtone_list, try_intent;
	/**
	 * Positions last returned by Select_tone as "selected_pos", passed back so that activity can
	 * show the earlier selection; null until the first accepted result.
	 */
	ArrayList<Integer> tone_pos;
	/**
	 * Tone names for display and file paths or links for saving; add_alarm stores tone_links, and
	 * checked() refuses to save while it is empty.
	 */
	ArrayList<String> tone_names, tone_links;
	/**
	 * Tone type string last returned by Select_tone; a later result of the same type is accepted
	 * even with nothing selected.
	 */
	String old_tone_type,alarm_tone;
	
	/**
	 * edit is 1 when an existing alarm is being changed. old_tone_pos is the spinner position of
	 * the last accepted tone source and keeps tone_item_click from reopening a picker when the
	 * spinner is set back in code.
	 */
	int edit, snooze_time, auto_snooze, max_snoozes, volume, dismiss_barrier,snooze_barrier,spinner_pos,old_tone_pos;
	boolean vibrate,play_in_silent,light_effects,speak_time,speak_weather,fade_in;
	
	ArrayAdapter<CharSequence> alert_tones_options;
	ArrayAdapter<CharSequence> barrier_options;
	TimePicker alarm_timePicker;
	LinearLayout layout_alarm_heading, layout_nap_time, layout_days_groups, layout_nap_heading, layout_days;
	RelativeLayout layout_radio;
	ImageButton obstacle_button;
	CheckBox obstacle;
	
	/**
	 * Request codes that tell onActivityResult whether a result came from the system file chooser
	 * or from Select_tone.
	 */
	private static final int FILE_MANAGER_ID=2;
	private static final int SPINNER_TONE=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_alarm);
		// init_views runs before set_listeners, so restoring an edited alarm, including
		// repeat_v.check, does not trigger onCheckedChanged on the repeat group and overwrite the
		// restored days.
		init_views();
		set_listeners();
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);
		}

	/**
	 * Shared click handler for the day labels, tone button, save button, hurdle preview and hurdle
	 * help text; the branch depends on the type or identity of the clicked view.
	 */
	public void onClick(View v) {
		if(v instanceof CheckedTextView)
		{
			// Tapping a day in Once mode switches to Repeat. The repeat_v.check call fires
			// onCheckedChanged, which checks every day, so the clearing steps must come after it.
			// check_days for weekends leaves only Saturday and Sunday, and unchecking those two
			// and the weekends label clears every day. The tapped label is then applied alone
			// below, e.g. tapping Tuesday leaves Tuesday as the only day.
			if(repeat_v.getCheckedRadioButtonId()==R.id.repeat_once)
			{
				repeat_v.check(R.id.repeat_repeat);
				Toast.makeText(this, "Repeat method changed from Once to Repeat", Toast.LENGTH_SHORT).show();
				check_days(R.id.weekends);
				uncheck_text(weekends);
				uncheck_text(sat);
				uncheck_text(sun);
			}
			check_days(v.getId());
		}
		else if(v==select_tone)
		{
			// Position 0 of the tone spinner is not a tone source, so there is nothing to open.
			if(alarm_tone_v.getSelectedItemPosition()==0)
			{
				Toast.makeText(this, "First select alarm tone type above", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Resetting old_tone_pos forces tone_item_click to reopen the picker even though
				// the spinner position has not changed.
				old_tone_pos=-1;
				tone_item_click(alarm_tone_v.getSelectedItemPosition());
			}
		}
		else if(v==add)
		{
			add_alarm();
		}
		
		else if(v==try_button)
		{
			Class<?> hurdle = null;
			Log.i("wtf1","wtf");

			Log.i("wtf2","wtf");
			// Hurdle spinner positions 1 to 4 map to the four hurdle activities. Position 0 means
			// none and 5 means a random pick; neither of those launches a preview.
			if(barrier.getSelectedItemPosition()==0)
			{
				Toast.makeText(this, "No hurdle selected", Toast.LENGTH_SHORT).show();
			}
			else if(barrier.getSelectedItemPosition()==1)
			{
				hurdle=Captcha_a.class;
			}				
			else if(barrier.getSelectedItemPosition()==2)
			{
				hurdle=Math_a.class;
			}
			else if(barrier.getSelectedItemPosition()==3)
			{
				hurdle = AscDsc_a.class;
			}
			else if(barrier.getSelectedItemPosition()==4)
			{
				hurdle=Days_a.class;
			}
			else if(barrier.getSelectedItemPosition()==5)
			{
				Toast.makeText(this, "Random hurdle would be choosen from the above mentioned options", Toast.LENGTH_SHORT).show();
			}
			Log.i("wtf3","");
			if(barrier.getSelectedItemPosition()==0 || barrier.getSelectedItemPosition()==5)
			{
				
			}
			else 
			{
				Log.i("wtf4","wtf "+barrier.getSelectedItemPosition());
				try_intent=new Intent(this,hurdle);		
				Log.i("wtf5","wtf");

				// The "try" extra marks this launch as a preview rather than a ringing alarm.
				try_intent.putExtra("try",1);
				Log.i("wtf6","wtf");

				startActivity(try_intent);
				Log.i("wtf7","wtf");

			}
		}
		else if(v==text_hurdle)
		{
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
			alertDialog.setMessage("Its an small activity to perform a basic task while snoozing or stopping alarm to make your mind active.");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Choosing Once clears every day and choosing Repeat checks all seven. The method group swaps
	 * the clock and day sections for the nap duration section and back.
	 */
	public void onCheckedChanged(RadioGroup group, int rid) {
		if(group==repeat_v)
		{
			if(group.getCheckedRadioButtonId()==R.id.repeat_once)
			{
				check_days(R.id.repeat_once);
			}
			else if(group.getCheckedRadioButtonId()==R.id.repeat_repeat)
			{
				check_days(R.id.everyDay);
			}
		}
		else if(group==alarm_method)
		{
			if(group.getCheckedRadioButtonId()==R.id.method_nap)
			{
				layout_alarm_heading.setVisibility(View.GONE);
				alarm_timePicker.setVisibility(View.GONE);
				layout_radio.setVisibility(View.GONE);
				layout_days_groups.setVisibility(View.GONE);
				layout_days.setVisibility(View.GONE);
				layout_nap_heading.setVisibility(View.VISIBLE);
				layout_nap_time.setVisibility(View.VISIBLE);
			}
			else if(group.getCheckedRadioButtonId()==R.id.method_time)
			{
				layout_alarm_heading.setVisibility(View.VISIBLE);
				alarm_timePicker.setVisibility(View.VISIBLE);
				layout_radio.setVisibility(View.VISIBLE);
				layout_days_groups.setVisibility(View.VISIBLE);
				layout_days.setVisibility(View.VISIBLE);
				layout_nap_heading.setVisibility(View.GONE);
				layout_nap_time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each selection on the tone spinner, including those made by setSelection in this class, goes
	 * through tone_item_click, which ignores position 0 and the position already held in
	 * old_tone_pos.
	 */
	public void onItemSelected(AdapterView<?> list, View v, int pos, long id) {
		tone_item_click(pos);
	}
	public void onNothingSelected(AdapterView<?> parent) {}
	

	/**
	 * Finds every widget and sets defaults: snooze 5, auto snooze 0, every day with Repeat, clock
	 * method. In edit mode it then copies the stored alarm back into the form. The repeat group
	 * has no listener yet, so day state is set by calling check_days directly. The method group's
	 * listener is attached here, so its check calls already toggle the sections.
	 */
	public void init_views() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		a_info = (Alarm_info) getIntent().getSerializableExtra("alarm_info");
		edit = getIntent().getIntExtra("edit", -1);
		everyDay=(CheckedTextView) findViewById(R.id.everyDay);
		weekends=(CheckedTextView) findViewById(R.id.weekends);
		weekdays=(CheckedTextView) findViewById(R.id.weekdays);
		mon=(CheckedTextView) findViewById(R.id.mon);
		tue=(CheckedTextView) findViewById(R.id.tue);
		wed=(CheckedTextView) findViewById(R.id.wed);
		thu=(CheckedTextView) findViewById(R.id.thu);
		fri=(CheckedTextView) findViewById(R.id.fri);
		sat=(CheckedTextView) findViewById(R.id.sat);
		sun=(CheckedTextView) findViewById(R.id.sun);
		tone_selected_count=(TextView) findViewById(R.id.tone_selected_count);
		description_v = (EditText) findViewById(R.id.description);
		nap_hrs=(EditText) findViewById(R.id.nap_hrs);
		nap_mins=(EditText) findViewById(R.id.nap_mins);
		
		
		snooze_time_v=(EditText) findViewById(R.id.snooze_time);
		auto_snooze_v=(EditText) findViewById(R.id.auto_snooze);
		repeat_v=(RadioGroup) findViewById(R.id.repeat);
		repeat_button=(RadioButton) findViewById(R.id.repeat_once);
		alarm_method=(RadioGroup) findViewById(R.id.method);
		volume_v = (SeekBar) findViewById(R.id.volume_seekBar);
		alarm_tone_v = (Spinner) findViewById(R.id.alarm_tone_spinner);
		barrier=(Spinner) findViewById(R.id.spinner_barrier);
		vibrate_v=(CheckBox) findViewById(R.id.vibrate);
		light_effects_v=(CheckBox) findViewById(R.id.flash_light);
		speak_time_v=(CheckBox) findViewById(R.id.speak_time);
		alarm_timePicker = (TimePicker) findViewById(R.id.alarm_timePicker);
		// The 24-hour view is used only when the stored preference is exactly 1; a missing key
		// reads as -1.
		if(sp.getInt("set_24_hours", -1)==1)
			alarm_timePicker.setIs24HourView(true);
		select_tone = (Button) findViewById(R.id.select_tone);
		add = (Button) findViewById(R.id.add_alarm);
		try_button=(Button) findViewById(R.id.add_try);
		add.setOnClickListener(this);
		snooze_time_v.setText("5");
		auto_snooze_v.setText("0");
		
		
		text_hurdle = (TextView) findViewById(R.id.hurdle_text);
		text_hurdle.setOnClickListener(this);
		layout_alarm_heading = (LinearLayout) findViewById(R.id.l_head_time);
		layout_radio = (RelativeLayout) findViewById(R.id.l_radio);
		layout_days_groups = (LinearLayout) findViewById(R.id.l_group_day);
		layout_days = (LinearLayout) findViewById(R.id.l_days);
		layout_nap_heading = (LinearLayout) findViewById(R.id.l_head_nap);
		layout_nap_time = (LinearLayout) findViewById(R.id.l_nap_time);
		check_days(R.id.everyDay);
		repeat_v.check(R.id.repeat_repeat);
		
		alert_tones_options = ArrayAdapter.createFromResource(this, R.array.alert_tones_options,
				android.R.layout.simple_spinner_item);
		alert_tones_options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarm_tone_v.setAdapter(alert_tones_options);
		
		barrier_options = ArrayAdapter.createFromResource(this, R.array.barrier_options,
				android.R.layout.simple_spinner_item);
		barrier_options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		barrier.setAdapter(barrier_options);
		
		snooze_time_v.setFocusableInTouchMode(true);
		tone_links = new ArrayList<String>();
		tone_names = new ArrayList<String>();
		old_tone_type = "";
		old_tone_pos = 0;
		alarm_method.setOnCheckedChangeListener(this);
		alarm_method.check(R.id.method_time);
		if (edit == 1)
		{
			description_v.setText(""+a_info.getdesc());
			if (a_info.nap == 0) {
				alarm_method.check(R.id.method_time);
				alarm_timePicker.setCurrentHour(a_info.time_hrs());
				alarm_timePicker.setCurrentMinute(a_info.time_mins());
				layout_alarm_heading.setVisibility(View.VISIBLE);
				alarm_timePicker.setVisibility(View.VISIBLE);
				layout_radio.setVisibility(View.VISIBLE);
				layout_days_groups.setVisibility(View.VISIBLE);
				layout_days.setVisibility(View.VISIBLE);
				layout_nap_heading.setVisibility(View.GONE);
				layout_nap_time.setVisibility(View.GONE);
			} else {
				// A nap is shown as the time remaining from now to its stored clock time,
				// borrowing an hour when minutes go negative and wrapping past midnight. Example:
				// stored 07:10, now 22:30: minutes 10-30 = -20 become 40 with hours 7-22-1 = -16,
				// which wraps to 8, giving 8 h 40 min.
				int hour_left = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int min_left = a_info.time_mins()
						- Calendar.getInstance().get(Calendar.MINUTE);
				hour_left = a_info.time_hrs() - hour_left;
				if (min_left < 0) {
					min_left += 60;
					hour_left--;
				}
				if (hour_left < 0) {
					hour_left += 24;
				}
				nap_hrs.setText("" + hour_left);
				nap_mins.setText("" + min_left);
				alarm_method.check(R.id.method_nap);
				repeat_v.check(R.id.repeat_once);
				layout_alarm_heading.setVisibility(View.GONE);
				alarm_timePicker.setVisibility(View.GONE);
				layout_radio.setVisibility(View.GONE);
				layout_days_groups.setVisibility(View.GONE);
				layout_days.setVisibility(View.GONE);
				layout_nap_heading.setVisibility(View.VISIBLE);
				layout_nap_time.setVisibility(View.VISIBLE);
			}
			if (a_info.repeat() == 0) {
				repeat_v.check(R.id.repeat_once);
				check_days(R.id.repeat_once);
			} else {
				// check_days for repeat_once clears every day first, so only the stored days end
				// up checked. Because the repeat group has no listener yet, checking Repeat does
				// not re-check all days. An exact pattern lights the matching group label; any
				// other mix checks single days only.
				check_days(R.id.repeat_once);
				repeat_v.check(R.id.repeat_repeat);
				if ((a_info.days[1] == 1 && a_info.days[2] == 1
						&& a_info.days[3] == 1 && a_info.days[4] == 1 && a_info.days[5] == 1
						&& a_info.days[0] == 0 && a_info.days[6] == 0)) {
					check_days(R.id.weekdays);
				} else if ((a_info.days[0] == 1 && a_info.days[6] == 1
						&& a_info.days[1] == 0 && a_info.days[2] == 0
						&& a_info.days[3] == 0 && a_info.days[4] == 0 && a_info.days[5] == 0)) {
					check_days(R.id.weekends);
				} else if (a_info.days[0] == 1 && a_info.days[1] == 1
						&& a_info.days[2] == 1 && a_info.days[3] == 1 && a_info.days[4] == 1
						&& a_info.days[5] == 1 && a_info.days[6] == 1) {
					check_days(R.id.everyDay);
				} else {
					if (a_info.days[0] == 1) {
						check_text(sun);
					}
					if (a_info.days[1] == 1) {
						check_text(mon);
					}
					if (a_info.days[2] == 1) {
						check_text(tue);
					}
					if (a_info.days[3] == 1) {
						check_text(wed);
					}
					if (a_info.days[4] == 1) {
						check_text(thu);
					}
					if (a_info.days[5] == 1) {
						check_text(fri);
					}
					if (a_info.days[6] == 1) {
						check_text(sat);
					}
				}
			}
			tone_links = null;
			// A copy of the links passed by the caller becomes the starting tone list, so saving
			// an edit without reopening a picker keeps the old tones.
			tone_links = new ArrayList<String>(getIntent().getStringArrayListExtra("links"));
			// The names are not stored, so the links stand for them in the tone count.
			tone_names = new ArrayList<String>(tone_links);
			if (tone_links.size() == 1)
				tone_selected_count.setText("1 Alarm tone selected");
			else
				tone_selected_count.setText(tone_links.size()
						+ " Alarm tones selected");
			// The remaining settings are restored as stored. The button label becomes Edit, and
			// the same add_alarm path replaces the alarm.
			volume_v.setProgress(a_info.vol());
			snooze_time_v.setText(""+a_info.snooze_duration());
			auto_snooze_v.setText(""+a_info.auto_snooze);
			barrier.setSelection(a_info.barrier());
			if (a_info.vibrate() == 1) {
				vibrate_v.setChecked(true);
			} else {
				vibrate_v.setChecked(false);
			}
			if (a_info.flash() == 1) {
				light_effects_v.setChecked(true);
			} else {
				light_effects_v.setChecked(false);
			}
			if (a_info.speak_time() == 1) {
				speak_time_v.setChecked(true);
			} else {
				speak_time_v.setChecked(false);
			}
			add.setText("Edit");

		}

	}

	/**
	 * All day labels share onClick. On the Go action the description field hides the soft keyboard
	 * and reports the action handled; other actions fall through to default handling.
	 */
	public void set_listeners()	{
		everyDay.setOnClickListener(this);
		mon.setOnClickListener(this);
		tue.setOnClickListener(this);
		wed.setOnClickListener(this);
		thu.setOnClickListener(this);
		fri.setOnClickListener(this);
		sat.setOnClickListener(this);
		sun.setOnClickListener(this);
		weekdays.setOnClickListener(this);
		weekends.setOnClickListener(this);
		repeat_v.setOnCheckedChangeListener(this);
		alarm_method.setOnCheckedChangeListener(this);
		alarm_tone_v.setOnItemSelectedListener(this);
		select_tone.setOnClickListener(this);
		try_button.setOnClickListener(this);

		description_v.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO)
				{     
					@SuppressWarnings("static-access")
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(description_v.getWindowToken(), 0);
					handled = true;
				} 
				return handled;
			}
		});
	}

	/**
	 * Applies a tap or a preset to the day labels. A single day toggles and the group labels are
	 * recomputed; a group id sets the full seven-day pattern; repeat_once clears every day.
	 * set_days runs last in every case, so days matches the labels.
	 */
	public void check_days(int vid) {
		CheckedTextView temp_ctv;
		if(vid==R.id.mon || vid==R.id.tue || vid==R.id.wed || vid==R.id.thu || vid==R.id.fri || vid==R.id.sat || vid==R.id.sun)
		{
			temp_ctv = (CheckedTextView) findViewById(vid);
			toggle_text(temp_ctv);
			check_group_text();
		}
		else if(vid==R.id.everyDay)
		{
			check_text(everyDay);
			uncheck_text(weekends);
			uncheck_text(weekdays);
			check_text(mon);
			check_text(tue);
			check_text(wed);
			check_text(thu);
			check_text(fri);
			check_text(sat);
			check_text(sun);
		}
		else if(vid==R.id.weekends)
		{
			uncheck_text(everyDay);
			check_text(weekends);
			uncheck_text(weekdays);
			uncheck_text(mon);
			uncheck_text(tue);
			uncheck_text(wed);
			uncheck_text(thu);
			uncheck_text(fri);
			check_text(sat);
			check_text(sun);
		}
		else if(vid==R.id.weekdays)
		{
			uncheck_text(everyDay);
			uncheck_text(weekends);
			check_text(weekdays);
			check_text(mon);
			check_text(tue);
			check_text(wed);
			check_text(thu);
			check_text(fri);
			uncheck_text(sat);
			uncheck_text(sun);
		}
		else if(vid==R.id.repeat_once)
		{
			// Reuses the weekends preset to clear Monday to Friday and all group labels, then
			// unchecks the two weekend days as well.
			check_days(R.id.weekends);
			uncheck_text(weekends);
			uncheck_text(sat);
			uncheck_text(sun);
		}
		set_days();
	}

	/**
	 * Checked labels use the full text colour; uncheck_text and toggle_text use the same colour
	 * with an added alpha component, so unchecked days look faded.
	 */
	public void check_text(CheckedTextView ctv)
	{
		ctv.setChecked(true);
		ctv.setTextColor(Color.parseColor("#262525"));
	}

	public void uncheck_text(CheckedTextView ctv)
	{
		ctv.setChecked(false);
		ctv.setTextColor(Color.parseColor("#50262525"));
	}

	public void toggle_text(CheckedTextView ctv)
	{
		if(ctv.isChecked()==true)
		{
			ctv.setChecked(false);
			ctv.setTextColor(Color.parseColor("#50262525"));
		}
		else
		{
			ctv.setChecked(true);
			ctv.setTextColor(Color.parseColor("#262525"));
		}
	}

	/**
	 * After a single toggle, checks the group label that exactly matches the seven days; a mix
	 * matching no group clears all group labels. Clearing the last day switches the repeat group
	 * to Once, whose listener then runs check_days for repeat_once. Example: with every day
	 * checked, turning off Saturday matches no group and falls to the last branch.
	 */
	public void check_group_text()
	{
		if((mon.isChecked()==true && tue.isChecked()==true && wed.isChecked()==true && thu.isChecked()==true && fri.isChecked()==true) && (sat.isChecked()==false && sun.isChecked()==false))
		{
			check_text(weekdays);
		}
		else if((mon.isChecked()==false && tue.isChecked()==false && wed.isChecked()==false && thu.isChecked()==false && fri.isChecked()==false) && (sat.isChecked()==true && sun.isChecked()==true))
		{
			check_text(weekends);
		}
		else if((mon.isChecked()==true && tue.isChecked()==true && wed.isChecked()==true && thu.isChecked()==true && fri.isChecked()==true) && (sat.isChecked()==true && sun.isChecked()==true))
		{
			check_text(everyDay);
		}
		else if((mon.isChecked()==false && tue.isChecked()==false && wed.isChecked()==false && thu.isChecked()==false && fri.isChecked()==false) && (sat.isChecked()==false && sun.isChecked()==false))
		{
			uncheck_text(weekdays);
			uncheck_text(weekends);
			uncheck_text(everyDay);
			repeat_v.check(R.id.repeat_once);
			Toast.makeText(this, "Repeat method changed from Repeat to Once", Toast.LENGTH_SHORT).show();
		}
		else
		{
			uncheck_text(weekdays);
			uncheck_text(weekends);
			uncheck_text(everyDay);
		}
	}

	/**
	 * Writes the label states into days, Sunday at index 0.
	 */
	public void set_days()
	{
		if(sun.isChecked()==true)
			days[0]=1;
		else
			days[0]=0;
		if(mon.isChecked()==true)
			days[1]=1;
		else
			days[1]=0;
		if(tue.isChecked()==true)
			days[2]=1;
		else
			days[2]=0;
		if(wed.isChecked()==true)
			days[3]=1;
		else
			days[3]=0;
		if(thu.isChecked()==true)
			days[4]=1;
		else
			days[4]=0;
		if(fri.isChecked()==true)
			days[5]=1;
		else
			days[5]=0;
		if(sat.isChecked()==true)
			days[6]=1;
		else
			days[6]=0;
	}

	/**
	 * Positions 1 to 6 open Select_tone with the matching tone type and the previous selections;
	 * position 7 opens the system picker for an audio file. Nothing happens for 0 or for the
	 * position already in old_tone_pos, which stops setSelection calls made in this class from
	 * opening a picker again.
	 */
	public void tone_item_click(int pos) {
		
		if(pos!=0 && pos!=old_tone_pos && pos!=7)
		{
			ringtone_list = new Intent(this, Select_tone.class);
			switch (pos)
			{
				case 1: ringtone_list.putExtra("tone_type", "Ringtones");
				break;
				case 2: ringtone_list.putExtra("tone_type", "Alarm Tones");
				break;
				case 3: ringtone_list.putExtra("tone_type", "Music");
				break;
				case 4: ringtone_list.putExtra("tone_type", "Albums");
				break;
				case 5: ringtone_list.putExtra("tone_type", "Artists");
				break;
				case 6: ringtone_list.putExtra("tone_type", "Playlists");
				break;
			}
			ringtone_list.putExtra("tone_pos", tone_pos);
			ringtone_list.putExtra("old_tone_type", old_tone_type);
			startActivityForResult(ringtone_list, SPINNER_TONE);
		}
		else if(pos==7 && pos!=old_tone_pos)
		{					
			// The spinner goes back to the previous source at once, so a cancelled file pick
			// leaves the old choice shown; a successful pick sets position 7 in onActivityResult.
			// This setSelection lands on old_tone_pos, so the listener ignores it.
			alarm_tone_v.setSelection(old_tone_pos);			
			Intent file_manager=new Intent();
			file_manager.setType("audio/mp3");
			file_manager.setAction(Intent.ACTION_GET_CONTENT);
			try {
				startActivityForResult(Intent.createChooser(file_manager,"Select Audio file"), FILE_MANAGER_ID);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this,"Please install a File Manager.",Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving the tone lists as they were.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case SPINNER_TONE:

				ArrayList<Integer> check = new ArrayList<Integer>(data.getIntegerArrayListExtra("selected_pos"));
				// A result is taken when it selects at least one tone or returns the same tone
				// type as before, which lets the user clear a selection within that type.
				// Otherwise the spinner goes back to the previous source if tones exist; with no
				// tones it returns to position 0.
				if (check.size() > 0 ||old_tone_type.equals(data.getStringExtra("val_rec")))
				{
					tone_pos = new ArrayList<Integer>(data.getIntegerArrayListExtra("selected_pos"));
					tone_names = new ArrayList<String>(data.getStringArrayListExtra("selected_names"));
					tone_links = new ArrayList<String>(data.getStringArrayListExtra("selected_links"));
					old_tone_type = data.getStringExtra("val_rec");
					old_tone_pos = alarm_tone_v.getSelectedItemPosition();
				}
				else
				{
					if(tone_names.size()>0)
					alarm_tone_v.setSelection(old_tone_pos);								
				}
				if(tone_names.size()<1)
				{
					alarm_tone_v.setSelection(0);	
				}
				print_arraylist_str(tone_names);
				print_arraylist_str(tone_links);
				if (tone_names.size() == 1)
					tone_selected_count.setText("1 Alarm tone selected");
				else
					tone_selected_count.setText(tone_names.size()+ " Alarm tones selected");
				break;
			// A file pick replaces all earlier tones with at most one entry. old_tone_pos is set
			// to 7 before setSelection, so the resulting listener call does not open the chooser
			// again.
			case FILE_MANAGER_ID:	
				Uri audioFileUri = data.getData();
				 tone_links = null;
			        tone_links = new ArrayList<String>();
			        try {
						// A link with no file path is left out, so saving asks for a tone.
						String path = getPath(this, audioFileUri);
						if (path != null)
							tone_links.add(path);
						Log.i("link", "" + path);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
			        tone_names = null;
			        tone_names = new ArrayList<String>();
			        if (tone_links.size() > 0)
			        	tone_names.add(audioFileUri.getPath());
				old_tone_pos=7;
				alarm_tone_v.setSelection(7);	
				tone_selected_count.setText(tone_names.size()+ " Alarm tone selected");
				Log.i("here","");
				break;
			}
		}
	}
	 /**
	  * Turns a content or file Uri into a filesystem path. Content Uris are queried for the
	  * "_data" column, and file Uris give their path directly. Any other scheme, an empty cursor
	  * or any exception while querying yields null; an opened cursor is closed in every case.
	  */
	 public static String getPath(Context context, Uri uri) throws URISyntaxException {
	        if ("content".equalsIgnoreCase(uri.getScheme())) {
	            String[] projection = { "_data" };
	            Cursor cursor = null;

	            try {
	                cursor = context.getContentResolver().query(uri, projection, null, null, null);
	                int column_index = cursor.getColumnIndexOrThrow("_data");
	                if (cursor.moveToFirst()) {
	                    return cursor.getString(column_index);
	                }
	            } catch (Exception e) {
	            } finally {
	                if (cursor != null)
	                    cursor.close();
	            }
	        }
	        else if ("file".equalsIgnoreCase(uri.getScheme())) {
	            return uri.getPath();
	        }

	        return null;
	    }

	public void print_arraylist(ArrayList<Integer> list) {
		for (int i = 0; i < list.size(); i++) {}
	}

	/**
	 * Logs each entry, using the entry itself as the log tag.
	 */
	public void print_arraylist_str(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++)
			Log.i(list.get(i), "links");
	}

	@SuppressLint("NewApi")
	public void add_alarm()	{
		if(checked()!=1)
			return;
		Db_alarm db=new Db_alarm(this);
		int hour_left, min_left;
		Calendar temp_cal,cal;

		String description=description_v.getText().toString();
		// An empty description is stored as "Alarm".
		if(description.length()==0)
			description="Alarm";
		int nap=alarm_method.getCheckedRadioButtonId()==R.id.method_time?0:1;
		int repeat=repeat_v.getCheckedRadioButtonId()==R.id.repeat_repeat?1:0;
		int hrs,mins;
		if(nap==0)
		{
			hrs=alarm_timePicker.getCurrentHour();
			mins=alarm_timePicker.getCurrentMinute();
		}
		else
		{
			// checked() has already parsed these fields and rejected empty or out-of-range values,
			// so parseInt succeeds here.
			hrs=Integer.parseInt(nap_hrs.getText().toString());
			mins=Integer.parseInt(nap_mins.getText().toString());
			repeat=-1;
		}
		int s=sat.isChecked()==true?1:0;
		int su=sun.isChecked()==true?1:0;
		int m=mon.isChecked()==true?1:0;
		int t=tue.isChecked()==true?1:0;
		int w=wed.isChecked()==true?1:0;
		int th=thu.isChecked()==true?1:0;
		int f=fri.isChecked()==true?1:0;
		int vol=volume_v.getProgress();
		int snooze_dur=Integer.parseInt(snooze_time_v.getText().toString());
		int auto_snooze=Integer.parseInt(auto_snooze_v.getText().toString());
		int max_snooze=0;
		int barrier_option=barrier.getSelectedItemPosition();
		int vibrate=vibrate_v.isChecked()==true?1:0;
		int force_wakeup=0;
		int flash=light_effects_v.isChecked()==true?1:0;
		int speak_time=speak_time_v.isChecked()==true?1:0;
		int days_left=0;
		int[] day = new int[7];
		day[0]=sun.isChecked()==true?1:0;
		day[1]=mon.isChecked()==true?1:0;
		day[2]=tue.isChecked()==true?1:0;
		day[3]=wed.isChecked()==true?1:0;
		day[4]=thu.isChecked()==true?1:0;
		day[5]=fri.isChecked()==true?1:0;
		day[6]=sat.isChecked()==true?1:0;
		if(nap==0)
		{
			// Offset from now to the chosen clock time, borrowing an hour when minutes go
			// negative. days starts as today's index (DAY_OF_WEEK minus one, Sunday 0). If the
			// time has already passed today, the offset wraps by 24 hours and days moves to
			// tomorrow. Example: Wednesday 22:30, alarm 07:10: min_left 40; hour_left 7-22-1 = -16
			// becomes 8; days goes from 3 to 4, Thursday.
			hour_left = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			min_left = mins - Calendar.getInstance().get(Calendar.MINUTE);
			int days = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			hour_left = hrs- hour_left;
			if (min_left < 0) {
				min_left += 60;
				hour_left--;
			}
			days--;
			if (hour_left < 0) {
				days++;
				hour_left += 24;
			}
			// In Once mode the ringing day is whatever weekday now plus the offset falls on. That
			// day is marked in day and copied into the per-day values, so the stored row names it.
			if(repeat==0)
			{
				Log.i("days _left hour_left min_left ",days_left+" "+hour_left+" "+min_left);
				temp_cal=Calendar.getInstance();
				temp_cal.add(Calendar.HOUR_OF_DAY, hour_left);
				temp_cal.add(Calendar.MINUTE,min_left);
				// Set for the current minute, it rings tomorrow, as a daily alarm does.
				if(hour_left==0 && min_left==0)
					temp_cal.add(Calendar.DAY_OF_YEAR,1);
				day[temp_cal.get(Calendar.DAY_OF_WEEK)-1]=1;
				Log.i("day",""+temp_cal.get(Calendar.DAY_OF_WEEK));
				su=day[0];m=day[1];t=day[2];w=day[3];th=day[4];f=day[5];s=day[6];
			}
			// In Repeat mode this walks forward from the target day for at most seven days until
			// it finds a checked day; each skipped day adds 24 hours and one to days_left.
			// hour_left is then reduced by the same amount, so it stays within the day while
			// days_left carries the whole days. Example: Thursday unchecked, Friday checked:
			// hour_left 8 becomes 32 with days_left 1, then drops back to 8, giving 1 day 8 h 40
			// min.
			int i=0,found=0;
			while(i<7 && found==0 && repeat==1)
			{
				days%=7;
				if(day[days]==1)
					found=1;
				else
				{
					hour_left+=24;
					days++;
					if(hour_left>=24)
						days_left++;
				}
				i++;
			}
			hour_left-=days_left*24;
			cal=Calendar.getInstance();
			int cur_day=cal.get(Calendar.DAY_OF_WEEK);
			// A zero offset means the chosen minute is the current one. The walk then starts at
			// DAY_OF_WEEK modulo 7, which as an index is tomorrow, and counts every step including
			// the one that finds a day. A checked tomorrow therefore gives days_left 1, a full 24
			// hours. In Once mode tomorrow was already marked above, so this also yields one day.
			if(days_left==0 && hour_left==0 && min_left==0)
			{
				i=0;
				found=0;
				cur_day%=7;
				while(i<7 && found==0 &&(repeat==1 || repeat==0))
				{
					cur_day%=7;
					if(day[cur_day]==1)
					{
						found=1;
						days_left++;
					}
					else
					{
						cur_day++;
						days_left++;
					}
					i++;
				}
			}
		}
		else
		{
			// A nap has no weekdays, so every day is cleared.
			if(repeat==-1)
			{
				day[0]=0;
				day[1]=0;
				day[2]=0;
				day[3]=0;
				day[4]=0;
				day[5]=0;
				day[6]=0;
				Log.i("fucking ff","bc");
			}
			cal=Calendar.getInstance();
			// For a nap the entered duration is the delay itself. hrs and mins become the clock
			// time the nap ends, carrying minutes into hours and wrapping past midnight. Example:
			// now 22:30, nap 2 h 45: mins 75 becomes 15 with hrs 25, which wraps to 1, so 01:15 is
			// stored.
			hour_left=hrs;
			min_left=mins;
			hrs+=cal.get(Calendar.HOUR_OF_DAY);
			mins+=cal.get(Calendar.MINUTE);
			if(mins>=60)
			{
				hrs+=1;
				mins=mins%60;
			}
			if(hrs>=24)
				hrs=hrs%24;
			cal.add(Calendar.HOUR_OF_DAY, hrs);
			cal.add(Calendar.MINUTE, mins);
			su=day[0];m=day[1];t=day[2];w=day[3];th=day[4];f=day[5];s=day[6];
		}
		int id=-1,activated;

		activated=1;
		boolean valid=true;
		if(valid)
		{
			int cur_id=-1;
			// Editing deletes the old row and inserts the new one with the same id. A new alarm
			// passes -1, and its id is read back with return_last_id. The tone links are then
			// stored under whichever id the alarm ends up with.
			if(edit==1)
			{
				cur_id=a_info.getid();
				db.delete(a_info.getid());
			}

			// The last-but-one argument is the total delay in minutes: 1 day 8 h 40 min gives 1440
			// + 480 + 40 = 1960.
			db.insert_alarm_info(cur_id, description, nap, hrs, mins, repeat, s, su, m, t, w, th, f, vol, snooze_dur, auto_snooze, max_snooze, barrier_option, vibrate, force_wakeup, flash, speak_time, hour_left, min_left,  days_left, days_left*1440+hour_left*60+min_left, activated);
			id=db.return_last_id();
			if(edit!=1)
				db.tone_settings(id,tone_links);
			else
			{
				db.tone_settings(cur_id,tone_links);
				id=cur_id;
			}
			set_alarm(id,days_left,hour_left,min_left);
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// finish is called before the default back handling; the finish override only delegates to
		// the superclass.
		finish();
		super.onBackPressed();
	}

	public void finish()
	{
		super.finish();
	}
	
	/**
	 * Validates the form in order, shows a toast for the first problem and returns 0; returns 1
	 * when everything passes. In nap mode only, hours and minutes must parse and lie in 0-23 and
	 * 0-59. The description may have at most 20 characters. Snooze duration must be 0-60 and auto
	 * snooze 0-999, and both must parse, since an empty field makes parseInt throw. At least one
	 * tone link is required.
	 */
	public int checked()
	{
		int nap=alarm_method.getCheckedRadioButtonId()==R.id.method_time?0:1;
		try
		{
			if(nap==1)
			{
				Integer.parseInt(nap_hrs.getText().toString());
				Integer.parseInt(nap_mins.getText().toString());
			}
		}
		catch(Exception e)
		{
			Toast.makeText(this, "Hour and Mins Field cannot be set empty in Nap mode", Toast.LENGTH_SHORT).show();
			return 0;
		}
		if(nap==1)
		{
			if((Integer.parseInt(nap_hrs.getText().toString())<0 || Integer.parseInt(nap_hrs.getText().toString())>23) || (Integer.parseInt(nap_mins.getText().toString())<0 || Integer.parseInt(nap_mins.getText().toString())>59))
			{
				Toast.makeText(this, "Hours: 0-23 and Mins:0-59", Toast.LENGTH_SHORT).show();
				return 0;
			}
		}
		if(description_v.getText().toString().length()>20)
		{
			Toast.makeText(this, "Description can be 20 characters max", Toast.LENGTH_SHORT).show();
			return 0;
		}
		try{
			Integer.parseInt(snooze_time_v.getText().toString());
			Integer.parseInt(auto_snooze_v.getText().toString());
		}
		catch(Exception e){
			Toast.makeText(this, "Snooze Duration, Auto Snooze and Max Snoozes option can not be left empty", Toast.LENGTH_SHORT).show();
			return 0;
		}
		if(Integer.parseInt(snooze_time_v.getText().toString())<0 || Integer.parseInt(snooze_time_v.getText().toString())>60 || Integer.parseInt(auto_snooze_v.getText().toString())<0  || Integer.parseInt(auto_snooze_v.getText().toString())>999)
		{
			Toast.makeText(this, "Snooze Duration: 0-60 , Auto Snooze 0-999", Toast.LENGTH_SHORT).show();
			return 0;

		}
		if(tone_links.size()<1)
		{
			Toast.makeText(this, "Please select atleast 1 Alarm tone", Toast.LENGTH_SHORT).show();
			return 0;
		}
		// Light effects need a camera flash. When the device lacks one, the box is unchecked and
		// the save still stops, so the user sees the change.
		if(light_effects_v.isChecked()==true && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
		{
			Toast.makeText(this, "Your device doesn't support flash light function", Toast.LENGTH_SHORT).show();
			light_effects_v.setChecked(false);
			return 0;
		}
		// A nonzero auto snooze may not be combined with a hurdle, meaning any hurdle spinner
		// position above 0.
		if(Integer.parseInt(auto_snooze_v.getText().toString())!=0 && barrier.getSelectedItemPosition()>0)
		{
			Toast.makeText(this, "Auto snooze cannot be enabled when barrier option is selected", Toast.LENGTH_SHORT).show();
			return 0;
		}
		return 1;
	}

	/**
	 * Schedules launch_alarm with the alarm id. Using the id as the request code gives each alarm
	 * its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when the same id is
	 * scheduled again. The trigger is now plus the delay, minus one minute, plus the seconds left
	 * in the current minute, so it fires at the start of the target minute. Example: now 22:30:20,
	 * delay 8 h 40 min: add 519 minutes to reach 07:09:20, then 40 seconds to reach 07:10:00.
	 */
	public void set_alarm(int id, int day, int hr, int min)
	{
		Intent i = new Intent(Add_Alarm.this, launch_alarm.class);
		i.putExtra("id", id);
		PendingIntent pi = PendingIntent.getActivity(Add_Alarm.this, id, i,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		int temp = calendar.get(Calendar.SECOND);
		temp = 60 - temp;
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, min + (hr + day*24)*60 -1);
		calendar.add(Calendar.SECOND, temp);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater=getSupportMenuInflater();
		inflater.inflate(R.menu.menu_add_alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Save runs the same add_alarm path as the button, and close leaves without saving.
		switch(item.getItemId())
		{
		case R.id.action_save:add_alarm();
		break;
		case R.id.action_add_close:finish();
		break;
		}
		return super.onOptionsItemSelected(item);

	}

}
