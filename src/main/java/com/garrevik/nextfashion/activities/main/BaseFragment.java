/*
 * A base class for the app's fragments. It runs the `initViews` hook and installs a
 * delayed-logging finish listener when its view is created. It opens other fragments into
 * `R.id.frame_container`, throttled to one open per second by the shared `canOpenFragment` flag
 * that a posted runnable resets. It also gives subclasses a private preferences file and a
 * two-button confirmation dialog.
 */
package com.garrevik.nextfashion.activities.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.utils.Utils;
import com.garrevik.nextfashion.utils.interfaces.OnFinishListener;

public class BaseFragment extends Fragment {

    /**
     * The back-stack entry name used by both `openFragment` overloads when `addToBackStack` is
     * true.
     */
    public static final String LAST_TAG = "last";

    /**
     * Subclasses store their inflated layout here, as `ConfiguracionFragment` does after calling
     * `super.onCreateView`.
     */
    protected View view;
    protected boolean loading = false;
    /**
     * Set per instance from the runtime class, so a `ConfiguracionFragment` instance holds
     * "ConfiguracionFragment".
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Cleared by an `openFragment` call and set back by a runnable posted 1000 ms later, so calls
     * in between are refused.
     */
    protected boolean canOpenFragment = true;
    protected OnFinishListener onFinishListener;

    protected String title = "Base";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before a subclass has inflated anything when the subclass calls super first, so
        // overrides cannot rely on `view` being set yet.
        initViews();
        onFinishListener = new OnFinishListener() {
            @Override
            public void onFinishListener() {
                // The `Handler` binds to the looper of whichever thread calls the listener, and
                // the debug message is posted there 200 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Utils.debugMsg(this, "onFinishListener");
                    }
                }, 200);
            }
        };
        // Hands back the parent container unchanged; subclasses that inflate their own layout
        // return that instead and discard this value.
        return container;
    }

    protected void initViews(){

    }

    /**
     * For example, a call at t=0 opens its fragment, a call at t=500 ms only logs "Denied", and a
     * call after t=1000 ms opens again.
     */
    public void openFragment(BaseFragment fragmento, boolean addToBackStack) {
        if (canOpenFragment) {
            canOpenFragment = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canOpenFragment = true;
                }
            }, 1000);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adds rather than replaces, so the fragment already in the container stays beneath
            // the new one.
            transaction.add(R.id.frame_container, fragmento);
            if (addToBackStack) {
                transaction.addToBackStack(LAST_TAG);
            }
            // The commit proceeds even after the activity has saved its state, and
            // `executePendingTransactions` then runs it synchronously so the fragment is attached
            // when this method returns.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            Log.d("OpenFragment", "" + fragmento.getClass().getName());
        } else {
            Log.d("OpenFragment", "Denied");
        }
    }

    /**
     * Needs an attached context; `ConfiguracionFragment` reads and writes all its form keys
     * through this file.
     */
    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("PREFERENCES_KEY",
                Context.MODE_PRIVATE);
    }

    /**
     * Overload resolution picks the `BaseFragment` version for `BaseFragment` arguments and this
     * one for any other support `Fragment`; the throttling and transaction steps are the same.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        if (canOpenFragment) {
            canOpenFragment = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canOpenFragment = true;
                }
            }, 1000);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(LAST_TAG);
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            Log.d("OpenFragment", "" + fragment.getClass().getName());
        } else {
            Log.d("OpenFragment", "Denied");
        }
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose OK or
     * Cancel; a null listener on either button just closes the dialog.
     */
    public void showMsg(String msg, DialogInterface.OnClickListener aceptarListener, DialogInterface.OnClickListener cancelarListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,aceptarListener);
        builder.setNegativeButton(android.R.string.cancel,cancelarListener);
        builder.show();
    }

}
