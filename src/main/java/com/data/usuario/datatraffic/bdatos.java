package com.data.usuario.datatraffic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * trafficdata.db: trafico keeps one row per day (fecha as dd-MMM-yyyy, MB as integer text) and
 * topes the chosen limit.
 */
public class bdatos extends SQLiteOpenHelper {

    public bdatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table trafico (id INTEGER PRIMARY KEY AUTOINCREMENT, totalmovil TEXT, rxmovil TEXT, txmovil TEXT, fecha TEXT)");
        db.execSQL("create table topes (id INTEGER PRIMARY KEY AUTOINCREMENT, topedatos TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
