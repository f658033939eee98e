/*
 * Callback interface with one no-argument method that signals completion.
 */
package com.garrevik.nextfashion.utils.interfaces;

public interface OnFinishListener {

    public void onFinishListener();
}
