/*
 * Drives the main alarm screen and the alarm editor under Robolectric as a user would, with the
 * clock pinned to Monday 10:00 before each test. Helpers start Main, follow the intent it starts
 * into Add_Alarm, feed a tone pick back into the editor, and long-press list rows to reach the
 * context menu. Each test checks its effects in three places: the rows Db_alarm reads back, the
 * alarms and pending intents the AlarmManager shadow holds, and the text on the laid-out views.
 * Many tests begin from with_alarm, so their expected times are worked out from its
 * Monday-to-Friday 07:30 alarm seen at Monday 10:00.
 */
package com.sybevia.personoid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.BitsnLogics.AlarmClockWise.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Application context of the test environment, used by the helpers that read the database,
	 * scheduled alarms and preferences.
	 */
	Context co;

	/**
	 * Runs before each test, so every expected time below starts from Monday 10:00:00; a test that
	 * needs another moment calls Clock.at again before it starts any activity.
	 */
	@Before
	public void monday_10_am() {
		co = RuntimeEnvironment.getApplication();
		// Replaces the default time zone, so it has to happen before an activity reads
		// Calendar.getInstance().
		Clock.at(Calendar.MONDAY, 10, 0);
	}

	/** Starts Main on a laid-out screen. */
	static Main start_main() {
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window so the list can lay out rows.
		Main m = Robolectric.buildActivity(Main.class).setup().visible().get();
		// Runs the work Main posted during startup, so the labels and the list are filled before
		// the test reads them.
		ShadowLooper.idleMainLooper();
		return m;
	}

	/** A row of the list as laid out on the screen. */
	static View row(Main m, int i) {
		// Idles first so that a layout pass pending after a data change has produced the child
		// views; getChildAt counts only rows on screen and returns null past the last one, which
		// delete_duplicate_and_clear relies on.
		ShadowLooper.idleMainLooper();
		return m.main_list.getChildAt(i);
	}

	static String row_text(Main m, int i, int id) {
		return ((TextView) row(m, i).findViewById(id)).getText().toString();
	}

	/** Opens the editor the way the activity asked for it. */
	static Add_Alarm editor(Activity from) {
		// Pops the activity's most recent start from the shadow's queue, so each call consumes one
		// start; the class check catches a click that opened some other screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(Add_Alarm.class.getName(), i.getComponent().getClassName());
		// Building from that very intent hands its extras to the editor, which is how an edit
		// opens with the saved alarm.
		return Robolectric.buildActivity(Add_Alarm.class, i).setup().get();
	}

	/** Feeds the editor what Select_tone returns for the given alarm tones. */
	static void pick_tone(Add_Alarm add, String... links) {
		// Choosing position 2 of the tone spinner is expected to start a picker for alarm tones,
		// which the check on tone_type confirms.
		add.alarm_tone_v.setSelection(2);
		// Lets the spinner's selection listener run on the main looper before the started intent
		// is read.
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(add).getNextStartedActivity();
		assertEquals("Alarm Tones", asked.getStringExtra("tone_type"));
		Intent back = new Intent();
		// Positions are simply 0 to n-1 and the links double as names, so a call with no links
		// sends back three empty lists.
		ArrayList<Integer> pos = new ArrayList<Integer>();
		for (int i = 0; i < links.length; i++)
			pos.add(i);
		back.putExtra("selected_pos", pos);
		back.putExtra("selected_links", new ArrayList<String>(Arrays.asList(links)));
		back.putExtra("selected_names", new ArrayList<String>(Arrays.asList(links)));
		back.putExtra("val_rec", "Alarm Tones");
		// Delivers the result to the editor with the request it made and RESULT_OK.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, back);
	}

	static Alarm_info[] rows(Context c) {
		// Reads every saved alarm through a fresh Db_alarm; the tests expect a duplicate to come
		// after its original in this array.
		return new Db_alarm(c).ret_alarm_info();
	}

	static List<ShadowAlarmManager.ScheduledAlarm> scheduled(Context c) {
		// Alarms currently set on the AlarmManager shadow; cancelling one through AlarmManager
		// removes it from this list.
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static boolean pending(Context c, int id) {
		// FLAG_NO_CREATE gives null unless a matching launch_alarm PendingIntent still exists, so
		// this tells whether the alarm is armed, with the alarm id used as the request code.
		return PendingIntent.getActivity(c, id, new Intent(c, launch_alarm.class), PendingIntent.FLAG_NO_CREATE) != null;
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void start_shows_clock_defaults_and_counts_launches() {
		Main m = start_main();
		// 12-hour format is the default, so the pinned 10:00 shows with AM.
		assertEquals("10:00 AM", text(m, R.id.alarm_clock));
		assertEquals("No Alarm", text(m, R.id.next_alarm_time));
		// The first launch is expected to switch the notification setting on and count one launch.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(co).getInt("set_notification_icon", -1));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(co).getInt("launch_count", -1));
		// Turns on 24-hour time and sets the launch count so that the next launch shows no dialog
		// and the launch after that shows the rating dialog.
		PreferenceManager.getDefaultSharedPreferences(co).edit().putInt("set_24_hours", 1).putInt("launch_count", 18).commit();
		Clock.at(Calendar.MONDAY, 15, 0);
		m = start_main();
		// In 24-hour mode the hour and minute are followed by a trailing space where AM or PM
		// would be.
		assertEquals("15:00 ", text(m, R.id.alarm_clock));
		assertNull(ShadowDialog.getLatestDialog());
		// Built through a controller this time so the activity can be taken down below.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup().visible();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_done));
		// The clock's timer ends with the screen.
		c.pause().stop().destroy();
		assert_cancelled(c.get().clock_timer);
	}

	/** A cancelled Timer takes no more tasks. */
	static void assert_cancelled(java.util.Timer t) {
		// Timer.schedule throws IllegalStateException once cancel() has been called, which makes
		// the cancellation visible; with a 60000 ms delay the empty task could not run during the
		// test anyway.
		assertThrows(IllegalStateException.class, () -> t.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void add_time_alarm_on_weekdays() {
		Main m = with_alarm();
		Alarm_info a = rows(co)[0];
		assertEquals("Alarm", a.getdesc());
		// Days run Sunday first: Monday to Friday are set and both weekend days are clear.
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 1, 0 }, a.days());
		assertEquals(1, a.repeat());
		assertEquals("[content://tones/1]", new Db_alarm(co).ret_links(a.getid()).toString());
		ShadowAlarmManager.ScheduledAlarm s = scheduled(co).get(0);
		assertEquals(a.getid(), shadowOf(s.operation).getSavedIntent().getIntExtra("id", -1));
		// From Monday 10:00 the next weekday 07:30 is Tuesday, 21 h 30 m away, which is 1290
		// minutes; adding 30000 ms before dividing by 60000 rounds to the nearest minute and
		// absorbs the milliseconds spent since scheduling.
		assertEquals(21 * 60 + 30, (s.triggerAtTime - System.currentTimeMillis() + 30000) / 60000);

		assertEquals("07:30 AM", row_text(m, 0, R.id.row_alarm_time));
		// Remaining time is written as days, hours and minutes.
		assertEquals("0d 21h 30m", row_text(m, 0, R.id.row_rem_time));
		assertEquals("07:30 AM", text(m, R.id.next_alarm_time));
		assertEquals("In 21 hrs 30 mins", text(m, R.id.next_alarm_time_left));
		assertTrue(text(m, R.id.next_alarm_date).startsWith("Tuesday "));
	}

	@Test
	public void once_and_single_days() {
		Add_Alarm add = new_alarm();
		// Starting from Once, ticking a day is expected to switch to Repeat with a toast, and
		// unticking the last day to switch back to Once.
		add.repeat_v.check(R.id.repeat_once);
		add.wed.performClick();
		assertEquals("Repeat method changed from Once to Repeat", ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.repeat_repeat, add.repeat_v.getCheckedRadioButtonId());
		assertArrayEquals(new int[] { 0, 0, 0, 1, 0, 0, 0 }, add.days);
		add.wed.performClick();
		assertEquals("Repeat method changed from Repeat to Once", ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.repeat_once, add.repeat_v.getCheckedRadioButtonId());
		// At 07:00 with Once and no day ticked, the saved alarm lands on the next 07:00, which
		// from Monday 10:00 is Tuesday, index 2 of the Sunday-first array.
		add.alarm_timePicker.setCurrentHour(7);
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		Alarm_info a = rows(co)[0];
		assertEquals(0, a.repeat());
		assertArrayEquals("lands on Tuesday", new int[] { 0, 0, 1, 0, 0, 0, 0 }, a.days());
	}

	/** Opens the editor for a new alarm from Main's add text. */
	Add_Alarm new_alarm() {
		Main m = start_main();
		// Clicks the add text; editor() then consumes the intent this starts.
		m.findViewById(R.id.add_alarm_text).performClick();
		return editor(m);
	}

	/** Saves a Monday-to-Friday 07:30 alarm through the editor, as a user would. */
	Main with_alarm() {
		Add_Alarm add = new_alarm();
		add.alarm_timePicker.setCurrentHour(7);
		add.alarm_timePicker.setCurrentMinute(30);
		// One click on the weekdays box ticks Monday to Friday, as add_time_alarm_on_weekdays
		// checks.
		add.weekdays.performClick();
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		// Starts a new Main so the saved alarm is read afresh; the earlier Main instance is left
		// as it was.
		return start_main();
	}

	@Test
	public void add_nap_alarm() {
		Main m = start_main();
		// The action bar's add entry opens the same editor as the add text.
		shadowOf(m).clickMenuItem(R.id.action_add);
		Add_Alarm add = editor(m);
		// Nap mode hides the time picker and shows the hours and minutes fields.
		add.alarm_method.check(R.id.method_nap);
		assertEquals(View.VISIBLE, add.layout_nap_time.getVisibility());
		assertEquals(View.GONE, add.alarm_timePicker.getVisibility());
		add.nap_hrs.setText("1");
		add.nap_mins.setText("20");
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		Alarm_info a = rows(co)[0];
		// A 1 h 20 m nap set at 10:00 is stored as the absolute time 11:20, with repeat -1 marking
		// a nap, and the remaining 1 h 20 m kept alongside.
		assertEquals(1, a.nap);
		assertEquals(-1, a.repeat());
		assertEquals(11, a.time_hrs());
		assertEquals(20, a.time_mins());
		assertEquals(1, a.hours_left());
		assertEquals(20, a.mins_left());
		// Saving a nap also arms it.
		assertTrue(pending(co, a.getid()));
	}

	@Test
	public void nap_past_midnight() {
		// Pinned before the editor opens, since the nap end is worked out from now.
		Clock.at(Calendar.MONDAY, 22, 40);
		Add_Alarm add = new_alarm();
		add.alarm_method.check(R.id.method_nap);
		add.nap_hrs.setText("1");
		add.nap_mins.setText("30");
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		Main m = start_main();
		// 22:40 plus 1 h 30 m is 00:10 on the next day, which the 12-hour row shows as 12:10 AM,
		// with 1 h 30 m left.
		assertEquals("12:10 AM", row_text(m, 0, R.id.row_alarm_time));
		assertEquals("0d 1h 30m", row_text(m, 0, R.id.row_rem_time));
	}

	@Test
	public void once_alarm_for_this_minute_rings_tomorrow() {
		Add_Alarm add = new_alarm();
		add.repeat_v.check(R.id.repeat_once);
		add.alarm_timePicker.setCurrentHour(10);
		add.alarm_timePicker.setCurrentMinute(0);
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		// An alarm for exactly the current minute is expected to go to the same time tomorrow,
		// 1440 minutes ahead, rather than fire at once.
		assertEquals(24 * 60, (scheduled(co).get(0).triggerAtTime - System.currentTimeMillis() + 30000) / 60000);
		assertEquals("1d 0h 0m", row_text(start_main(), 0, R.id.row_rem_time));
	}

	/** A daily 09:00 alarm seen at 10:00 the day before a 31st, where the fixed zone reaches one. */
	@Test
	public void next_alarm_date_suffix() {
		// Starts 23 UTC days back and steps forward at most 48 days to the first 31st; if none
		// falls in that span the loop stops on the last day tried, and d is still checked against
		// its own suffix.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.add(Calendar.DATE, -23);
		for (int k = 0; k < 48 && day.get(Calendar.DATE) != 31; k++)
			day.add(Calendar.DATE, 1);
		int d = day.get(Calendar.DATE);
		day.add(Calendar.DATE, -1);
		// The day before d at 10:00 lies within 24 days of today either way, because the search
		// covers today-23 to today+25 and this steps back one.
		Clock.at(day, 10, 0);
		Add_Alarm add = new_alarm();
		add.alarm_timePicker.setCurrentHour(9);
		pick_tone(add, "content://tones/1");
		add.add.performClick();
		String date = text(start_main(), R.id.next_alarm_date);
		// English ordinals by last digit: 1 st, 2 nd, 3 rd, 0 and 4 to 9 th, while a tens digit of
		// 1 gives th, so 31 gives 31st, 12 gives 12th and 22 gives 22nd.
		String suffix = d % 10 < 4 && d / 10 != 1 ? new String[] { "th", "st", "nd", "rd" }[d % 10] : "th";
		assertTrue(date, date.contains(" " + d + suffix + " "));
	}

	/** Long-presses a row of the laid-out list and clicks an entry of the context menu it opens. */
	static void long_press(Main m, int row, int item) {
		// performLongClick returns true only when the long click was handled, here by opening the
		// context menu.
		assertTrue(row(m, row).performLongClick());
		// The code reads the context menu as an AlertDialog whose list holds MenuItems, so entries
		// are matched by item id rather than by position.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item)
				shadowOf(menu).performItemClick(i);
	}

	@Test
	public void edit_keeps_the_id() {
		Main m = with_alarm();
		int id = m.data[0].getid();
		long_press(m, 0, R.id.edit);
		Add_Alarm add = editor(m);
		// The editor opened from the row is expected to come filled with the saved 07:30 weekdays
		// alarm and to relabel its save button Edit.
		assertEquals(7, (int) add.alarm_timePicker.getCurrentHour());
		assertTrue(add.weekdays.isChecked());
		assertFalse(add.sat.isChecked());
		assertEquals("Edit", add.add.getText().toString());
		add.alarm_timePicker.setCurrentHour(8);
		// Saving without a new tone pick is expected to update in place: still one row, the same
		// id, the hour now 8 and the stored tone link unchanged.
		add.add.performClick();
		Alarm_info[] a = rows(co);
		assertEquals(1, a.length);
		assertEquals(id, a[0].getid());
		assertEquals(8, a[0].time_hrs());
		assertEquals("[content://tones/1]", new Db_alarm(co).ret_links(id).toString());
	}

	@Test
	public void edit_keeps_the_tone_count_when_none_is_picked() {
		Main m = with_alarm();
		long_press(m, 0, R.id.edit);
		Add_Alarm add = editor(m);
		// An empty pick sends back empty lists, and the editor is expected to keep the one tone
		// the loaded alarm already had.
		pick_tone(add);
		assertEquals("1 Alarm tone selected", add.tone_selected_count.getText().toString());
	}

	@Test
	public void delete_duplicate_and_clear() {
		Main m = with_alarm();
		int id = m.data[0].getid();
		// Duplicate is expected to copy the days, the tone and the armed state into a new row with
		// its own id.
		long_press(m, 0, R.id.duplicate);
		Alarm_info[] a = rows(co);
		assertEquals(2, a.length);
		int copy = a[1].getid();
		assertArrayEquals(a[0].days(), a[1].days());
		assertEquals("[content://tones/1]", new Db_alarm(co).ret_links(copy).toString());
		assertTrue(pending(co, copy));

		// Deleting row 0, the original, is expected to disarm its id and shrink the list on this
		// same Main to a single row.
		long_press(m, 0, R.id.delete);
		assertEquals(1, rows(co).length);
		assertFalse(pending(co, id));
		assertNull(row(m, 1));

		// The context menu also offers rating; its dialog is recognised by the done button.
		long_press(m, 0, R.id.rate_app);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_done));
		// Clear removes every row, disarms the copy as well, and the header falls back to No
		// Alarm.
		long_press(m, 0, R.id.clear);
		assertEquals(0, rows(co).length);
		assertFalse(pending(co, copy));
		assertEquals("No Alarm", text(m, R.id.next_alarm_time));
	}

	@Test
	public void duplicate_of_a_disabled_alarm_is_not_armed() {
		Main m = with_alarm();
		// Switches the row off first, so the copy starts out disabled.
		row(m, 0).findViewById(R.id.row_toggle).performClick();
		long_press(m, 0, R.id.duplicate);
		assertEquals("Disabled", row_text(m, 1, R.id.row_rem_time));
		int copy = rows(co)[1].getid();
		// No scheduled alarm may carry the copy's id in its intent.
		for (ShadowAlarmManager.ScheduledAlarm s : scheduled(co))
			assertNotEquals(copy, shadowOf(s.operation).getSavedIntent().getIntExtra("id", -1));
	}

	@Test
	public void toggle_row_off_and_on() {
		Main m = with_alarm();
		int id = m.data[0].getid();
		// Sets the skip flag to 1 straight in the database, then reloads so the row shows the
		// snooze state.
		new Db_alarm(co).iskip(id, 1);
		int[] changes = { 0 };
		// Counts the adapter's change notifications from this point on.
		m.main_adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		m.populatelist();
		assertEquals("Snoozed: 5 min", row_text(m, 0, R.id.row_rem_time));
		// Switching off is expected to clear the skip flag along with the active flag and to
		// disarm the alarm.
		row(m, 0).findViewById(R.id.row_toggle).performClick();
		assertEquals(0, rows(co)[0].activated());
		assertEquals(0, rows(co)[0].getskip());
		assertFalse(pending(co, id));
		assertEquals("No Alarm", text(m, R.id.next_alarm_time));
		assertEquals("Disabled", row_text(m, 0, R.id.row_rem_time));
		// Drawing a snoozed or disabled row does not change the list again: one change for the
		// reload, one for the toggle.
		assertEquals(2, changes[0]);
		// Switching back on re-arms it, and the header shows the weekday 07:30 again.
		row(m, 0).findViewById(R.id.row_toggle).performClick();
		assertEquals(1, rows(co)[0].activated());
		assertTrue(pending(co, id));
		assertEquals("07:30 AM", text(m, R.id.next_alarm_time));
	}

	@Test
	public void settings_saved_on_leaving_and_used_by_main() {
		Main m = with_alarm();
		shadowOf(m).clickMenuItem(R.id.action_settings);
		Intent i = shadowOf(m).getNextStartedActivity();
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, i).setup();
		ListView list = c.get().settings_list_view;
		// Item 0 is the notification setting, on since the first launch, and item 1 is 24-hour
		// time, off; the preferences read after back show this mapping.
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		list.setItemChecked(1, true);
		list.setItemChecked(0, false);
		// Back is when Settings writes the list into the preferences, with a checked item stored
		// as 1 and an unchecked one as 0.
		c.get().onBackPressed();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(co).getInt("set_24_hours", -1));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(co).getInt("set_notification_icon", -1));
		m = start_main();
		// A new Main uses 24-hour time for both the clock and the next alarm, each with the
		// trailing space.
		assertEquals("10:00 ", text(m, R.id.alarm_clock));
		assertEquals("07:30 ", text(m, R.id.next_alarm_time));
	}

	/**
	 * Opens the rating dialog from the menu, sets all three bars to the same value and presses
	 * done; the dialog is returned for inspection.
	 */
	Dialog rate(Main m, float each) {
		shadowOf(m).clickMenuItem(R.id.action_rate);
		Dialog d = ShadowDialog.getLatestDialog();
		((RatingBar) d.findViewById(R.id.rate_features)).setRating(each);
		((RatingBar) d.findViewById(R.id.rate_ui)).setRating(each);
		((RatingBar) d.findViewById(R.id.rate_reliablity)).setRating(each);
		d.findViewById(R.id.rate_done).performClick();
		return d;
	}

	@Test
	public void rate_thanks_or_store_prompt() {
		Main m = start_main();
		// A rating of 2 on every bar only thanks the user and opens no store prompt.
		rate(m, 2);
		assertEquals("Thank you, we will try to improve our product", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A rating of 4 on every bar opens the store prompt and sets launch_count to -1.
		rate(m, 4);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(co).getInt("launch_count", 0));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) co.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network ConnectionDetector reports offline, so the same high rating only
		// thanks the user.
		shadowOf(cm).setActiveNetworkInfo(null);
		rate(m, 4);
		assertEquals("Thank you for your cooperation", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void close_posts_or_cancels_the_notification() {
		Main m = with_alarm();
		// Close is expected to finish Main and post notification 99999, whose text starts with the
		// next alarm's weekday, Tuesday for the weekday 07:30 alarm seen on Monday.
		shadowOf(m).clickMenuItem(R.id.action_close);
		assertTrue(m.isFinishing());
		NotificationManager nm = (NotificationManager) co.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Tuesday", shadowOf(nm).getNotification(99999).extras.getCharSequence("android.text").toString().split(" ")[0]);
		// With the only alarm deactivated, closing again removes that notification.
		new Db_alarm(co).deactivate(m.data[0].getid());
		m = start_main();
		shadowOf(m).clickMenuItem(R.id.action_close);
		assertNull(shadowOf(nm).getNotification(99999));
	}

	/** The Menu key, as the device sends it to Main's window. */
	static void menu_key(Main m) {
		// A down and an up event make one full press, which is expected to open Main's option
		// dialog.
		m.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		m.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void option_menu_entries() {
		Main m = with_alarm();
		menu_key(m);
		// Each press of the Menu key shows the option dialog again, and its entries are clicked by
		// view id.
		m.option_dialog.findViewById(R.id.t_di_add).performClick();
		editor(m);
		menu_key(m);
		m.option_dialog.findViewById(R.id.i_di_rate).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_done));
		menu_key(m);
		m.option_dialog.findViewById(R.id.i_di_clear).performClick();
		assertEquals(0, rows(co).length);
		// Clearing from the dialog also closes it.
		assertFalse(m.option_dialog.isShowing());
		menu_key(m);
		m.option_dialog.findViewById(R.id.b_di_cancel).performClick();
		assertFalse(m.option_dialog.isShowing());
		// The close entry still works on the dismissed dialog's view and finishes Main.
		m.option_dialog.findViewById(R.id.t_di_close).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void try_each_hurdle() {
		Main m = start_main();
		m.findViewById(R.id.add_alarm_icon).performClick();
		Add_Alarm add = editor(m);
		// Barrier position 0 means no hurdle, so trying it only shows a toast.
		add.try_button.performClick();
		assertEquals("No hurdle selected", ShadowToast.getTextOfLatestToast());
		// Barrier positions 1 to 4 map to these screens in this order; each is started with try=1
		// and must get through setup.
		Class<?>[] hurdles = { Captcha_a.class, Math_a.class, AscDsc_a.class, Days_a.class };
		for (int pos = 1; pos <= 4; pos++) {
			add.barrier.setSelection(pos);
			add.try_button.performClick();
			Intent i = shadowOf(add).getNextStartedActivity();
			assertEquals(hurdles[pos - 1].getName(), i.getComponent().getClassName());
			assertEquals(1, i.getIntExtra("try", -1));
			Robolectric.buildActivity((Class<Activity>) hurdles[pos - 1], i).setup();
		}
		// Position 5 is the random choice, which only shows a toast and starts nothing.
		add.barrier.setSelection(5);
		add.try_button.performClick();
		assertEquals("Random hurdle would be choosen from the above mentioned options", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		// Clicking the hurdle label opens a dialog that explains hurdles.
		add.text_hurdle.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Its an small activity"));
	}

	/** Each bad field is refused with its toast, and nothing is saved. */
	@Test
	public void checked_refuses_bad_input() {
		Add_Alarm add = new_alarm();
		// A save with no tone picked is refused first.
		add.add.performClick();
		assertEquals("Please select atleast 1 Alarm tone", ShadowToast.getTextOfLatestToast());
		pick_tone(add, "content://tones/1");
		// Each row breaks one field while the rest stay valid, so its toast is the one expected:
		// 24 hours or 60 minutes fail 0-23 and 0-59, 21 characters fail the 20 limit, and 61 and
		// 1000 fail the snooze and auto snooze ranges.
		String[][] cases = {
				// nap hours, nap mins, description, snooze, auto snooze, toast
				{ "", "5", "", "5", "0", "Hour and Mins Field cannot be set empty in Nap mode" },
				{ "24", "0", "", "5", "0", "Hours: 0-23 and Mins:0-59" },
				{ "1", "60", "", "5", "0", "Hours: 0-23 and Mins:0-59" },
				{ "1", "0", "123456789012345678901", "5", "0", "Description can be 20 characters max" },
				{ "1", "0", "", "", "0", "Snooze Duration, Auto Snooze and Max Snoozes option can not be left empty" },
				{ "1", "0", "", "61", "0", "Snooze Duration: 0-60 , Auto Snooze 0-999" },
				{ "1", "0", "", "5", "1000", "Snooze Duration: 0-60 , Auto Snooze 0-999" } };
		add.alarm_method.check(R.id.method_nap);
		for (String[] c : cases) {
			add.nap_hrs.setText(c[0]);
			add.nap_mins.setText(c[1]);
			add.description_v.setText(c[2]);
			add.snooze_time_v.setText(c[3]);
			add.auto_snooze_v.setText(c[4]);
			// The menu's save entry runs the same checks as the add button.
			shadowOf(add).clickMenuItem(R.id.action_save);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// All fields are valid from here; an auto snooze of 3 together with a hurdle is refused.
		add.auto_snooze_v.setText("3");
		add.barrier.setSelection(1);
		add.add.performClick();
		assertEquals("Auto snooze cannot be enabled when barrier option is selected", ShadowToast.getTextOfLatestToast());
		add.barrier.setSelection(0);
		// The test device has no flash, so light effects are refused and the box is unticked,
		// which lets the next save go through.
		add.light_effects_v.setChecked(true);
		add.add.performClick();
		assertEquals("Your device doesn't support flash light function", ShadowToast.getTextOfLatestToast());
		assertFalse(add.light_effects_v.isChecked());
		// None of the refused saves wrote a row or closed the editor.
		assertEquals(0, rows(co).length);
		assertFalse(add.isFinishing());
		add.add.performClick();
		assertEquals(1, rows(co).length);
	}
}
