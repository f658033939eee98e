package com.garrevik.nextfashion.utils;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.garrevik.nextfashion.R;

/**
 * Opens the "messages" database and appends five sample rows every time the activity is created.
 * Nothing here deletes rows, so they pile up across launches.
 */
public class AbrirBaseDatos extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Version 2 is passed to the helper, the version the rest of the app opens. A lower one
        // cannot open the database, and a higher one runs onUpgrade, which drops every row.
        setContentView(R.layout.activity_main);

        //Cremos el objeto de tipo MessagesSQLiteHelper, pasando
        //como parametros contexto, nombre de la bbdd, nulo y la versión de
        //base de datos que queremos utilizar (la versión tiene que ser una
        //mayor a la anterior para que se ejecute el método onUpgrade)
        MessagesSQLiteHelper usdbh =
                new MessagesSQLiteHelper(this, "messages", null, 2);

        //Abrimos la base de datos en modo escritura
        SQLiteDatabase db = usdbh.getWritableDatabase();

        //Si hemos abierto correctamente la base de datos
        if(db != null) {
            //Insertamos 5 registros
            for(int i=1; i<=5; i++)
            {
                //Generamos los datos
                String titulo = "titulo"+i;
                String usuario = "Usuario"+i;
                String mensaje = "Mensaje numero"+i;

                //Insertamos los datos en la tabla messages
                db.execSQL("INSERT INTO messages (titulo, fecha, mensaje) " +
                        "VALUES (?, ?, ?)", new Object[]{titulo, usuario, mensaje});
            }

            //Cerramos la base de datos
            db.close();
        }
    }

}
