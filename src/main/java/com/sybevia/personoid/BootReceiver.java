/*
 * Re-registers the stored alarms and updates a status notification whenever this receiver gets a
 * broadcast. onReceive runs init, set_alarm and notification in that order, because set_alarm
 * walks the alarm_info array that init loads from Db_alarm. Each activated alarm gets an
 * RTC_WAKEUP alarm that opens launch_alarm with the alarm's id. A preference then decides whether
 * an ongoing notification is posted or removed under the fixed id 99999.
 */
package com.sybevia.personoid;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.BitsnLogics.AlarmClockWise.R;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	
	/**
	 * Fixed notification id, so the cancel calls remove the notification this receiver posted
	 * earlier.
	 */
	int noti_id;
	NotificationCompat.Builder noti;
	Intent noti_intent;
	PendingIntent noti_pend;
	NotificationManager noti_manager;
	Db_alarm db;
	Alarm_info[] alarm_info;

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		noti_id = 99999;
		init(context);
		set_alarm(context);
		notification(context);
	}

	
	public void init(Context con){
		db = new Db_alarm(con);
		alarm_info = db.ret_alarm_info();
	}

	
	public void set_alarm(Context con){
		// Rows whose activated flag is not 1 are skipped and get no alarm.
		for(int count =0;count<alarm_info.length;count++){
			if (alarm_info[count].activated==1){
		Intent i = new Intent(con, launch_alarm.class);
		i.putExtra("id", alarm_info[count].id);
		// The alarm id is the request code, so each alarm has its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the id extra.
		PendingIntent pi = PendingIntent.getActivity(con,
				(alarm_info[count].id), i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) con
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		int secs = calendar.get(Calendar.SECOND);
		secs = 60 - secs; // seconds left until the next full minute
		
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Converts the countdown to minutes, then takes one minute off because secs adds the rest
		// of the current minute. Example at 10:15:20 with 1 day, 2 hours and 30 minutes left: min
		// = (24 + 2) * 60 + 30 - 1 = 1589 and secs = 40, so the alarm lands at 12:45:00, one day
		// later.
		int day = (alarm_info[count].days_left * 24);
		int hr = (day + alarm_info[count].hours_left()) * 60;
		int min = hr + alarm_info[count].mins_left() - 1;
		
		calendar.add(Calendar.MINUTE, min);
		calendar.add(Calendar.SECOND, secs);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);}
		
		}
	}
	
	
	
	public void notification(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		noti_manager = (NotificationManager) con
		.getSystemService(Context.NOTIFICATION_SERVICE);
// A missing key reads as -1 and counts as off, so the notification is cancelled.
if (sp.getInt("set_notification_icon", -1)==1) {
	Check_activated ca = new Check_activated(con);
Log.i(""+ca.is_any_activated(),"activated");
noti_intent = new Intent(con, Main.class);
noti_pend = PendingIntent.getActivity(con, noti_id, noti_intent, 0);

noti = new NotificationCompat.Builder(con)
.setSmallIcon(R.drawable.status_ico)
.setContentTitle("All acticated alarms have been resetted")
.setTicker("Your phone was rebooted. All alarms have been set again.")
.setContentText("Your phone was rebooted. All alarms have been set again.")
.setWhen(System.currentTimeMillis())
.setContentIntent(noti_pend)
.setAutoCancel(false);
noti.setOngoing(true);
// With no activated alarm, nothing is shown and any notification already posted under noti_id is
// removed.
if (!ca.is_any_activated()) {
    noti.setContentTitle("No activated alarm")
    .setTicker("No alarm is set to ring")
    .setContentText(null)
    .setOngoing(false);
    noti_manager.cancel(noti_id);

}
else{
	noti_manager.notify(noti_id,noti.build());
}
}
else{
noti_manager.cancel(noti_id);
}
}

	
	
}
