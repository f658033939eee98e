/*
 * Inflates the change-password form and keeps references to its three text fields: the current
 * password, the new password and its repetition. onCreateView inflates the layout without
 * attaching it to the container, because the fragment manager attaches the returned view. It then
 * binds the fields, so they are set only once the view exists.
 */
package com.garrevik.nextfashion.activities.changepwd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrevik.nextfashion.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class ChangePasswordActivityFragment extends Fragment {

    private static final String TAG = "CHANGE_PASSWORD";

    private EditText actualPassword;
    private EditText newPassword;
    private EditText repeatPassword;

    public ChangePasswordActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        loadView(rootView);
        return rootView;
    }

    /**
     * Must run after inflation, because each lookup searches inside the given root view.
     */
    private void loadView(View view) {
        actualPassword = view.findViewById(R.id.actual_password_et);
        newPassword = view.findViewById(R.id.new_password_et);
        repeatPassword = view.findViewById(R.id.repeat_password_et);

    }

}
