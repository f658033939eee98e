/*
 * Working stand-in for the company's SOAP server (InterfaceSBOPDAWEB.asmx, a SAP Business One
 * interface), which cannot be had here. Written for this project from the app's own request
 * classes and parsers. It answers SOAP 1.1 on 127.0.0.1 only, from its data file (data.xml
 * beside it), and keeps in memory what the app sends, so the following queries return it.
 *
 * Start: java stubs/server/SoapServerStub.java PORT [DATA_FILE]
 * The app reaches it with the setting KEY_DEFAULT_IP = 127.0.0.1:PORT.
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

public class SoapServerStub {

    public static final String PATH = "/InterfaceSBOPDAWEB.asmx";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NO_DOCUMENTS = "AVISO No hay imagenes para guardar.";

    private final Document data;
    private final HttpServer http;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String dataFile = args.length > 1 ? args[1] : "stubs/server/data.xml";
        start(port, new File(dataFile));
        System.out.println("SOAP server stand-in on http://127.0.0.1:" + port + PATH);
    }

    /** Starts a server on 127.0.0.1:port (0 takes a free port) with a fresh copy of the data. */
    public static SoapServerStub start(int port, File dataFile) throws Exception {
        return new SoapServerStub(port, dataFile);
    }

    private SoapServerStub(int port, File dataFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        data = factory.newDocumentBuilder().parse(dataFile);
        trimWhitespace(data.getDocumentElement());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Text of the first node that the XPath expression selects in the current data, or "". */
    public synchronized String value(String xpath) {
        try {
            return (String) XPathFactory.newInstance().newXPath().evaluate(xpath, data, XPathConstants.STRING);
        } catch (Exception e) {
            throw new IllegalArgumentException(xpath, e);
        }
    }

    // ----------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element call = readCall(exchange.getRequestBody());
            // The operation is taken from the first element inside the SOAP Body, and the
            // SOAPAction header is not read, whereas an ASP.NET .asmx service routes requests on
            // SOAPAction by default.
            String method = call.getLocalName();
            Map<String, Element> params = new HashMap<>();
            for (Element child : children(call)) {
                params.put(child.getLocalName(), child);
            }
            String result;
            synchronized (this) {
                result = answer(method, params);
            }
            body = envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(result) + "</" + method + "Result></" + method + "Response>");
        } catch (Exception e) {
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element readCall(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(
                new InputSource(new StringReader(buffer.toString(StandardCharsets.UTF_8))));
        Element body = (Element) request.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        if (body == null || children(body).isEmpty()) {
            throw new IllegalArgumentException("No SOAP Body in the request");
        }
        return children(body).get(0);
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
    }

    // ------------------------------------------------------------------------------ Operations

    private String answer(String method, Map<String, Element> p) throws Exception {
        Element device = first(data.getDocumentElement(), "Dispositivo");
        if (!device.getAttribute("Usuario").equals(text(p, "CodigoUsuario"))
                || !device.getAttribute("Password").equals(text(p, "Password"))) {
            return "ERROR Usuario o contraseña del dispositivo incorrectos";
        }
        if (p.containsKey("IDPDA") && !device.getAttribute("IDPDA").equals(text(p, "IDPDA"))) {
            return "ERROR Dispositivo no registrado";
        }
        switch (method) {
            case "ValidarUsuarioPassword":
                return "OK";
            case "GetEmpleados":
                return list("Empleados", children(section("Empleados")));
            case "ValidarEmpleadoPassword": {
                Element employee = employee(text(p, "CodigoEmpleado"));
                if (employee == null) {
                    return "ERROR Empleado no encontrado";
                }
                return employee.getAttribute("Password").equals(text(p, "PasswordEmpleado"))
                        ? "OK" : "ERROR Contraseña de empleado incorrecta";
            }
            case "SendDeviceToken":
                if (employee(text(p, "EmpID")) == null) {
                    return "ERROR Empleado no encontrado";
                }
                put(section("Tokens"), "Token", "EmpID", text(p, "EmpID")).setTextContent(text(p, "DeviceToken"));
                return "OK";
            case "GetParams":
                return list("Parametros", children(section("Parametros")));
            case "ValidarEmpleadoMatriculaAsignacion": {
                Element vehicle = vehicle(text(p, "Matricula"));
                if (vehicle == null || !vehicle.getAttribute("Asignacion").equals(text(p, "Asignacion"))) {
                    return "AVISO Matrícula o asignación no válida";
                }
                return employee(text(p, "CodigoEmpleado")) == null ? "ERROR Empleado no encontrado" : "OK";
            }
            case "GetDatosUltimaFlota":
            case "GetDatosActualFlota":
                return sheet(text(p, "Matricula"), method.equals("GetDatosActualFlota"));
            case "SetDatosFlota":
                return saveSheet(p);
            case "GetOrdenDia": {
                List<Element> orders = new ArrayList<>();
                for (Element order : children(section("Ordenes"))) {
                    if (order.getAttribute("Asignacion").equals(text(p, "Asignacion"))) {
                        orders.add(order);
                    }
                }
                return list("Servicios", orders);
            }
            case "GetPhoto": {
                for (Element photo : children(section("Fotos"))) {
                    if (photo.getAttribute("DocEntry").equals(text(p, "DocEntry"))) {
                        return photo.getTextContent();
                    }
                }
                return "AVISO No hay imagen para este documento";
            }
            case "actualizarDocumentoSBOXML":
                return updateOrder(p.get("XML"));
            case "crearActividadSBOXML":
                return createActivity(p.get("XML"));
            case "GetViajesPrevistos": {
                List<Element> trips = new ArrayList<>();
                for (Element trip : children(section("Viajes"))) {
                    if (trip.getAttribute("Empleado").equals(text(p, "CodigoEmpleado"))) {
                        trips.add(trip);
                    }
                }
                return list("Servicios", trips);
            }
            case "GuardarDocumentoPDF":
                return savePdf(p);
            case "GuardarAttachmentPDF":
                return attach(p);
            case "EliminarDocumentoPDF":
                return deletePdfs(text(p, "file"));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** The previous sheet (last date before today) or today's sheet of a plate; "OK" for none. */
    private String sheet(String plate, boolean today) throws Exception {
        String now = LocalDate.now().toString();
        Element found = null;
        for (Element sheet : children(section("Flota"))) {
            String date = childText(sheet, "Fecha").substring(0, 10);
            if (!childText(sheet, "Matricula").equals(plate) || (today ? !date.equals(now) : date.compareTo(now) >= 0)) {
                continue;
            }
            if (found == null || date.compareTo(childText(found, "Fecha")) > 0) {
                found = sheet;
            }
        }
        if (found == null) {
            return today ? list("Servicios", List.of()) : "OK";
        }
        return list("Servicios", List.of(found));
    }

    private String saveSheet(Map<String, Element> p) {
        String plate = text(p, "Matricula");
        if (vehicle(plate) == null) {
            return "ERROR Matrícula no válida";
        }
        String date = text(p, "Fecha");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return "ERROR Fecha no válida";
        }
        Element sheet = null;
        for (Element existing : children(section("Flota"))) {
            if (childText(existing, "Matricula").equals(plate) && childText(existing, "Fecha").startsWith(date.substring(0, 10))) {
                sheet = existing;
            }
        }
        if (sheet == null) {
            sheet = (Element) section("Flota").appendChild(data.createElement("Servicio"));
        }
        setChild(sheet, "Matricula", plate);
        setChild(sheet, "Fecha", date.substring(0, 10) + "T00:00:00");
        String[][] fields = {{"Conductor", "Conductor"}, {"KmI", "KmInicial"}, {"Refrigerante", "Refrigerante"},
                {"Aceite", "Aceite"}, {"Ruedas", "Ruedas"}, {"Luces", "Luces"}, {"KmF", "KmFinal"},
                {"ObsRuedas", "ObsRuedas"}, {"ObsLuces", "ObsLuces"}};
        for (String[] field : fields) {
            setChild(sheet, field[0], text(p, field[1]));
        }
        return "OK";
    }

    /** Applies the row of an oOrders BOM to the order with its DocEntry. */
    private String updateOrder(Element xml) {
        Element order = order(xml == null ? "" : descendantText(xml, "DocEntry"));
        Element row = xml == null ? null : descendant(xml, "row");
        if (order == null || row == null) {
            return "ERROR Documento no encontrado";
        }
        Map<String, String> targets = Map.of("U_ACC_EstPedido", "EstadoPedido", "U_ACC_ServCdtor", "ServConductor",
                "U_ACC_IncidenciaRuta", "Incidencia", "U_ACC_IncidenciaRuta2", "Incidencia",
                "U_ACC_TratadoApp1", "TratadoApp1", "U_ACC_TratadoApp2", "TratadoApp2",
                "U_ACC_LWTime", "HoraLlegada", "AttachmentEntry", "AttachmentEntry");
        for (Element field : children(row)) {
            String target = targets.get(field.getLocalName());
            if (target != null) {
                // Time fields are kept as digits (HHMM), the way the server reads them back.
                String value = field.getTextContent();
                setChild(order, target, target.equals("HoraLlegada") ? value.replace(":", "") : value);
            }
        }
        return "OK " + childText(order, "DocEntry");
    }

    /** Records an incidence note (Activity) for its order; its notes become the order's reason. */
    private String createActivity(Element xml) {
        Element activity = xml == null ? null : descendant(xml, "Activity");
        Element order = activity == null ? null : order(descendantText(activity, "DocEntry"));
        if (order == null) {
            return "ERROR Documento no encontrado";
        }
        Element saved = (Element) section("Actividades").appendChild(data.createElement("Actividad"));
        int code = children(section("Actividades")).size();
        saved.setAttribute("ClgCode", String.valueOf(code));
        for (String name : new String[]{"CardCode", "DocEntry", "Notes", "ActivityDate", "ActivityTime", "Details"}) {
            setChild(saved, name, descendantText(activity, name));
        }
        setChild(order, "MotIncidencia", descendantText(activity, "Notes"));
        return "OK " + code;
    }

    private String savePdf(Map<String, Element> p) {
        byte[] pdf;
        try {
            pdf = Base64.getMimeDecoder().decode(text(p, "fichero"));
        } catch (IllegalArgumentException e) {
            pdf = new byte[0];
        }
        if (pdf.length < 5 || !new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            return "ERROR El fichero no es un PDF";
        }
        String name = text(p, "TipoDoc") + ".pdf";
        String path = "/anexos/" + text(p, "NDoc") + "/";
        Element document = put(section("Documentos"), "Documento", "File", name);
        document.setAttribute("Path", path);
        document.setAttribute("NDoc", text(p, "NDoc"));
        document.setAttribute("Bytes", String.valueOf(pdf.length));
        boolean orderExists = false;
        for (Element order : children(section("Ordenes"))) {
            orderExists |= childText(order, "NumPedido").equals(text(p, "NDoc"));
        }
        return "<PDF><File>" + escape(name) + "</File><Path>" + escape(path) + "</Path><Attch>"
                + (orderExists ? "Y" : "N") + "</Attch></PDF>";
    }

    /** Makes a stored delivery note an attachment and answers "OK|" and its path. */
    private String attach(Map<String, Element> p) {
        for (Element document : children(section("Documentos"))) {
            if (document.getAttribute("File").equals(text(p, "File")) && document.getAttribute("Path").equals(text(p, "Path"))) {
                String attachment = text(p, "Path") + text(p, "File");
                put(section("Anexos"), "Anexo", "Path", attachment).setAttribute("NDoc", text(p, "NDoc"));
                return "OK|" + attachment;
            }
        }
        return NO_DOCUMENTS;
    }

    /** Removes the stored notes whose name starts with the given one (they carry a time suffix). */
    private String deletePdfs(String name) {
        int removed = 0;
        for (Element document : children(section("Documentos"))) {
            if (!name.isEmpty() && document.getAttribute("File").startsWith(name)) {
                document.getParentNode().removeChild(document);
                removed++;
            }
        }
        return removed > 0 ? "OK" : NO_DOCUMENTS;
    }

    // ---------------------------------------------------------------------------- Data access

    private Element section(String name) {
        return first(data.getDocumentElement(), name);
    }

    private Element employee(String code) {
        for (Element employee : children(section("Empleados"))) {
            if (childText(employee, "CodigoEmpleado").equals(code)) {
                return employee;
            }
        }
        return null;
    }

    private Element vehicle(String plate) {
        for (Element vehicle : children(section("Vehiculos"))) {
            if (vehicle.getAttribute("Matricula").equalsIgnoreCase(plate)) {
                return vehicle;
            }
        }
        return null;
    }

    private Element order(String docEntry) {
        for (Element order : children(section("Ordenes"))) {
            if (childText(order, "DocEntry").equals(docEntry)) {
                return order;
            }
        }
        return null;
    }

    /** The child of parent named name whose attribute key is value, created when missing. */
    private Element put(Element parent, String name, String key, String value) {
        for (Element child : children(parent)) {
            if (child.getAttribute(key).equals(value)) {
                return child;
            }
        }
        Element child = (Element) parent.appendChild(data.createElement(name));
        child.setAttribute(key, value);
        return child;
    }

    private void setChild(Element parent, String name, String value) {
        Element child = first(parent, name);
        if (child == null) {
            child = (Element) parent.appendChild(data.createElement(name));
        }
        child.setTextContent(value);
    }

    /** The elements inside a root element, without their server-side attributes. */
    private static String list(String root, List<Element> elements) throws Exception {
        StringBuilder sb = new StringBuilder("<").append(root).append('>');
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        for (Element element : elements) {
            Element copy = (Element) element.cloneNode(true);
            while (copy.getAttributes().getLength() > 0) {
                copy.removeAttribute(copy.getAttributes().item(0).getNodeName());
            }
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(copy), new StreamResult(writer));
            sb.append(writer);
        }
        return sb.append("</").append(root).append('>').toString();
    }

    private static String text(Map<String, Element> params, String name) {
        Element element = params.get(name);
        return element == null ? "" : element.getTextContent().trim();
    }

    private static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                list.add((Element) child);
            }
        }
        return list;
    }

    private static Element first(Element parent, String name) {
        for (Element child : children(parent)) {
            if (name.equals(localName(child))) {
                return child;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element child = first(parent, name);
        return child == null ? "" : child.getTextContent();
    }

    private static Element descendant(Element root, String name) {
        for (Element child : children(root)) {
            Element found = name.equals(localName(child)) ? child : descendant(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String descendantText(Element root, String name) {
        Element found = descendant(root, name);
        return found == null ? "" : found.getTextContent().trim();
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static void trimWhitespace(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()
                    && child.getNextSibling() != null | child.getPreviousSibling() != null) {
                node.removeChild(child);
            } else {
                trimWhitespace(child);
            }
            child = next;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
