/*
 * Runs timestamped signing against a local ServicioSellado HTTP server on a free port, pointing
 * the static FirmaCEHE.urlWS at it in each test and restoring its initial value afterwards. A
 * second address, muerta, uses a port that was bound and then released, so nothing is expected to
 * answer there. That lets job4 check that a comma-separated urlWS list is tried in order and that
 * signing fails when no address answers. verificarSellada builds on FirmaCEHETest.verificar and
 * also checks the embedded timestamp token.
 */
package es.miviro.terminus;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.security.MessageDigest;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.sellado.ServicioSellado;

/** Jobs 4 and 5: signatures time-stamped by the timestamp service stand-in. */
public class SelladoTest {
    /**
     * Read when the class loads, before any test changes it.
     */
    static final String URL_WS = FirmaCEHE.urlWS;
    static final byte[] DATOS = "Documento a sellar".getBytes();
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static HttpServer servicio;
    static String p12, url, muerta;

    @BeforeClass
    public static void arrancar() throws Exception {
        p12 = FirmaCEHETest.crearP12(tmp.newFile("firma.p12"), FirmaCEHETest.CLAVE);
        // Port 0 lets the system choose a free port, which is read back from the server address.
        servicio = new ServicioSellado().iniciar(0);
        url = "http://127.0.0.1:" + servicio.getAddress().getPort() + "/";
        // The socket closes as soon as its port is read, so no listener remains at muerta.
        try (ServerSocket s = new ServerSocket(0)) {
            muerta = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @AfterClass
    public static void parar() {
        servicio.stop(0);
    }

    @After
    public void restaurar() {
        FirmaCEHE.urlWS = URL_WS;
    }

    static byte[] firmar(int tipo) throws Exception {
        return FirmaCEHE.getFirma(DATOS, tipo, FirmaCEHE.CERTIFICATE_SOURCE_FILE, p12, FirmaCEHETest.CLAVE);
    }

    /** The signature verifies over datos and carries a token whose imprint is the SHA-1 of the signature. */
    static void verificarSellada(byte[] datos, byte[] firma) throws Exception {
        FirmaCEHETest.verificar(datos, firma);
        // The signature is decoded again to reach its SignerInformation.
        SignerInformation si = (SignerInformation) new CMSSignedData(java.util.Base64.getDecoder().decode(firma))
                .getSignerInfos().getSigners().iterator().next();
        // The token is stored as the unsigned signatureTimeStampToken attribute; its first value
        // is parsed as CMS SignedData.
        TimeStampToken sello = new TimeStampToken(new CMSSignedData(si.getUnsignedAttributes()
                .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0).getDERObject().getEncoded()));
        // The imprint is the SHA-1 of the signature value, not of the signed data.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(si.getSignature()),
                sello.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    public void job4_ceheSellado() throws Exception {
        FirmaCEHE.urlWS = url;
        CEHEFile cehe = new CEHEFile(firmar(FirmaCEHE.METODO_DOCUMENTO_CEHE_SELLADO));
        assertArrayEquals(DATOS, cehe.getDataFile());
        verificarSellada(DATOS, cehe.getSignature());
    }

    @Test
    public void job4_pruebaLasDireccionesEnOrden() throws Exception {
        // The dead address comes first, so success shows the second address was tried after the
        // first failed.
        FirmaCEHE.urlWS = muerta + "," + url;
        verificarSellada(DATOS, new CEHEFile(firmar(FirmaCEHE.METODO_DOCUMENTO_CEHE_SELLADO)).getSignature());
        FirmaCEHE.urlWS = muerta;
        try {
            firmar(FirmaCEHE.METODO_DOCUMENTO_CEHE_SELLADO);
            // With only the dead address, signing must fail with an unchecked exception.
            fail("firmado sin servicio de sellado");
        } catch (RuntimeException e) {
        }
    }

    @Test
    public void job5_soloLaFirmaSellada() throws Exception {
        FirmaCEHE.urlWS = url;
        verificarSellada(DATOS, firmar(FirmaCEHE.METODO_DOCUMENTO_Y_FIRMA_SELLADO));
    }
}
