/*
 * Builds a random expression of four operands from 1 to 10 and computes its value left to right as
 * each operator is appended.
 */
package com.sybevia.personoid;

import java.util.ArrayList;
import java.util.Random;

public class Math {
	public ArrayList<String> get_eq(){// returns a random equation and its result
	ArrayList<String> values = new ArrayList<String>();
	String eq = "(((";
	int ans;
	int temp;
	Random rand = new Random();
	Random sign = new Random();
	ans = rand.nextInt(10) + 1;
	eq += Integer.toString(ans);
	for(int i = 0; i < 3; i++){
		switch(sign.nextInt(3)){
		case 0:
			temp = rand.nextInt(10) + 1;
			ans = ans + temp;
			eq += " + "+ Integer.toString(temp);
			break;
		case 1:
			temp = rand.nextInt(10) + 1;
			ans = ans - temp;
			eq += " - "+ Integer.toString(temp);
			break;
		case 2:
			temp = rand.nextInt(10) + 1;
			ans = ans * temp;
			eq += " * "+ Integer.toString(temp);
			break;
	}
	// One paren closes per step, forcing left-to-right order: 4 then +2, *3, -5 gives (((4 + 2) *
	// 3) - 5) = 13.
	eq += ")";
	}
	values.add(eq);
	values.add(Integer.toString(ans));
	return values;
	}
}
