/*
 * Robolectric tests of MainActivity that fake the phone with Launcher's helpers. Before each test
 * the counters read 1200/300 MB, with wifi off and mobile on. A test may seed trafficdata.db
 * through bdatos, builds the activity, and feeds readings with lectura. It then checks views,
 * table rows, toasts, notifications and dialogs. bd() opens the same database file by name, so
 * rows written before inicia are there when the activity starts.
 */
package com.data.usuario.datatraffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;

    @Before
    public void telefono() {
        // This baseline matches the default first reading, so a first lectura("1200", "300") adds
        // nothing.
        Launcher.contadores("1200", "300");
        Launcher.redes(false, true);
    }

    private void inicia() {
        // Called after any seeding, so the activity finds those rows when it starts.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void lectura(String rx, String tx) {
        Launcher.contadores(rx, tx);
        // Advances the looper 3 s, giving one poll for the new counter values.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, dias);
        // Shifts today by the given days and formats it as dd-MMM-yyyy, the fecha format in
        // trafico: dia(-1) is yesterday's key.
        return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
    }

    private static SQLiteDatabase bd() {
        // Opens a fresh helper on each call, at version 1, on the same file name.
        return new bdatos(RuntimeEnvironment.getApplication(), "trafficdata.db", null, 1).getWritableDatabase();
    }

    private static void fila(String fecha, int rx, int tx) {
        ContentValues v = new ContentValues();
        v.put("fecha", fecha);
        v.put("rxmovil", String.valueOf(rx));
        v.put("txmovil", String.valueOf(tx));
        // Values are stored as text, as the columns are TEXT, and totalmovil is always written as
        // "0".
        v.put("totalmovil", "0");
        bd().insert("trafico", null, v);
    }

    private static void tope(String mb) {
        ContentValues v = new ContentValues();
        v.put("topedatos", mb);
        bd().insert("topes", null, v);
    }

    private static String[] hoy() {
        Cursor c = bd().rawQuery("select rxmovil, txmovil from trafico where fecha=?", new String[]{dia(0)});
        // Returns null when today has no row, and reads only the first row when there are several.
        return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
    }

    private int barra() {
        // Reads the bar's layout height, the value the activity sets.
        return a.findViewById(R.id.barradatos).getLayoutParams().height;
    }

    private Notification aviso() {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification with id 0, which is null when none has been posted.
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void arranqueMuestraContadoresFechaYCreaLaFilaDeHoy() {
        inicia();
        assertEquals("1200", texto(R.id.rxinicial));
        assertEquals("300", texto(R.id.txinicial));
        assertEquals(dia(0), texto(R.id.fecha));
        // A fresh start is expected to show the raw counters, today's date and zero history, and
        // to insert today's row as 0/0.
        assertEquals("Consumo: 0 MB.", texto(R.id.historico));
        assertArrayEquals(new String[]{"0", "0"}, hoy());
    }

    @Test
    public void lecturasSumanLasSubidasAlDia() {
        inicia();
        // Per-day totals add the change between readings: rx gives 0+2+5=7 and tx 0+1+3=4, so the
        // consumo view shows 7+4=11.
        lectura("1200", "300");
        lectura("1202", "301");
        lectura("1207", "304");
        assertArrayEquals(new String[]{"7", "4"}, hoy());
        assertEquals("7", texto(R.id.rxactual));
        assertEquals("4", texto(R.id.txactual));
        assertEquals("11", texto(R.id.consumo));
        // Past midnight the new day has no row yet.
        bd().delete("trafico", null, null);
        // With the rows gone, the 1207 to 1210 change of 3 goes into a new row for today, which
        // shows the previous reading is kept across the day change.
        lectura("1210", "304");
        assertArrayEquals(new String[]{"3", "0"}, hoy());
    }

    @Test
    public void alRecrearseLaActividadAnteriorDejaDeMedir() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        a = controlador.get();
        lectura("1200", "300");
        // a still points to the first instance, so RX staying "1200" after the 1205 reading shows
        // the replaced instance stops updating.
        controlador.recreate();
        lectura("1205", "300");
        assertEquals("1200", texto(R.id.RX));
    }

    @Test
    public void elegirTopeLoGuardaRedibujaLaBarraYSeRecuerda() {
        // Seeds a stored limit of 150 and 10 MB received today, before start-up.
        tope("150");
        fila(dia(0), 10, 0);
        inicia();
        lectura("1200", "300");
        lectura("1200", "300");
        Spinner spinner = a.findViewById(R.id.tope);
        // Item 1 of the spinner is the 50 MB option, as the toast and stored value below show.
        spinner.setSelection(1);
        // Lets the selection listener run on the looper.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Alarma a los: 50MB", ShadowToast.getTextOfLatestToast());
        int fondo = a.findViewById(R.id.barrafondo).getMeasuredHeight();
        assertTrue(fondo > 0);
        // Height is scaled to the limit with integer division: a 500 px background gives
        // 10*500/50=100.
        assertEquals(10 * fondo / 50, barra());
        Cursor c = bd().rawQuery("select topedatos from topes", null);
        // Choosing a limit leaves exactly one topes row, so the seeded 150 row is replaced rather
        // than kept alongside.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("50", c.getString(0));
        inicia();
        assertEquals("50", ((Spinner) a.findViewById(R.id.tope)).getSelectedItem());
    }

    @Test
    public void avisosAMitadDelTopeYCercaDelTope() {
        inicia();
        lectura("1200", "300");
        // A 13 MB rise above the default limit is expected to post the usage warning.
        lectura("1213", "300");
        assertEquals("Aviso de Consumo", aviso().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(aviso().extras.getString(Notification.EXTRA_TEXT).startsWith("Has Consumido 13"));
        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A poll with no new traffic posts nothing after the cancel.
        lectura("1213", "300");
        assertNull(aviso());
        // At 23 MB the text changes to the near-limit warning.
        lectura("1223", "300");
        assertEquals("Estás llegando al Límite del Consumo de Datos Móviles!", aviso().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void historicoRecorreLosDiasGuardados() {
        fila(dia(-1), 7, 3);
        inicia();
        // One back click moves to the seeded day, whose total is 7+3=10 MB.
        a.findViewById(R.id.atras).performClick();
        assertEquals(dia(-1), texto(R.id.fecha));
        assertEquals("Consumo: 10 MB.", texto(R.id.historico));
        a.findViewById(R.id.adelante).performClick();
        // Two forward clicks from yesterday are expected to stop at today rather than run past it.
        a.findViewById(R.id.adelante).performClick();
        assertEquals(dia(0), texto(R.id.fecha));
        a.findViewById(R.id.atras).performClick();
        a.findViewById(R.id.atras).performClick();
        assertEquals(dia(0), texto(R.id.fecha));
        assertFalse(a.findViewById(R.id.atras).isClickable());
    }

    @Test
    public void borrarPideConfirmacionYDejaSoloHoy() {
        fila(dia(-1), 7, 3);
        inicia();
        a.findViewById(R.id.borrar).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eliminar Datos", shadowOf(dialogo).getTitle());
        // Declining keeps both the seeded row and today's row.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets work posted by the button click run before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, DatabaseUtils.queryNumEntries(bd(), "trafico"));
        a.findViewById(R.id.borrar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming leaves only today's row, reset to 0/0, and shows a toast.
        assertEquals(1, DatabaseUtils.queryNumEntries(bd(), "trafico"));
        assertArrayEquals(new String[]{"0", "0"}, hoy());
        assertEquals("Los Datos Fueron Eliminados", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acercadeAbreAcercaYSalirLaCierra() {
        inicia();
        a.findViewById(R.id.acercade).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Acerca.class.getName(), intent.getComponent().getClassName());
        // Builds Acerca from the started intent, as the system would.
        Acerca acerca = Robolectric.buildActivity(Acerca.class, intent).setup().get();
        acerca.findViewById(R.id.Salir).performClick();
        assertTrue(acerca.isFinishing());
    }

    @Test
    public void iconosSiguenLasRedes() {
        // Starts with wifi on and mobile off, then swaps the two before one poll, so the icons are
        // expected to follow the networks at each poll.
        Launcher.redes(true, false);
        inicia();
        ImageView wifi = a.findViewById(R.id.wifi);
        ImageView datos = a.findViewById(R.id.datos);
        assertEquals(R.drawable.wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nodatos, shadowOf(datos.getDrawable()).getCreatedFromResId());
        Launcher.redes(false, true);
        lectura("1200", "300");
        assertEquals(R.drawable.nowifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.datos, shadowOf(datos.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dispositivoSinContadoresMuestraErrorYNoMide() {
        // UNSUPPORTED counters are expected to raise an appcompat alert titled Error, hence the
        // appcompat alertTitle id.
        ShadowTrafficStats.setMobileRxBytes(TrafficStats.UNSUPPORTED);
        ShadowTrafficStats.setMobileTxBytes(TrafficStats.UNSUPPORTED);
        inicia();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Error", ((TextView) error.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Even after real values arrive, RX stays "0" and no row for today is created.
        lectura("1200", "300");
        assertEquals("0", texto(R.id.RX));
        assertNull(hoy());
    }

    @Test
    public void pasadoElTopeConsumoSigueContando() {
        inicia();
        lectura("1200", "300");
        // Total use is 10 MB received plus 20 MB sent, which is 30 and still counted past the
        // limit, while the bar never grows taller than its background.
        lectura("1210", "300");
        lectura("1210", "320");
        assertEquals("30", texto(R.id.consumo));
        assertTrue(barra() <= a.findViewById(R.id.barrafondo).getMeasuredHeight());
    }
}
