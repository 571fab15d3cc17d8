/*
 * Starts the app as the launcher would and checks its first screen. The launch intent comes from
 * the package manager, its component class is loaded by name, and the activity is built and set up
 * with that intent. The test then reads the clock and next-alarm text views and checks what they
 * show.
 */
package com.sybevia.personoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.BitsnLogics.AlarmClockWise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the launch intent from the manifest, then its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcher_shows_clock_and_no_alarm() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// Loading the class by name keeps the test on whichever activity the manifest names as the
		// entry point.
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(start, launch).setup().get();
		String clock = ((TextView) a.findViewById(R.id.alarm_clock)).getText().toString();
		String next = ((TextView) a.findViewById(R.id.next_alarm_time)).getText().toString();
		System.out.println(start.getSimpleName() + " shows " + clock + " | next alarm: " + next);
		// The clock must read in twelve-hour form with two-digit hours and minutes, such as 07:05
		// PM.
		assertTrue(clock, clock.matches("\\d\\d:\\d\\d (AM|PM)"));
		// The test stores no alarms, so the label shows the empty text.
		assertEquals("No Alarm", next);
	}
}
