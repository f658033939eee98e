/*
 * Test listener that turns whichever OnTaskCompleted callback fires into one string, such as
 * "completed:…", "fail:…" or "timeout:2". Tests poll done() until an answer arrives.
 */
package com.garrevik.nextfashion;

import android.content.Context;

import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;

import java.util.ArrayList;

/** A listener that writes down which callback a request reached, and with what. */
public class Outcome implements OnTaskCompleted {

    /**
     * Null until the first callback. Each later callback overwrites it, so it holds the last one.
     */
    public String result;

    public boolean done() {
        return result != null;
    }

    @Override
    public void onTaskCompleted(Object object) {
        result = "completed:" + object;
    }

    @Override
    public void onTaskFail(Context context, String msg) {
        result = "fail:" + msg;
    }

    @Override
    public void onTaskFail(Context context, int msg) {
        // Resolves the string resource through the context, so failures given by id compare as
        // text like those given as strings.
        result = "fail:" + context.getString(msg);
    }

    @Override
    public void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params) {
        result = "timeout:" + numberTimeouts;
    }
}
