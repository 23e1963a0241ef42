/*
 * Base de los SUSTITUTOS de servicios web SOAP (rpc/encoded, como los llama Apache SOAP): un
 * servidor HTTP de com.sun.net.httpserver en localhost que pasa los parámetros de la llamada a
 * responder() y devuelve su resultado como cadena, o un SOAP Fault si lanza una excepción.
 * No es parte del producto.
 */
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ServidorSOAP {

    /** Atiende la llamada al método con sus parámetros (nombre, texto) y devuelve el resultado. */
    protected abstract String responder(String metodo, Map<String, String> parametros) throws Exception;

    /** Arranca el servicio en localhost; el puerto 0 toma uno libre. Se detiene con stop(0). */
    public HttpServer iniciar(int puerto) throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
        return servidor;
    }

    private void atender(HttpExchange intercambio) throws java.io.IOException {
        String cuerpo;
        int estado = 200;
        try (InputStream entrada = intercambio.getRequestBody()) {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element body = (Element) fabrica.newDocumentBuilder().parse(entrada).getDocumentElement()
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element llamada = primerElemento(body.getFirstChild());
            Map<String, String> parametros = new LinkedHashMap<>();
            for (Element p = primerElemento(llamada.getFirstChild()); p != null; p = primerElemento(p.getNextSibling())) {
                parametros.put(p.getLocalName(), p.getTextContent());
            }
            String resultado = responder(llamada.getLocalName(), parametros);
            cuerpo = "<ns1:" + llamada.getLocalName() + "Response xmlns:ns1=\"" + llamada.getNamespaceURI()
                    + "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                    + "<return xsi:type=\"xsd:string\">" + escapar(resultado) + "</return></ns1:"
                    + llamada.getLocalName() + "Response>";
        } catch (Exception e) {
            estado = 500;
            cuerpo = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + escapar(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>";
        }
        byte[] respuesta = ("<?xml version='1.0' encoding='UTF-8'?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<SOAP-ENV:Body>" + cuerpo + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(respuesta);
        }
    }

    private static Element primerElemento(Node nodo) {
        while (nodo != null && nodo.getNodeType() != Node.ELEMENT_NODE) {
            nodo = nodo.getNextSibling();
        }
        return (Element) nodo;
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
