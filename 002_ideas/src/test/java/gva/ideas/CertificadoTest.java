/*
 * Checks Certificado's readings against certificates that Pki builds once per class: a self-signed
 * CA, and ciudadano, entidad, empleado and aplicacion issued under it, each with its own policy,
 * key usage, subject alternative name and distribution point. Each test wraps one of them in
 * Certificado, from a file, DER bytes, an X509Certificate or another Certificado. It then compares
 * the getters with the values put in at build time. assertError checks that a call fails with a
 * given error code, judged by the prefix of the exception message.
 */
package gva.ideas;

import static org.junit.Assert.*;

import gva.ideas.excepciones.ExcepcionCertificado;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 11 to 17: reading a certificate through Certificado. */
public class CertificadoTest {
    /**
     * Shared OID prefix for the empleado certificate's directory-name attributes; the suffix
     * decides which getter job15 expects to return each value.
     */
    static final String EP = "2.16.724.1.3.5.3.2.";
    /**
     * Kept as a builder so that the other certificates can be issued under its name and key.
     */
    static Pki.Cert ca;
    static X509Certificate raiz, ciudadano, entidad, empleado, aplicacion;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built once per class because every Pki.Cert generates a new 2048-bit RSA key pair.
     */
    @BeforeClass
    public static void crear() throws Exception {
        // ca() adds the CA flag and the keyCertSign and cRLSign usages, but no
        // certificatePolicies, which job13 relies on for raiz.
        ca = new Pki.Cert("C=ES,O=Pruebas,CN=Raiz", 1).ca();
        // With a null issuer and a null signer, raiz is self-signed with ca's own key; job16 uses
        // it as ciudadano's issuer.
        raiz = ca.emitir(null, null);
        // Serial 0x1A2B is expected back as 1A2B. The SAN holds the e-mail and a directory name
        // whose second value job12 expects from getNIF, plus a pipe-separated name it expects
        // split into three parts. It has both a CDP URL and a DN for job17.
        ciudadano = new Pki.Cert("C=ES,O=Pruebas,OU=Uno,OU=Dos,CN=JUAN GARCIA LOPEZ", 0x1A2B).politica("2.999.1.2.5")
                .usos(KeyUsage.digitalSignature | KeyUsage.keyEncipherment)
                .san("juan@pruebas.es", "2.5.4.5", "12345678Z", "2.5.4.3", "JUAN|GARCIA|LOPEZ")
                .cdp("http://crl.pruebas.es/raiz.crl", "C=ES,O=Pruebas,CN=Raiz").emitir(ca, null);
        // Job14 expects the subject's SERIALNUMBER from getCIFEntidad and its CN from
        // getNombreEntidad, and the SAN's name and last value for the representative. It has no
        // cdp, so job17 expects error 14.
        entidad = new Pki.Cert("C=ES,O=Pruebas,SERIALNUMBER=A12345678,CN=ACME SA", 3).politica("2.999.1.1")
                .san("acme@pruebas.es", "2.5.4.3", "ANA|PEREZ|RUIZ", "0.9.2342.19200300.100.1.1", "87654321X").emitir(ca, null);
        // Only keyEncipherment is set, so job16 expects encryption but not signing. Job15 expects
        // getOrganizationalUnit to give the SAN value SERVICIO TIC, not the subject's OU Nominas.
        empleado = new Pki.Cert("C=ES,O=Pruebas,OU=Nominas,CN=LUIS SANZ MORA", 4).politica("2.999.1.4")
                .san("luis@pruebas.es", EP + "2", "CONSELLERIA", EP + "3", "S4611001A", EP + "4", "11111111H", EP + "5", "NRP-77",
                        EP + "6", "LUIS", EP + "7", "SANZ", EP + "8", "MORA", EP + "10", "SERVICIO TIC", EP + "11", "TECNICO")
                .usos(KeyUsage.keyEncipherment).emitir(ca, null);
        // With no usos and no san, job16 expects unrestricted key use and job13 expects getNIF to
        // fail with error 10.
        aplicacion = new Pki.Cert("C=ES,O=Pruebas,CN=app", 5).politica("2.999.1.3").emitir(ca, null);
    }

