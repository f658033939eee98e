package com.garrevik.nextfashion.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.messages.ShowMessage;
import com.garrevik.nextfashion.models.CLBMessages;

import java.util.List;

/**
 * Adapter that shows each CLBMessages item as a card. Tapping a card opens ShowMessage with that
 * card's title, date and text.
 */
public class MessagesSpreadSheet extends RecyclerView.Adapter<MessagesSpreadSheet.MessagesViewHolder> {

    private List<CLBMessages> items; // Items to be displayed.
    /**
     * This field is shared by all holders and overwritten by each new one, so it always refers to
     * the most recently created item root.
     */
    public static View view = null; // Item root element.



    // The constructor.
    public MessagesSpreadSheet(List<CLBMessages> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Returns the item list size.
        return items.size();
    }

    @Override
    public MessagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Get the root view and create a ViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mensajebase, viewGroup, false);
        MessagesViewHolder cardViewHolder = new MessagesViewHolder(view);

        // Return the ViewHolder.
        return cardViewHolder;
    }

    /**
     * Holders are reused for different positions, so every field has to be set again on each bind.
     */
    @Override
    public void onBindViewHolder(MessagesViewHolder viewHolder, int i) {
        // Set the item data into the ViewHolder.
        viewHolder.titulo.setText(items.get(i).getTitulo());
        viewHolder.fechaEmision.setText(items.get(i).getFechaEmision());
        viewHolder.mensaje.setText(items.get(i).getMensaje());
    }




    // This class is a ViewHolder for a ViewHolder Pattern.
    public static class MessagesViewHolder extends RecyclerView.ViewHolder{


        //Class atributes
        public TextView titulo;
        public TextView mensaje;
        public TextView fechaEmision;
        
        // The constructor.
        public MessagesViewHolder(View v) {

            super(v);
            // Save the root element.
            view = v;

            // Get the item elements and binds them with the ones in the Model.
            titulo = (TextView) v.findViewById(R.id.titulo);
            mensaje = (TextView) v.findViewById(R.id.mensaje);
            fechaEmision = (TextView) v.findViewById(R.id.fechamsg);

            // We add the listener for each item.
            view.setOnClickListener(new View.OnClickListener() {
                // The text is read from the views at click time, so the extras reflect whichever
                // item the holder is bound to then, not the item it was created for.
                @Override
                public void onClick(View view) {
                    //Capturamos el msg del item pulsado y lo pasamos a su intent
                    Context context = view.getContext();
                    Intent intent= new Intent(context, ShowMessage.class);
                    String msg = mensaje.getText().toString();
                    String tit = titulo.getText().toString();
                    String fecha = fechaEmision.getText().toString();
                    intent.putExtra("message", msg);
                    intent.putExtra("titulo", tit);
                    intent.putExtra("fecha", fecha);

                    context.startActivity(intent);
                }
            });

        }

    }


}
