/*
 * Shows the rows of the SQLite `messages` table in a `RecyclerView`, in reverse of the order the
 * query returns them. If the table is empty, a welcome row is inserted first and then shown.
 * Pressing back twice within 2000 ms finishes the task's activities and ends the process.
 */
package com.garrevik.nextfashion.activities.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.models.CLBMessages;
import com.garrevik.nextfashion.utils.MessagesSQLiteHelper;
import com.garrevik.nextfashion.utils.MessagesSpreadSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MensajesActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    private long tiempoPrimerClick;



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.messagelist);
        List<CLBMessages> mensajes = new ArrayList<>();


        // Same name, factory and version as in `ShowMessage`, so both open the same database.
        MessagesSQLiteHelper admMC = new MessagesSQLiteHelper(this, "messages", null, 2);
        SQLiteDatabase db = admMC.getWritableDatabase();

        Cursor fila = db.rawQuery(
                " SELECT * FROM messages", null);



        if (fila.moveToFirst()) {

            do {
                // Columns 2, 1 and 0 of each row are passed to the `CLBMessages` constructor in
                // that order.
                mensajes.add(new CLBMessages(fila.getString(2), fila.getString(1), fila.getString(0)));

            } while (fila.moveToNext());


        }else{
            // Seeding only happens on an empty table, so the list always has at least one row.
            db.execSQL(
                    "INSERT INTO messages (titulo,fecha,mensaje) VALUES " +
                            "('Bienvenido a Gestion de rutas','12/9/2019','Bienvenido a la App de Nextfashion, desde aquí podras ver tus mensajes y acceder al mantenimiento') "
            );
            // The welcome row just stored is shown too.
            fila.close();
            // A fresh query is needed because the old cursor was opened before the insert and does
            // not contain the new row.
            fila = db.rawQuery(" SELECT * FROM messages", null);
            fila.moveToFirst();
            mensajes.add(new CLBMessages(fila.getString(2), fila.getString(1), fila.getString(0)));
        }
        fila.close();
        db.close();


        recycler = (RecyclerView) findViewById(R.id.reciclador);

        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // The query has no ORDER BY, so the displayed order is the reverse of whatever order
        // SQLite returned.
        Collections.reverse(mensajes);

        adapter = new MessagesSpreadSheet(mensajes);

        recycler.setAdapter(adapter);
    }

    // Pulsar atrás dos veces seguidas para salir

    @Override
    public void onBackPressed() {
        // `tiempoPrimerClick` starts at 0, so the first press always toasts. With a press at t, a
        // second press at t+1500 ms exits, while one at t+2500 ms toasts again.
        if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis()) {

            finishAffinity();
            // `finishAffinity` closes this task's activities, and `System.exit` then ends the
            // process.
            System.exit(0);

        } else {
            Toast.makeText(this, "Vuelve a presionar para salir", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each press that does not exit starts a new 2000 ms window.
        tiempoPrimerClick = System.currentTimeMillis();
    }

    private static final int INTERVALO = 2000; //2 segundos para salir

}
