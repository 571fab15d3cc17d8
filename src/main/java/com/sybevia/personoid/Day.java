/*
 * Builds a random weekday question. getDays takes a Calendar-style day, 1 for Sunday through 7 for
 * Saturday, and returns the question type and the answer day in the same numbering.
 */
package com.sybevia.personoid;

import java.util.ArrayList;
import java.util.Random;

public class Day {
	static final String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };

	public ArrayList<Integer> getDays(int day) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		Random rand = new Random();
		// Picks 0 to 3 inclusive. The cases shift the zero-based day by +1, -1, +2 or -2 and wrap
		// within the week: Saturday (7) becomes 6, then 7, then 0, so the answer is 1.
		int randomNum = rand.nextInt((3 - 0) + 1) + 0;
		day--;
		switch (randomNum) {

		case 0:

			values.add(0);
			day++;
			day = day % 7;
			values.add(day + 1);
			break;

		case 1:
			values.add(1);
			day--;
			if (day == -1)
				values.add(7);
			else
				values.add(day + 1);
			break;
		case 2:
			values.add(2);
			day += 2;
			day = day % 7;
			values.add(day + 1);
			break;
		case 3:
			values.add(3);
			day -= 2;

			// Sunday (1) becomes 0 and then -2, which maps to 6, Friday.
			if (day == -1)
				values.add(7);
			else if (day == -2)
				values.add(6);
			else
				values.add(day + 1);
			break;

		}
		return values;
	}
}
