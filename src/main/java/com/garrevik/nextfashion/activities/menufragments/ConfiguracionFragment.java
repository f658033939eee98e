package com.garrevik.nextfashion.activities.menufragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.login.Login;
import com.garrevik.nextfashion.activities.main.BaseFragment;
import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.utils.Utils;

public class ConfiguracionFragment extends BaseFragment {
    EditText ipField;
    EditText licenseField;
    EditText userField;
    EditText passwordField;
    EditText deviceCodeField;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Called for its side effects (`initViews` and the finish listener); its return value is
        // replaced by the inflated layout below.
        super.onCreateView(inflater, group, bundle);
        view = inflater.inflate(R.layout.fragment_configuracion, group, false);
        context = getContext();
        //todo agregar validaciones

        deviceCodeField = (EditText) view.findViewById(R.id.txtCodigoDispositivo);
        licenseField = (EditText) view.findViewById(R.id.txtNumeroLicencia);
        userField = (EditText) view.findViewById(R.id.txtUsuario);
        passwordField = (EditText) view.findViewById(R.id.txtPassword);
        ipField = (EditText) view.findViewById(R.id.txtIP);
        // Asks the input method to show the keyboard for these fields; `SHOW_IMPLICIT` means the
        // request may be ignored.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(userField, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        // The user cannot edit this field because `loadForm` fills it with the device ID.
        deviceCodeField.setEnabled(false);

        Button btnSend = (Button) view.findViewById(R.id.btn_save);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveForm();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without writing anything, so edits are discarded.
                getFragmentManager().popBackStack();
            }
        });

        loadForm();
        return view;

    }

    private void saveForm() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("KEY_DISPOSITIVO", deviceCodeField.getText().toString());
        deviceCodeField.getText().toString();
        editor.putString("KEY_NUMERO_LICENCIA", licenseField.getText().toString());
        licenseField.getText().toString();
        editor.putString("KEY_USUARIO", userField.getText().toString());
        userField.getText().toString();
        editor.putString("KEY_PASSWORD", passwordField.getText().toString());
        passwordField.getText().toString();
        editor.putString("KEY_DEFAULT_IP", ipField.getText().toString());
        editor.putString(Communication.IP_SERVER,"http://"+ ipField.getText().toString());
        ipField.getText().toString();
        // The write completes synchronously before the fragment is popped and the activity is
        // notified.
        editor.commit();
        this.getFragmentManager().popBackStack();

        ((Login) getActivity()).reciveUsers(0);
    }

    private void loadForm() {
        SharedPreferences shared = getPreferences();
        deviceCodeField.setText(shared.getString("KEY_DISPOSITIVO", ""));
        // Overwrites the stored value set just above, so the field always shows this device's
        // current ID, and saving stores that ID.
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceCodeField.setText(android_id);
        licenseField.setText(shared.getString("KEY_NUMERO_LICENCIA", ""));
        userField.setText(shared.getString("KEY_USUARIO", ""));
        ipField.setText(shared.getString("KEY_DEFAULT_IP", ""));
        passwordField.setText(shared.getString("KEY_PASSWORD", ""));
    }


}