    /**
     * Passes when the call throws an Exception whose message starts with "Error <code>:", the
     * format ExcepcionIdeas.getMessage builds. The AssertionError from fail is not an Exception,
     * so a call that succeeds still fails the test.
     */
    static void assertError(int codigo, Llamada llamada) {
        try {
            llamada.run();
            fail("debía fallar con el error " + codigo);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error " + codigo + ":"));
        }
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so constructors and getters can be
     * passed as lambdas or method references.
     */
    interface Llamada { void run() throws Exception; }

    @Test
    public void job11_cargaLeeYExporta() throws Exception {
        // A real file exercises the constructor that takes a path.
        File der = tmp.newFile("c.cer");
        Files.write(der.toPath(), ciudadano.getEncoded());
        Certificado c = new Certificado(der.getPath());
        // The DN is expected in the reverse of the order it was built in, with CN first.
        assertEquals("CN=JUAN GARCIA LOPEZ,OU=Dos,OU=Uno,O=Pruebas,C=ES", c.getDN());
        assertEquals("JUAN GARCIA LOPEZ", c.getCommonName());
        // The first OU of the reversed DN is expected, and getOrganizationalUnits returns every OU
        // in that same order.
        assertEquals("Dos", c.getOrganizationalUnit());
        assertArrayEquals(new String[] { "Dos", "Uno" }, c.getOrganizationalUnits());
        assertEquals("Pruebas", c.getOrganization());
        assertEquals("ES", c.getCountry());
        assertEquals("CN=Raiz,O=Pruebas,C=ES", c.getCADN());
        // 0x1A2B is 6699, expected as uppercase hex with no prefix.
        assertEquals("1A2B", c.getNumeroSerie());
        assertEquals("1.2.840.113549.1.1.5", c.getIDAlgoritmoFirma());
        assertEquals(ciudadano.getPublicKey(), c.getClavePublica());
        assertEquals(ciudadano.getSubjectX500Principal(), c.getSubjectPrincipal());
        assertEquals("juan@pruebas.es", c.getEmail());
        // 40 characters is the length of a 20-byte digest written in hex.
        assertEquals(40, c.getFingerPrint().length());
        // Rebuilding from toDER must reproduce the exact encoded bytes.
        assertArrayEquals(ciudadano.getEncoded(), new Certificado(c.toDER()).toDER());
        assertEquals(c.getFingerPrint(), new Certificado(ciudadano).getFingerPrint());
        assertEquals(c.toString(), new Certificado(c).toString());
        File copia = new File(tmp.getRoot(), "copia.cer");
        c.guardarEnFormatoDER(copia.getPath());
        assertArrayEquals(ciudadano.getEncoded(), Files.readAllBytes(copia.toPath()));
        assertEquals(ciudadano, c.toX509());

        // A missing file is expected to fail with code 1, the same code
        // Utilidades.cargarInformacion sets for an unreadable file.
        assertError(1, () -> new Certificado(new File(tmp.getRoot(), "no.cer").getPath()));
        // Cut to 100 bytes, the file exists but no longer holds a whole certificate, so error 4 is
        // expected instead of 1.
        Files.write(der.toPath(), Arrays.copyOf(ciudadano.getEncoded(), 100));
        assertError(4, () -> new Certificado(der.getPath()));
    }

    @Test
    public void job12_datosDelCiudadano() throws Exception {
        // Both getNIF and getDNI are expected to give the same SAN value. The name comes from
        // splitting JUAN|GARCIA|LOPEZ at the pipes, and getApellidos joins the two surnames with a
        // space.
        Certificado c = new Certificado(ciudadano);
        assertEquals("12345678Z", c.getNIF());
        assertEquals("12345678Z", c.getDNI());
        assertEquals("JUAN", c.getNombre());
        assertEquals("GARCIA", c.getApellido1());
        assertEquals("LOPEZ", c.getApellido2());
        assertEquals("GARCIA LOPEZ", c.getApellidos());
    }

    @Test
    public void job13_tipoPorPolitica() throws Exception {
        // The expected type follows the policy OID each certificate was built with, one type per
        // certificate.
        Certificado c = new Certificado(ciudadano);
        assertTrue(c.esCertificadoDeCiudadano());
        assertFalse(c.esCertificadoDeEntidad() || c.esCertificadoDeAplicacion() || c.esCertificadoDeEmpleadoPublico());
        assertEquals("2.999.1.2.5", c.getIdPolitica());
        assertTrue(new Certificado(entidad).esCertificadoDeEntidad());
        assertTrue(new Certificado(empleado).esCertificadoDeEmpleadoPublico());
        Certificado app = new Certificado(aplicacion);
        assertTrue(app.esCertificadoDeAplicacion());
        assertError(10, app::getNIF);
        // Without a certificatePolicies extension it is of no type.
        Certificado sinPolitica = new Certificado(raiz);
        assertFalse(sinPolitica.esCertificadoDeCiudadano() || sinPolitica.esCertificadoDeEntidad()
                || sinPolitica.esCertificadoDeAplicacion() || sinPolitica.esCertificadoDeEmpleadoPublico());
        // Without a policy the id is expected to be an empty string, not null.
        assertEquals("", sinPolitica.getIdPolitica());
    }

    @Test
    public void job14_representanteDeEntidad() throws Exception {
        Certificado c = new Certificado(entidad);
        assertEquals("ANA", c.getNombreRepresentante());
        assertEquals("PEREZ RUIZ", c.getApellidosRepresentante());
        assertEquals("PEREZ", c.getApellido1Representante());
        assertEquals("RUIZ", c.getApellido2Representante());
        assertEquals("87654321X", c.getNIFRepresentante());
        assertEquals("A12345678", c.getCIFEntidad());
        assertEquals("ACME SA", c.getNombreEntidad());
        // A citizen certificate is expected to fail every representative getter with the same
        // code, 16.
        Certificado otro = new Certificado(ciudadano);
        for (Llamada l : new Llamada[] { otro::getNombreRepresentante, otro::getApellidosRepresentante,
                otro::getApellido1Representante, otro::getApellido2Representante, otro::getNIFRepresentante,
                otro::getCIFEntidad, otro::getNombreEntidad })
            assertError(16, l);
    }

    @Test
    public void job15_empleadoPublico() throws Exception {
        Certificado c = new Certificado(empleado);
        assertEquals("LUIS", c.getNombreEmpleadoPublico());
        assertEquals("SANZ MORA", c.getApellidosEmpleadoPublico());
        assertEquals("SANZ", c.getApellido1EmpleadoPublico());
        assertEquals("MORA", c.getApellido2EmpleadoPublico());
        assertEquals("11111111H", c.getNIFEmpleadoPublico());
        assertEquals("S4611001A", c.getCIFEntidadEmpleadoPublico());
        assertEquals("CONSELLERIA", c.getNombreEntidadEmpleadoPublico());
        assertEquals("SERVICIO TIC", c.getOrganizationalUnit());
        assertEquals("TECNICO", c.getCargoEmpleadoPublico());
        assertEquals("NRP-77", c.getNumIdentificacionPersonal());
        // An entity certificate is expected to fail every public-employee getter with code 16.
        Certificado otro = new Certificado(entidad);
        for (Llamada l : new Llamada[] { otro::getNombreEmpleadoPublico, otro::getApellidosEmpleadoPublico,
                otro::getApellido1EmpleadoPublico, otro::getApellido2EmpleadoPublico, otro::getNIFEmpleadoPublico,
                otro::getCIFEntidadEmpleadoPublico, otro::getNombreEntidadEmpleadoPublico, otro::getCargoEmpleadoPublico,
                otro::getNumIdentificacionPersonal })
            assertError(16, l);
    }

    @Test
    public void job16_periodoYFirmas() throws Exception {
        // Pki.Cert's default period runs from a day ago to a year ahead, so ciudadano is currently
        // inside it.
        Certificado c = new Certificado(ciudadano);
        assertEquals("CERTIFICADO VALIDO", c.comprobarPeriodoValidez());
        assertEquals(Certificado.VALIDO, c.comprobarPeriodoValidezCertificado());
        // The period ended a day ago, so the certificate is expired.
        Certificado caducado = new Certificado(new Pki.Cert("CN=viejo", 9).periodo(-9 * Pki.DIA, -Pki.DIA).emitir(ca, null));
        assertEquals("CERTIFICADO CADUCADO", caducado.comprobarPeriodoValidez());
        assertEquals(Certificado.CADUCADO, caducado.comprobarPeriodoValidezCertificado());
        // The period starts a day from now, so the certificate is not yet valid.
        Certificado futuro = new Certificado(new Pki.Cert("CN=nuevo", 10).periodo(Pki.DIA, 9 * Pki.DIA).emitir(ca, null));
        assertEquals(Certificado.AUN_NO_VALIDO, futuro.comprobarPeriodoValidezCertificado());

        assertTrue(new Certificado(raiz).estaAutoFirmado());
        assertFalse(c.estaAutoFirmado());
        // The issuer may be given as a Certificado, as DER bytes or as a file path.
        assertTrue(c.comprobarEmisor(new Certificado(raiz)));
        assertTrue(c.comprobarEmisor(raiz.getEncoded()));
        File der = tmp.newFile("raiz.cer");
        Files.write(der.toPath(), raiz.getEncoded());
        assertTrue(c.comprobarEmisor(der.getPath()));
        assertFalse(c.comprobarEmisor(new Certificado(entidad)));

        // digitalSignature together with keyEncipherment makes ciudadano count for both signing
        // and encryption.
        assertTrue(c.esCertificadoFirma());
        assertTrue(c.esCertificadoCifrado());
        Certificado cifrado = new Certificado(empleado);
        assertFalse(cifrado.esCertificadoFirma());
        assertTrue(cifrado.esCertificadoCifrado());
        // Without a KeyUsage extension its use is not restricted.
        Certificado sinUsos = new Certificado(aplicacion);
        assertTrue(sinUsos.esCertificadoFirma() && sinUsos.esCertificadoCifrado());
        // usos always adds emailProtection, so it is the only extended usage expected.
        assertEquals(Arrays.asList(KeyPurposeId.id_kp_emailProtection.getId()), c.getExtendedKeyUsage());
    }

    @Test
    public void job17_puntoDeDistribucionDeCRL() throws Exception {
        Certificado c = new Certificado(ciudadano);
        assertEquals("http://crl.pruebas.es/raiz.crl", c.getCDP_URL());
        // The CDP DN is expected in the order it was built, unlike getDN, which is reversed.
        assertEquals("C=ES,O=Pruebas,CN=Raiz", c.getCDP_DN());
        Certificado sinCDP = new Certificado(entidad);
        // With no CRLDistributionPoints extension, both getters are expected to fail with code 14.
        assertError(14, sinCDP::getCDP_URL);
        assertError(14, sinCDP::getCDP_DN);
    }
}
