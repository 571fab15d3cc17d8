/*
 * Covers the ringing screen, the four hurdle screens, and the boot and service paths under
 * Robolectric, with the clock pinned to Monday 10:00. ring() saves an alarm directly through
 * Db_alarm, lets Add_Alarm schedule it, then starts launch_alarm from the scheduled intent, so
 * each test works on the intent the alarm itself would fire. hurdle() presses snooze or stop on
 * that screen and starts the hurdle it hands over to, while solve() and tap() answer a hurdle from
 * its own fields. Effects are read from the database, the AlarmManager shadow, toasts and started
 * intents.
 */
package com.sybevia.personoid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.BitsnLogics.AlarmClockWise.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RingTest {
	/**
	 * The two tone paths saved for every alarm; the ringing screen is expected to play the one at
	 * index link_select.
	 */
	static final String[] LINKS = { "/sdcard/a.mp3", "/sdcard/b.mp3" };
	Context co;
	Db_alarm db;
	/**
	 * Id of the alarm saved by the latest ring() call, which assert_snoozed and the alarm_for
	 * checks read.
	 */
	int id;

	@Before
	public void monday_10_am() {
		co = RuntimeEnvironment.getApplication();
		db = new Db_alarm(co);
		Clock.at(Calendar.MONDAY, 10, 0);
		// Every data source reports 60 s of audio and no preparation delay, so any link plays
		// unless a test registers an exception for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Lets speech accept US English; speech_that_fails_still_closes clears this in its second
		// round.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
	}

	/**
	 * Saves an alarm (repeat -1 nap, 0 once, 1 every day) and starts launch_alarm from the intent
	 * that Add_Alarm.set_alarm schedules for it.
	 */
	launch_alarm ring(int repeat, int barrier, int vibrate, int flash, int speak, int auto) {
		// Every day is ticked except for a nap, which has none.
		int day = repeat == -1 ? 0 : 1;
		// The 5 after the day flags is the snooze length that assert_snoozed expects; barrier,
		// vibrate, flash and speak take the helper's values, and the final 1 keeps the alarm
		// active, since a 0 there leaves it unarmed at boot.
		db.insert_alarm_info(-1, "Wake up", repeat == -1 ? 1 : 0, 10, 0, repeat, day, day, day, day, day, day, day, 80, 5,
				auto, 0, barrier, vibrate, 0, flash, speak, 0, 0, 0, 0, 1);
		// The new row's id is read back and the tone links are stored under it.
		id = db.return_last_id();
		db.tone_settings(id, new ArrayList<String>(Arrays.asList(LINKS)));
		Add_Alarm add = Robolectric.buildActivity(Add_Alarm.class).setup().get();
		// Add_Alarm builds and schedules the alarm's PendingIntent.
		add.set_alarm(id, 0, 0, 1);
		android.app.PendingIntent fired = MainTest.scheduled(co).get(0).operation;
		((android.app.AlarmManager) co.getSystemService(Context.ALARM_SERVICE)).cancel(fired);
		Intent i = shadowOf(fired).getSavedIntent();
		// launch_alarm starts from the very intent that was scheduled.
		return Robolectric.buildActivity(launch_alarm.class, i).setup().get();
	}

	String text(Activity a, int v) {
		return ((android.widget.TextView) a.findViewById(v)).getText().toString();
	}

	@Test
	public void rings_with_tone_vibration_and_flash() throws Exception {
		launch_alarm la = ring(1, 0, 1, 1, 0, 3);
		assertEquals("Wake up", text(la, R.id.launch_description));
		assertTrue(text(la, R.id.launch_date).startsWith("Monday "));
		// The player's data source must be the link at link_select; the message names that link
		// when it fails.
		assertTrue(LINKS[la.link_select], shadowOf(la.mp).getDataSource().equals(DataSource.toDataSource(LINKS[la.link_select])));
		// Finishing preparation by hand starts playback.
		la.onPrepared(la.mp);
		assertTrue(la.mp.isPlaying());
		Vibrator v = (Vibrator) co.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(v).isVibrating());
		// A repeat index of 0 makes the vibration pattern loop from its start.
		assertEquals(0, shadowOf(v).getRepeat());
		// The torch comes on asynchronously, so this waits up to about a second, 100 rounds of 10
		// ms, for the camera preview.
		for (int t = 0; t < 100 && !shadowOf(la.cam).isPreviewing(); t++)
			Thread.sleep(10);
		assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, la.cam.getParameters().getFlashMode());
		// With auto snooze set to 3, the auto thread is expected to sit in a timed wait.
		assertEquals(Thread.State.TIMED_WAITING, la.auto.getState());
		// Volume keys report handled on both press and release.
		assertTrue(la.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertTrue(la.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		// Stop ends the vibration and resets flash_check to 0.
		la.stop_b.performClick();
		assertFalse(shadowOf(v).isVibrating());
		assertEquals(0, la.flash_check);
	}

	@Test
	public void time_in_24_hours_in_a_half_hour_zone_and_after_a_tick() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(co).edit().putInt("set_24_hours", 1).commit();
		// Replaces the fixed zone from setup with one offset by half an hour, so the minutes shown
		// depend on the zone actually being used.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		// The screen may read the clock on either side of a minute boundary, so readings from
		// before and after are both accepted.
		String before = String.format("%tH:%<tM ", Calendar.getInstance());
		launch_alarm la = ring(1, 0, 0, 0, 0, 0);
		String after = String.format("%tH:%<tM ", Calendar.getInstance());
		String shown = text(la, R.id.launch_time);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		// The tick comes on the next whole minute: up to a minute's wait.
		la.clock.setText("");
		// Polls up to 620 rounds of 100 ms, just over a minute, running main-looper work each
		// round, until the tick fills the cleared text.
		for (int t = 0; t < 620 && text(la, R.id.launch_time).isEmpty(); t++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(String.format("%tH:%<tM ", Calendar.getInstance()), text(la, R.id.launch_time));
	}

	/**
	 * Finds the scheduled alarm whose intent carries this id, or null when none is armed.
	 */
	ShadowAlarmManager.ScheduledAlarm alarm_for(int id) {
		for (ShadowAlarmManager.ScheduledAlarm s : MainTest.scheduled(co))
			if (shadowOf(s.operation).getSavedIntent().getIntExtra("id", -1) == id)
				return s;
		return null;
	}

	/**
	 * Next activity started from the application, consumed on read; null once none is left.
	 */
	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A snooze shows its toast, sets the skip flag to 1, and arms the alarm again 5 minutes out,
	 * rounded to the nearest minute.
	 */
	void assert_snoozed() {
		assertEquals("Alarm Snoozed for 5 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.ret_alarm_row(id).getskip());
		ShadowAlarmManager.ScheduledAlarm s = alarm_for(id);
		assertEquals(5, (s.triggerAtTime - System.currentTimeMillis() + 30000) / 60000);
	}

	@Test
	public void snooze_by_button_and_by_back() {
		launch_alarm la = ring(1, 0, 0, 0, 0, 0);
		la.snooze_b.performClick();
		assert_snoozed();
		assertTrue(la.isFinishing());
		// Snoozing also cancels the screen's clock timer.
		MainTest.assert_cancelled(la.clock_timer);
		la = ring(1, 0, 0, 0, 0, 0);
		// Back acts as snooze, not as stop.
		la.onBackPressed();
		assert_snoozed();
		assertTrue(la.isFinishing());
	}

	@Test
	public void snooze_speaks_the_time_then_closes() {
		launch_alarm la = ring(1, 0, 0, 0, 1, 0);
		la.snooze_b.performClick();
		assert_snoozed();
		// While the time is being spoken the stop button is disabled and the screen stays open.
		assertFalse(la.stop_b.isEnabled());
		// Calls onInit by hand, as the speech engine would once it is ready.
		la.onInit(android.speech.tts.TextToSpeech.SUCCESS);
		// With zero minutes the spoken text has the hour, then two spaces, then AM.
		assertEquals("The time is 10  AM", shadowOf(la.tts).getLastSpokenText());
		assertFalse(la.isFinishing());
		// Only the end of the utterance closes the screen and returns to Main; idling runs the
		// close that was posted.
		shadowOf(la.tts).getUtteranceProgressListener().onDone("stringId");
		ShadowLooper.idleMainLooper();
		assertTrue(la.isFinishing());
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void stop_deletes_nap_deactivates_once_and_reschedules_repeat() {
		// A nap (repeat -1) is deleted on stop and the app returns to Main.
		ring(-1, 0, 0, 0, 0, 0).stop_b.performClick();
		assertNull(db.ret_alarm_row(id));
		assertEquals("Nap Alarm Deleted from the list", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
		// A once alarm (repeat 0) is deactivated on stop and has nothing scheduled.
		ring(0, 0, 0, 0, 0, 0).stop_b.performClick();
		assertEquals(0, db.ret_alarm_row(id).activated());
		assertNull(alarm_for(id));
		// A daily alarm (repeat 1) stays active and is armed for 10:00 tomorrow, 1440 minutes
		// ahead.
		ring(1, 0, 0, 0, 0, 0).stop_b.performClick();
		assertEquals(1, db.ret_alarm_row(id).activated());
		ShadowAlarmManager.ScheduledAlarm s = alarm_for(id);
		assertEquals(24 * 60, (s.triggerAtTime - System.currentTimeMillis() + 30000) / 60000);
	}

	/** Snoozes (1) or stops (0) a ringing alarm that has a hurdle, and starts the hurdle it hands over to. */
	Activity hurdle(int barrier, int snooze, int repeat, int flash, int speak) {
		launch_alarm la = ring(repeat, barrier, 0, flash, speak, 0);
		(snooze == 1 ? la.snooze_b : la.stop_b).performClick();
		assertTrue(la.isFinishing());
		Intent i = started();
		// The hurdle intent carries the action to finish with (1 snooze, 0 stop), the tone links
		// and the alarm's info object.
		assertEquals(snooze, i.getIntExtra("snooze", -1));
		assertEquals(Arrays.asList(LINKS), i.getStringArrayListExtra("links"));
		assertEquals(id, ((Alarm_info) i.getSerializableExtra("info")).getid());
		try {
			// The class is known only from the intent, so it is loaded by name.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void random_hurdle_is_one_of_four() {
		// Barrier 5 picks one of the four hurdles at random.
		Activity a = hurdle(5, 1, 1, 0, 0);
		assertTrue(a instanceof Captcha_a || a instanceof Math_a || a instanceof AscDsc_a || a instanceof Days_a);
		// Handing over does not snooze yet: the skip flag stays 0 until the hurdle is solved.
		assertEquals(0, db.ret_alarm_row(id).getskip());
	}

	/** The hurdles of an alarm with flash turn the torch on. */
	@Test
	public void hurdles_flash() throws Exception {
		// Runs barriers 1 to 3, the screens read here through their cam field.
		for (int barrier = 1; barrier <= 3; barrier++) {
			Activity a = hurdle(barrier, 1, 1, 1, 0);
			android.hardware.Camera cam = a instanceof Captcha_a ? ((Captcha_a) a).cam : a instanceof Math_a ? ((Math_a) a).cam : ((AscDsc_a) a).cam;
			// Waits up to 2 s for the torch's preview to start.
			for (int t = 0; t < 200 && !shadowOf(cam).isPreviewing(); t++)
				Thread.sleep(10);
			assertTrue(shadowOf(cam).isPreviewing());
			a.finish();
		}
	}

	/** Gives a hurdle its right answer. */
	static void solve(Activity a) {
		// A captcha is accepted in lower case, eqs.get(1) holds the math answer, choice 0 asks for
		// ascending order, and each day view carries its day number as a tag with list_days.get(1)
		// as the answer.
		if (a instanceof Captcha_a) {
			((Captcha_a) a).captcha_input.setText(((Captcha_a) a).current_captcha.toLowerCase());
			((Captcha_a) a).captcha_submit.performClick();
		} else if (a instanceof Math_a) {
			((Math_a) a).math_input.setText(((Math_a) a).eqs.get(1));
			((Math_a) a).math_submit.performClick();
		} else if (a instanceof AscDsc_a)
			tap((AscDsc_a) a, ((AscDsc_a) a).choice == 0);
		else
			a.findViewById(R.id.days_bg).findViewWithTag(((Days_a) a).list_days.get(1)).performClick();
	}

	/**
	 * The media player field of whichever hurdle screen a is.
	 */
	static android.media.MediaPlayer player(Activity a) {
		return a instanceof Captcha_a ? ((Captcha_a) a).mp : a instanceof Math_a ? ((Math_a) a).mp
				: a instanceof AscDsc_a ? ((AscDsc_a) a).mp : ((Days_a) a).mp;
	}

	/**
	 * With spoken time, a speech engine that fails to start (first round) or lacks the language
	 * (second round) still lets the ringing screen and each hurdle close.
	 */
	@Test
	public void speech_that_fails_still_closes() {
		for (int status : new int[] { TextToSpeech.ERROR, TextToSpeech.SUCCESS }) {
			// Second round: reset clears the US availability added in setup, so SUCCESS arrives
			// with no usable language.
			if (status == TextToSpeech.SUCCESS)
				ShadowTextToSpeech.reset();
			launch_alarm la = ring(1, 0, 0, 0, 1, 0);
			la.stop_b.performClick();
			// onInit runs by hand with this round's status after stop has been pressed.
			la.onInit(status);
			assertTrue(la.isFinishing());
			assertEquals(Main.class.getName(), started().getComponent().getClassName());
			for (int b = 1; b <= 4; b++) {
				Activity a = hurdle(b, 1, 1, 0, 1);
				solve(a);
				// A solved hurdle waits for speech to settle before it closes; each hurdle class
				// is its own init listener.
				assertFalse(a.isFinishing());
				((TextToSpeech.OnInitListener) a).onInit(status);
				assertTrue(a.getClass().getName(), a.isFinishing());
			}
		}
	}

	/** Links that can't be played give the phone's default alarm sound, ringing and in each hurdle. */
	@Test
	public void unplayable_links_sound_the_default_alarm() {
		// Makes setting either link as the data source throw IOException.
		for (String l : LINKS)
			ShadowMediaPlayer.addException(DataSource.toDataSource(l), new java.io.IOException("gone"));
		// The expected fallback is the default alarm sound's uri from RingtoneManager.
		DataSource alarm = DataSource.toDataSource(co, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		assertEquals(alarm, shadowOf(ring(1, 0, 0, 0, 0, 0).mp).getDataSource());
		for (int b = 1; b <= 4; b++)
			assertEquals(alarm, shadowOf(player(hurdle(b, 1, 1, 0, 0))).getDataSource());
	}

	/** The ringing goes on in the hurdle, back is ignored, and the right answer snoozes. */
	void assert_hurdle_snoozes(Activity a, android.media.MediaPlayer mp, Runnable right) {
		// The hurdle plays one of the alarm's own links.
		assertTrue(shadowOf(mp).getDataSource().equals(DataSource.toDataSource(LINKS[0]))
				|| shadowOf(mp).getDataSource().equals(DataSource.toDataSource(LINKS[1])));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		right.run();
		assert_snoozed();
		assertTrue(a.isFinishing());
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void captcha_hurdle() {
		Captcha_a c = (Captcha_a) hurdle(1, 1, 1, 0, 0);
		String task = c.current_captcha;
		// A wrong answer shows UNSUCCESS and replaces the captcha string with a new object.
		c.captcha_input.setText("-");
		c.captcha_submit.performClick();
		assertEquals("UNSUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotSame(task, c.current_captcha);
		assert_hurdle_snoozes(c, c.mp, () -> {
			c.captcha_input.setText(c.current_captcha.toLowerCase());
			c.captcha_submit.performClick();
		});
	}

	@Test
	public void math_hurdle_stops_once_alarm() {
		// Stop (0) on a once alarm (repeat 0), so solving deactivates it.
		Math_a m = (Math_a) hurdle(2, 0, 0, 0, 0);
		ArrayList<String> task = m.eqs;
		// One more than the answer is always wrong.
		m.math_input.setText("" + (Integer.parseInt(m.eqs.get(1)) + 1));
		m.math_submit.performClick();
		assertEquals("Invalid Answer", ShadowToast.getTextOfLatestToast());
		// A wrong answer replaces the equation list with a new one.
		assertNotSame(task, m.eqs);
		// Back is ignored here as well, and the new answer is then accepted.
		m.onBackPressed();
		m.math_input.setText(m.eqs.get(1));
		m.math_submit.performClick();
		assertEquals(0, db.ret_alarm_row(id).activated());
		assertTrue(m.isFinishing());
	}

	/** Taps the six numbers of AscDsc_a, in ascending order when up, else descending. */
	static void tap(AscDsc_a a, boolean up) {
		// Sorts the six view indexes by their numbers and clicks the views in that order;
		// Arrays.sort on objects is stable, so equal numbers keep their order.
		Integer[] order = { 0, 1, 2, 3, 4, 5 };
		int[] v = new int[6];
		for (int i = 0; i < 6; i++)
			v[i] = Integer.parseInt(a.unsorted_view[i].getText().toString());
		Arrays.sort(order, (x, y) -> up ? v[x] - v[y] : v[y] - v[x]);
		for (int i : order)
			a.unsorted_view[i].performClick();
	}

	@Test
	public void ascdsc_hurdle() {
		AscDsc_a a = (AscDsc_a) hurdle(3, 1, 1, 0, 0);
		// Writes 1 to 6 into the views, then taps them in the direction the current choice does
		// not ask for.
		for (int i = 0; i < 6; i++)
			a.unsorted_view[i].setText("" + (i + 1));
		tap(a, a.choice == 1);
		assertEquals("Invalid Answer", ShadowToast.getTextOfLatestToast());
		// A wrong order returns all six to the unsorted row and empties the sorted one.
		assertEquals(6, a.layout_unsorted.getChildCount());
		assertEquals(0, a.layout_sorted.getChildCount());
		assert_hurdle_snoozes(a, a.mp, () -> tap(a, a.choice == 0));
	}

	@Test
	public void days_hurdle() {
		Days_a d = (Days_a) hurdle(4, 1, 1, 0, 0);
		// The hurdle's calendar is on Monday, DAY_OF_WEEK 2, from the pinned clock.
		assertEquals(2, d.cal.get(Calendar.DAY_OF_WEEK));
		int answer = d.list_days.get(1);
		// answer % 7 + 1 is the tag of the next day, never the answer itself; for example 7 gives
		// 1.
		d.findViewById(R.id.days_bg).findViewWithTag(answer % 7 + 1).performClick();
		assertEquals("Incorrect answer.", ShadowToast.getTextOfLatestToast());
		assert_hurdle_snoozes(d, d.mp, () -> d.findViewById(R.id.days_bg).findViewWithTag(d.list_days.get(1)).performClick());
	}

	@Test
	public void hurdles_in_try_mode_only_close() {
		// try=1 marks a trial run: each hurdle closes when solved, Days_a on back, with no player
		// and no further screen started.
		Intent t = new Intent().putExtra("try", 1);
		Captcha_a c = Robolectric.buildActivity(Captcha_a.class, t).setup().get();
		c.captcha_input.setText(c.current_captcha);
		c.captcha_submit.performClick();
		assertTrue(c.isFinishing());
		assertNull(c.mp);
		Math_a m = Robolectric.buildActivity(Math_a.class, t).setup().get();
		m.math_input.setText(m.eqs.get(1));
		m.math_submit.performClick();
		assertTrue(m.isFinishing());
		AscDsc_a a = Robolectric.buildActivity(AscDsc_a.class, t).setup().get();
		tap(a, a.choice == 0);
		assertTrue(a.isFinishing());
		Days_a d = Robolectric.buildActivity(Days_a.class, t).setup().get();
		d.onBackPressed();
		assertTrue(d.isFinishing());
		assertNull(d.mp);
		assertNull(started());
	}

	/** Delivers BOOT_COMPLETED as the system does, to the receivers that the manifest names for it. */
	void boot() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Looks up the receivers the manifest registers for BOOT_COMPLETED and calls onReceive on
		// new instances of them.
		for (android.content.pm.ResolveInfo r : co.getPackageManager().queryBroadcastReceivers(boot, 0))
			((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(co, boot);
	}

	@Test
	public void boot_rearms_active_alarms_and_posts_notification() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(co).edit().putInt("set_notification_icon", 1).commit();
		// Two daily alarms at 11:00 and 12:00, of which only the first has the final active flag
		// set to 1.
		db.insert_alarm_info(-1, "on", 0, 11, 0, 1, 1, 1, 1, 1, 1, 1, 1, 80, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
		db.insert_alarm_info(-1, "off", 0, 12, 0, 1, 1, 1, 1, 1, 1, 1, 1, 80, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		boot();
		// Only id 1 is armed, 60 minutes after 10:00, and the notification is posted.
		ShadowAlarmManager.ScheduledAlarm s = MainTest.scheduled(co).get(0);
		assertEquals(1, MainTest.scheduled(co).size());
		assertEquals(1, shadowOf(s.operation).getSavedIntent().getIntExtra("id", -1));
		assertEquals(60, (s.triggerAtTime - System.currentTimeMillis() + 30000) / 60000);
		android.app.NotificationManager nm = (android.app.NotificationManager) co.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(99999));
		// Switched off on Main after the boot, the boot-armed alarm is cancelled.
		MainTest.row(MainTest.start_main(), 0).findViewById(R.id.row_toggle).performClick();
		assertTrue(shadowOf(alarm_for(1).operation).isCanceled());
		// A second boot with no active alarm removes the notification.
		boot();
		assertNull(shadowOf(nm).getNotification(99999));
	}

	@Test
	public void service_picks_the_hurdle_screen() {
		Class<?>[] screens = { Captcha_a.class, Math_a.class, AscDsc_a.class, Days_a.class };
		for (int barrier = 1; barrier <= 4; barrier++) {
			// The row inserted in round n gets id n, which the intent passes, so each service
			// start reads that round's barrier.
			db.insert_alarm_info(-1, "h", 0, 11, 0, 1, 1, 1, 1, 1, 1, 1, 1, 80, 5, 0, 0, barrier, 0, 0, 0, 0, 0, 0, 0, 0, 1);
			AlarmService s = Robolectric.buildService(AlarmService.class,
					new Intent(co, AlarmService.class).putExtra("id", barrier)).create().startCommand(0, 1).get();
			// go is the intent the service built for that barrier's hurdle screen.
			assertEquals(screens[barrier - 1].getName(), s.go.getComponent().getClassName());
		}
		// Not sticky, so it is never restarted without an intent.
		assertEquals(android.app.Service.START_NOT_STICKY, Robolectric.buildService(AlarmService.class).create().get()
				.onStartCommand(new Intent(co, AlarmService.class).putExtra("id", 1), 0, 1));
	}
}
