/*
 * Starts an asynchronous Firebase instance-ID request each time its view is created. When the
 * request succeeds, the token is saved under two preference keys and, if the fragment is still
 * attached, logged and toasted. The view creation also inflates the main layout and asks for
 * external-storage write permission when it is missing and no rationale is called for. The
 * permission result is matched by request code, but both outcomes end the same way.
 */
package com.garrevik.nextfashion.activities.main;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MainActivityFragment extends Fragment {
    /**
     * The same code is checked in `onRequestPermissionsResult` to recognise this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    public MainActivityFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The listener runs after the task completes, which can be after this fragment's view or
        // activity is gone.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure, only the exception is logged; no preference is written.
                        if (!task.isSuccessful()) {
                            Log.w("Constraints", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // The same token is stored under both keys so readers of either one find
                        // it; `commit` writes synchronously on the callback thread.
                        SharedPreferences sharedPreferences = Utils.getSharedPreferences();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("TOKEN_FIREBASE", token);
                        editor.putString("DeviceToken", token);
                        editor.commit();
                        // A fragment that has left its activity has no strings or context to show.
                        if (!isAdded()) {
                            return;
                        }
                        // Log and toast
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d("Constraints", msg);
                        Toast.makeText(MainActivityFragment.this.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });

        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        // The check repeats on every view creation, so a denied permission is asked for again next
        // time when allowed.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The request is only made when no rationale should be shown; otherwise nothing is
            // requested and no rationale is displayed here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            }
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                // An empty `grantResults` array means the request was interrupted; the granted
                // branch has no body, so every case returns.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }
}
