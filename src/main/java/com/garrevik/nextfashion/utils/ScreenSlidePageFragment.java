package com.garrevik.nextfashion.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrevik.nextfashion.R;

/**
 * A fragment that shows a single page of the change state slider.
 */
public class ScreenSlidePageFragment extends Fragment {

    /**
     * One page of the change-state slider.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.changestate2, container, false);
        return rootView;
    }
}
