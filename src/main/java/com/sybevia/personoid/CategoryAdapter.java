/*
 * Fills each row of the alarm list from an Alarm_info array. getView inflates or reuses main_row
 * and shows the alarm time in 12- or 24-hour form, following the set_24_hours preference. It shows
 * the time left, or a Disabled or Snoozed note, and dims the weekdays that are not set. Each row's
 * toggle writes the new state to Db_alarm and mirrors it into the array. It then has the Main
 * activity schedule or cancel the alarm and refresh, and redraws the list, so the Context passed
 * in must be a Main. update swaps in a new array.
 */
package com.sybevia.personoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BitsnLogics.AlarmClockWise.R;

@SuppressLint("NewApi")
public class CategoryAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Shared view references that each getView call overwrites, so they only hold the row bound
	 * most recently; the toggle listener reads data[pos] rather than these.
	 */
	TextView alarm_time, remaining, sun, mon, tue, wed, thu, fri, sat;
	ToggleButton toggle;
	Db_alarm db;
	Drawable d;
	RelativeLayout rl;
	/**
	 * Backing rows: getCount returns its length, so it must not be null, and update replaces it as
	 * a whole.
	 */
	private Alarm_info[] data;
	private Context co;
	private Main catActivity;

	public CategoryAdapter(Context c, Alarm_info[] datas) {
		co = c;
		data = datas;

	}

	public int getCount() {
		return data.length;
	}

	/**
	 * Rows are not exposed as items; getView reads the array by position directly.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final int pos = position;
		View v = convertView;

		// A recycled convertView still shows another row's state, so every view below is set again
		// for the new position.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) co
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.main_row, null);
		}

		// Gives the row background 80 of 255 alpha, roughly a third opaque.
		rl = (RelativeLayout) v.findViewById(R.id.list_row);
		d = rl.getBackground();
		d.setAlpha(80);
		rl.setBackgroundDrawable(d);

		// set_text on the views
		final int[] days = data[pos].days();

		alarm_time = (TextView) v.findViewById(R.id.row_alarm_time);

		int time_hrs = data[pos].time_hrs();
		String am_pm = "AM";

		// Any value other than exactly 1, including the default -1, selects 12-hour form: 15
		// becomes 3 PM, 12 stays 12 PM and 0 becomes 12 AM.
		if (PreferenceManager.getDefaultSharedPreferences(co).getInt(
				"set_24_hours", -1) != 1) {

			if (time_hrs > 11) {
				if (time_hrs > 12)
					time_hrs = time_hrs % 12;
				am_pm = "PM";
			}
			if (time_hrs == 0)
				time_hrs = 12;
		} else {
			// In 24-hour form the suffix is empty, which leaves a trailing space after the
			// minutes.
			am_pm = "";
		}

		alarm_time
				.setText(String.format("%02d:%02d " + am_pm, time_hrs,
						data[pos].time_mins()));
		alarm_time.setTag(position);

		remaining = (TextView) v.findViewById(R.id.row_rem_time);
		remaining.setTag(position);

		// Default text is the time until the alarm, such as 0d 7h 30m; the disabled and snoozed
		// checks below can replace it.
		remaining.setText(String.format("%dd %dh %dm", data[pos].days_left(),
				data[pos].hours_left(), data[pos].mins_left()));
		TextView desc = (TextView) v.findViewById(R.id.row_desc);
		desc.setTag(position);
		desc.setText(data[pos].getdesc());

		// days holds seven flags with Sunday at index 0; a 0 draws the letter in the same color
		// with 0x50 alpha, so unset days look faded.
		sun = (TextView) v.findViewById(R.id.row_sun);
		sun.setTag(position);
		if (days[0] == 0)
			sun.setTextColor(Color.parseColor("#50262525"));
		else
			sun.setTextColor(Color.parseColor("#262525"));

		mon = (TextView) v.findViewById(R.id.row_mon);
		mon.setTag(position);
		if (days[1] == 0)
			mon.setTextColor(Color.parseColor("#50262525"));
		else
			mon.setTextColor(Color.parseColor("#262525"));

		tue = (TextView) v.findViewById(R.id.row_tue);
		tue.setTag(position);
		if (days[2] == 0)
			tue.setTextColor(Color.parseColor("#50262525"));
		else
			tue.setTextColor(Color.parseColor("#262525"));

		wed = (TextView) v.findViewById(R.id.row_wed);
		wed.setTag(position);
		if (days[3] == 0)
			wed.setTextColor(Color.parseColor("#50262525"));
		else
			wed.setTextColor(Color.parseColor("#262525"));

		thu = (TextView) v.findViewById(R.id.row_thu);
		thu.setTag(position);
		if (days[4] == 0)
			thu.setTextColor(Color.parseColor("#50262525"));
		else
			thu.setTextColor(Color.parseColor("#262525"));

		fri = (TextView) v.findViewById(R.id.row_fri);
		fri.setTag(position);
		if (days[5] == 0)
			fri.setTextColor(Color.parseColor("#50262525"));
		else
			fri.setTextColor(Color.parseColor("#262525"));

		sat = (TextView) v.findViewById(R.id.row_sat);
		sat.setTag(position);
		if (days[6] == 0)
			sat.setTextColor(Color.parseColor("#50262525"));
		else
			sat.setTextColor(Color.parseColor("#262525"));

		// Disabled replaces the countdown. The snoozed note needs skip 1 and an active alarm, so a
		// disabled alarm never shows as snoozed.
		if (data[pos].activated() == 0) {
			remaining.setText("Disabled");
		}
		if (data[pos].skip == 1 && data[pos].activated() == 1) {
			remaining.setText("Snoozed: " + data[pos].snooze_duration + " min");
		}

		toggle = (ToggleButton) v.findViewById(R.id.row_toggle);

		toggle.setTag(position);
		if (data[pos].activated() == 0)
			toggle.setChecked(false);
		else
			toggle.setChecked(true);

		// pos is captured, but data is read at click time, so after update a click acts on the new
		// array at that position.
		toggle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				db = new Db_alarm(co);
				if (data[pos].activated == 0) {

					// Activating persists the state, mirrors it locally, then has Main schedule
					// the alarm from the time remaining.
					db.activate(data[pos].getid());
					data[pos].activated = 1;

					((Main) co).set_alarm(data[pos].getid(),
							data[pos].days_left(), data[pos].hours_left(),
							data[pos].mins_left());
				} else {
					// Deactivating also clears the skip flag in the database and in the array, so
					// no snoozed state outlives the alarm.
					db.deactivate(data[pos].getid());
					db.iskip(data[pos].getid(), 0);
					data[pos].activated = 0;
					data[pos].skip = 0;

					((Main) co).cancel_pendings(data[pos].getid());

				}

				((Main) co).update_next();
				// Redraws so the toggle and the Disabled or Snoozed text match the new state.
				notifyDataSetChanged();

			}
		});

		return v;
	}

	public void onClick(View v) {
	}

	/**
	 * Replaces the array reference and redraws the list.
	 */
	public void update(Alarm_info[] datas) {
		data = datas;
		notifyDataSetChanged();
	}

}
