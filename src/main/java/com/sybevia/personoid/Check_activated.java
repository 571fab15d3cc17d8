/*
 * Answers whether any alarm is active, using an array passed in directly or, with the Context
 * constructor, one loaded from Db_alarm; update_data swaps the array.
 */
package com.sybevia.personoid;

import android.content.Context;

public class Check_activated {
	Context co;
	Alarm_info[] data;
	Db_alarm db;

	public Check_activated(Alarm_info[] d) {
		data = d;
	}

	public void update_data(Alarm_info[] d){
		data = d;
	}
	
	public Check_activated(Context c) {
		co = c;
		db = new Db_alarm(co);
		data = db.ret_alarm_info();
	}

	/**
	 * Stops at the first activated entry; an empty array yields false.
	 */
	public boolean is_any_activated() {
		int decide = 0;
		for (int i = 0; i < data.length && decide==0; i++) {
			
				if (data[i].activated == 1)
					decide = 1;
		}

		return decide == 1 ;
	}
}
