/*
 * Builds a random string of the given length from digits and uppercase letters; a size of zero or
 * less returns an empty string.
 */
package com.sybevia.personoid;

import android.util.Log;

import java.util.Random;

public class CaptchaGen {

static String values = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

public String get_captcha(int size) {
    String captcha = "";
    Random random_int = new Random();
    for (int i = 0; i < size; i++) {
        captcha = captcha + values.charAt(random_int.nextInt(values.length()));
        Log.i(Integer.toString(random_int.nextInt()), "00000");
    }
    return captcha;
}

}
