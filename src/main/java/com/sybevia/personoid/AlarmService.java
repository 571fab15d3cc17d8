package com.sybevia.personoid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service
{
	
    Db_alarm db;
    int id;
    Alarm_info info;
    Intent go;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("on bind", "11");
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("on create", "11");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		 // A missing "id" extra gives -1, which is passed on to the row lookup unchanged.
		 id = intent.getIntExtra("id", -1);
		 db = new Db_alarm(this);
		 info = db.ret_alarm_row(id);
		 // Barrier values 0 and 3 choose AscDsc_a and 4 Days_a; any other value leaves go as it was.
		 if (info.barrier()==0)
		{
			 go = new Intent(this, AscDsc_a.class);		        				
		}
		else if(info.barrier()==1)
		{
			 go = new Intent(this, Captcha_a.class);
		}
		else if(info.barrier()==2)
		{
			 go = new Intent(this, Math_a.class);
		}
		else if(info.barrier()==3)
		{
			 go = new Intent(this, AscDsc_a.class);
		}
		else if(info.barrier()==4)
		{
			 go = new Intent(this, Days_a.class);
		}
		// Each start is handled at once; not sticky, so the system never restarts it without an
		// intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

}
