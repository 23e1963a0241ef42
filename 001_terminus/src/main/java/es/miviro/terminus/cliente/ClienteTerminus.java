package es.miviro.terminus.cliente;

import es.azertia.util.codecs.Base64Encoder;
import es.miviro.terminus.FirmaCEHE;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**
 * Cliente del servicio Terminus: firma un documento según terminus.properties y lo envía.
 */
public class ClienteTerminus {

    /** Fichero de configuración, buscado en el directorio de trabajo. */
    private static final String FICHERO_CONFIGURACION = "terminus.properties";

    /**
     * Firma el documento y lo envía, en Base64, al servicio Terminus.
     *
     * @param xml Documento a enviar
     * @return Respuesta del servicio
     * @throws Exception si no se puede firmar o enviar, o si el servicio devuelve un error
     */
    public static String enviarXML(byte[] xml) throws Exception {
        Properties configuracion = new Properties();
        FileInputStream fis = new FileInputStream(FICHERO_CONFIGURACION);
        try {
            configuracion.load(fis);
        } finally {
            fis.close();
        }
        String urlSellado = configuracion.getProperty("URL_SELLADO");
        if (urlSellado != null && urlSellado.trim().length() > 0) {
            FirmaCEHE.urlWS = urlSellado.trim();
        }
        byte[] firmado = FirmaCEHE.getFirma(xml,
                Integer.parseInt(configuracion.getProperty("TIPO_FIRMA").trim()),
                Integer.parseInt(configuracion.getProperty("ORIGEN_CERTIFICADO").trim()),
                configuracion.getProperty("RUTA_CERTIFICADO", ""),
                configuracion.getProperty("CLAVE_CERTIFICADO", ""));

        Call call = new Call();
        call.setTargetObjectURI("urn:terminus");
        call.setMethodName("enviarXML");
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
        Vector parametros = new Vector();
        parametros.addElement(new Parameter("in0", String.class, Base64Encoder.encode(firmado), null));
        call.setParams(parametros);
        Response response = call.invoke(new URL(configuracion.getProperty("URL_TERMINUS").trim()), "");
        if (response.generatedFault()) {
            Fault fault = response.getFault();
            throw new Exception("El servicio Terminus ha devuelto un error: " + fault.getFaultString());
        }
        return (String) response.getReturnValue().getValue();
    }
}
