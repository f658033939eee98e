/*
 * Holds one daily maintenance record as eleven String fields. Nothing is parsed or checked, so any
 * value, including null, is kept exactly as given. A record can be built empty and filled through
 * setters, built from all values at once, or copied from another record. Being Serializable, it
 * can be written and read by standard Java serialization.
 */
package com.garrevik.nextfashion.models;

import java.io.Serializable;

public class CLBDailyMaintenance implements Serializable {

    private String matricula;
    private String fecha;
    private String conductor;
    /**
     * kmI and kmF are plain text, so no arithmetic or range check ever applies to them here.
     */
    private String kmI;
    private String refrigerante;
    private String aceite;
    private String ruedas;
    private String luces;
    private String kmF;
    private String obsRuedas;
    private String obsLuces;

    /**
     * Constructor parametrizado.
     */
    public CLBDailyMaintenance(String matricula, String fecha, String conductor, String kmI,
                               String refrigerante, String aceite, String ruedas, String luces,
                               String kmF, String obsLuces, String obsRuedas) {
        // The last three parameters come in the order kmF, obsLuces, obsRuedas, which differs from
        // the field declaration order. Callers must pass the lights note before the wheels note or
        // the two end up swapped.
        this.matricula = matricula;
        this.fecha = fecha;
        this.conductor = conductor;
        this.kmI = kmI;
        this.refrigerante = refrigerante;
        this.aceite = aceite;
        this.ruedas = ruedas;
        this.luces = luces;
        this.kmF = kmF;
        this.obsLuces = obsLuces;
        this.obsRuedas = obsRuedas;
    }

    /**
     * Constructor.
     */
    public CLBDailyMaintenance() {
    }

    /**
     * Constructor de copia.
     */
    public CLBDailyMaintenance(CLBDailyMaintenance clb_daily_maintenance) {
        // Copies field by field through the getters. A null argument throws NullPointerException
        // on this first call. The copy shares the same immutable String instances, so later setter
        // calls on either record leave the other unchanged.
        this.matricula = clb_daily_maintenance.getMatricula();
        this.fecha = clb_daily_maintenance.getFecha();
        this.conductor = clb_daily_maintenance.getConductor();
        this.kmI = clb_daily_maintenance.getKmI();
        this.refrigerante = clb_daily_maintenance.getRefrigerante();
        this.aceite = clb_daily_maintenance.getAceite();
        this.ruedas = clb_daily_maintenance.getRuedas();
        this.luces = clb_daily_maintenance.getLuces();
        this.kmF = clb_daily_maintenance.getKmF();
        this.obsRuedas = clb_daily_maintenance.getObsRuedas();
        this.obsLuces = clb_daily_maintenance.getObsLuces();
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getKmI() {
        return kmI;
    }

    public void setKmI(String kmI) {
        this.kmI = kmI;
    }

    public String getRefrigerante() {
        return refrigerante;
    }

    public void setRefrigerante(String refrigerante) {
        this.refrigerante = refrigerante;
    }

    public String getAceite() {
        return aceite;
    }

    public void setAceite(String aceite) {
        this.aceite = aceite;
    }

    public String getRuedas() {
        return ruedas;
    }

    public void setRuedas(String ruedas) {
        this.ruedas = ruedas;
    }

    public String getLuces() {
        return luces;
    }

    public void setLuces(String luces) {
        this.luces = luces;
    }

    public String getKmF() {
        return kmF;
    }

    public void setKmF(String kmF) {
        this.kmF = kmF;
    }

    public String getObsLuces() {
        return obsLuces;
    }

    public void setObsLuces(String obsLuces) {
        this.obsLuces = obsLuces;
    }

    public String getObsRuedas() {
        return obsRuedas;
    }

    /**
     * Like every setter in this class, it stores the value untouched, with no trimming or null
     * handling.
     */
    public void setObsRuedas(String obsRuedas) {
        this.obsRuedas = obsRuedas;
    }
}
