package com.garrevik.nextfashion.models;

import android.content.SharedPreferences;

import com.garrevik.nextfashion.utils.SpreadSheetRow;
import com.garrevik.nextfashion.utils.Utils;

import java.util.ArrayList;

/**
 * The type Clb.day.order.
 */
public class CLBDayOrder extends SpreadSheetRow {

    private static String type = "orden";
    private String assignationNum;
    private String idCita;
    private String orderNum;
    private String ordersDate;
    private String serviceDesc;
    private String direction;
    private String stateDesc;
    private String docEntry;
    private String citaName;
    private String servConductor;
    private String numMozos;
    private String fechaEntrega;
    private String hora;
    private String poblacion;
    private String codigoPostal;
    private String provincia;
    private String telefono;
    private String viaje;
    private String ruta;
    private String numPedido;
    private String directionDet;
    private String set;
    private String palet;
    private String caja;
    private String prenda;
    private String infor;
    private String estadoPedido;
    private String incidencia;
    private String descServicio;
    private String cardCode;
    private String motIncidencia;
    private String ordInterno;
    private String tratado_1;
    private String tratado_2;
    private Boolean isIncidencia;
    private String handleBy;
    private String firma;
    private String nombreCom;
    private String horaLlegada;
    private String numAtCard;
    private String tipo;
    /**
     * Selection flag reported through the SpreadSheetRow overrides. It starts false.
     */
    private boolean selected = false;

    /**
     * Instantiates a new Clb day order.
     */
    public CLBDayOrder() {
        super();
        this.assignationNum = "";
        this.idCita = "";
        this.orderNum = "";
        this.ordersDate = "";
        this.serviceDesc = "";
        this.direction = "";
        this.stateDesc = "";
        this.docEntry = "";
        this.citaName = "";
        this.servConductor = "";
        this.numMozos = "";
        this.fechaEntrega = "";
        this.hora = "";
        this.poblacion = "";
        this.codigoPostal = "";
        this.provincia = "";
        this.telefono = "";
        this.viaje = "";
        this.ruta = "";
        this.numPedido = "";
        this.directionDet = "";
        this.set = "";
        this.palet = "";
        this.caja = "";
        this.prenda = "";
        this.infor = "";
        this.estadoPedido = "";
        this.incidencia = "";
        this.descServicio = "";
        this.cardCode = "";
        this.motIncidencia = "";
        this.ordInterno = "";
        this.tratado_1 = "";
        this.tratado_2 = "";
        this.isIncidencia = false;
        this.firma = "";
        this.nombreCom = "";
        this.numAtCard = "";
        this.tipo = "";
    }

    /**
     * Constructor parametrizado.
     */
    public CLBDayOrder(String orderNum, String numPedido, String fechaEntrega, String serviceDesc,
                       String direction, String stateDesc, String tratado_1, String tratado_2) {
        // The fields not given here keep the empty defaults of the constructor above.
        this();
        this.assignationNum = assignationNum;
        this.idCita = idCita;
        this.orderNum = orderNum;
        this.ordersDate = ordersDate;
        this.serviceDesc = serviceDesc;
        this.direction = direction;
        this.stateDesc = stateDesc;
        this.docEntry = docEntry;
        this.servConductor = servConductor;
        this.numMozos = numMozos;
        this.fechaEntrega = fechaEntrega;
        this.poblacion = poblacion;
        this.codigoPostal = codigoPostal;
        this.provincia = provincia;
        this.telefono = telefono;
        this.viaje = viaje;
        this.ruta = ruta;
        this.hora = hora;
        this.citaName = citaName;
        this.numPedido = numPedido;
        this.directionDet = directionDet;
        this.set = set;
        this.palet = palet;
        this.caja = caja;
        this.prenda = prenda;
        this.infor = infor;
        this.estadoPedido = estadoPedido;
        this.incidencia = incidencia;
        this.cardCode = cardCode;
        this.motIncidencia = motIncidencia;
        this.ordInterno = ordInterno;
        this.isIncidencia = isIncidencia;
        this.tratado_1 = tratado_1;
        this.tratado_2 = tratado_2;
        this.tipo = tipo;
    }

