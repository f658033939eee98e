/*
 * Inflates the fragment_login layout and binds its login button, user spinner and password field.
 * The button opens FrontPageActivity directly, without reading the spinner or the password field.
 */
package com.garrevik.nextfashion.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.frontpage.FrontPageActivity;

public class LoginFragment extends Fragment {

    private Button loginBtn;
    private Spinner userSpinner;
    private EditText pwdET;
    private EditText txtPassword;
    private Spinner businessSpinner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        loadView(view);

        setOnCLickListeners();

        return view;
    }

    /**
     * Looks up views in the inflated view, so it must run before setOnCLickListeners, which uses
     * loginBtn.
     */
    private void loadView(View view){
        loginBtn = (Button) view.findViewById(R.id.login_btn);
        userSpinner = (Spinner) view.findViewById(R.id.user_spinner);
        pwdET = (EditText) view.findViewById(R.id.password_et);
    }

    private void setOnCLickListeners(){

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext() supplies the host activity's context for starting the front page.
                Intent i = new Intent(getContext(), FrontPageActivity.class);
                startActivity(i);
            }
        });

    }

}
