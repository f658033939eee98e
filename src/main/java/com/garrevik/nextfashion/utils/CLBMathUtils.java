package com.garrevik.nextfashion.utils;

import java.text.NumberFormat;
import java.text.ParsePosition;

public final class CLBMathUtils {
    private CLBMathUtils() {
        // do nothing
    }

    /**
     * Doubles _acu once for each halving of _value until _value is 1. Starting with _acu 1 gives
     * the largest power of two not above _value: 10→5→2→1 yields 8.
     */
    public static int nextPowDown( int _value, int _acu) {
        if( _value == 1 ) {
            return _acu;
        }

        return nextPowDown(_value >> 1, _acu << 1);
    }

    /**
     * Parses with the default locale's format. Returns true only when parsing consumes the whole
     * string, so "12abc" and "" are false.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() > 0 && str.length() == pos.getIndex();
    }
}
