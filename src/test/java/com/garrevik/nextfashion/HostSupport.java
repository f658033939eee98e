package com.garrevik.nextfashion;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The steps the Android host does before and around the app: manifest content providers,
 * launcher intents, the looper.
 */
public final class HostSupport {

    private HostSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android creates manifest providers at process start; Robolectric does not. */
    public static void startProcess() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.garrevik.nextfashion.firebaseinitprovider");
    }

    /** The launcher's intent, resolved from the manifest. */
    public static Intent launcherIntent() {
        Context context = context();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity that intent names, as Android would, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