    /**
     * Constructor Parametrizado.
     */
    public CLBDayOrder(String assignationNum, String orderNum, String strDate, String serviceDesc,
                       String direction, String ordDate, String stateDesc, String docEntry,
                       String serviceConductor, String numberOfMozos, String numPedido,
                       String idCita, String hora, String poblacion, String codigoPostal,
                       String citaName, String provincia, String telefono, String viaje,
                       String ruta, String incidencia, String infor, String cardCode,
                       String motIncidencia, Boolean isIncidencia, String ordInterno, String tratado_1, String tratado_2, String firma, String nombreCom, String tipo) {
        this.assignationNum = assignationNum;
        this.orderNum = orderNum;
        this.fechaEntrega = strDate;
        this.serviceDesc = serviceDesc;
        this.direction = direction;
        this.ordersDate = ordDate;
        this.stateDesc = stateDesc;
        this.docEntry = docEntry;
        this.servConductor = serviceConductor;
        this.numMozos = numberOfMozos;
        this.numPedido = numPedido;
        this.idCita = idCita;
        this.hora = hora;
        this.poblacion = poblacion;
        this.codigoPostal = codigoPostal;
        this.citaName = citaName;
        this.provincia = provincia;
        this.telefono = telefono;
        this.viaje = viaje;
        this.ruta = ruta;
        this.infor = infor;
        this.cardCode = cardCode;
        this.motIncidencia = motIncidencia;
        this.incidencia = incidencia;
        this.isIncidencia = isIncidencia;
        this.ordInterno = ordInterno;
        this.tratado_1 = tratado_1;
        this.tratado_2 = tratado_2;
        this.firma = firma;
        this.nombreCom = nombreCom;
        this.tipo = tipo;
    }

    @Override
    public void makeSpreadSheetRow() {

        SharedPreferences sharedPreferences = Utils.getSharedPreferences();

        alValues = new ArrayList<>();
        alValues.add(getOrderNum());
        alValues.add(getHoraLlegada());
        alValues.add(getDescServicio());

        // Name column fallback: firma if non-empty, else nombreCom if non-empty, else citaName.
        // firma and nombreCom must be non-null, or equals throws.
        if (getFirma().equals("")) {
            if (getNombreCom().equals("")) {
                alValues.add(getCitaName());
            } else {
                alValues.add(getNombreCom());
            }
        } else {
            alValues.add(getFirma());
        }

        alValues.add(getDirectionDet());
        alValues.add(getEstadoPedido());
        alValues.add(getNumPedido());

        // The assignation comes from shared preferences, not from this object. It is "" when the
        // key is absent.
        alValues.add(sharedPreferences.getString("KEY_ASIGNACION", ""));
        alValues.add(getDirectionDet());
        // replaceAll takes a regex, but this pattern has no special characters, so it acts
        // literally. For example, "<date>T00:00:00" becomes "<date>". Other times of day are left
        // intact.
        alValues.add(getFechaEntrega().replaceAll("T00:00:00", ""));
        alValues.add(getDescServicio());
        alValues.add(getStateDesc());
        alValues.add(getOrdersDate());
        alValues.add(getDocEntry());
        alValues.add(getServConductor());
        alValues.add(getNumMozos());
        alValues.add(getPoblacion());
        alValues.add(getCodigoPostal());
        alValues.add(getProvincia());
        alValues.add(getDirection());
        alValues.add(getViaje());
        alValues.add(getRuta());
        alValues.add(getHora());
        alValues.add(getCitaName());
        alValues.add(getDirectionDet());
        alValues.add(getSet());
        alValues.add(getPalet());
        alValues.add(getCaja());
        alValues.add(getPrenda());
        alValues.add(getInfor());
        alValues.add(getServiceDesc());
        alValues.add(getIncidencia());
        alValues.add(getCardCode());
        alValues.add(getMotIncidencia());
        alValues.add(getIncidencia());
        alValues.add(getOrdInterno());
        alValues.add(getTratado_1());
        alValues.add(getTratado_2());
        alValues.add(getFirma());
        alValues.add(getNombreCom());
        alValues.add(getNumAtCard());
    }

    /**
     * Gets assignation num.
     *
     * @return the assignation num
     */
    public String getAssignationNum() {
        return assignationNum;
    }

