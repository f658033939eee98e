package com.garrevik.nextfashion.models;

import android.content.SharedPreferences;

import com.garrevik.nextfashion.utils.SpreadSheetRow;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;

/**
 * The type Clb.planned.trip.
 */
public class CLBPlannedTrip extends SpreadSheetRow {

    private static String type = "trip";
    private String initialDate;
    private String destination;
    private String initialHour;
    private String vehiculo;

    /**
     * Instantiates a new Clb planned trip.
     */
    public CLBPlannedTrip() {
        super();
        this.initialDate = "";
        this.destination = "";
        this.initialHour = "";
        this.vehiculo = "";
    }

    /**
     * Instantiates a new Clb planned trip.
     *
     * @param initialDate the initial date
     * @param destination the destination
     * @param initialHour the initial hour
     */
    public CLBPlannedTrip(String initialDate, String destination, String initialHour) {
        this.initialDate = initialDate.replaceAll("T00:00:00", "");
        this.destination = destination;
        this.initialHour = initialHour.replaceAll("T00:00:00", "");
    }

    @Override
    public void makeSpreadSheetRow() {

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();

        alValues = new ArrayList<>();
        alValues.add(getInitialDate().replaceAll("T00:00:00", ""));
        alValues.add(getInitialHour().replaceAll("T00:00:00", ""));
        alValues.add(sharedPreferences.getString("KEY_MATRICULA", ""));
        alValues.add(getDestination());
    }

    /**
     * Gets initial date.
     *
     * @return the initial date
     */
    public String getInitialDate() {
        return initialDate.replaceAll("T00:00:00", "");
    }

    /**
     * Sets initial date.
     *
     * @param initialDate the initial date
     */
    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    /**
     * Gets destination.
     *
     * @return the destination
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets destination.
     *
     * @param destination the destination
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Gets initial hour.
     *
     * @return the initial hour
     */
    public String getInitialHour() {
        return initialHour;
    }

    /**
     * Sets initial hour.
     *
     * @param initialHour the initial hour
     */
    public void setInitialHour(String initialHour) {
        this.initialHour = initialHour;
    }

    /**
     * Gets vehiculo.
     *
     * @return the vehiculo
     */
    public String getVehiculo() {
        return vehiculo;
    }

    /**
     * Sets vehiculo.
     *
     * @param vehiculo the vehiculo
     */
    public void setVehiculo(String vehiculo) {
        this.vehiculo = vehiculo;
    }
}
