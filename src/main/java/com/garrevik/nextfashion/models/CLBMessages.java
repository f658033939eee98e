/*
 * An immutable message record, with message text, issue date string and title. All three are set
 * once in the constructor and have no setters.
 */
package com.garrevik.nextfashion.models;

/**
 * A stored message as the messages list shows it.
 */
public class CLBMessages {

    private String mensaje;
    private String fechaEmision;
    private String titulo;

    public CLBMessages(String mensaje, String fechaEmision, String titulo) {
        this.mensaje = mensaje;
        this.fechaEmision = fechaEmision;
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getFechaEmision() {
        return fechaEmision;
    }

    public String getTitulo() {
        return titulo;
    }
}
