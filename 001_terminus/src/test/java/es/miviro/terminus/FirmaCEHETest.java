/*
 * Exercises FirmaCEHE and CEHEFile with a PKCS#12 file built once for the class in a temporary
 * folder. Each test signs DATOS under one signing method and, where a signature results, parses it
 * with Bouncy Castle to check that it verifies and names the expected signer. The binarios setting
 * is static on FirmaCEHE, so an @After hook sets it back to 0 after every test. crearP12 and
 * verificar are public static and are reused by the other test classes; each call to crearP12
 * overwrites the static ca and firmante, so firmante always matches the most recently built file.
 */
package es.miviro.terminus;

import static org.junit.Assert.*;

import gva.ideas.Pki;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 2, 3, 5, 6, 8, 9 and 10: signing with a PKCS#12 file through FirmaCEHE and CEHEFile. */
public class FirmaCEHETest {
    /**
     * Password for every .p12 built here; the sealing, card and client tests reuse it.
     */
    public static final String CLAVE = "clave";
    static final int FICHERO = FirmaCEHE.CERTIFICATE_SOURCE_FILE;
    /**
     * Tests compare these bytes, never their decoded text, so the default charset used by getBytes
     * has no effect as long as it stays the same within the run.
     */
    static final byte[] DATOS = "Datos de prueba\nsegunda línea".getBytes();
    /**
     * A class rule, so the folder and the .p12 made in crear last for the whole class; job6 and
     * job8 add their own files to it.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    public static X509Certificate firmante;
    public static String p12;
    /**
     * Kept after crearP12 so job8 can build further certificates with it.
     */
    static Pki.Cert ca;

    @BeforeClass
    public static void crear() throws Exception {
        p12 = crearP12(tmp.newFile("firma.p12"), CLAVE);
    }

    /** A .p12 holding a signing key and its chain up to a new root; sets firmante. */
    public static String crearP12(File f, String clave) throws Exception {
        ca = new Pki.Cert("C=ES,O=Pruebas,CN=Raiz", 1).ca();
        X509Certificate raiz = ca.emitir(null, null);
        Pki.Cert usuario = new Pki.Cert("C=ES,O=Pruebas,CN=Firmante", 2).usos(KeyUsage.digitalSignature);
        firmante = usuario.emitir(ca, null);
        // The chain is stored as signer then root, so the signer certificate comes first.
        return Pki.p12(f, clave, usuario.claves.getPrivate(), firmante, raiz).getPath();
    }

    /** Checks a detached signature (Base64) over datos and returns the signer's certificate. */
    public static X509Certificate verificar(byte[] datos, byte[] firmaB64) throws Exception {
        // The signature is detached, so the signed bytes are supplied separately; the signature
        // arrives Base64-encoded and is decoded first.
        CMSSignedData firmado = new CMSSignedData(new CMSProcessableByteArray(datos), Base64.getDecoder().decode(firmaB64));
        // Only the first signer is checked; any further signers are ignored.
        SignerInformation firma = (SignerInformation) firmado.getSignerInfos().getSigners().iterator().next();
        // The signer's certificate must be embedded in the signature, found by its signer ID; if
        // none matches, next() throws and the test fails.
        X509Certificate cert = (X509Certificate) firmado.getCertificatesAndCRLs("Collection", "BC")
                .getCertificates(firma.getSID()).iterator().next();
        assertTrue(firma.verify(cert, "BC"));
        return cert;
    }

    @After
    public void binariosACero() {
        FirmaCEHE.setBinarios(0);
    }

