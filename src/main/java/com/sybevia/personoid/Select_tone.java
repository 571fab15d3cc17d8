/*
 * Lets the user pick one or more tones from the source named by the "tone_type" extra (ringtones,
 * alarm tones, music, playlists, albums or artists) and hands their paths or URIs back to the
 * caller. onCreate saves and maxes the matching audio stream, shows a "Preparing list" dialog and
 * starts a worker thread that fills tone_title from RingtoneManager or MediaStore. The worker then
 * messages handler h, which closes the dialog, binds a multi-choice list and re-checks positions
 * passed in "tone_pos". A long press previews a tone and a tap stops it. finish() restores the
 * volume, stops playback, turns the checked positions into links and names, and sets them as the
 * result.
 */
package com.sybevia.personoid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Select_tone extends SherlockListActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,MediaPlayer.OnPreparedListener,View.OnClickListener {
	String[] tone_title=null;
	String val_rec=null;
	/**
	 * Set to 1 by a long press and to 0 at the end of every tap, so onItemClick can tell a tap
	 * that follows a preview; it starts at 1.
	 */
	int from_long=1;
	/**
	 * Position of the last long-pressed row, or -1 before any long press.
	 */
	int old_pos=-1;
	Handler h;
	/**
	 * Becomes 1 inside finish(); onStop and onDestroy read it to decide which of them releases the
	 * MediaPlayer.
	 */
	int finish=0;
	Dialog d;
	TextView name_text;
	Cursor temp_play;
	
	/**
	 * Shared by the worker, the handler's empty-list check, the music preview and
	 * get_selected_names_data. For ringtones, music and playlists, list position i is cursor row i
	 * because tone_title is filled in cursor order.
	 */
	Cursor cursor;//for querying
	ArrayAdapter<String> ringtones_adapter; //for array adapter
	ListView list_view; //for list view
	RingtoneManager rm;
	Boolean sd_avail;
	Uri songs_uri;
	Ringtone ring;
	MediaPlayer song = null;
	/**
	 * Labels with their " - N File(s)" suffix, before album and artist rows are de-duplicated.
	 */
	String[] temp_tone =null;
	String[] album_title_names;
	String[] album_title_names_sorted;
	/**
	 * 0 while the select button reads "Select all", 1 while it reads "Unselect all".
	 */
	int select_all;
	Button done,select;
	int file_s;
	/**
	 * Stream volume saved in onCreate before raising it, written back in finish().
	 */
	int current_vol;
	AudioManager aud;
	
	String orderBy;
	SharedPreferences app_prefs;
	
	/**
	 * Filled only in finish(): positions first, then links and names built from them; links and
	 * names stay index-aligned.
	 */
	ArrayList<String> selected_tone_links;
	ArrayList<String> selected_tone_name;
	ArrayList<Integer> selected_tone_pos;
	ArrayList<Integer> prev_pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("on create", "on create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtones_list);
		
		aud = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		selected_tone_name = new ArrayList<String>();
		selected_tone_links = new ArrayList<String>();
		selected_tone_pos = new ArrayList<Integer>();
		
		done = (Button) findViewById(R.id.list_tone_done);
		select = (Button)findViewById(R.id.list_tone_select);
		
		
		d = new Dialog(this);
		d.setTitle("Preparing list");
		d.setContentView(R.layout.dialog_tones);
		d.show();
		
		// This one string picks both the data source and the audio stream; it is compared by exact
		// text throughout.
		val_rec= getIntent().getStringExtra("tone_type");
		// Only the MediaStore sources need external storage; ringtones and alarm tones load
		// without it.
		sd_avail = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		done.setOnClickListener(this);
		select.setOnClickListener(this);
		
		//set the volume control
		if(val_rec.equals("Alarm Tones")){
			setVolumeControlStream(AudioManager.STREAM_ALARM);
			current_vol=aud.getStreamVolume(AudioManager.STREAM_ALARM);
			aud.setStreamVolume(AudioManager.STREAM_ALARM, aud.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		}
		else if(val_rec.equals("Ringtones")){
			setVolumeControlStream(AudioManager.STREAM_RING);
			current_vol=aud.getStreamVolume(AudioManager.STREAM_RING);
			aud.setStreamVolume(AudioManager.STREAM_RING, aud.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		}
		else if(val_rec.equals("Music")){
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			current_vol=aud.getStreamVolume(AudioManager.STREAM_MUSIC);
			aud.setStreamVolume(AudioManager.STREAM_MUSIC, aud.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}
		
		// Loads titles off the UI thread. It writes tone_title, cursor, rm, temp_tone and
		// album_title_names_sorted, which the handler reads only after the message at the end of
		// run().
		Thread grab_data= new Thread(){
			
			public void run(){
				System.gc();
				if(val_rec.equals("Ringtones") || val_rec.equals("Alarm Tones")){
					rm = new RingtoneManager(Select_tone.this);
					if(val_rec.equals("Ringtones"))
						rm.setType(RingtoneManager.TYPE_RINGTONE);
					else if(val_rec.equals("Alarm Tones"))
						rm.setType(RingtoneManager.TYPE_ALARM);
					
					cursor=rm.getCursor();
					// The array is sized to the row count, and the cursor starts before the first
					// row, so index i equals cursor position i, which is also the position
					// rm.getRingtone expects.
					tone_title = new String[cursor.getCount()];
					
					for(int i=0;cursor.moveToNext();i++){
						tone_title[i] = rm.getRingtone(cursor.getPosition()).getTitle(Select_tone.this);
					}
				}
				
				else if(sd_avail){
					if(val_rec.equals("Music")){
						songs_uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						String[] col = { 
								android.provider.MediaStore.MediaColumns.DATA,
								android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
								};
						// Rows are ordered by TITLE while DISPLAY_NAME is shown; the list keeps
						// the cursor's order, so the long-press preview and the result both find
						// the tone by its list position.
						orderBy= MediaStore.Audio.Media.TITLE;
						// managedQuery hands the cursor to the activity, which manages it with the
						// activity's lifecycle.
						cursor = managedQuery(songs_uri, col, null, null, orderBy);
						tone_title = new String[cursor.getCount()];
						int i=0;
						if(cursor != null && cursor.moveToFirst()){
							do{
								tone_title[i]=cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
								i++;
							}while (cursor.moveToNext());
						}
					}
					
					else if(val_rec.equals("Playlists")){
						songs_uri= MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
						cursor = managedQuery(songs_uri , new String[] { MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID }, null, null, MediaStore.Audio.Playlists.NAME);
						temp_tone = new String[cursor.getCount()];
						int i=0;
						if(cursor != null && cursor.moveToFirst()){
							do{
								temp_tone[i]=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
								long playlistid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
								
								// A members query per playlist supplies only a track count for the
								// label, e.g. a playlist "Morning" with 3 tracks becomes "Morning
								// - 3 Files".
								Uri playlistTracks = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
								
								temp_play = managedQuery(playlistTracks, new String[] {AudioColumns.DURATION,AudioColumns.DISPLAY_NAME,AudioColumns.DATA,}, null, null, null);
								
								if(temp_play.getCount() ==1)
									temp_tone[i]=temp_tone[i]+" - "+temp_play.getCount()+" File";
								else
									temp_tone[i]=temp_tone[i]+" - "+temp_play.getCount()+" Files";
								i++;
							
							}while (cursor.moveToNext());
						}
						
						// Listed in the cursor's order, so a list position is a cursor row.
						tone_title = temp_tone;
					}
					
					else if(val_rec.equals("Albums") || val_rec.equals("Artists")){
						songs_uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						String[] col = new String[] { 
																				};
						String title=null,count=null;
						if(val_rec.equals("Albums")){
							songs_uri= MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
							title=AudioColumns.ALBUM;
							col = new String[]{
													AudioColumns.ALBUM,
													MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS
													};
							count=MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS;
						}
						if(val_rec.equals("Artists")){
							songs_uri= MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
							title=AudioColumns.ARTIST;
							col = new String[]{
														AudioColumns.ARTIST,
														MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS
														};
							count=MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS;
						}
						
						// Each row yields a name and a track count; only a count of exactly "1"
						// gets the singular "File".
						cursor = managedQuery(songs_uri, col, null, null, null);
						temp_tone = new String[cursor.getCount()];
						album_title_names = new String[cursor.getCount()];
						int i=0;
						if(cursor != null && cursor.moveToFirst()){
							do{
								album_title_names[i]=temp_tone[i]=cursor.getString(cursor.getColumnIndex(title));
								if(cursor.getString(cursor.getColumnIndex(count)).equals("1"))
									temp_tone[i]=temp_tone[i]+" - "+cursor.getString(cursor.getColumnIndex(count))+" File";
								else
									temp_tone[i]=temp_tone[i]+" - "+cursor.getString(cursor.getColumnIndex(count))+" Files";
							i++;
							}while (cursor.moveToNext());
						}
						
						// The HashSet drops labels that are identical in both name and count, then
						// the rest are sorted alphabetically, e.g. "B - 2 Files", "A - 1 File", "B
						// - 2 Files" become ["A - 1 File", "B - 2 Files"]. From here on list
						// positions no longer match cursor rows.
						List<String> temp_arr = Arrays.asList(temp_tone);
						Set<String> temp_arr1 = new HashSet<String>(temp_arr);
						tone_title = new String[temp_arr1.size()];
						temp_arr1.toArray(tone_title);
						Arrays.sort(tone_title);
						
						// album_title_names_sorted holds the bare name of each row of tone_title, in the
						// same order, as get_selected_names_data indexes it by list position.
						album_title_names_sorted = new String[tone_title.length];
						// Cutting at the last " - " removes only the count suffix, so "Live - Part
						// 2 - 5 Files" gives "Live - Part 2".
						for(int j=0;j<tone_title.length;j++)
							album_title_names_sorted[j]=tone_title[j].substring(0, tone_title[j].lastIndexOf(" - "));
					}
				}
			
			// Sent once run() finishes its branches, including when storage is absent and no
			// branch loaded anything.
			h.sendEmptyMessage(0);
			}
		};
		
		
		//just the list view
		if (list_view == null) {
			list_view = (ListView) findViewById(android.R.id.list); 

			list_view.setOnItemClickListener(this);
			list_view.setOnItemLongClickListener(this);
		}
		// Created on the UI thread with no looper argument, so handleMessage runs there and may
		// touch views and show dialogs.
		h = new Handler(){
			
			public void handleMessage(Message mess){
				super.handleMessage(mess);
					
				d.cancel();
				
				app_prefs = PreferenceManager.getDefaultSharedPreferences(Select_tone.this);
				Log.i(app_prefs.getInt("first_tone", -1)+"aaaa","here");
				// A "first_tone" of -1 means the preview hint was never acknowledged; pressing OK
				// stores 0 so the hint appears only until then. Only sources that support previews
				// get the hint.
				if( (app_prefs.getInt("first_tone", -1)==-1) &&( (val_rec.equals("Ringtones")) || (val_rec.equals("Alarm Tones")) || (val_rec.equals("Music")) ) ){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Select_tone.this);
					alertDialog.setMessage("Tap long on any music and it will start playing. Tap back and music will stop.");
					alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							SharedPreferences.Editor editor = app_prefs.edit();
							editor.putInt("first_tone", 0);
							Log.i(app_prefs.getInt("first_tone", -1)+"asa","here");
							editor.commit();
							dialog.cancel();
						}
					});
					alertDialog.show();
				}
				
				// The list is bound only when a source could be loaded; without storage only the
				// toast is shown.
				if(sd_avail || val_rec.equals("Ringtones") || val_rec.equals("Alarm Tones")){
					ringtones_adapter = new ArrayAdapter<String>(Select_tone.this, android.R.layout.simple_list_item_multiple_choice, tone_title);		        
					
			        list_view.setAdapter(ringtones_adapter);
			        list_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
			        				
					Intent from_add = getIntent();
					// Earlier positions are restored only when the caller's previous type equals
					// this one, since positions from another source point at unrelated rows.
					// Failures from setItemChecked are caught and ignored.
					if(from_add.getStringExtra("old_tone_type").equals(val_rec)){
						prev_pos = new ArrayList<Integer>(from_add.getIntegerArrayListExtra("tone_pos"));
						if( (prev_pos.size()>0) && (list_view.getCount()>0)){
							for(int i = 0;i<prev_pos.size();i++){
								try{
									list_view.setItemChecked(prev_pos.get(i), true);
								}catch(Exception e){
									;
								}
							}
							// Only true values were set so far, so each entry in this array is a
							// checked row; equal size to the row count means every row is checked.
							SparseBooleanArray count_checked = list_view.getCheckedItemPositions();
							if(count_checked.size() == list_view.getCount()){
								select_all=1;
								select.setText("Unselect all");
							}
							else
								select_all=0;
						}
						
					}
					// This is the source query's row count, so for albums and artists it counts
					// rows before de-duplication.
					if(cursor.getCount() == 0){
						Toast.makeText(Select_tone.this, "No Items Found!", Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(Select_tone.this, "Selecting multiple options will change alarm tone after each snooze", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(Select_tone.this, "SD Card unavailable", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Started once h is set, since the worker ends by sending it a message.
		grab_data.start();
	}

	/**
	 * When a preview is playing, or the tap follows a long press, a tap on the last long-pressed
	 * row flips its check state back. This keeps a preview gesture from changing the selection; a
	 * plain tap while a tone plays also stops it.
	 */
	public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,int pos,long arg3) {
		if( ((val_rec.equals("Ringtones")) || (val_rec.equals("Alarm Tones"))) && ((ring !=null) && (ring.isPlaying() || (from_long==1)) )){
			if(from_long==0){
				rm.getRingtone(pos).stop();
			}
			if(old_pos == pos){
				if(list_view.isItemChecked(pos))
					list_view.setItemChecked(pos, false);
				else
					list_view.setItemChecked(pos, true);
			}
		}
		else if( (val_rec.equals("Music")) && ((song != null) && ((song.isPlaying() || (from_long==1)))) ){  		
				if(from_long==0)
					song.stop();
				if(old_pos==pos){
					if(list_view.isItemChecked(pos))
						list_view.setItemChecked(pos, false);
					else
						list_view.setItemChecked(pos, true);
				}
		}
		// Cleared so the next tap counts as plain unless another long press comes first.
		from_long=0;
	}

	/**
	 * Ringtone positions index RingtoneManager directly. For music the cursor row at pos gives the
	 * file path; the single player is stopped, reset to idle and prepared asynchronously, and
	 * onPrepared starts it. Failures while setting the source are ignored, so nothing plays. Other
	 * sources have no preview but still set from_long and old_pos. Returning false leaves the
	 * event unconsumed.
	 */
	public boolean onItemLongClick(AdapterView<?> arg0,View v,int pos, long arg3) {
		if( (val_rec.equals("Ringtones")) || (val_rec.equals("Alarm Tones")) ){
			if(val_rec.equals("Alarm Tones"))
				setVolumeControlStream(AudioManager.STREAM_ALARM);
			if(val_rec.equals("Ringtones"))
				setVolumeControlStream(AudioManager.STREAM_RING);
			ring = rm.getRingtone(pos);
			ring.play();
		}
		else if(val_rec.equals("Music")){
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (song == null)
				song = new MediaPlayer();
			
			cursor.moveToPosition(pos);
			String filename = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA));
			
			if(song.isPlaying()){
				song.stop();
			}
			
			song.reset();
			try{
				song.setDataSource(filename);
				song.prepareAsync();
				song.setOnPreparedListener(this);
			}catch(Exception e){
				;
			}
		}

		from_long=1;
		old_pos=pos;
		return false;
	}
	/**
	 * Starts playback only for the current player once its async prepare completes.
	 */
	public void onPrepared(MediaPlayer mp) {
		
			if(mp == song){
				song.start();
			}
	}
	
	/**
	 * Appends checked positions in ascending order, e.g. rows 0 and 3 of 5 give [0, 3]; it adds to
	 * the existing list, so finish() calls it once.
	 */
	public void get_selected_pos(){
		SparseBooleanArray sparse = list_view.getCheckedItemPositions();
		int length=list_view.getCount();
		for(int i=0;i<length; i++){
			if(sparse.get(i))
				selected_tone_pos.add(i);
		}
	}
	
	/**
	 * Turns each selected position into a link and a name. Ringtones give the URI string and
	 * title, and music gives the DATA path and DISPLAY_NAME. Playlists, albums and artists expand
	 * to every matching track, so one position can add many entries and an empty playlist adds
	 * none.
	 */
	public void get_selected_names_data(){
		if( (val_rec.equals("Ringtones")) || (val_rec.equals("Alarm Tones")) ){
			for(int i=0;i<selected_tone_pos.size();i++){
				cursor.moveToPosition(selected_tone_pos.get(i));
				selected_tone_links.add(rm.getRingtoneUri(cursor.getPosition()).toString());
				selected_tone_name.add(rm.getRingtone(cursor.getPosition()).getTitle(Select_tone.this));
			}
		}
		if(val_rec.equals("Music")){
			for(int i=0;i<selected_tone_pos.size();i++){
				cursor.moveToPosition(selected_tone_pos.get(i));
				selected_tone_links.add(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA)));
				selected_tone_name.add(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
			}
		}
		if(val_rec.equals("Playlists")){
			for(int i=0;i<selected_tone_pos.size();i++){
				cursor.moveToPosition(selected_tone_pos.get(i));
				long playlistid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
				Uri playlistTracks = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
				temp_play = managedQuery(playlistTracks, new String[] { AudioColumns.DURATION,AudioColumns.DISPLAY_NAME,AudioColumns.DATA,}, null, null, null);
				if(temp_play.moveToFirst()){
					do{
						selected_tone_links.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA)));
						selected_tone_name.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
						}while(temp_play.moveToNext());
				}
			}
		}
		if(val_rec.equals("Albums")){
			for(int i=0;i<selected_tone_pos.size();i++){
				cursor.moveToPosition(selected_tone_pos.get(i));
				Log.i("Position",Integer.toString(selected_tone_pos.get(i)));
				// Albums and artists are matched by bare name from album_title_names_sorted,
				// because their list order differs from the cursor's; the name is passed as a
				// bound "=?" argument rather than pasted into the clause.
				String where= android.provider.MediaStore.Audio.Media.ALBUM+"=?";
				String[] whereval = {album_title_names_sorted[selected_tone_pos.get(i)]};
				Log.i(whereval[0], whereval[0]);
				temp_play = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { 
						android.provider.MediaStore.MediaColumns.DATA,
						android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
					}, where, whereval, null);
				if(temp_play.moveToFirst()){
					do{
						selected_tone_links.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA)));
						selected_tone_name.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
						}while(temp_play.moveToNext());
				}
			}
		}
		if(val_rec.equals("Artists")){
			for(int i=0;i<selected_tone_pos.size();i++){
				cursor.moveToPosition(selected_tone_pos.get(i));
				Log.i("Position",Integer.toString(selected_tone_pos.get(i)));
				String where= android.provider.MediaStore.Audio.Media.ARTIST+"=?";
				String[] whereval = {album_title_names_sorted[selected_tone_pos.get(i)]};
				Log.i(whereval[0], whereval[0]);
				temp_play = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { 
						android.provider.MediaStore.MediaColumns.DATA,
						android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
					}, where, whereval, null);
				if(temp_play.moveToFirst()){
					do{
						selected_tone_links.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA)));
						selected_tone_name.add(temp_play.getString(temp_play.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
						}while(temp_play.moveToNext());
				}
			}
		}
	}
	
	/**
	 * Debug helpers that log each element as the tag of its own log line.
	 */
	public void print_arraylist(ArrayList<Integer> a){
		for(int i=0;i<a.size();i++){
			Log.i(String.format("%d",a.get(i)),"1");
		}
	}
	public void print_arraylist_str(ArrayList<String> at){
		for(int i=0; i<at.size();i++){
			Log.i(at.get(i), "1");
		}
	}
	/**
	 * Overrides finish so the Done button and any other path that calls finish returns a result.
	 * finish=1 is set first so onStop releases the player. setResult must come before super.finish
	 * for the caller to receive it.
	 */
	public void finish(){
		finish=1;
		Log.i("on finish","on finish");
		// Writes back the volume saved in onCreate for the same stream.
		if(val_rec.equals("Alarm Tones")){
			aud.setStreamVolume(AudioManager.STREAM_ALARM, current_vol, 0);
			Log.i(Integer.toString(current_vol), "volume");
		}
		else if(val_rec.equals("Ringtones")){
			aud.setStreamVolume(AudioManager.STREAM_RING, current_vol, 0);
			Log.i(Integer.toString(current_vol), "volume");
		}
		else if(val_rec.equals("Music")){
			aud.setStreamVolume(AudioManager.STREAM_MUSIC, current_vol, 0);
			Log.i(Integer.toString(current_vol), "volume");
		}
		// The player is only stopped here; with finish set, onStop releases it.
		if(song != null){
			Log.i("song != null", "song != null");
			if(song.isPlaying()){
				song.stop();
				Log.i("song.is playing and stopped", "song.is playing");
			}
			Log.i("song released", "song. released");
		}
		if(ring != null){
			Log.i("ring != null", "ring != null");
			if(ring.isPlaying()){
				ring.stop();
			}
			Log.i("ring playing and stopped", "ring stopped");
		}
		get_selected_pos();
		get_selected_names_data();
		Intent  returnIntent  =  new  Intent(); 
		returnIntent.putExtra("selected_pos",selected_tone_pos); 
		returnIntent.putExtra("selected_links",selected_tone_links);
		returnIntent.putExtra("selected_names",selected_tone_name);
		Log.i("11","11");
		returnIntent.putExtra("val_rec",val_rec); 
		setResult(RESULT_OK, returnIntent);    
		super.finish();
	}
	
	@Override
	
	protected void onPause(){
		Log.i("on pause","on pause");
		if(song != null){
			Log.i("song != null", "song != null");
			if(song.isPlaying()){
				song.stop();
				Log.i("song.is playing and stopped", "song.is playing");
			}
			song.reset();
			Log.i("song released", "song. released");
		}
		if(ring != null){
			Log.i("ring != null", "ring != null");
			if(ring.isPlaying()){
				ring.stop();
			}
			Log.i("ring playing and stopped", "ring stopped");
		}
		
		super.onPause();
	}
	
	@Override
	
	protected void onStop(){
		Log.i("on stop","on stop");
		if(song != null){
			Log.i("song != null", "song != null");
			if(song.isPlaying()){
				song.stop();
				Log.i("song.is playing and stopped", "song.is playing");
			}
			song.reset();
			Log.i("song released", "song. released");
			if(finish == 1){
				song.release();
			}
		}
		if(ring != null){
			Log.i("ring != null", "ring != null");
			if(ring.isPlaying()){
				ring.stop();
			}
			Log.i("ring playing and stopped", "ring stopped");
		}
		super.onStop();
	}

	// A plain stop keeps the reset player for reuse, so it is released here when the screen goes
	// without finish().
	@Override
	protected void onDestroy() {
		if (song != null && finish != 1)
			song.release();
		super.onDestroy();
	}
	/**
	 * Done ends the screen through finish(); select checks or unchecks every row and flips
	 * select_all and the button label together.
	 */
	@Override
	public void onClick(View v) {
		if(v == done){
			finish();
		}
		else if(v ==select){
			if(select_all==0){
				select_all=1;
				select.setText("Unselect all");
				for(int i=0; i< list_view.getCount();i++ ){
					list_view.setItemChecked(i, true);
				}
			}
			else{
				select_all=0;
				select.setText("Select all");
				for(int i=0; i< list_view.getCount();i++ ){
					list_view.setItemChecked(i, false);
				}
			}
		}
	}
}
