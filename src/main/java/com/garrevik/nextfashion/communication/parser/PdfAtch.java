package com.garrevik.nextfashion.communication.parser;

/**
 * A stored PDF as GuardarDocumentoPDF answers it: file name, path and the send flag (Attch).
 */
public class PdfAtch {

    private String file;
    private String path;
    private String enviar;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEnviar() {
        return enviar;
    }

    public void setEnviar(String enviar) {
        this.enviar = enviar;
    }
}