    /**
     * Sets assignation num.
     *
     * @param assignationNum the assignation num
     */
    public void setAssignationNum(String assignationNum) {
        this.assignationNum = assignationNum;
    }

    /**
     * Gets distribution order.
     *
     * @return the distribution order
     */
    public String getDistributionOrder() {
        return idCita;
    }

    /**
     * Sets distribution order.
     *
     * @param idCita the distribution order
     */
    public void setDistributionOrder(String idCita) {
        this.idCita = idCita;
    }

    /**
     * Gets order num.
     *
     * @return the order num
     */
    public String getOrderNum() {
        return orderNum;
    }

    /**
     * Sets order num.
     *
     * @param orderNum the order num
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Gets orders date.
     *
     * @return the orders date
     */
    public String getOrdersDate() {
        return ordersDate;
    }

    /**
     * Sets orders date.
     *
     * @param orderDate the orders date
     */
    public void setOrdersDate(String orderDate) {
        this.ordersDate = orderDate;
    }

    /**
     * Gets service desc.
     *
     * @return the service desc
     */
    public String getServiceDesc() {
        return serviceDesc;
    }

    /**
     * Sets service desc.
     *
     * @param serviceDesc the service desc
     */
    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    /**
     * Gets direction.
     *
     * @return the direction
     */
    public String getDirection() {
        return direction;
    }

    /**
     * Sets direction.
     *
     * @param direction the direction
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirectionDet() {
        return directionDet;
    }

    public void setDirectionDet(String directionDet) {
        this.directionDet = directionDet;
    }

    /**
     * Gets state desc.
     *
     * @return the state desc
     */
    public String getStateDesc() {
        return stateDesc;
    }

