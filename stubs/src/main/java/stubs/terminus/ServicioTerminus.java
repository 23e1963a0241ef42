/*
 * SUSTITUTO del servicio de recepción Terminus (SOAP, urn:terminus, enviarXML) al que envía
 * FirmaYEnvia: decodifica el documento CEHE recibido en Base64 en in0, verifica la firma separada
 * de FIRMA sobre el contenido de FICHERO y responde con un acuse que nombra el SHA-1 del documento
 * recibido y el sujeto del firmante; sin una firma válida responde con un SOAP Fault.
 * No es parte del producto. Uso: ServicioTerminus puerto
 */
package stubs.terminus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import stubs.soap.ServidorSOAP;

public class ServicioTerminus extends ServidorSOAP {

    public ServicioTerminus() {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Uso: ServicioTerminus puerto");
            System.exit(1);
        }
        new ServicioTerminus().iniciar(Integer.parseInt(args[0]));
        System.out.println("Servicio Terminus en http://localhost:" + args[0] + "/");
    }

    @Override
    protected String responder(String metodo, Map<String, String> parametros) throws Exception {
        if (!"enviarXML".equals(metodo)) {
            throw new Exception("Método desconocido: " + metodo);
        }
        byte[] documento = Base64.getMimeDecoder().decode(parametros.get("in0"));
        byte[] fichero = contenido(documento, "fichero");
        byte[] firma = contenido(documento, "firma");
        if (fichero == null || firma == null || firma.length == 0) {
            throw new Exception("El documento no contiene un fichero firmado (FICHERO y FIRMA).");
        }
        CMSSignedData firmado = new CMSSignedData(new CMSProcessableByteArray(fichero), Base64.getMimeDecoder().decode(firma));
        SignerInformation firmante = (SignerInformation) firmado.getSignerInfos().getSigners().iterator().next();
        X509Certificate cert = (X509Certificate) firmado.getCertificatesAndCRLs("Collection", "BC")
                .getCertificates(firmante.getSID()).iterator().next();
        if (!firmante.verify(cert, "BC")) {
            throw new Exception("La firma del documento no es válida.");
        }
        return "Acuse de recibo: documento SHA-1 " + new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(documento)))
                + " firmado por " + cert.getSubjectX500Principal().getName();
    }

    /** Bytes between <etiqueta> and </etiqueta>, in any case; null when the tags are missing. */
    private static byte[] contenido(byte[] documento, String etiqueta) {
        String texto = new String(documento, StandardCharsets.ISO_8859_1).toLowerCase();
        int inicio = texto.indexOf("<" + etiqueta + ">");
        int fin = texto.indexOf("</" + etiqueta + ">");
        if (inicio < 0 || fin < inicio) {
            return null;
        }
        return Arrays.copyOfRange(documento, inicio + etiqueta.length() + 2, fin);
    }
}
