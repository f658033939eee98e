/*
 * Callbacks the API tasks use: success gets the response, failure gets a text or a string resource
 * id, and timeout gets the count and inputs.
 */
package com.garrevik.nextfashion.communication.interfaces;

import android.content.Context;

import java.util.ArrayList;

public interface OnTaskCompleted {

    void onTaskCompleted(Object object);

    void onTaskFail(Context context, String msg);
    void onTaskFail(Context context, int msg);
    void onTaskTimeout(int numberTimeouts, Context context, ArrayList<String> params);
}
