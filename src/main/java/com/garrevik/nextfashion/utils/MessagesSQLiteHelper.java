package com.garrevik.nextfashion.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Definimos una clase, la cual extiende de la clase abstracta SQLiteOpenHelper
public class MessagesSQLiteHelper extends SQLiteOpenHelper {

    //Sentencia SQL para crear la tabla de mensajes
    String createTableSql = "CREATE TABLE messages ( titulo TEXT, fecha DATE, mensaje TEXT)";

    //Constructor
    public MessagesSQLiteHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        // onUpgrade drops and recreates the table, so passing a higher version here deletes every
        // stored message.
        super(context, name, factory, version);
    }

    //Método "onCreate", el cual es llamado cuando no existe la base de datos
    //y es necesario crearla
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Ejecutamos la sentencia SQL de creación de tabla
        db.execSQL(createTableSql);
    }

    //Método "onUpgrade", el cual es llamado cuando hay cambio de versión,
    //y, por tanto, debemos actualizar la base de datos
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Borramos la antigua tabla
        db.execSQL("DROP TABLE IF EXISTS messages");

        //Ejecutamos la sentencia SQL de creación de la nueva tabla
        db.execSQL(createTableSql);
    }

}