    /**
     * Sets state desc.
     *
     * @param stateDesc the state desc
     */
    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
        setEstadoPedido();
    }

    /**
     * Gets doc entry.
     *
     * @return the doc entry
     */
    public String getDocEntry() {
        return docEntry;
    }

    /**
     * Sets doc entry.
     *
     * @param docEntry the doc entry
     */
    public void setDocEntry(String docEntry) {
        this.docEntry = docEntry;
    }

    /**
     * Gets serv conductor.
     *
     * @return the serv conductor
     */
    public String getServConductor() {
        return servConductor;
    }

    /**
     * Sets serv conductor.
     *
     * @param servConductor the serv conductor
     */
    public void setServConductor(String servConductor) {
        this.servConductor = servConductor;
        setDescServicio();
    }

    /**
     * Gets num mozos.
     *
     * @return the num mozos
     */
    public String getNumMozos() {
        return numMozos;
    }

    /**
     * Sets num mozos.
     *
     * @param numMozos the num mozos
     */
    public void setNumMozos(String numMozos) {
        this.numMozos = numMozos;
    }

    /**
     * Gets fecha entrega.
     *
     * @return the fecha entrega
     */
    public String getFechaEntrega() {
        return fechaEntrega;
    }

    /**
     * Sets fecha entrega.
     *
     * @param date the fecha entrega
     */
    public void setFechaEntrega(String date) {
        this.fechaEntrega = date.replaceAll("T00:00:00", "");
    }

    /**
     * Gets poblacion.
     *
     * @return the poblacion
     */
    public String getPoblacion() {
        return poblacion;
    }

    /**
     * Sets poblacion.
     *
     * @param poblacion the poblacion
     */
    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    /**
     * Gets codigo postal.
     *
     * @return the codigo postal
     */
    public String getCodigoPostal() {
        return codigoPostal;
    }

    /**
     * Sets codigo postal.
     *
     * @param codigoPostal the codigo postal
     */
    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    /**
     * Gets provincia.
     *
     * @return the provincia
     */
    public String getProvincia() {
        return provincia;
    }

    /**
     * Sets provincia.
     *
     * @param provincia the provincia
     */
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    /**
     * Gets telefono.
     *
     * @return the telefono
     */
    public String getTelefono() {
        return telefono;
    }

    /**
     * Sets telefono.
     *
     * @param telefono the telefono
     */
    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Gets viaje.
     *
     * @return the viaje
     */
    public String getViaje() {
        return viaje;
    }

    /**
     * Sets viaje.
     *
     * @param viaje the viaje
     */
    public void setViaje(String viaje) {
        this.viaje = viaje;
    }

    /**
     * Gets ruta.
     *
     * @return the ruta
     */
    public String getRuta() {
        return ruta;
    }

    /**
     * Sets ruta.
     *
     * @param ruta the ruta
     */
    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    /**
     * Gets hora.
     *
     * @return the hora
     */
    public String getHora() {
        return hora;
    }

    /**
     * Sets hora.
     *
     * @param hora the hora
     */
    public void setHora(String hora) {
        this.hora = hora.replaceAll("T00:00:00:00", "");
    }

    /**
     * Gets num pedido.
     *
     * @return the num pedido
     */
    public String getNumPedido() {
        return numPedido;
    }

    /**
     * Sets num pedido.
     *
     * @param numPedido the num pedido
     */
    public void setNumPedido(String numPedido) {
        this.numPedido = numPedido;
    }

    /**
     * Gets id cita.
     *
     * @return the id cita
     */
    public String getIdCita() {
        return idCita;
    }

    /**
     * Sets id cita.
     *
     * @param idCita the id cita
     */
    public void setIdCita(String idCita) {
        this.idCita = idCita;
    }

    /**
     * Gets cita name.
     *
     * @return the cita name
     */
    public String getCitaName() {
        return citaName;
    }

    /**
     * Sets cita name.
     *
     * @param citaName the cita name
     */
    public void setCitaName(String citaName) {
        this.citaName = citaName;
    }

    /**
     * Gets set.
     *
     * @return the set
     */
    public String getSet() {
        return set;
    }

    /**
     * Sets set.
     *
     * @param set the set
     */
    public void setSet(String set) {
        this.set = set;
    }

    /**
     * Gets palet.
     *
     * @return the palet
     */
    public String getPalet() {
        return palet;
    }

    /**
     * Sets palet.
     *
     * @param palet the palet
     */
    public void setPalet(String palet) {
        this.palet = palet;
    }

    /**
     * Gets caja.
     *
     * @return the caja
     */
    public String getCaja() {
        return caja;
    }

    /**
     * Sets caja.
     *
     * @param caja the caja
     */
    public void setCaja(String caja) {
        this.caja = caja;
    }

    /**
     * Gets prenda.
     *
     * @return the prenda
     */
    public String getPrenda() {
        return prenda;
    }

    /**
     * Sets prenda.
     *
     * @param prenda the prenda
     */
    public void setPrenda(String prenda) {
        this.prenda = prenda;
    }

    /**
     * Gets infor.
     *
     * @return the infor
     */
    public String getInfor() {
        return infor;
    }

    /**
     * Sets infor.
     *
     * @param infor the infor
     */
    public void setInfor(String infor) {
        this.infor = infor;
    }

    /**
     * Gets estado pedido.
     *
     * @return the estado pedido
     */
    public String getEstadoPedido() {
        if (estadoPedido == null) {
            setEstadoPedido();
        }
        return estadoPedido;
    }

    /**
     * Sets estado pedido.
     */
    public void setEstadoPedido() {
        switch (stateDesc) {
            case "REC":
                estadoPedido = "Recibida";
                setIsIncidencia(false);
                break;
            case "PDA":
                estadoPedido = "Pendiente de asignar";
                setIsIncidencia(false);
                break;
            case "RCA":
                estadoPedido = "Recogida asignada";
                setIsIncidencia(false);
                break;
            case "ENA":
                estadoPedido = "Entrega asignada";
                setIsIncidencia(false);
                break;
            case "REA":
                estadoPedido = "Recogida y Entrega asignadas";
                setIsIncidencia(false);
                break;
            case "RCR":
                estadoPedido = "Recogida en ruta";
                setIsIncidencia(false);
                break;
            case "ENR":
                estadoPedido = "Entrega en ruta";
                setIsIncidencia(false);
                break;
            case "RER":
                estadoPedido = "Recogida y Entrega en ruta";
                setIsIncidencia(false);
                break;
            case "MER":
                estadoPedido = "Mercancia recogida";
                setIsIncidencia(false);
                break;
            case "MRR":
                estadoPedido = "Mercancia recogido en ruta";
                setIsIncidencia(false);
                break;
            case "MEP":
                estadoPedido = "Mercandcia entregada parcialmente";
                setIsIncidencia(true);
                break;
            case "MEN":
                estadoPedido = "Mercancia entregada";
                setIsIncidencia(false);
                break;
            case "MRH":
                estadoPedido = "Mercancia rehusada";
                setIsIncidencia(true);
                break;
        }
    }

    /**
     * Gets incidencia.
     *
     * @return the incidencia
     */
    public String getIncidencia() {
        return incidencia;
    }

    /**
     * Sets incidencia.
     *
     * @param incidencia the incidencia
     */
    public void setIncidencia(String incidencia) {
        this.incidencia = incidencia;
    }

    /**
     * Gets desc servicio.
     *
     * @return the desc servicio
     */
    public String getDescServicio() {
        return descServicio;
    }

    /**
     * Sets desc servicio.
     */
    public void setDescServicio() {
        switch (servConductor) {
            case "ENT":
                descServicio = "Entrega";
                break;
            case "REC":
                descServicio = "Recogida";
                break;
            case "RCE":
                descServicio = "REC Y ENTR";
                break;
        }
    }

    /**
     * Gets card code.
     *
     * @return the card code
     */
    public String getCardCode() {
        return cardCode;
    }

    /**
     * Sets card code.
     *
     * @param cardCode the card code
     */
    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    /**
     * Gets mot incidencia.
     *
     * @return the mot incidencia
     */
    public String getMotIncidencia() {
        return motIncidencia;
    }

    /**
     * Sets mot incidencia.
     *
     * @param motIncidencia the mot incidencia
     */
    public void setMotIncidencia(String motIncidencia) {
        this.motIncidencia = motIncidencia;
    }

    /**
     * Gets is incidencia.
     *
     * @return the is incidencia
     */
    public Boolean getIsIncidencia() {
        return isIncidencia;
    }

    /**
     * Sets is incidencia.
     * Este atributo indica si el pedido está incidentado.
     *
     * @param isIncidencia
     */
    public void setIsIncidencia(Boolean isIncidencia) {
        this.isIncidencia = isIncidencia;
    }

    /**
     * Gets handle by.
     *
     * @return the handle by
     */
    public String getHandleBy() {
        return handleBy;
    }

    /**
     * Sets handle by.
     * Usuario que está tratando el pedido.
     *
     * @param handleBy the handle by
     */
    public void setHandleBy(String handleBy) {
        this.handleBy = handleBy;
    }

    /**
     * Gets ord_interno
     *
     * @return
     */
    public String getOrdInterno() {
        return ordInterno;
    }

    /**
     * Sets ord_interno
     *
     * @param ordInterno
     */
    public void setOrdInterno(String ordInterno) {
        this.ordInterno = ordInterno;
    }

    /**
     * Gets tratado_1
     *
     * @return
     */
    public String getTratado_1() {
        return tratado_1;
    }

    /**
     * Sets tratado_1
     *
     * @param tratado
     */
    public void setTratado_1(String tratado) {
        this.tratado_1 = tratado;
    }

    /**
     * Gets tratado_2
     *
     * @return
     */
    public String getTratado_2() {
        return tratado_2;
    }

    /**
     * Sets tratado_2
     *
     * @param tratado
     */
    public void setTratado_2(String tratado) {
        this.tratado_2 = tratado;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getNombreCom() {
        return nombreCom;
    }

    public void setNombreCom(String nombreCom) {
        this.nombreCom = nombreCom;
    }

    public String getHoraLlegada() {
        return horaLlegada;
    }

    /**
     * Normalizes an "HMM" or "HHMM" time. For example, "930" becomes "9:30" and "1045" becomes
     * "10:45". Longer input keeps only the first four characters: "104530" becomes "10:45".
     * Strings shorter than 3 leave the previous value, and null throws NullPointerException.
     */
    public void setHoraLlegada(String horaLlegada) {
        if (horaLlegada.length() == 3) {
            this.horaLlegada = horaLlegada.substring(0, 1) + ":" + horaLlegada.substring(1, 3);
        } else if (horaLlegada.length() > 3) {
            this.horaLlegada = horaLlegada.substring(0, 2) + ":" + horaLlegada.substring(2, 4);
        }
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumAtCard() {
        return numAtCard;
    }

    public void setNumAtCard(String numAtCard) {
        this.numAtCard = numAtCard;
    }

}
