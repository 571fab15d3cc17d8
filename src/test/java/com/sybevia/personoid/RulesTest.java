/*
 * Unit tests, run under Robolectric, for the alarm rules and puzzles: time left until an alarm
 * fires, the alarm database's columns with duplicate and delete, the day-of-week, arithmetic,
 * ordering and captcha puzzles, and one ordering activity. Each time-based case calls Clock.at
 * first, so every expected value is worked from a known weekday and time. Random puzzles are drawn
 * many times, and each draw is checked against a rule rather than a fixed answer.
 */
package com.sybevia.personoid;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Seven flags, one per weekday; the cases below show index 0 is Sunday, 1 Monday and 6
	 * Saturday, which is the Calendar day constant minus one.
	 */
	static final int[] EVERY_DAY = { 1, 1, 1, 1, 1, 1, 1 };

	/**
	 * Only the hour, minute and day flags vary; every other argument is held fixed, so the
	 * time-left results depend on those three alone.
	 */
	static Alarm_info alarm(int hrs, int mins, int[] days) {
		return new Alarm_info(1, "a", 0, hrs, mins, 1, days, 50, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
	}

	/**
	 * Joins the three parts into one string such as "0d 1h 15m", so each case is a single
	 * comparison.
	 */
	static String left(Alarm_info a) {
		return a.days_left() + "d " + a.hours_left() + "h " + a.mins_left() + "m";
	}

	@Test
	public void set_remaining() {
		Clock.at(Calendar.MONDAY, 10, 0);
		// From Monday 10:00 to 11:15 the same day is 1 h 15 min.
		assertEquals("later today", "0d 1h 15m", left(alarm(11, 15, EVERY_DAY)));
		// 9:30 has passed, so the next time is Tuesday 9:30: 24 h less 30 min gives 23 h 30 min.
		assertEquals("earlier, so tomorrow", "0d 23h 30m", left(alarm(9, 30, EVERY_DAY)));
		// Wednesday 9:00 is two days after Monday 10:00, less one hour, which gives 1 d 23 h.
		assertEquals("only Wednesday", "1d 23h 0m", left(alarm(9, 0, new int[] { 0, 0, 0, 1, 0, 0, 0 })));
		// An alarm set for the current minute counts from its next turn, a full day on, and not
		// zero.
		assertEquals("this minute, every day", "1d 0h 0m", left(alarm(10, 0, EVERY_DAY)));
		// With Monday as its only day, the next turn is a full week away.
		assertEquals("this minute, Mondays", "7d 0h 0m", left(alarm(10, 0, new int[] { 0, 1, 0, 0, 0, 0, 0 })));
		Clock.at(Calendar.SATURDAY, 22, 0);
		// The count wraps from Saturday, index 6, to Sunday, index 0: 22:00 to 7:00 is 9 h.
		assertEquals("Saturday to Sunday", "0d 9h 0m", left(alarm(7, 0, new int[] { 1, 0, 0, 0, 0, 0, 0 })));
	}

	@Test
	public void db_columns_duplicate_and_delete() {
		Clock.at(Calendar.MONDAY, 10, 0);
		Context co = RuntimeEnvironment.getApplication();
		Db_alarm db = new Db_alarm(co);
		// sat, sun, mon, tue, wed, thu, fri
		db.insert_alarm_info(-1, "first", 0, 7, 45, 1, 1, 0, 1, 0, 0, 0, 1, 60, 10, 3, 0, 2, 1, 0, 1, 1, 0, 0, 0, 0, 1);
		// The second row takes id 2, as the assert on a[1] below shows.
		db.insert_alarm_info(-1, "second", 1, 8, 5, -1, 0, 0, 0, 0, 0, 0, 0, 70, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		db.tone_settings(1, new ArrayList<String>(Arrays.asList("/a.mp3", "/b.mp3")));
		// Rows come back in id order, so a[0] is "first".
		Alarm_info[] a = db.ret_alarm_info();
		assertEquals(2, a[1].getid());
		Alarm_info f = a[0];
		assertEquals(1, f.getid());
		assertEquals("first", f.getdesc());
		assertEquals(0, f.nap);
		assertEquals(7, f.time_hrs());
		assertEquals(45, f.time_mins());
		// Insert takes the flags Saturday first (1,0,1,0,0,0,1), while days() returns them Sunday
		// first, so the Saturday flag lands at index 6.
		assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 1, 1 }, f.days());
		assertEquals(60, f.vol());
		assertEquals(10, f.snooze_duration());
		assertEquals(3, f.auto_snooze);
		assertEquals(2, f.barrier());
		assertEquals(1, f.vibrate());
		assertEquals(1, f.flash());
		assertEquals(1, f.speak_time());
		assertEquals(1, f.activated());
		assertEquals(0, a[1].activated());

		// Ids 1 and 2 are taken, so the copy is row 3; it keeps the days, the activated state and
		// both tone links of row 1.
		db.duplicate(1);
		Alarm_info copy = db.ret_alarm_row(3);
		assertArrayEquals(f.days(), copy.days());
		assertEquals(1, copy.activated());
		assertEquals("[/a.mp3, /b.mp3]", db.ret_links(3).toString());

		db.delete(1);
		// A deleted id gives null, not an empty row.
		assertNull(db.ret_alarm_row(1));
		db.tone_settings(1, new ArrayList<String>(Arrays.asList("/c.mp3")));
		// The two links set earlier for id 1 do not come back after the delete.
		assertEquals("[/c.mp3]", db.ret_links(1).toString());
	}

	@Test
	public void day_questions_for_every_type_across_the_week_end() {
		// day of week -> answers for tomorrow, yesterday, day after tomorrow, day before yesterday
		int[][] expected = { {}, { 2, 7, 3, 6 }, { 3, 1, 4, 7 }, {}, {}, {}, {}, { 1, 6, 2, 5 } };
		// Sunday, Monday and Saturday are the days where the answers wrap around the week;
		// expected holds answers only for those. For example, Sunday (1) gives tomorrow 2,
		// yesterday 7, day after tomorrow 3 and day before yesterday 6.
		for (int day : new int[] { 1, 2, 7 }) {
			boolean[] seen = new boolean[4];
			for (int i = 0; i < 200; i++) {
				ArrayList<Integer> q = new Day().getDays(day);
				assertEquals("day " + day + " type " + q.get(0), expected[day][q.get(0)], (int) q.get(1));
				seen[q.get(0)] = true;
			}
			assertArrayEquals(new boolean[] { true, true, true, true }, seen);
		}
	}

	@Test
	public void math_answer_is_its_equation_read_left_to_right() {
		for (int n = 0; n < 300; n++) {
			ArrayList<String> eq = new Math().get_eq();
			// Removing the brackets and splitting on spaces leaves numbers at even indexes and
			// operators between them.
			String[] t = eq.get(0).replaceAll("[()]", "").split(" ");
			int ans = Integer.parseInt(t[0]);
			// Folds strictly left to right with no precedence, so "2 + 3 * 4" gives 20.
			for (int i = 1; i < t.length; i += 2) {
				int b = Integer.parseInt(t[i + 1]);
				ans = t[i].equals("+") ? ans + b : t[i].equals("-") ? ans - b : ans * b;
			}
			assertEquals(eq.get(0), ans, Integer.parseInt(eq.get(1)));
		}
	}

	@Test
	public void ascdsc_arrays_and_captcha_codes() {
		int[] up = new AscDsc().get_arr(0).get(0);
		int[] down = new AscDsc().get_arr(1).get(0);
		int[] drawn = new AscDsc().get_arr(2).get(0);
		// Five comparisons cover all six values, each against its right neighbour.
		for (int i = 0; i < 5; i++) {
			assertTrue(up[i] <= up[i + 1]);
			assertTrue(down[i] >= down[i + 1]);
		}
		for (int v : drawn)
			assertTrue(v >= 1 && v <= 999);
		assertTrue(new CaptchaGen().get_captcha(6).matches("[0-9A-Z]{6}"));
		// A length of zero gives an empty code.
		assertEquals("", new CaptchaGen().get_captcha(0));
	}

	@Test
	public void ascdsc_accepts_equal_neighbours() {
		AscDsc_a a = org.robolectric.Robolectric.buildActivity(AscDsc_a.class, new android.content.Intent().putExtra("try", 1)).setup().get();
		a.choice = 1;
		for (int i = 0; i < 6; i++)
			a.unsorted_view[i].setText("" + (5 + i / 2));
		RingTest.tap(a, false);
		// The activity finishing is the sign that the answer was taken.
		assertTrue(a.isFinishing());
	}
}
