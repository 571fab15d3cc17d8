/*
 * Holds one alarm's settings and works out the time left until its next ring. The constructor
 * copies the seven day flags and calls set_remaining, and the hours_left, mins_left and days_left
 * getters rerun it, so each read reflects the live clock. As a Serializable object it can be
 * passed in an Intent extra.
 */
package com.sybevia.personoid;

import java.io.Serializable;
import java.util.Calendar;

//non-activity class
public class Alarm_info implements Serializable
{
	String description;
	int id;
	int nap; // flag
	int time_hrs;
	int time_mins;
	int repeat;
	/**
	 * Seven on/off flags, 1 meaning selected; set_remaining reads index 0 as Sunday through 6 as
	 * Saturday, because it subtracts one from Calendar.DAY_OF_WEEK.
	 */
	int days[];
	int vol;
	int snooze_duration;
	int auto_snooze;
	int max_snooze;
	int barrier;
	int vibrate;
	int force_wakeup;
	int flash;
	int speak_time;
	int hours_left;
	int mins_left;
	int days_left;
	int activated;
	int skip;
	
	/**
	 * days must hold at least seven entries or System.arraycopy throws; its first seven go into a
	 * fresh array, so later edits to the caller's array do not reach this object.
	 */
	public Alarm_info(int id, String description, int nap, int hours, int mins, int repeat, int[] days, int vol,int snooze_duration, int auto_snooze, int max_snooze ,int barrier, int vibrate, int force_wakeup, int flash, int speak, int hours_left, int mins_left, int days_left, int activated, int skips)
	{
		this.id = id;
		this.description = description;
		this.nap = nap;
		this.time_hrs = hours;
		this.time_mins = mins;
		this.repeat = repeat;
		this.days = new int[7];
		this.vol = vol;
		this.snooze_duration = snooze_duration;
		this.auto_snooze = auto_snooze;
		this.max_snooze = max_snooze;
		this.barrier = barrier;
		this.vibrate = vibrate;
		this.force_wakeup = force_wakeup;
		this.flash = flash;
		this.speak_time = speak;
		this.hours_left = hours_left;
		this.mins_left = hours_left;
		this.days_left = days_left;
		this.activated = activated;
		this.skip = skips;
		System.arraycopy( days, 0, this.days, 0, 7 );
		set_remaining(); // called explicitly just to initialize hours_left etc.
	}
	public int getid()
	{
		return id;
		
	}
	public int getskip()
	{
		return skip;
		
	}
	public String getdesc()
	{
		return description;
		
	}
	
	public int time_hrs()
	{
		return time_hrs;
		
	}
	public int time_mins()
	{
		return time_mins;
		
	}
	public int repeat()
	{
		return repeat;
		
	}
	public int[] days()
	{
		return days;
		
	}
	public int vol()
	{
		return vol;
		
	}
	public int snooze_duration()
	{
		return snooze_duration;
		
	}
	public int max_snooze()
	{
		return max_snooze;
		
	}
	public int barrier()
	{
		return barrier;
		
	}
	public int vibrate()
	{
		return vibrate;
		
	}
	public int force_wakeup()
	{
		return force_wakeup;
		
	}
	public int flash()
	{
		return flash;
		
	}
	public int speak_time()
	{
		return speak_time;
		
	}
	public int hours_left()
	{
		set_remaining();
		return hours_left;
		
	}
	public int mins_left()
	{
		set_remaining();
		return mins_left;
		
	}
	public int days_left()
	{
		set_remaining();
		return days_left;
		
	}
	public int activated()
	{
		return activated;
		
	}
	
	/**
	 * Splits the wait until the next ring into days, hours and minutes. Example: alarm 07:30 with
	 * Wednesday selected, now Tuesday 22:45. Minutes 30-45=-15 become 45 with one hour borrowed.
	 * Hours 7-22-1=-16 become 8, and the day moves to index 3, Wednesday. That day is selected, so
	 * the result is 0 days, 8 hours, 45 minutes.
	 */
	public void set_remaining()
	{
		days_left = 0;
		hours_left = 0;
		mins_left = 0;
		
		hours_left=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);//hours current
		mins_left=time_mins-Calendar.getInstance().get(Calendar.MINUTE);//mins current
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean flag = false;
		int counter = 0;
		hours_left=(time_hrs-hours_left);
		if (mins_left < 0)
		{
			mins_left = mins_left + 60;
			hours_left--; 
		}
		
		day--;
		
		if (hours_left < 0)//alarm time already passed today, start from the next day
		{
			day++;
			hours_left +=24; //add 24 hours
		}
		
		//look for the next selected day of the week
		while(counter < 7 && flag == false && (repeat == 1 || repeat == 0))
		{
			
			day = day %7;
			if (days[day] == 1) 
			{
				flag = true;
			}
			else
			{
				hours_left +=24;//add 24 hours
				day ++;
				if (hours_left >= 24)
					days_left++;
			}
			counter++;
		}
		// Each skipped day added 24 hours and one day; this takes those days back out, leaving
		// hours below 24.
		hours_left = hours_left - days_left * 24;
		
		Calendar cal = Calendar.getInstance();
		int cur_day = cal.get(Calendar.DAY_OF_WEEK);
		if(days_left==0 && hours_left==0 && mins_left==0)//alarm time is now, so count the days to its next occurrence
		{
			counter=0;
			flag = false;
			// DAY_OF_WEEK mod 7 is tomorrow's index, so the count starts the next day: on Tuesday
			// with Wednesday selected, days_left becomes 1.
			cur_day = cur_day%7;
			while(counter < 7 && flag == false && (repeat == 1 || repeat == 0))//keep going forward until a selected day is reached
			{
				cur_day=cur_day%7;
				if (days[cur_day] == 1) 
				{
					days_left++;
					flag = true;
				}
				else
				{
					cur_day++;
					days_left++;
				}
				counter++;
				
				
			}			
		}
		
	}
}
