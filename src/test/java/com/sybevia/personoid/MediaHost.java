/*
 * Serves media, album, artist and playlist rows from an in-memory SQLite database in answer to
 * queries made with MediaStore-style content uris. onCreate builds the five tables and fills a few
 * rows of each; query turns the uri's path segments into a table and a where clause, then adds the
 * caller's selection and arguments on top. Only query returns data; the other operations do
 * nothing.
 */
package com.sybevia.personoid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media store, the host's part: a few tones, songs, albums, artists and playlists,
 * queried as MediaStore's content uris name them.
 */
public class MediaHost extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) opens a database held in memory for the life of this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table media (_id integer primary key, volume text, title text, title_key text,"
				+ " _data text, _display_name text, album text, artist text, duration integer,"
				+ " is_ringtone integer, is_alarm integer, is_notification integer, is_music integer)");
		db.execSQL("create table albums (_id integer primary key, album text, numsongs integer)");
		db.execSQL("create table artists (_id integer primary key, artist text, number_of_tracks integer)");
		db.execSQL("create table playlists (_id integer primary key, name text)");
		db.execSQL("create table members (playlist_id integer, audio_id integer)");
		// Each row holds id, volume, title, file path, is_ringtone and is_alarm; ids 1 to 3 are
		// internal, 10 to 12 external.
		Object[][] media = {
				{ 1, "internal", "Bell", "/system/alarms/bell.ogg", 0, 1 },
				{ 2, "internal", "Chime", "/system/alarms/chime.ogg", 0, 1 },
				{ 3, "internal", "Ring", "/system/ringtones/ring.ogg", 1, 0 },
				{ 10, "external", "Zulu", "/sdcard/zulu.mp3", 0, 0 },
				{ 11, "external", "Alpha", "/sdcard/alpha.mp3", 0, 0 },
				{ 12, "external", "Mike", "/sdcard/mike.mp3", 0, 0 } };
		// The title also fills title_key and, with .mp3 added, _display_name; the album is Rock
		// only for id 10 and the artist Ann only for id 11, and every track lasts 1000 ms, is not
		// a notification and is marked as music.
		for (Object[] m : media)
			db.execSQL("insert into media values (?, ?, ?, ?, ?, ?, ?, ?, 1000, ?, ?, 0, 1)", new Object[] { m[0], m[1], m[2],
					m[2], m[3], m[2] + ".mp3", m[0].equals(10) ? "Rock" : "Jazz", m[0].equals(11) ? "Ann" : "Bob", m[4], m[5] });
		// Album and playlist names include repeats and near matches, such as Jazz twice, Hits
		// twice, Rock beside Rock (Live) and Road beside Road (slow).
		db.execSQL("insert into albums values (1, 'Rock', 1), (2, 'Jazz', 1), (3, 'Jazz', 1), (4, 'Rock (Live)', 1), (5, 'Hits', 1), (6, 'Hits', 2)");
		db.execSQL("insert into artists values (1, 'Bob', 2), (2, 'Ann', 1)");
		db.execSQL("insert into playlists values (5, 'Road'), (6, 'Morning'), (7, 'Road (slow)')");
		// Playlist 5 holds tracks 10 and 12, and playlists 6 and 7 each hold track 11.
		db.execSQL("insert into members values (5, 10), (5, 12), (6, 11), (7, 11)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Segment 0 is the volume and segment 2 the table, with an optional id after it;
		// external/audio/media/10 gives the external media row with _id 10, and
		// external/audio/albums gives the albums table unfiltered.
		List<String> p = uri.getPathSegments();
		String table = p.get(2), where = null;
		List<String> keys = new ArrayList<String>();
		if (table.equals("media")) {
			where = "volume = ?";
			keys.add(p.get(0));
			if (p.size() > 3) {
				where += " and _id = ?";
				keys.add(p.get(3));
			}
		} else if (p.size() > 4) {
			table = "media join members on _id = audio_id";
			where = "playlist_id = ?";
			keys.add(p.get(3));
		}
		// The caller's selection is wrapped in parentheses and joined with and, and its arguments
		// follow the path keys so the placeholders line up in order.
		if (selection != null)
			where = (where == null ? "" : where + " and ") + "(" + selection + ")";
		if (args != null)
			keys.addAll(Arrays.asList(args));
		return db.query(table, projection, where, keys.toArray(new String[0]), null, null, order);
	}

	/**
	 * Only queries are served; these methods answer null or 0.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
