/*
 * Signs documents with a certificate taken from a PKCS#12 file or a smart card. Depending on
 * signType it returns the input unchanged, only the PKCS#7 signature text, or the data and
 * signature placed in a CEHEFile and returned through its getCompleteFile. All entry points funnel
 * into getFirmaEnBytes, which may first check the certificate file with verificaPKCS12 and then
 * calls getFirmaConSellado or getFirmaSinSellado. The sealed variant also sends a hex SHA-1 hash
 * and the PKCS#7 to a SOAP service, trying each address in urlWS in turn through
 * getRespuestaServiciosWeb. urlWS, nombreServicioFirma and binarios are static and shared by every
 * call, so changing them affects all later signatures.
 */
package es.miviro.terminus;

import es.azertia.util.codecs.Base64Encoder;

import gva.ideas.DatoPKI;
import gva.ideas.DispositivoPKI;
import gva.ideas.MensajeFirmado;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class FirmaCEHE {
    /**
     * Certificate origins accepted by getDispositivoPKI, which throws for any other value.
     */
    public static final int CERTIFICATE_SOURCE_FILE                 = 0;
    public static final int CERTIFICATE_SOURCE_CARD                 = 1;

    /**
     * Values for signType. 0 returns the input untouched, 1 and 3 return only the signature, and 2
     * and 4 embed the signature in a CEHEFile. 1 and 2 go through the time-stamping web service,
     * while 3 and 4 sign locally. Any value outside 0 to 4 takes the same path as 4.
     */
    public static final int METODO_SIN_FIRMA                        = 0;
    public static final int METODO_DOCUMENTO_Y_FIRMA_SELLADO        = 1;
    public static final int METODO_DOCUMENTO_CEHE_SELLADO           = 2;
    public static final int METODO_DOCUMENTO_Y_FIRMA_SIN_SELLADO    = 3;
    public static final int METODO_DOCUMENTO_CEHE_SIN_SELLADO       = 4;

    /**
     * Comma-separated endpoint list, tried in order by getRespuestaServiciosWeb. It is public and
     * mutable, so assigning it redirects every later sealed signature.
     */
    public static String urlWS                  = "http://webserv.pki.gva.es:8080/axis/services/serviciospki,http://sleipnir2.pki.gva.es:8084/axis/services/serviciospki";
    /**
     * Remote method called by getFirmaConSellado and quoted in its error messages.
     */
    public static String nombreServicioFirma    = "getToken_hash";

    private static String nombreServicioValidaFirma = "getEstadoToken_hash";

    /**
     * When 1, getFirmaEnBytes replaces the CEHE payload with its Base64 text after signing. It is
     * shared by all calls, so it must be set before signing starts.
     */
    private static int binarios;

    /**
     * Reads the whole file, signs it through the byte-array getFirma and returns the resulting
     * bytes as Base64 text. For METODO_SIN_FIRMA this is simply the file content in Base64.
     */
    public static String getFirmaEnBase64(String fileName, int signType, int certificateSource, String pathCertificate, String password) throws Exception {
        String firmaEnBase64 = null;
        FileInputStream fileIS = null;
        try {
            fileIS = new FileInputStream(fileName);
            firmaEnBase64 = new String(Base64Encoder.encode(getFirma(inputStreamToByteArray(fileIS), signType, certificateSource, pathCertificate, password)));
        }
        finally {
            try {
                if (fileIS != null){
                    fileIS.close();
                }
            }
            catch (Exception e) {
                // A failure while closing is rethrown unchecked, wrapping the original exception.
                throw new RuntimeException(e);
            }
        }
        return firmaEnBase64;
     }

    /**
     * Same as the byte-array overload, but the input is read from a path first. The stream is
     * closed in finally even when signing throws.
     */
    public static byte[] getFirma(String fileName, int signType, int certificateSource, String pathCertificate, String password) throws Exception {
        System.out.println("WebServices a los que se acceden: " + urlWS);
        System.out.println("El tipo de sellado:" + signType);
        byte[] firma = null;
        FileInputStream fileIS = null;
        try {
            fileIS = new FileInputStream(fileName);
            firma = getFirma(inputStreamToByteArray(fileIS), signType, certificateSource, pathCertificate, password);
        }
        finally {
            try {
                if (fileIS != null){
                    fileIS.close();
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return firma;
    }

    /**
     * Firma el fichero y lo devuelve con las cabeceras XML CEHE
     *
     * @param dataFile        Datos a firmar
     * @param signType        Tipo de firma
     * @param certificateSource     Origen del certificado
     * @param pathCertificate Path del certificado, si es fichero
     * @param password        Contraseña
     * @return Documento firmado según XML CEHE
     */
    public static byte[] getFirma(byte[] dataFile,
                                  int signType,
                                  int certificateSource,
                                  String pathCertificate,
                                  String password) throws Exception {
        System.out.println("WebServices a los que se acceden: " + urlWS);
        System.out.println("El tipo de sellado:" + signType);
        return getFirmaEnBytes(dataFile, signType, certificateSource, pathCertificate, password);
    }

    /**
     * Central dispatcher for every signing method. pathCertificate must be non-null whenever the
     * source is not the card, because it is trimmed before any other check.
     */
    private static byte[] getFirmaEnBytes(byte[] dataFile, int signType, int certificateSource, String pathCertificate,
                                          String password) throws Exception {

        // With nothing to sign, the bytes come back as given and no certificate is checked.
        if (signType == METODO_SIN_FIRMA) {
            return dataFile;
        }

        // Only a non-blank file path triggers this early PKCS#12 check. A blank path skips it here
        // and is rejected later, by the check before CEHE signing or when the device is opened.
        if (certificateSource != CERTIFICATE_SOURCE_CARD) {
            if (pathCertificate.trim().length() > 0) {
                byte[] certificado = null;
                //Obtener fichero de certificado.
                try {
                    File fileCertificado = new File(pathCertificate);
                    if (!fileCertificado.exists()) {
                        throw new Exception("El fichero del certificado no existe: " + pathCertificate);
                    }
                    // The whole certificate is held in memory so verificaPKCS12 can parse it from
                    // a byte array; inputStreamToByteArray closes the stream.
                    certificado = inputStreamToByteArray(new FileInputStream(fileCertificado));
                } catch (Exception e) {
                    throw new Exception("Error obteniendo el fichero del certificado.", e);
                }
                //Verificar certificado.
                try {
                    System.out.println("Verificando la firma");
                    verificaPKCS12(certificado, password);
                } catch (Exception e) {
                    throw new Exception("El certificado no es válido", e);
                }
            }
        }
        // Detection is by substring, so any input containing the XML declaration anywhere is
        // handed to CEHEFile as an existing document instead of being wrapped.
        boolean isXML = isXML(dataFile);
        CEHEFile objCEHEFile = null;
        if (isXML) {
            objCEHEFile = new CEHEFile(dataFile);
            System.out.println("Es XML");
        } else {//Si no es xml, le pongo las cabeceras
            System.out.println("No es XML");
            objCEHEFile = new CEHEFile();
            objCEHEFile.setDataFile(dataFile);
        }
        // An already signed document is returned whole whatever signType says, including the
        // signature-only methods, so nothing is ever signed twice.
        if (objCEHEFile.isSigned()) {//Si está firmado devuelvo
            System.out.println("El fichero ya está firmado");
            return objCEHEFile.getCompleteFile();
        }
        //En estos métodos se devuelve solo la firma, sin cabeceras CEHE
        if (signType == METODO_DOCUMENTO_Y_FIRMA_SELLADO || signType == METODO_DOCUMENTO_Y_FIRMA_SIN_SELLADO) {
            if (signType == METODO_DOCUMENTO_Y_FIRMA_SELLADO) {
                return stringToByteArray(getFirmaConSellado(dataFile, certificateSource, pathCertificate, password));
            } else {
                return stringToByteArray(getFirmaSinSellado(dataFile, certificateSource, pathCertificate, password));
            }
        } else {
            String signature = null;
            System.out.println("El fichero no está firmado");
            // The CEHE methods refuse a blank certificate path unless the card is the source.
            if (certificateSource != CERTIFICATE_SOURCE_CARD && pathCertificate.trim().length() == 0) {
                throw new Exception("No se ha introducido el certificado.");
            }
            if (signType == METODO_DOCUMENTO_CEHE_SELLADO) {
                // The payload held by objCEHEFile is what gets signed, not dataFile itself.
                signature = getFirmaConSellado(objCEHEFile.getDataFile(), certificateSource, pathCertificate, password);
            } else {
                signature = getFirmaSinSellado(objCEHEFile.getDataFile(), certificateSource, pathCertificate, password);
            }
            //Convierto a array de bytes
            byte[] arraySignatureBase64 = stringToByteArray(signature);
            objCEHEFile.setSignature(arraySignatureBase64);
            // Encoding happens after signing, so the stored signature covers the raw bytes while
            // the container holds their Base64 text.
            if (binarios == 1) {
                System.out.println("Convierto el contenido del fichero a b64");
                byte[] contenidob64 = toBase64(objCEHEFile.getDataFile()).getBytes();
                objCEHEFile.setDataFile(contenidob64);
            }
            return objCEHEFile.getCompleteFile();
        }
    }

    /**
     * Gera una firma electrónica con sellado de tiempos
     *
     * @param data        datos a firmar
     * @param certificateSource     origen del certificado (fichero o tarjeta)
     * @param pathCertificate Path del certificado, si es fichero
     * @param password        Clave del certificado de firma
     * @return Firma del lote electrónica con sellado de tiempos.
     * @throws Exception correspondiente en caso de que la firma no pueda realizarse
     */
    public static String getFirmaConSellado(byte[] data,
                                            int certificateSource,
                                            String pathCertificate,
                                            String password) throws Exception {

        System.out.println("Iniciando Firma CON SELLADO");

        // The device is opened from the file or the card, and any failure is wrapped unchecked.
        DispositivoPKI dsvo = null;
        try {
            dsvo = getDispositivoPKI(certificateSource, pathCertificate, password);
        } catch (Exception ex) {
            throw new RuntimeException("Se ha producido un error mientras se abría el dispositivo PKI.", ex);
        }
        System.out.println("Obteniendo Certificado");

        // Firmado del documento
        String pkcs7 = "";
        String datoHash = "";
        try {
            DatoPKI dato = new DatoPKI(data); // documento simple
            MensajeFirmado msgFirmado = dato.componerMensajeFirmado(dsvo); //mensaje firmado
            pkcs7 = msgFirmado.toPKCS7(); //mensaje firmado en pkcs7
            // encode turns the 20-byte SHA-1 digest into 40 lowercase hex characters, which are
            // sent alongside the PKCS#7.
            datoHash = encode(dato.getSHA1Hash()); // hash del documento

        } catch (Exception ex) {
            throw new RuntimeException("Se ha producido un error durante el proceso de firmado con la librería IDEAS.", ex);
        } finally {
            // The device is released before the network call, so it is not held during server
            // retries; it is also released when signing fails.
            if (dsvo != null) {
                dsvo.cerrar();
                dsvo = null;
            }
        }

        // invocación WS
        Call call = new Call();
        Vector parametros = new Vector();
        Response response = null;

        try {

            call.setSOAPTransport(null);

            call.setTargetObjectURI("urn:serviciospki");
            call.setMethodName(nombreServicioFirma);
            call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

            // se crean los parámetros
            parametros.addElement(new Parameter("in0", String.class, datoHash, null));
            parametros.addElement(new Parameter("in1", String.class, pkcs7, null));

            call.setParams(parametros);
            call.setSOAPMappingRegistry(null);
            //Se invoca a cada servidor en orden hasta que alguno devuelva
            //resultado o se agoten los servidores
            response = getRespuestaServiciosWeb(call, urlWS);

        } catch (MalformedURLException e) {
            // Raised by any malformed entry in the list, and the message shows the whole list.
            throw new RuntimeException("La URL indicada para el servicio web no está bien formada: " + urlWS, e);

        } catch(Exception e) {
            e.printStackTrace();
            // Every other failure is printed and replaced by an unchecked exception with an empty
            // message. This includes the exception getRespuestaServiciosWeb throws when no server
            // gave an accepted result.
            throw new RuntimeException("");
        }

        String smime = null;
        // On success, the string returned by the service is passed back as is, as the time-stamped
        // signature.
        if (!response.generatedFault()) {
            Parameter result = response.getReturnValue();
            smime = (String) result.getValue();
            System.out.println("Se ha producido el sellado de tiempos");
            if (smime == null) {
                throw new Exception("El método '" + nombreServicioFirma + "' del servicio web de la ACCV " +
                                    " ha devuelto un valor nulo.");
            } else {
                return smime;
            }

        } else {

            Fault fault = response.getFault();
            throw new RuntimeException("El método '" + nombreServicioFirma + "' del servicio web de la ACCV " +
                                       "ha devuelto un código de error: " + fault.getFaultCode() + " (" + fault.getFaultString() + ")");

        }

    }

    /**
     * Gera una firma electrónica sin sellado de tiempos
     *
     * @param data        datos a firmar
     * @param certificateSource     origen del certificado (fichero o tarjeta)
     * @param pathCertificate Path del certificado, si es fichero
     * @param password        Clave del certificado de firma
     * @return Firma del lote electrónica sin sellado de tiempos.
     * @throws Exception correspondiente en caso de que la firma no pueda realizarse
     */
    public static String getFirmaSinSellado(byte[] data,
                                            int certificateSource,
                                            String pathCertificate,
                                            String password) throws Exception {
        // Signs locally like the sealed path, but returns the PKCS#7 text directly, with no hash
        // and no web call. Any failure, including opening the device, surfaces as a
        // RuntimeException, and the device is closed in every case.
        DispositivoPKI dsvo = null;
        try {
            System.out.println("Iniciando Firma SIN SELLADO");

            dsvo = getDispositivoPKI(certificateSource, pathCertificate, password);
            DatoPKI datoPKI = new DatoPKI(data);
            MensajeFirmado msgFirmado = datoPKI.componerMensajeFirmado(dsvo);
            return msgFirmado.toPKCS7();
        } catch (Exception ex) {
            throw new RuntimeException("Se ha producido un error firmando el documento con la librería IDEAS.", ex);
        } finally {
            if (dsvo != null) {
                dsvo.cerrar();
            }
        }
    }

    /**
     * For the file source the path must be non-empty, otherwise this throws. For the card the path
     * is ignored and only the password is passed to the device.
     */
    private static DispositivoPKI getDispositivoPKI(int sourceCertificado,
                                                    String pathCertificado,
                                                    String clave) throws Exception {
        DispositivoPKI dsvo;
        switch (sourceCertificado) {

            case CERTIFICATE_SOURCE_FILE:
                if (pathCertificado != null && pathCertificado.length() != 0) {
                    System.out.println("Abriendo dispositivo PKI con Fichero");
                    dsvo = new DispositivoPKI(pathCertificado, clave);
                    System.out.println("Dispositivo PKI abierto");
                } else {
                    throw new RuntimeException("Si el origen del certificado es un fichero. El path NO puede estar vacio");
                }
                break;

            case CERTIFICATE_SOURCE_CARD:
                System.out.println("Abriendo dispositivo PKI con lector de tarjetas");
                dsvo = new DispositivoPKI("CardOS_PKCS11.dll", clave);
                System.out.println("Dispositivo PKI con tarjeta abierto");
                break;

            default:
                throw new RuntimeException("El origen del certificado no es válido " + sourceCertificado);
        }
        return dsvo;
    }

    /**
     * Checks a PKCS#12 blob before signing. Every entry that has a private key must hold an RSA
     * key and an X.509 certificate that is currently valid and has the digitalSignature bit set.
     * Entries without a key are skipped, but at least one keyed entry must exist. Any failure,
     * including a wrong password at load time, is rethrown as a plain Exception whose message
     * carries the original exception text.
     */
    public static void verificaPKCS12(byte[] certPKCS12, String clavePKCS12) throws Exception {

        X509Certificate certFirma = null;
        RSAPrivateKey rsaPrivada = null;

        try {
            // The BouncyCastle provider must be registered before getInstance can ask for "BC". On
            // later calls addProvider leaves the already-installed provider as it is.
            Security.addProvider(new BouncyCastleProvider());

            KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
            //Busqueda del certificado a-priori del archivo P12
            p12.load(new ByteArrayInputStream(certPKCS12), clavePKCS12.toCharArray());

            if (p12.size() < 1){
                throw new Exception("El archivo no contiene certificados.");
            }
            Enumeration aliases = p12.aliases();
            if (!aliases.hasMoreElements()) {
                throw new Exception("El archivo no tiene alias.");
            }

            String alias = "";
            Certificate certificado = null;
            Key clave;
            boolean tienePK = false;
            while (aliases.hasMoreElements()) {
                alias =(String) aliases.nextElement();
                if (!(alias instanceof String)){
                    throw new Exception("Alias incorrecto.");
                }
                certificado = p12.getCertificate(alias);
                // The store password is also used as the key password.
                clave = p12.getKey(alias, clavePKCS12.toCharArray());
                if (clave != null) {
                    tienePK = true;
                    if (!(clave instanceof RSAPrivateKey)){
                        throw new Exception("No se encuentra la clave privada RSA para firmar.");
                    }
                    rsaPrivada = (RSAPrivateKey) clave;
                    if (!(certificado instanceof X509Certificate)){
                        throw new Exception("No se han encontrado certificados X509.");
                    }
                    certFirma = (X509Certificate) certificado;
                    try {
                        certFirma.checkValidity();
                    } catch (CertificateExpiredException e) {
                        throw new Exception("El certificado caducó el: " + certFirma.getNotAfter().toString());
                    } catch (CertificateNotYetValidException e) {
                        throw new Exception("El certificado no es aún válido. ");
                    }
                    // Index 0 of the X.509 key-usage array is the digitalSignature bit.
                    if (!certFirma.getKeyUsage()[0]){
                        throw new Exception("El certificado no está habilitado para firmar. ");
                    }
                }
            }
            if (!tienePK){
                throw new Exception("Ningún certificado tiene clave privada para firmar.");
            }

        } catch (Exception e) {
            throw new Exception("Error obteniendo certificado de firma: " + e);
        }
    }

    private static String toBase64(byte[] data) {
        return Base64Encoder.encode(data);
    }


    private static byte[] stringToByteArray(String data){
        return data.getBytes();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and always closes it through the buffered
     * wrapper. An empty stream yields an empty array. Read errors become RuntimeException, and
     * close errors are ignored.
     */
    public static byte[] inputStreamToByteArray(InputStream is) {

        ByteArrayOutputStream baos = null;

        InputStream in = new BufferedInputStream(is);

        /** Tamaño del buffer para la transferencia */
        int BUFFER_SIZE = 4096;
        /** Buffer para la transferencia */
        byte[] buffer = new byte[BUFFER_SIZE];
        /** Bytes leidos por el buffer */
        int iRead;

        try {
            baos = new ByteArrayOutputStream();

            while ( (iRead = in.read(buffer, 0, BUFFER_SIZE)) != -1 ) {
                baos.write(buffer, 0, iRead);
            }
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        finally {
            try { in.close(); } catch (Exception ex) { }
        }
        return baos.toByteArray();
    }

    /**
     * Masking with 0x0f keeps only the low nibble. This also discards the sign bits that >> copies
     * in for negative bytes.
     */
    private static char convertDigit( int value )
    {
        // Stored 0 <= value <= 9 into a character '0' to '9'
        // Or 0 <= value <= 15 to a hex digit '0'..'f'
        value &= 0x0f;
        if ( value >= 10 )
            return ( char ) ( value - 10 + 'a' );
        else
            return ( char ) ( value + '0' );
    }
    /**
     * Produces lowercase hex, two characters per byte. For example, byte 0xA3 (-93): -93 >> 4 is
     * -6, which masks to 10 and gives 'a'; -93 & 0xf is 3 and gives '3'; the result is "a3".
     */
    private static String encode(byte[] arrayBytes)
    {
        StringBuffer stringbuffer = new StringBuffer(
            arrayBytes.length * 2 );
        for ( int i = 0; i < arrayBytes.length; i++ )
        {
            stringbuffer.append( convertDigit(arrayBytes[i] >> 4) );
            stringbuffer.append( convertDigit(arrayBytes[i] & 0xf) );
        }
        return stringbuffer.toString();
    }

    /**
     * When the text contains "<?xml", everything up to and including the first '>' is dropped. For
     * example, <?xml version="1.0"?><a/> becomes <a/>. The '>' is searched from the start of the
     * text, not from the declaration.
     */
    private static String removeHeaderFromXml(String xmlFileContent) {
        if(xmlFileContent.indexOf("<?xml") != -1 && xmlFileContent.indexOf(">") != -1){
            return xmlFileContent.substring(xmlFileContent.indexOf(">")+1);
        }
        return xmlFileContent;
    }

    /**
     * Returns true when "<?xml" appears anywhere in the bytes, decoded with the platform charset.
     */
    private static boolean isXML(byte[] file) {
        int indexXML=0;
        try {
             String contenidoArray = new String(file);
             indexXML = contenidoArray.indexOf("<?xml");
        }
        catch (Exception ex) {
            new RuntimeException(ex);
        }
        if (indexXML != -1) {
            return true;
        }
        return false;
    }



    /**
     * Método que permite la invocación al WS de la CEHE probando en orden
     * cada uno de los servidores indicados hasta obtener un resultado válido
     * @param call {@link org.apache.soap.rpc.Call}
     * @param urls URLs separadas por comas
     * @return {@link org.apache.soap.rpc.Response}
     * @throws Exception
     */
    private static Response  getRespuestaServiciosWeb(Call call, String urls) throws Exception {

        // Each comma-separated address is one server to try, in the order given.
        String[] sUrls = getTokens(urls);
        Response response = null;
        String result = null;
        Exception e = null;

        // A malformed address throws MalformedURLException at once, so the remaining servers are
        // not tried.
        for (int i = 0; i < sUrls.length; i++) {

            URL url = new URL(sUrls[i]);
            System.out.println("Accediendo para sellado de tiempos: " + url);

            try {
                // A failed invocation is remembered, keeping only the latest exception, and the
                // next server is tried.
                response = call.invoke(url, "");
            }
            catch (Exception se) {
                e = se;
                System.out.println("He encontrado una excepcion, pero la guardo" + e.getMessage());
                continue;
            }
            // did we get a response?
            if (response.generatedFault()) {
                //we have a fault, try the next server
                continue;
            } else {
                Parameter parameter = response.getReturnValue ();
                result = (String) parameter.getValue();

                //write an error, after trying the other server
                // if there is one
                if (result == null || result.length() <= 200) {
                    continue;
                } else {
                    System.out.println("He encontrado un result ok!");
                    break;
                }
            }
        }

        // The remembered exception is rethrown only when no server produced any response at all.
        // If some server answered, the failure is reported through the result text below.
        if ( response == null && e != null ) {

            throw e;
        } else {

            // The response returned is the one that produced the accepted result, because the loop
            // breaks right after it. Otherwise an Exception is thrown whose message is the last
            // short result, or null if no server returned a value.
            if (result != null && result.length() > 200) {
                // OK
                return response;
            }
            //on this point, all services were invoked, but error was generated.
            throw new Exception(result);

        }

    }

    /**
     * StringTokenizer skips empty items between consecutive commas and keeps spaces, so "a,,b"
     * yields "a" and "b", and "a, b" yields "a" and " b".
     */
    private static String[] getTokens(String cadena) {
        StringTokenizer st = new StringTokenizer(cadena, ",");
        ArrayList alTokens = new ArrayList();
        while (st.hasMoreTokens()) {
            alTokens.add(st.nextToken());
        }
        return (String[]) alTokens.toArray(new String[0]);
    }

    /**
     * Returns the shared flag read by getFirmaEnBytes.
     */
    public static int getBinarios() {
        return binarios;
    }

    /**
     * Setting 1 makes every later CEHE signature store its payload as Base64; any other value
     * leaves payloads raw.
     */
    public static void setBinarios(int binarios) {
        FirmaCEHE.binarios = binarios;
    }


}
