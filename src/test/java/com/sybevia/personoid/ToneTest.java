/*
 * Drives the tone picker (Select_tone) and the alarm editor (Add_Alarm) against a fake media store
 * that MediaHost serves under the MediaStore authority. Each test opens the picker either from the
 * intent the editor starts or directly by kind, waits until d stops showing, checks rows and
 * presses Done. The result intent is then either checked on its own or fed back into the editor
 * with receiveResult, which mirrors how the two activities exchange tone links, names and
 * positions. The titles and paths asserted here come from the rows MediaHost holds.
 */
package com.sybevia.personoid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {
	/**
	 * Kept so a test can change the store's rows directly, as a_kind_with_no_rows does.
	 */
	MediaHost host;

	@Before
	public void media_store() {
		// Every test starts from Monday 10:00.
		Clock.at(Calendar.MONDAY, 10, 0);
		host = Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
		// Storage counts as mounted unless a test says otherwise; no_sd_card sets it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives every data source a 60000 ms length and no preparation delay, so previews can
		// prepare and play under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Starts the picker with the intent that Add_Alarm sent, and waits for its list. */
	static ActivityController<Select_tone> picker(Intent i) throws Exception {
		ActivityController<Select_tone> c = Robolectric.buildActivity(Select_tone.class, i).setup();
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each pass so
		// posted work runs; the controller is returned once d is no longer showing or the time
		// runs out.
		for (int t = 0; t < 500 && c.get().d.isShowing(); t++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return c;
	}

	static ActivityController<Select_tone> picker(String kind) throws Exception {
		// An empty old_tone_type stands for a kind that has no earlier choice to restore.
		return picker(new Intent().putExtra("tone_type", kind).putExtra("old_tone_type", ""));
	}

	static Add_Alarm editor() {
		// edit 0 opens the editor for a new alarm.
		return Robolectric.buildActivity(Add_Alarm.class, new Intent().putExtra("edit", 0)).setup().get();
	}

	/** Picks rows, presses Done and returns what the picker hands back. */
	static Intent done(Select_tone s, int... rows) {
		for (int r : rows)
			s.list_view.setItemChecked(r, true);
		s.done.performClick();
		// Done must end with RESULT_OK, otherwise the caller gets no data.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		return shadowOf(s).getResultIntent();
	}

	@Test
	public void alarm_tones_picked_and_saved() throws Exception {
		Add_Alarm add = editor();
		// Spinner entry 2 starts the picker; the looper must idle before the selection listener
		// runs and the activity start can be read.
		add.alarm_tone_v.setSelection(2);
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(add).getNextStartedActivity();
		Select_tone s = picker(asked).get();
		assertEquals("Bell", s.tone_title[0]);
		assertEquals(2, s.list_view.getCount());
		// The button toggles between select all and unselect all: three presses leave both rows
		// checked.
		s.select.performClick();
		assertEquals("Unselect all", s.select.getText().toString());
		assertEquals(2, s.list_view.getCheckedItemCount());
		s.select.performClick();
		assertEquals(0, s.list_view.getCheckedItemCount());
		s.select.performClick();
		// Hands the picker's result back to the editor, just as the platform would.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, done(s));
		assertEquals("2 Alarm tones selected", add.tone_selected_count.getText().toString());
		assertEquals("[Bell, Chime]", add.tone_names.toString());

		// Reopening the picker shows the earlier choices checked, and the button already reads
		// Unselect all.
		add.select_tone.performClick();
		s = picker(shadowOf(add).getNextStartedActivity()).get();
		assertTrue(s.list_view.isItemChecked(0) && s.list_view.isItemChecked(1));
		assertEquals("Unselect all", s.select.getText().toString());

		// Saving stores the content URIs of media rows 1 and 2 under the newest alarm id.
		add.add.performClick();
		Db_alarm db = new Db_alarm(add);
		assertEquals("[content://media/internal/audio/media/1, content://media/internal/audio/media/2]",
				db.ret_links(db.return_last_id()).toString());
	}

	@Test
	public void music_preview_plays_and_stops() throws Exception {
		ActivityController<Select_tone> c = picker("Music");
		Select_tone s = c.get();
		assertEquals("Alpha.mp3", s.tone_title[0]);
		// A long press on row 1 starts a preview of that row's file, here mike.mp3.
		s.onItemLongClick(s.list_view, null, 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(DataSource.toDataSource("/sdcard/mike.mp3"), shadowOf(s.song).getDataSource());
		assertTrue(s.song.isPlaying());
		// Pausing the activity stops the preview.
		c.pause();
		assertFalse(s.song.isPlaying());
		Intent r = done(s, 2);
		assertEquals("[/sdcard/zulu.mp3]", r.getStringArrayListExtra("selected_links").toString());
		assertEquals("[Zulu.mp3]", r.getStringArrayListExtra("selected_names").toString());
	}

	@Test
	public void albums_artists_and_playlists_expand_to_their_tracks() throws Exception {
		// Names where one starts another, and two albums of one name.
		Select_tone s = picker("Albums").get();
		// Each title is the name plus a file count, with "File" for one and "Files" for more; the
		// two albums named Hits stay separate rows.
		assertArrayEquals(new String[] { "Hits - 1 File", "Hits - 2 Files", "Jazz - 1 File", "Rock (Live) - 1 File", "Rock - 1 File" },
				s.tone_title);
		Intent r = done(s, 2, 4);
		assertEquals("[/sdcard/alpha.mp3, /sdcard/mike.mp3, /sdcard/zulu.mp3]", r.getStringArrayListExtra("selected_links").toString());
		// The checked positions come back as they were picked, so the picker can restore them
		// later.
		assertEquals("[2, 4]", r.getIntegerArrayListExtra("selected_pos").toString());

		s = picker("Artists").get();
		assertArrayEquals(new String[] { "Ann - 1 File", "Bob - 2 Files" }, s.tone_title);
		r = done(s, 1);
		// The tracks come back in the store's order, not sorted by name.
		assertEquals("[/sdcard/zulu.mp3, /sdcard/mike.mp3]", r.getStringArrayListExtra("selected_links").toString());

		s = picker("Playlists").get();
		assertArrayEquals(new String[] { "Morning - 1 File", "Road - 2 Files", "Road (slow) - 1 File" }, s.tone_title);
		r = done(s, 1);
		assertEquals("[/sdcard/zulu.mp3, /sdcard/mike.mp3]", r.getStringArrayListExtra("selected_links").toString());
		assertEquals("[Zulu.mp3, Mike.mp3]", r.getStringArrayListExtra("selected_names").toString());
	}

	@Test
	public void a_kind_with_no_rows() throws Exception {
		// Clearing is_alarm on every media row leaves the Alarm Tones kind with nothing to list.
		host.db.execSQL("update media set is_alarm = 0");
		Select_tone s = picker("Alarm Tones").get();
		// With no rows, d is dismissed and a toast is shown instead of a list.
		assertFalse(s.d.isShowing());
		assertEquals(0, s.list_view.getCount());
		assertEquals("No Items Found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaving_keeps_the_volumes() throws Exception {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Three different levels, so a change to any one stream shows in the joined string.
		am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		am.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		for (String kind : new String[] { "Ringtones", "Music" }) {
			done(picker(kind).get());
			assertEquals(kind, "3 4 5", am.getStreamVolume(AudioManager.STREAM_RING) + " " + am.getStreamVolume(AudioManager.STREAM_ALARM)
					+ " " + am.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void audio_file_from_the_chooser() {
		Add_Alarm add = editor();
		// Entry 7 opens the system chooser around a GET_CONTENT request for audio/mp3 instead of
		// the picker.
		add.alarm_tone_v.setSelection(7);
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
		Intent get = asked.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("audio/mp3", get.getType());
		// A file URI gives its path directly, and the spinner stays on entry 7.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/wake.mp3")));
		assertEquals("[/sdcard/wake.mp3]", add.tone_links.toString());
		assertEquals(7, add.alarm_tone_v.getSelectedItemPosition());
		// A content URI is looked up in the store; row 10 gives /sdcard/zulu.mp3 and replaces the
		// earlier link.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/10")));
		assertEquals("[/sdcard/zulu.mp3]", add.tone_links.toString());
		assertEquals("1 Alarm tone selected", add.tone_selected_count.getText().toString());
		// A link with no file behind it gives no tone.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/99")));
		assertEquals("[]", add.tone_links.toString());
		// The count text keeps the singular "tone" at zero as well.
		assertEquals("0 Alarm tone selected", add.tone_selected_count.getText().toString());
	}

	@Test
	public void no_sd_card() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The Music kind needs storage, so it shows the toast; Ringtones still lists its one row.
		picker("Music");
		assertEquals("SD Card unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals(1, picker("Ringtones").get().list_view.getCount());
	}
}
