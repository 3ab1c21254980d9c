/*
 * Drives MainActivity under Robolectric from the command line and prints what the screen shows.
 * Each reading from the rx and tx system properties is written to the shadowed mobile byte
 * counters, then the main looper is advanced one poll period. The static helpers contadores and
 * redes also set up the phone for MainActivityTest.
 */
package com.data.usuario.datatraffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=Launcher -Drx=1200,1210,1230 -Dtx=300,305,311
 * Robolectric plays the phone: the launcher sets the device's mobile counters to each reading in
 * MB, lets one poll (3 s) run at each, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Unset properties fall back to three readings. Values are comma-separated MB and may
        // carry spaces, which contadores trims.
        String[] rx = System.getProperty("rx", "1200,1210,1230").split(",");
        String[] tx = System.getProperty("tx", "300,305,311").split(",");
        // The first reading and the networks are set before the activity is built, so at start-up
        // it sees rx[0] and tx[0], with mobile data on and wifi off.
        contadores(rx[0], tx[0]);
        redes(false, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs as many polls as the longer list has entries, and the shorter list repeats its last
        // value: with rx=1200,1210,1230 and tx=300,305, the third step uses tx 305.
        for (int i = 0; i < Math.max(rx.length, tx.length); i++) {
            contadores(rx[Math.min(i, rx.length - 1)], tx[Math.min(i, tx.length - 1)]);
            // Moves the looper clock forward 3 s and runs whatever falls due in that span.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        imprime(activity.getWindow().getDecorView());
        System.out.println("tope: " + ((Spinner) activity.findViewById(R.id.tope)).getSelectedItem() + " MB");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            System.out.println("aviso: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
    }

    static void contadores(String rx, String tx) {
        // The MB-to-bytes product is int arithmetic: 1200 gives 1258291200, and readings of 2048
        // or more pass Integer.MAX_VALUE.
        ShadowTrafficStats.setMobileRxBytes(Integer.parseInt(rx.trim()) * 1048576);
        ShadowTrafficStats.setMobileTxBytes(Integer.parseInt(tx.trim()) * 1048576);
    }

    /**
     * The networks the phone reports, named as a phone names them (Robolectric's own have no name).
     */
    static void redes(boolean wifi, boolean datos) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, red(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, red(ConnectivityManager.TYPE_MOBILE, "MOBILE", datos));
    }

    private static NetworkInfo red(int tipo, String nombre, boolean conectada) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(conectada ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                tipo, 0, true, conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The shadow leaves the type name unset, so it is written straight into the private field.
        ReflectionHelpers.setField(ni, "mTypeName", nombre);
        return ni;
    }

    private static void imprime(View v) {
        // Only views with an id are printed, because getResourceEntryName needs a real resource
        // id. Buttons are TextViews too, so their labels appear as well.
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        }
        // Walks the tree depth-first from the decor view, in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprime(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
