/*
 * Shows a checkbox list of setting labels and keeps each row's checked state as a 0/1 integer in
 * the default shared preferences. Row 0 stores "set_notification_icon" and row 1 stores
 * "set_24_hours". onCreate must run init before set_list, because set_list needs the labels and
 * the list view that init assigns. The choices are saved only when finish runs, which happens on
 * back press or any other finish call.
 */
package com.sybevia.personoid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BitsnLogics.AlarmClockWise.R;
import com.actionbarsherlock.app.SherlockActivity;

public class Settings extends SherlockActivity implements AdapterView.OnItemClickListener{

	ListView settings_list_view;
	String settings_options[];
	ArrayAdapter<String> adapter;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings);
		init();
		set_list();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	public void init(){
		settings_options=this.getResources().getStringArray(R.array.settings_items);
		settings_list_view=(ListView)findViewById(R.id.settings);
		settings_list_view.setOnItemClickListener(this);
		// The multiple-choice row layout together with CHOICE_MODE_MULTIPLE lets setItemChecked
		// and isItemChecked read and write each row's checkbox.
		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, settings_options);
		settings_list_view.setAdapter(adapter);
		settings_list_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Left empty because the list's choice mode already toggles the checkbox, and the states are
	 * read only when saving.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	public void set_list(){
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		for(int i=0;i<settings_options.length;i++){
			switch (i) {
			case 0:
				// Any stored value other than 1 unchecks the row, including the -1 read for a key
				// that was never written.
				if(sp.getInt("set_notification_icon", -1)==1){
					settings_list_view.setItemChecked(i, true);
					
				}else{
					settings_list_view.setItemChecked(i, false);
				}
				break;
				
			case 1:
				if(sp.getInt("set_24_hours", -1)==1){
					settings_list_view.setItemChecked(i, true);
				}else{
					settings_list_view.setItemChecked(i, false);
				}
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Each checked row writes 1 and each unchecked row writes 0. Indexes past 1 write nothing, and
	 * commit stores the values before returning.
	 */
	public void save_result(){
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		editor=sp.edit();
		for(int i=0;i<settings_options.length;i++){
			switch (i) {
			case 0:
				if(settings_list_view.isItemChecked(i)){
					editor.putInt("set_notification_icon", 1);
				}else{
					editor.putInt("set_notification_icon", 0);
				}
				break;
				
			case 1:
				if(settings_list_view.isItemChecked(i)){
					editor.putInt("set_24_hours", 1);
				}else{
					editor.putInt("set_24_hours", 0);
				}
			default:
				break;
			}
		}
		editor.commit();
	}
	
	

	@Override
	public void onBackPressed() {
		this.finish();
		
		super.onBackPressed();
	}
	
	/**
	 * Saves before closing so every way out keeps the choices. Back press goes through here and
	 * then through super.onBackPressed, so the same values may be written twice.
	 */
	public void finish(){
		save_result();
		super.finish();
	}

}
