/*
 * Displays one message whose title, date and text arrive as the intent extras "titulo", "fecha"
 * and "message". The maintenance button starts `MaintenanceFragment` through an intent. The delete
 * button removes every row matching all three values and then starts `MensajesActivity` again. If
 * that delete empties the table, a welcome row is written back.
 */
package com.garrevik.nextfashion.activities.messages;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.frontpage.MaintenanceFragment;
import com.garrevik.nextfashion.models.CLBMessages;
import com.garrevik.nextfashion.utils.MessagesSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowMessage extends AppCompatActivity {

    TextView titleView,  dateView, messageView;
    String title, message, date;
    Button maintenanceButton, deleteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmessage);

        title = this.getIntent().getStringExtra("titulo");
        date = this.getIntent().getStringExtra("fecha");
        message = this.getIntent().getStringExtra("message");

        // Must run before `setListeners` and the `setText` calls, which use the views it looks up.
        initLayoutElements();
        setListeners();

        //Inyecta datos al layout
        this.titleView.setText(title);
        this.dateView.setText(date);
        this.messageView.setText(message);

    }

    public void initLayoutElements(){

        titleView = findViewById(R.id.msgtitleshow);
        dateView = findViewById(R.id.msgfechashow);
        messageView = findViewById(R.id.msgmensshow);
        maintenanceButton = findViewById(R.id.mantenimiento);
        deleteButton= findViewById(R.id.eleminar);

    }

    public void setListeners(){
        maintenanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MaintenanceFragment.class);
                startActivity(intent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete finishes before the list is started, so the new list no longer
                // contains the removed row.
                deleteMessage(title, date, message);
                Intent intent = new Intent(getApplicationContext(), MensajesActivity.class);
                startActivity(intent);
            }
        });
    }

    public void deleteMessage(String title, String date, String message){
        List<CLBMessages> mensajes = new ArrayList<>();
        MessagesSQLiteHelper admMC = new MessagesSQLiteHelper(this, "messages", null, 2);
        SQLiteDatabase db = admMC.getWritableDatabase();
        // Every row equal in all three columns is removed, duplicates included; `message+""` turns
        // a missing extra into the text "null".
        db.delete("messages", "titulo = ? AND fecha = ? AND mensaje = ?",
                new String[] {title, date, message+""});

        // Rows are read back only to find out whether the table is now empty.
        Cursor fila = db.rawQuery(" SELECT * FROM messages", null);

        if (fila.moveToFirst()) { do {
            mensajes.add(new CLBMessages(fila.getString(0), fila.getString(1), fila.getString(2)));
            } while (fila.moveToNext());
        }else{
            // Restores a welcome row once the last message is deleted, so the list started next is
            // never empty.
            db.execSQL( "INSERT INTO messages (titulo,fecha,mensaje) VALUES " + "('Bienvenido a  Gestión de rutas','12/9/2019','Bienvenido a la App de Gestión de rutas, desde aquí podras ver tus mensajes y acceder al mantenimiento') ");
        }
        fila.close();
        db.close();
    }

    /**
     * Declares `void`, so this is an ordinary method with an empty body, not a constructor.
     */
    public void ShowMessage(){
    }
}
