package gva.ideas;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.directorio.ServidorDirectorio;

/**
 * Jobs 18 and 19: revocation by OCSP (openssl ocsp), by the CRL at the CDP URL and by the
 * directory's CRLs (the LDAP stand-in at URL_LDAP), and validity up the chain.
 */
public class RevocacionTest {
    static final String RAIZ = "C=ES,O=Pruebas,CN=Raiz", VIEJA = "C=ES,O=Pruebas,CN=Vieja";
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static InMemoryDirectoryServer ldap;
    static Process ocsp;
    static Pki.Cert ca, vieja;
    static String urlOCSP, sinOCSP, urlCRL;

    @BeforeClass
    public static void arrancar() throws Exception {
        ca = new Pki.Cert(RAIZ, 1).ca().cdp(null, RAIZ);
        X509Certificate raiz = ca.emitir(null, null);
        // Serial 4 and 5 are on the CRL; serial 3 is revoked only for the OCSP responder.
        X509CRL crl = Pki.crl(ca, 4, 5);
        // An expired root, with its own (empty) CRL in the directory.
        vieja = new Pki.Cert(VIEJA, 7).ca().cdp(null, VIEJA).periodo(-9 * Pki.DIA, -Pki.DIA);
        File fCRL = tmp.newFile("raiz.crl");
        Files.write(fCRL.toPath(), crl.getEncoded());
        urlCRL = fCRL.toURI().toString();

        int puerto = URI.create(Utilidades.obtenerValorPropiedad("URL_LDAP")).getPort();
        File ldif = tmp.newFile("pki.ldif");
        Files.writeString(ldif.toPath(), "dn: O=Pruebas,C=ES\nobjectClass: organization\no: Pruebas\n\n"
                + entradaCA("Raiz", raiz, crl) + "\n" + entradaCA("Vieja", vieja.emitir(null, null), Pki.crl(vieja)));
        ldap = ServidorDirectorio.iniciar(puerto, "O=Pruebas,C=ES", ldif.getPath());

        int pOCSP = libre();
        urlOCSP = "http://127.0.0.1:" + pOCSP;
        sinOCSP = "http://127.0.0.1:" + libre();
        File index = tmp.newFile("index.txt");
        Files.writeString(index.toPath(), "V\t301231000000Z\t\t02\tunknown\t/CN=valido\n"
                + "R\t301231000000Z\t250101000000Z\t03\tunknown\t/CN=revocado\n");
        File cert = Pki.pem(tmp.newFile("raiz.pem"), "CERTIFICATE", raiz.getEncoded());
        File clave = Pki.pem(tmp.newFile("raiz.key"), "PRIVATE KEY", ca.claves.getPrivate().getEncoded());
        File log = tmp.newFile("ocsp.log");
        ocsp = new ProcessBuilder("openssl", "ocsp", "-index", index.getPath(), "-port", String.valueOf(pOCSP),
                "-rsigner", cert.getPath(), "-rkey", clave.getPath(), "-CA", cert.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        // A probing connection would hang the responder: wait for its own word instead.
        for (int i = 0; i < 100; i++) {
            if (Files.readString(log.toPath()).contains("waiting for OCSP client connections"))
                return;
            Thread.sleep(100);
        }
        fail("openssl ocsp no arranca");
    }

    @AfterClass
    public static void parar() {
        if (ocsp != null) ocsp.destroy();
        if (ldap != null) ldap.shutDown(true);
    }

    /** The directory entry of a CA under O=Pruebas,C=ES, with its certificate and CRL. */
    static String entradaCA(String cn, X509Certificate cert, X509CRL crl) throws Exception {
        return "dn: CN=" + cn + ",O=Pruebas,C=ES\nobjectClass: pkiCA\ncn: " + cn + "\n"
                + "cACertificate;binary:: " + Base64.getEncoder().encodeToString(cert.getEncoded()) + "\n"
                + "certificateRevocationList;binary:: " + Base64.getEncoder().encodeToString(crl.getEncoded()) + "\n";
    }

    static int libre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static Certificado emitir(long serie, String ocsp, String cdpURL) throws Exception {
        return new Certificado(new Pki.Cert("C=ES,O=Pruebas,CN=usuario " + serie, serie).ocsp(ocsp)
                .cdp(cdpURL, RAIZ).emitir(ca, null));
    }

    @Test
    public void job18_estaRevocadoPreguntaAlOCSP() throws Exception {
        assertFalse(emitir(2, urlOCSP, urlCRL).estaRevocado());
        // Not on the CRL: only the responder knows it is revoked.
        assertTrue(emitir(3, urlOCSP, urlCRL).estaRevocado());
    }

    @Test
    public void job18_sinOCSPDecideLaCRLDeLaURL() throws Exception {
        assertTrue(emitir(4, sinOCSP, urlCRL).estaRevocado());
        // A URL that lists nothing wins over the directory, whose CRL lists serial 5.
        File vacia = tmp.newFile("vacia.crl");
        Files.write(vacia.toPath(), Pki.crl(ca).getEncoded());
        assertFalse(emitir(5, sinOCSP, vacia.toURI().toString()).estaRevocado());
    }

    @Test
    public void job18_sinURLDecidenLasCRLDelDirectorio() throws Exception {
        assertTrue(emitir(5, sinOCSP, null).estaRevocado());
        assertFalse(emitir(6, sinOCSP, null).estaRevocado());
    }

    @Test
    public void job19_esValido() throws Exception {
        assertTrue(emitir(2, urlOCSP, urlCRL).esValido());
        assertFalse(emitir(3, urlOCSP, urlCRL).esValido());
        assertFalse(new Certificado(new Pki.Cert("CN=caducado", 2).periodo(-9 * Pki.DIA, -Pki.DIA)
                .ocsp(urlOCSP).emitir(ca, null)).esValido());
        // Named as issued by the root, but signed by another key.
        assertFalse(new Certificado(new Pki.Cert("CN=falso", 2).ocsp(urlOCSP)
                .emitir(ca, Pki.claves())).esValido());
        // Not yet valid, and issued by an expired root.
        assertFalse(new Certificado(new Pki.Cert("CN=futuro", 2).periodo(Pki.DIA, 9 * Pki.DIA)
                .ocsp(urlOCSP).emitir(ca, null)).esValido());
        assertFalse(new Certificado(new Pki.Cert("CN=hija de la vieja", 8).cdp(null, VIEJA)
                .emitir(vieja, null)).esValido());
    }
}
