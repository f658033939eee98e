/*
 * Plain holder for one employee record, which ParserEmpleados fills field by field, with a string
 * getter and setter for each attribute. The display name is built on demand from Nombre and
 * Apellidos, and toString returns it.
 */
package com.garrevik.nextfashion.communication.parser;

public class Empleado {

    /**
     * Public key names prefixed e_, one for each stored attribute except Alias and the combined
     * name.
     */
    public static final String TAG_COD_EMPLEADO = "e_cod_empleado";
    public static final String TAG_NOMBRE_EMPLEADO = "e_nombre_empleado";
    public static final String TAG_APELLIDOS_EMPLEADO = "e_apellidos_empleado";
    public static final String TAG_ALMACEN = "e_almacen";
    public static final String TAG_UBI_ENTRADA = "e_entrada";
    public static final String TAG_UBI_PREPARACION = "e_ubi_preparacion";
    public static final String TAG_UBI_PASARAN = "e_ubi_pasaran";
    public static final String TAG_UBI_DEFECTUOSOS = "e_ubi_defectuosos";
    public static final String TAG_WS_IMPRESION = "e_usuario_ws_impresion";
    public static final String TAG_USUARIO_INCIDENCIAS = "e_usuario_incidencias";
    public static final String TAG_UBI_TRANSPORTE = "e_ubi_transporte";
    public static final String TAG_LOCATION = "e_location";

    // atributos
    private String CodigoEmpleado;
    private String Nombre;
    private String Alias;
    private String Apellidos;
    /**
     * Cache for the combined name; every getNomMasApe call rewrites it, so it never lags behind
     * Nombre or Apellidos.
     */
    private String nomMasApe;
    private String Almacen;
    private String UbiEntradas;
    private String UbiPreparacion;
    private String UbiPasaran;
    private String UbiDefectuosos;
    private String WSImpresion;
    private String UbiTransporte;
    private String Location;
    private String UsuarioIncidencias;

    public String getCodigoEmpleado(){
        return CodigoEmpleado;
    }

    /**
     * The argument is stored as the employee code.
     */
    public void setCodigoEmpleado(String descripcion){
        this.CodigoEmpleado = descripcion;
    }

    public String getNombre(){
        return Nombre;
    }

    public void setNombre(String Nombre){
        this.Nombre = Nombre;
    }

    public String getAlias(){
        return Alias;
    }

    public void setAlias(String Alias){
        this.Alias = Alias;
    }

    public String getApellidos(){
        return Apellidos;
    }

    public void setApellidos(String Apellidos){
        this.Apellidos = Apellidos;
    }

    public String getAlmacen(){
        return Almacen;
    }

    public void setAlmacen(String Almacen){
        this.Almacen = Almacen;
    }

    public String getUbiEntradas(){
        return UbiEntradas;
    }

    public void setUbiEntradas(String UbiEntradas){
        this.UbiEntradas = UbiEntradas;
    }

    public String getUbiPreparacion(){
        return UbiPreparacion;
    }

    public void setUbiPreparacion(String UbiPreparacion){
        this.UbiPreparacion = UbiPreparacion;
    }

    public String getUbiPasaran(){
        return UbiPasaran;
    }

    public void setUbiPasaran(String UbiPasaran){
        this.UbiPasaran = UbiPasaran;
    }

    public String getUbiDefectuosos(){
        return UbiDefectuosos;
    }

    public void setUbiDefectuosos(String UbiDefectuosos){
        this.UbiDefectuosos = UbiDefectuosos;
    }

    public String getWSImpresion(){
        return WSImpresion;
    }

    public void setWSImpresion(String WSImpresion){
        this.WSImpresion = WSImpresion;
    }

    public String getUsuarioIncidencias(){
        return UsuarioIncidencias;
    }

    public void setUsuarioIncidencias(String UsuarioIncidencias){
        this.UsuarioIncidencias = UsuarioIncidencias;
    }

    public String getUbiTransporte(){
        return UbiTransporte;
    }

    public void setUbiTransporte(String UbiTransporte){
        this.UbiTransporte = UbiTransporte;
    }

    public String getLocation(){
        return Location;
    }

    public void setLocation(String loc){
        this.Location = loc;
    }


    /**
     * Recomputes before returning, so a value set later through setNombre or setApellidos shows at
     * once. Java string concatenation renders an unset part as null: Nombre X with no Apellidos
     * gives "X null".
     */
    public String getNomMasApe() {
        setNomMasApe();
        return nomMasApe;
    }

    /**
     * Takes no argument and joins the current getters with a single space, e.g. "X" and "Y Z" give
     * "X Y Z".
     */
    public void setNomMasApe() {
        this.nomMasApe = getNombre() + " " + getApellidos();
    }


    /**
     * Returns the combined name, so printing the object shows it, with the same null rendering.
     */
    public String toString() {
        return getNomMasApe();
    }
}
