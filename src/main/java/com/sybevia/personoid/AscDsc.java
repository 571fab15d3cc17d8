/*
 * Builds a round of six random numbers from 1 to 999 and sorts it ascending for choice 0 or
 * descending for choice 1. The list holds that same array, so its one entry comes back already
 * sorted.
 */
package com.sybevia.personoid;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

//non-activity class
public class AscDsc {
	
	
	public AscDsc()
	{
	}
	
	public ArrayList<int[]> get_arr(int choice)
	{
		ArrayList<int[]> values=new ArrayList<int[]>();
		int[] temp=new int[6];
		Random values_rand=new Random();
		for(int i=0;i<6;i++)
		{
			temp[i]=values_rand.nextInt(999)+1;
		}
		
		for(int i=0;i<6;i++)
		{
			Log.i("orig",Integer.toString(temp[i]));
		}
		
		values.add(temp);
		switch(choice)
		{
			//if choice ==0 then ascending, if ==1 then descending
			case 0:
			{
				Arrays.sort(temp);
				break;
			}
			case 1:
			{
				Arrays.sort(temp);
				temp=reverse(temp);
			}
		}
		
		for(int i=0;i<6;i++)
		{
			Log.i("sorted",Integer.toString(temp[i]));
		}
				return values;		
	}
	
	/**
	 * Swaps pairs from both ends inward in place and returns the same array.
	 */
	public int[] reverse(int[] a) //reverse array
	{
	    for (int i = 0; i < a.length / 2; i++)
	    {
	        int temp = a[i];
	        a[i] = a[a.length - i - 1];
	        a[a.length - i - 1] = temp;
	    }
	   return a;
	}
	
	
	
}
