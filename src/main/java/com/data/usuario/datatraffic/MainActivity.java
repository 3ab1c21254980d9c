/*
 * Tracks mobile data use per day and shows it against a limit the user picks. onCreate reads the
 * TrafficStats mobile counters in MB and loads today's row of the trafico table through bdatos,
 * creating the row if needed. mRunnable then polls every 3 seconds: it turns counter increases
 * into deltas that actualizabdatos adds to today's row, and Suma redraws the consumption bar and
 * posts notifications near the limit. The text views also hold state: RX and TX keep the last
 * counter readings, while RXACTUAL, TXACTUAL and Consumo keep today's stored totals, which are
 * parsed back as ints on each poll. Buttons step the shown date through past totals, delete older
 * days or open Acerca.
 */
package com.data.usuario.datatraffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    public TextView TXINICIAL;
    public TextView RXINICIAL;
    public TextView RX;
    public TextView TX;
    public TextView RXACTUAL;
    public TextView TXACTUAL;
    public TextView Fecha;
    public ImageButton Mas;
    public ImageButton Menos;
    public ImageButton Acercade;
    public Spinner Tope;
    public TextView Historico;
    public TextView Consumo;
    public ImageView Wifi;
    public ImageView Datos;
    public ImageView Barradatos;
    public ImageView Barrafondo;
    public ImageButton Borrar;

    /**
     * Shared by all instances because it is static. While false, the next poll passes Consumo to
     * Suma unchanged; that poll then sets it true. onStart, onPause and a spinner selection set it
     * back to false.
     */
    public static boolean primeravez = false;
    /**
     * ancho and altobarradatos hold the last bar width and height that Suma or actualizatopes
     * computed.
     */
    public static int ancho = 0;
    public static int altobarradatos = 0;
    /**
     * Total passed to the previous Suma call; Suma compares against it so a total that stays the
     * same does not alert twice.
     */
    public static int valoranterior = 0;
    /**
     * Counter readings in MB taken in onCreate; they are shown in rxinicial and txinicial and
     * compared with later readings in mRunnable.
     */
    private static long rxmovilinicial;
    private static long txmovilinicial;
    /**
     * Created while the activity is constructed on the main thread, so mRunnable runs there and
     * can change views directly.
     */
    private Handler mHandler = new Handler();
    private long mStartRX = 0;
    private long mStartTX = 0;
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    /**
     * Kept as strings so actualizaspinner can match them against topedatos, which is stored as
     * text.
     */
    public String[] topes = {"25", "50", "75", "100", "125", "150"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Barrafondo = (ImageView) findViewById(R.id.barrafondo);
        Barradatos = (ImageView) findViewById(R.id.barradatos);
        // TrafficStats.UNSUPPORTED is -1, and integer division by 1048576 would turn it into 0, so
        // the raw values are kept for the compatibility check after the try block.
        mStartRX = TrafficStats.getMobileRxBytes();
        mStartTX = TrafficStats.getMobileTxBytes();
        // Bytes to MB
        rxmovilinicial = TrafficStats.getMobileRxBytes() / (1048576);
        txmovilinicial = TrafficStats.getMobileTxBytes() / (1048576);
        // Any failure in view lookup, the first database read or the spinner setup shows its
        // message as a toast and skips the rest of this block, including listener registration.
        // The compatibility check below still runs.
        try {
            RXINICIAL = (TextView) findViewById(R.id.rxinicial);
            TXINICIAL = (TextView) findViewById(R.id.txinicial);
            RXINICIAL.setText(String.valueOf(rxmovilinicial));
            TXINICIAL.setText(String.valueOf(txmovilinicial));
            RX = (TextView) findViewById(R.id.RX);
            TX = (TextView) findViewById(R.id.TX);
            // RX and TX start at 0. mRunnable records no delta while they are 0, so the first poll
            // only sets the baseline reading.
            RX.setText(String.valueOf(0));
            TX.setText(String.valueOf(0));
            RXACTUAL = (TextView) findViewById(R.id.rxactual);
            TXACTUAL = (TextView) findViewById(R.id.txactual);
            Fecha = (TextView) findViewById(R.id.fecha);
            Historico = (TextView) findViewById(R.id.historico);

            Calendar c = Calendar.getInstance();
            // The dd-MMM-yyyy string is the key of trafico rows, so every method builds it with
            // this same pattern. MMM uses the default locale's month abbreviations.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(c.getTime());
            Fecha.setText(formattedDate);
            // Runs before Menos is looked up, which is why estadistica wraps its use of Menos in a
            // try.
            estadistica(String.valueOf(Fecha.getText()));
            Mas = (ImageButton) findViewById(R.id.adelante);
            Menos = (ImageButton) findViewById(R.id.atras);
            Borrar = (ImageButton) findViewById(R.id.borrar);
            Acercade = (ImageButton) findViewById(R.id.acercade);
            Tope = (Spinner) findViewById(R.id.tope);
            ArrayAdapter<String> spinnerHead = new ArrayAdapter<String>(this, R.layout.spinner_row, topes);
            spinnerHead.setDropDownViewResource(R.layout.spinner_dropdown_item);
            Tope.setAdapter(spinnerHead);

            Consumo = (TextView) findViewById(R.id.consumo);
            Datos = (ImageView) findViewById(R.id.datos);
            Wifi = (ImageView) findViewById(R.id.wifi);
            // tipodeconexion needs Wifi and Datos to be found first. actualizaspinner restores the
            // stored limit before addListenerspinner attaches the listener.
            tipodeconexion();
            actualizaspinner();
            addListenerOnMas();
            addListenerOnMenos();
            addListenerOnBorrar();
            addListenerOnAcercade();
            addListenerspinner();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // On an unsupported device, only the error dialog is shown and polling never starts.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Error");
            alert.setMessage("Este Dispositivo no es Compatible con la Aplicación");
            alert.show();
        } else {
            // Must come before the first poll, because mRunnable parses RXACTUAL and TXACTUAL, and
            // those views hold numbers only after consulta fills them.
            consulta();
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    /**
     * Sets the Wifi and Datos icons from getAllNetworkInfo by matching type names without regard
     * to case. If several entries share a type name, the last one decides. Runs at creation and on
     * every poll.
     */
    private void tipodeconexion() {
        ConnectivityManager cm;
        NetworkInfo[] netInfo;
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    Wifi.setImageResource(R.drawable.wifi);
                } else {
                    Wifi.setImageResource(R.drawable.nowifi);
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    Datos.setImageResource(R.drawable.datos);
                } else {
                    Datos.setImageResource(R.drawable.nodatos);
                }
            }
        }
    }

    /**
     * Adds a delta in MB to today's rxmovil (tipo 1) or txmovil (tipo 0). Without a row for today,
     * as after midnight, consulta creates it and the delta is added to it.
     */
    public void actualizabdatos(long valor, int tipo) {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(c.getTime());
            bdatos db1 = new bdatos(this, "trafficdata.db", null, 1);
            SQLiteDatabase db = db1.getWritableDatabase();
            // Today's row is found by its date string, which is placed directly in the SQL; the
            // branch depends only on whether any row matched.
            Cursor cursor = db.rawQuery("Select id, totalmovil, rxmovil, txmovil,  fecha from trafico where fecha='" + formattedDate + "'", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues nuevo = new ContentValues();
                if (tipo == 1) {
                    // The delta is added to the shown value: stored 2, delta 5 gives 7.
                    valor = valor + Integer.parseInt(RXACTUAL.getText().toString());
                    nuevo.put("rxmovil", String.valueOf(valor));
                }
                if (tipo == 0) {
                    // Same rule as rxmovil: the delta is added to the total shown in TXACTUAL.
                    nuevo.put("txmovil", String.valueOf(valor + Integer.parseInt(TXACTUAL.getText().toString())));
                }
                // The update matches on fecha, so every row with today's date receives the new
                // value.
                db.update("trafico", nuevo, "fecha='" + formattedDate + "'", null);
                cursor.close();
                db.close();
                // Reloads RXACTUAL and TXACTUAL from the row so the next delta adds onto the new
                // total.
                consulta();
            } else {
                cursor.close();
                db.close();
                // consulta inserts a zeroed row for today, then the call repeats so the delta
                // lands in that new row.
                consulta();
                actualizabdatos(valor, tipo);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills RXACTUAL and TXACTUAL from today's rxmovil and txmovil, and Consumo with their sum.
     * For example, stored "12" and "3" show 12, 3 and 15. Without a row it inserts one with zeros
     * and calls itself to load it.
     */
    public void consulta() {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(c.getTime());
            bdatos db1 = new bdatos(this, "trafficdata.db", null, 1);
            SQLiteDatabase db = db1.getWritableDatabase();
            getDatabasePath("trafficdata.db");
            Cursor cursor = db.rawQuery("Select id, totalmovil, rxmovil, txmovil,  fecha from trafico where fecha='" + formattedDate + "'", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                RXACTUAL.setText(String.valueOf(Integer.parseInt(cursor.getString(2))));
                TXACTUAL.setText(String.valueOf(Integer.parseInt(cursor.getString(3))));
                Consumo.setText(String.valueOf(Integer.parseInt(cursor.getString(2)) + Integer.parseInt(cursor.getString(3))));
            } else {
                ContentValues nuevo = new ContentValues();
                nuevo.put("fecha", formattedDate);
                nuevo.put("rxmovil", 0);
                nuevo.put("txmovil", 0);
                nuevo.put("totalmovil", 0);
                db.insert("trafico", null, nuevo);
                db.close();
                // The recursive call opens its own connection, finds the inserted row and fills
                // the views with zeros.
                consulta();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the shown date forward one day but never past today. The parsed date is midnight, so
     * from yesterday the new date is today's midnight, which is before now, and today is shown.
     * From today the new date is tomorrow's midnight, which is not before now, so today is shown
     * again. Menos is re-enabled because estadistica may have disabled it.
     */
    public void addListenerOnMas() {
        Mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.startAnimation(buttonClick);
                Menos.setClickable(true);
                Calendar a = Calendar.getInstance();
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate1 = sdf1.format(a.getTime());
                try {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    Date d = sdf.parse(Fecha.getText().toString());
                    c.setTime(d);
                    c.add(Calendar.DAY_OF_YEAR, 1);
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    String formattedDate = df.format(c.getTime());
                    if (c.before(a)) {
                        Fecha.setText(formattedDate);
                        estadistica(formattedDate);
                    } else {
                        Fecha.setText(formattedDate1);
                        estadistica(formattedDate1);
                    }
                } catch (ParseException ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the stored rx plus tx total for a date in Historico. If the date has no row, Fecha
     * goes back to today, Menos is disabled and 0 MB is shown. Stepping back therefore stops at
     * the first day that has no record.
     */
    public void estadistica(String formattedDate) {
        bdatos db1 = new bdatos(getApplicationContext(), "trafficdata.db", null, 1);
        SQLiteDatabase db = db1.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select id, totalmovil, rxmovil, txmovil,  fecha from trafico where fecha='" + formattedDate + "'", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Historico.setText("Consumo: " + String.valueOf(Integer.parseInt(cursor.getString(2)) + Integer.parseInt(cursor.getString(3))) + " MB.");
        } else {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate2 = df.format(c.getTime());
            Fecha.setText(formattedDate2);
            try {
                // Menos is still null when onCreate calls this method, and the empty catch keeps
                // that from ending onCreate's setup.
                Menos.setClickable(false);
            } catch (Exception e) {
            }
            Historico.setText("Consumo: 0 MB.");
        }
        cursor.close();
        db.close();
    }

    /**
     * Moves the shown date back one day with no lower bound of its own; estadistica sends the view
     * back to today when that day has no row.
     */
    public void addListenerOnMenos() {
        Menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.startAnimation(buttonClick);
                Calendar c = Calendar.getInstance();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    Date d = sdf.parse(Fecha.getText().toString());
                    c.setTime(d);
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    String formattedDate = df.format(c.getTime());
                    Fecha.setText(formattedDate);
                    estadistica(formattedDate);
                } catch (ParseException ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On selection, shows the chosen limit, stores it and redraws the bar through actualizatopes.
     * Clearing primeravez makes the next poll redraw from Consumo.
     */
    public void addListenerspinner() {
        Tope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int pos, long id) {
                Toast.makeText(adapterView.getContext(), "Alarma a los: " + adapterView.getItemAtPosition(pos) + "MB", Toast.LENGTH_SHORT).show();
                try {
                    actualizatopes(Integer.parseInt(adapterView.getItemAtPosition(pos).toString()));
                    primeravez = false;
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Keeps one limit in topes: when rows exist, the update with no where clause rewrites all of
     * them, and when the table is empty a row is inserted. It then redraws the bar the same way
     * Suma does, but it alerts even if the total has not changed.
     */
    public void actualizatopes(int valor) {
        bdatos db1 = new bdatos(this, "trafficdata.db", null, 1);
        SQLiteDatabase db = db1.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select id, topedatos from topes", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ContentValues nuevotope = new ContentValues();
            nuevotope.put("topedatos", String.valueOf(valor));
            db.update("topes", nuevotope, null, null);
            db.close();
        } else {
            ContentValues nuevotope = new ContentValues();
            nuevotope.put("topedatos", String.valueOf(valor));
            db.insert("topes", null, nuevotope);
            db.close();
        }
        cursor.close();
        int consumido = Integer.parseInt((String) Consumo.getText());
        int alto = Barrafondo.getMeasuredHeight();
        ancho = Barradatos.getMeasuredWidth();
        String xtope = Tope.getSelectedItem().toString();
        // Height is consumed × background height ÷ limit with integer division. For example, 30
        // MB, 400 px and a limit of 100 give 120 px. Before the first layout pass the measured
        // sizes are 0, so the result is 0.
        altobarradatos = consumido * alto / Integer.parseInt(xtope);
        // A bar taller than its background means use is over the limit; the bar is then left
        // unchanged.
        if (altobarradatos <= alto) {
            // Alerts when use is exactly 1 MB past half the limit (26 for a limit of 50), or
            // exactly 2 MB below the limit (48 for a limit of 50).
            if (consumido - (Integer.parseInt(xtope) / 2) == 1) {
                avisaconsumo(consumido, 1);
            }
            if (Integer.parseInt(xtope) - consumido == 2) {
                avisaconsumo(altobarradatos, 0);
            }
            // The layout params are edited in place after requestLayout; the requested pass runs
            // after this method returns, so it uses the new size.
            Barradatos.requestLayout();
            Barradatos.getLayoutParams().height = altobarradatos;
            Barradatos.getLayoutParams().width = ancho;
        }
    }

    /**
     * Each run compares the current MB counters with the last readings shown in RX and TX. When a
     * counter has grown and a previous reading exists, the difference goes to today's row. For
     * example, RX at 40 and a counter at 42 call actualizabdatos(2, 1), and RX becomes 42. The run
     * then redraws through Suma and schedules itself again.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            tipodeconexion();
            long rxmovil = TrafficStats.getMobileRxBytes() / (1048576);
            long txmovil = TrafficStats.getMobileTxBytes() / (1048576);

            if (rxmovil > Integer.parseInt(RX.getText().toString())) {
                if (rxmovilinicial > rxmovil) {
                    rxmovil = rxmovil - rxmovilinicial;
                }
                // A reading of 0 in RX means no baseline exists yet, so no delta is recorded.
                if (rxmovil != Integer.parseInt(RXACTUAL.getText().toString()) && Integer.parseInt(RX.getText().toString()) > 0) {
                    actualizabdatos(rxmovil - Integer.parseInt(RX.getText().toString()), 1);
                }
                RX.setText(Long.toString(rxmovil));
                // Redraws from the totals that actualizabdatos just reloaded.
                Suma(Integer.parseInt((String) RXACTUAL.getText()) + Integer.parseInt((String) TXACTUAL.getText()));
            }
            if (txmovil > Integer.parseInt(TX.getText().toString())) {
                if (txmovilinicial > txmovil) {
                    txmovil = txmovil - txmovilinicial;
                }
                if (txmovil != Integer.parseInt(TXACTUAL.getText().toString()) && Integer.parseInt(TX.getText().toString()) > 0) {
                    actualizabdatos(txmovil - Integer.parseInt(TX.getText().toString()), 0);
                }
                TX.setText(Long.toString(txmovil));
                Suma(Integer.parseInt((String) RXACTUAL.getText()) + Integer.parseInt((String) TXACTUAL.getText()));
            }

            // Suma runs on every poll, so the bar is resized even when no new traffic arrived.
            if (!primeravez) {
                primeravez = true;
                Suma(Integer.parseInt(Consumo.getText().toString()));
            } else {
                Suma(Integer.parseInt(RXACTUAL.getText().toString()) + Integer.parseInt(TXACTUAL.getText().toString()));
            }
            // Schedules the next poll in 3 seconds; onDestroy removes the pending post.
            mHandler.postDelayed(mRunnable, 3000);
        }
    };

    /**
     * onStart and onPause clear primeravez, so the first poll after returning redraws from
     * Consumo.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (primeravez) {
            primeravez = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (primeravez) {
            primeravez = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * System.exit ends the whole process, which also stops polling, instead of only finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        System.exit(0);
    }

    /**
     * Saves the bar's measured size and today's total as strings.
     */
    @Override
    protected void onSaveInstanceState(Bundle guardarEstado) {
        super.onSaveInstanceState(guardarEstado);
        guardarEstado.putString("xaltobarradatos", String.valueOf(Barradatos.getMeasuredHeight()));
        guardarEstado.putString("xanchobarradatos", String.valueOf(Barradatos.getMeasuredWidth()));
        guardarEstado.putString("xconsumido", (String) Consumo.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Selects the spinner entry whose text equals the stored topedatos value; for example, "75"
     * selects index 2. Without a row or a match, the spinner keeps its current selection.
     */
    public void actualizaspinner() {
        bdatos db1 = new bdatos(this, "trafficdata.db", null, 1);
        SQLiteDatabase db = db1.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select id, topedatos from topes", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < (Tope.getCount()); i++) {
                if ((Tope.getItemAtPosition(i)).equals(cursor.getString(1))) {
                    Tope.setSelection(i);
                    break;
                }
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Writes valor to Consumo and sizes the bar against Barrafondo's measured height. When the bar
     * would exceed that height, only Consumo changes. An alert is posted only when valor differs
     * from the previous call's, so a total that stays at a threshold alerts once.
     */
    public void Suma(int valor) {
        // Read before the overwrite so the checks below compare with the previous call's total.
        int anterior = valoranterior;
        valoranterior = valor;
        ancho = Barradatos.getMeasuredWidth();
        int alto = Barrafondo.getMeasuredHeight();
        String xtope = Tope.getSelectedItem().toString();
        // For example, valor 26, a background of 300 px and a limit of 50 give a bar of 156 px,
        // and 26 − 25 = 1 triggers the half-limit alert. Alerts need the exact value, so a jump
        // from 25 to 27 triggers none.
        altobarradatos = valor * alto / Integer.parseInt(xtope);
        Consumo.setText(String.valueOf(valor));
        if (altobarradatos <= alto) {
            if (valor != anterior && valor - (Integer.parseInt(xtope) / 2) == 1) {
                avisaconsumo(valor, 1);
            }
            if (valor != anterior && Integer.parseInt(xtope) - valor == 2) {
                avisaconsumo(altobarradatos, 0);
            }
            // Totals from 1 to 17 MB use barrafondo2 as the background; 0 and 18 or more use
            // barrafondo.
            if (valor > 0 && valor < 18) {
                Barrafondo.setImageResource(R.drawable.barrafondo2);
            } else {
                Barrafondo.setImageResource(R.drawable.barrafondo);
            }

            Barradatos.requestLayout();
            Barradatos.getLayoutParams().height = altobarradatos;
            Barradatos.getLayoutParams().width = ancho;
        }
    }

    /**
     * Posts a notification that reopens MainActivity when tapped. tipo 1 reports the consumed
     * amount, which prints as a double such as "26.0"; tipo 0 warns that the limit is near; other
     * values post nothing. Both kinds use id 0, so a new alert replaces the one before it. The
     * request code comes from the current time.
     */
    public void avisaconsumo(double consumo, int tipo) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0);
        if (tipo == 1) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.datos)
                    .setContentTitle("Aviso de Consumo")
                    .setContentText("Has Consumido " + consumo + "  MB de tu Datos Móviles!")
                    .setContentIntent(pIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, mBuilder.build());
        }
        if (tipo == 0) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.datos)
                    .setContentTitle("Aviso de Consumo")
                    .setContentText("Estás llegando al Límite del Consumo de Datos Móviles!")
                    .setContentIntent(pIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, mBuilder.build());

        }
    }

    /**
     * Asks for confirmation in a dialog that back or an outside tap cannot dismiss; Eliminar runs
     * aceptar, and Cancelar only closes the dialog.
     */
    public void addListenerOnBorrar() {
        Borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.startAnimation(buttonClick);
                android.app.AlertDialog.Builder dialogo1 = new android.app.AlertDialog.Builder(MainActivity.this);
                dialogo1.setTitle("Eliminar Datos");
                dialogo1.setMessage(" Desea Eliminar los Datos Almacenados ?");
                dialogo1.setCancelable(false);
                try {
                    dialogo1.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogo1, int id) {
                            aceptar();
                        }
                    });
                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogo1, int id) {
                        }
                    });
                    dialogo1.show();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes every trafico row whose date is not today, so today's running totals survive. It
     * then shows today and disables Menos because no earlier days remain.
     */
    public void aceptar() {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(c.getTime());
            bdatos db1 = new bdatos(this, "trafficdata.db", null, 1);
            SQLiteDatabase db = db1.getWritableDatabase();
            db.delete("trafico", "fecha!='" + formattedDate + "'", null);
            db.close();
            Menos.setClickable(false);
            Fecha.setText(formattedDate);
            estadistica(formattedDate);
            Toast.makeText(getApplicationContext(), "Los Datos Fueron Eliminados", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens Acerca; finishing it returns to this screen.
     */
    public void addListenerOnAcercade() {
        Acercade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.startAnimation(buttonClick);
                Toast.makeText(getApplicationContext(), "Info de Data Traffic", Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(arg0.getContext(), Acerca.class);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