    @Test
    public void job2_sinFirmaDevuelveLosDatos() throws Exception {
        // With no signing, the output must equal the input byte for byte.
        assertArrayEquals(DATOS, FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_SIN_FIRMA, FICHERO, p12, CLAVE));
    }

    @Test
    public void job3_envuelveYFirmaDatosPlanos() throws Exception {
        byte[] cehe = FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, FICHERO, p12, CLAVE);
        String texto = new String(cehe);
        // The plain data comes back wrapped in an XML document with a filled signature element.
        assertTrue(texto, texto.startsWith("<?xml") && texto.contains("<FIRMA_FICHERO><FIRMA>"));
        CEHEFile fichero = new CEHEFile(cehe);
        assertArrayEquals(DATOS, fichero.getDataFile());
        assertEquals(firmante, verificar(DATOS, fichero.getSignature()));
    }

    @Test
    public void job3_rellenaLaFirmaVaciaDeUnCEHE() throws Exception {
        String xml = "<?xml version=\"1.0\"?><XML><FICHERO>contenido del fichero</FICHERO><FIRMA_FICHERO><FIRMA></FIRMA></FIRMA_FICHERO></XML>";
        CEHEFile fichero = new CEHEFile(FirmaCEHE.getFirma(xml.getBytes(), FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, FICHERO, p12, CLAVE));
        assertEquals("contenido del fichero", new String(fichero.getDataFile()));
        // The signature is checked over the FICHERO text alone, not over the whole XML.
        verificar(fichero.getDataFile(), fichero.getSignature());
    }

    @Test
    public void job3_conBinariosElContenidoVaEnBase64() throws Exception {
        // With binarios at 1 the FICHERO element holds the data in Base64, yet the signature is
        // still over the raw bytes; the @After hook undoes the setting.
        FirmaCEHE.setBinarios(1);
        CEHEFile fichero = new CEHEFile(FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, FICHERO, p12, CLAVE));
        byte[] datos = Base64.getDecoder().decode(fichero.getDataFile());
        assertArrayEquals(DATOS, datos);
        verificar(datos, fichero.getSignature());
    }

    @Test
    public void job5_soloLaFirmaSinSellado() throws Exception {
        // The result is the Base64 detached signature itself, which verificar decodes.
        byte[] firma = FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_DOCUMENTO_Y_FIRMA_SIN_SELLADO, FICHERO, p12, CLAVE);
        assertEquals(firmante, verificar(DATOS, firma));
    }

    @Test
    public void job6_desdeFicheroYEnBase64() throws Exception {
        File f = tmp.newFile("datos.txt");
        Files.write(f.toPath(), DATOS);
        int tipo = FirmaCEHE.METODO_DOCUMENTO_Y_FIRMA_SIN_SELLADO;
        verificar(DATOS, FirmaCEHE.getFirma(f.getPath(), tipo, FICHERO, p12, CLAVE));
        // getFirmaEnBase64 adds a second Base64 layer: decoding once gives the same Base64
        // signature that verificar decodes again.
        byte[] firma = Base64.getDecoder().decode(FirmaCEHE.getFirmaEnBase64(f.getPath(), tipo, FICHERO, p12, CLAVE));
        verificar(DATOS, firma);
    }

    @Test
    public void job8_verificaPKCS12() throws Exception {
        FirmaCEHE.verificaPKCS12(Files.readAllBytes(new File(p12).toPath()), CLAVE);
        Pki.Cert caducado = new Pki.Cert("CN=caducado", 3).usos(KeyUsage.digitalSignature).periodo(-9 * Pki.DIA, -Pki.DIA);
        Pki.Cert cifrado = new Pki.Cert("CN=cifrado", 4).usos(KeyUsage.keyEncipherment);
        // Four files that must each be refused: the good file under a wrong password, a
        // certificate built with past periodo offsets, one limited to keyEncipherment, and one
        // stored with a null private key.
        File[] malos = {
            new File(p12),
            Pki.p12(tmp.newFile(), CLAVE, caducado.claves.getPrivate(), caducado.emitir(ca, null)),
            Pki.p12(tmp.newFile(), CLAVE, cifrado.claves.getPrivate(), cifrado.emitir(ca, null)),
            Pki.p12(tmp.newFile(), CLAVE, null, firmante) };
        // Password for each file in malos, matched by index.
        String[] motivos = { "otra", CLAVE, CLAVE, CLAVE };
        for (int i = 0; i < malos.length; i++) {
            try {
                FirmaCEHE.verificaPKCS12(Files.readAllBytes(malos[i].toPath()), motivos[i]);
                // fail throws an AssertionError, which the catch below does not take, so an
                // accepted file stops the test.
                fail("aceptado: " + i);
            } catch (Exception e) {
                // Every refusal must carry the same message prefix.
                assertTrue(e.getMessage(), e.getMessage().startsWith("Error obteniendo certificado de firma"));
            }
        }
    }

    @Test
    public void job9_unCEHEFirmadoVuelveTalCual() throws Exception {
        // A clone is passed so that any change getFirma makes to its input cannot alter the
        // expected array.
        byte[] firmado = FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, FICHERO, p12, CLAVE);
        // No card here: only a document taken as signed comes back without opening one.
        assertArrayEquals(firmado, FirmaCEHE.getFirma(firmado.clone(), FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO,
                FirmaCEHE.CERTIFICATE_SOURCE_CARD, "", "0000"));
    }

    @Test
    public void job10_CEHEFileReconstruyeConDatosYFirmaNuevos() throws Exception {
        CEHEFile fichero = new CEHEFile("<?xml version=\"1.0\"?><xml><FICHERO>viejo</FICHERO><FIRMA_FICHERO><FIRMA>f0</FIRMA></FIRMA_FICHERO></xml>".getBytes());
        assertEquals("viejo", new String(fichero.getDataFile()));
        assertEquals("f0", new String(fichero.getSignature()));
        // The setters replace only the contents of FICHERO and FIRMA; the declaration and root
        // element stay as read.
        fichero.setDataFile("nuevo".getBytes());
        fichero.setSignature("f1".getBytes());
        assertEquals("<?xml version=\"1.0\"?><xml><FICHERO>nuevo</FICHERO><FIRMA_FICHERO><FIRMA>f1</FIRMA></FIRMA_FICHERO></xml>",
                new String(fichero.getCompleteFile()));
        // Without the XML declaration.
        assertEquals("datos", new String(new CEHEFile("<xml><FICHERO>datos</FICHERO><FIRMA_FICHERO><FIRMA></FIRMA></FIRMA_FICHERO></xml>"
                .getBytes()).getDataFile()));
        // New data under the signature already embedded in a signed CEHE.
        byte[] firmado = FirmaCEHE.getFirma(DATOS, FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, FICHERO, p12, CLAVE);
        CEHEFile embebida = new CEHEFile(firmado);
        embebida.setDataFile("nuevo".getBytes());
        // Round trip: the rebuilt file must hold the new data and the same signature that embebida
        // reports.
        CEHEFile reconstruido = new CEHEFile(embebida.getCompleteFileSinFirma());
        assertEquals("nuevo", new String(reconstruido.getDataFile()));
        assertArrayEquals(embebida.getSignature(), reconstruido.getSignature());
    }

    /** Gives the bytes, then fails as a broken disk or connection would. */
    static InputStream roto(byte[] datos) {
        // Returns every byte of datos, then the next read throws.
        return new SequenceInputStream(new ByteArrayInputStream(datos), new InputStream() {
            public int read() throws IOException {
                throw new IOException("lectura interrumpida");
            }
        });
    }

    @Test
    public void job10_unErrorDeLecturaNoDaUnContenidoIncompleto() {
        try {
            // The read error must surface as an unchecked exception rather than as a truncated
            // array.
            FirmaCEHE.inputStreamToByteArray(roto(DATOS));
            fail("leído a pesar del error");
        } catch (RuntimeException e) {
        }
        try {
            new CEHEFile(roto("<?xml version=\"1.0\"?><xml><FICHERO>x</FICHERO><FIRMA_FICHERO><FIRMA></FIRMA></FIRMA_FICHERO></xml>".getBytes()));
            fail("leído a pesar del error");
        } catch (RuntimeException e) {
        }
    }
}
