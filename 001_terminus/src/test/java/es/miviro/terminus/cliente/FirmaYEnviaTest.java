/*
 * Runs FirmaYEnvia.main end to end. Class setup writes a .p12 to the working directory and starts
 * local sealing and Terminus HTTP servers on free ports. Each test writes terminus.properties to
 * the working directory, pointing at those servers, and enviar runs main on a temporary input file
 * and reads back the output file. The output is pre-filled with "previo" so a test can tell
 * whether main wrote it. urlWS is saved and restored because ClienteTerminus.enviarXML overwrites
 * it whenever URL_SELLADO is set.
 */
package es.miviro.terminus.cliente;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import es.miviro.terminus.FirmaCEHE;
import es.miviro.terminus.FirmaCEHETest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.sellado.ServicioSellado;
import stubs.terminus.ServicioTerminus;

/** Job 1: FirmaYEnvia signs as terminus.properties (in the working directory) says and sends. */
public class FirmaYEnviaTest {
    static final String URL_WS = FirmaCEHE.urlWS;
    /**
     * ClienteTerminus opens terminus.properties by a relative name, so the file must sit in the
     * working directory.
     */
    static final File CONFIGURACION = new File(System.getProperty("user.dir"), "terminus.properties");
    static HttpServer sellado, terminus;
    static String p12;
    /**
     * An instance rule, so each test gets a fresh folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void arrancar() throws Exception {
        p12 = FirmaCEHETest.crearP12(new File(System.getProperty("user.dir"), "cliente.p12"), FirmaCEHETest.CLAVE);
        sellado = new ServicioSellado().iniciar(0);
        terminus = new ServicioTerminus().iniciar(0);
    }

    @AfterClass
    public static void parar() {
        sellado.stop(0);
        terminus.stop(0);
        FirmaCEHE.urlWS = URL_WS;
    }

    static void configurar(int tipoFirma) throws Exception {
        // The keys written match the ones enviarXML reads; only TIPO_FIRMA changes between tests.
        Files.writeString(CONFIGURACION.toPath(), "URL_TERMINUS=http://127.0.0.1:" + terminus.getAddress().getPort() + "/\n"
                + "TIPO_FIRMA=" + tipoFirma + "\nORIGEN_CERTIFICADO=0\nRUTA_CERTIFICADO=" + p12
                + "\nCLAVE_CERTIFICADO=" + FirmaCEHETest.CLAVE + "\nURL_SELLADO=http://127.0.0.1:" + sellado.getAddress().getPort() + "/\n");
    }

    String enviar(String contenido) throws Exception {
        File entrada = tmp.newFile(), salida = new File(tmp.getRoot(), "acuse.txt");
        Files.writeString(entrada.toPath(), contenido);
        // The marker content lets a test see whether main overwrote the output.
        Files.writeString(salida.toPath(), "previo");
        FirmaYEnvia.main(new String[] { entrada.getPath(), salida.getPath() });
        return Files.readString(salida.toPath());
    }

    @Test
    public void job1_firmaEnviaYGuardaElAcuse() throws Exception {
        configurar(FirmaCEHE.METODO_DOCUMENTO_CEHE_SELLADO);
        // The acknowledgment must end with the signer's subject, showing the server saw a valid
        // signature by the test key.
        String firmante = " firmado por " + FirmaCEHETest.firmante.getSubjectX500Principal().getName();
        assertTrue(enviar("<?xml version=\"1.0\"?><xml><FICHERO>factura</FICHERO><FIRMA_FICHERO><FIRMA></FIRMA></FIRMA_FICHERO></xml>")
                .endsWith(firmante));
        // A plain file is also accepted and acknowledged with a SHA-1 of the document.
        String acuse = enviar("un fichero plano");
        assertTrue(acuse, acuse.startsWith("Acuse de recibo: documento SHA-1 ") && acuse.endsWith(firmante));
    }

    @Test
    public void job1_siElServicioRechazaLaSalidaNoCambia() throws Exception {
        configurar(FirmaCEHE.METODO_SIN_FIRMA);
        // An unsigned document is rejected, so the output keeps its marker.
        assertEquals("previo", enviar("sin firmar"));
    }

    @Test
    public void job1_rechazaArgumentosSalidaCarpetaYEntradaIlegible() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        // Autoflush keeps each printed message in the buffer before it is read.
        System.setOut(new PrintStream(texto, true));
        try {
            // Three wrong calls: one argument, a folder as output, and a missing input file.
            FirmaYEnvia.main(new String[] { "uno" });
            FirmaYEnvia.main(new String[] { tmp.newFile().getPath(), tmp.getRoot().getPath() });
            FirmaYEnvia.main(new String[] { "no-existe.xml", new File(tmp.getRoot(), "s").getPath() });
        } finally {
            System.setOut(out);
        }
        String[] lineas = texto.toString().split("\n");
        // Exactly one message line per wrong call.
        assertEquals(3, lineas.length);
        assertTrue(lineas[0].contains("dos parámetros"));
        assertTrue(lineas[1].contains("carpeta"));
        assertTrue(lineas[2].startsWith("No se puede leer el fichero de entrada no-existe.xml"));
        // A missing input must not create the output file.
        assertFalse(new File(tmp.getRoot(), "s").exists());
    }
}
