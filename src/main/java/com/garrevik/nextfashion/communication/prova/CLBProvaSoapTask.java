package com.garrevik.nextfashion.communication.prova;

import android.content.Context;

import com.garrevik.nextfashion.communication.Soap;
import com.garrevik.nextfashion.communication.SoapTask;
import com.garrevik.nextfashion.communication.interfaces.OnTaskCompleted;
import com.garrevik.nextfashion.managers.CLBSapBoManager;

import org.ksoap2.serialization.SoapObject;

/**
 * Task de prueba
 */
public class CLBProvaSoapTask extends SoapTask {
    private String login;
    private String password;

    private static final String METHOD_NAME = "";

    /**
     * Constructor
     * @param context Un contexto para rellenar el método
     * @param listener El listener para devolver la respuesta
     */
    public CLBProvaSoapTask(Context context, OnTaskCompleted listener) {
        this.methodApi = METHOD_NAME;
        this.context = context;
        this.listener = listener;
        // Credenciales del usuario actual
        this.login = CLBSapBoManager.getInstance().getUser().getUserName();
        this.password = CLBSapBoManager.getInstance().getUser().getPassword();
        this.soapRequest = new SoapObject(Soap.action, methodApi);
    }
}
