/*
 * Hosts the change-password screen by inflating its layout when created and adds nothing to the
 * base activity lifecycle.
 */
package com.garrevik.nextfashion.activities.changepwd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrevik.nextfashion.R;

public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }
}
