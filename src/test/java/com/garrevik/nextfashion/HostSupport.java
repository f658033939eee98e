package com.garrevik.nextfashion;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.garrevik.nextfashion.communication.Communication;
import com.garrevik.nextfashion.utils.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import soapstub.SoapServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the Android host does before and around the app: manifest content providers,
 * launcher intents, the looper.
 */
public final class HostSupport {

    /** The device's id, as the server stand-in's data file registers it. */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /**
     * One port for the whole run: the app keeps the server URL in static fields, as a process
     * does, and Robolectric keeps statics between tests.
     */
    private static int serverPort;

    private HostSupport() {
    }

    /** Starts the SOAP server stand-in with a fresh copy of its data on this machine's loopback. */
    public static SoapServerStub startServer() {
        try {
            SoapServerStub server = SoapServerStub.start(serverPort, new File("stubs/server/data.xml"));
            serverPort = server.port();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the app at a server on this machine's loopback that answers every call as
     * Communication reports a connection that timed out, and counts the calls by method.
     */
    public static HttpServer pointAtTimingOutServer(Map<String, Integer> calls) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
                String method = action.substring(action.lastIndexOf('/') + 1);
                synchronized (calls) {
                    calls.merge(method, 1, Integer::sum);
                }
                byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                        + method + "Response><Error>connect timed out</Error></" + method
                        + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            Communication.URL_SERVER = "http://127.0.0.1:" + http.getAddress().getPort() + "/InterfaceSBOPDAWEB.asmx";
            return http;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the settings form stores for a configured device pointed at the running stand-in. */
    public static void configureDevice(SoapServerStub server) {
        prefs().edit()
                .putString("KEY_DISPOSITIVO", DEVICE_ID)
                .putString("KEY_NUMERO_LICENCIA", "LIC-1")
                .putString("KEY_USUARIO", "flota")
                .putString("KEY_PASSWORD", "flota2026")
                .putString("KEY_DEFAULT_IP", "127.0.0.1:" + server.port())
                .commit();
        // A new process computes the server URL from the saved address when Communication loads;
        // Robolectric keeps the class, and its statics, from earlier tests.
        Context running = Utils.context;
        Utils.context = context();
        Communication.IP_SERVER = "http://127.0.0.1:" + server.port();
        Communication.URL_SERVER = Communication.IP_SERVER + "/InterfaceSBOPDAWEB.asmx";
        Utils.context = running;
    }

    /** What logging in and validating the vehicle store for driver E01 on 1234ABC, assignment A1. */
    public static void driverOnRoute() {
        prefs().edit().putString("KEY_CODIGO_EMPLEADO", "E01")
                .putString("KEY_MATRICULA", "1234ABC").putString("KEY_ASIGNACION", "A1").commit();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
    }

    /** The next activity the app started, past the host's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the screen draw its next frames, as a user's pause would. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android creates manifest providers at process start; Robolectric does not. */
    public static void startProcess() {
        Utils.context = null;
        Utils.dialog = null;
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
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
