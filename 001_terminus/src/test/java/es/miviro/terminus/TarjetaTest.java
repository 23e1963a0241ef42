package es.miviro.terminus;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** Job 7: signing with the key on a smart card, here a SoftHSM2 token made by stubs/crear-tarjeta.sh. */
public class TarjetaTest {

    @Test
    public void job7_firmaConLaTarjeta() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        String p12 = FirmaCEHETest.crearP12(new File(dir, "tarjeta.p12"), FirmaCEHETest.CLAVE);
        Process p = new ProcessBuilder("bash", new File(dir, "../../stubs/crear-tarjeta.sh").getPath(), p12, FirmaCEHETest.CLAVE, "1234")
                .directory(dir).inheritIO().start();
        assertEquals(0, p.waitFor());

        byte[] datos = "Firmado con tarjeta".getBytes();
        int tipo = FirmaCEHE.METODO_DOCUMENTO_CEHE_SIN_SELLADO, tarjeta = FirmaCEHE.CERTIFICATE_SOURCE_CARD;
        try {
            FirmaCEHE.getFirma(datos, tipo, tarjeta, "", "4321");
            fail("firmado con un PIN erróneo");
        } catch (RuntimeException e) {
        }
        CEHEFile cehe = new CEHEFile(FirmaCEHE.getFirma(datos, tipo, tarjeta, "", "1234"));
        assertEquals(FirmaCEHETest.firmante, FirmaCEHETest.verificar(cehe.getDataFile(), cehe.getSignature()));
        // Each signature logs out of the card, so a wrong PIN after a right one is refused too.
        try {
            FirmaCEHE.getFirma(datos, tipo, tarjeta, "", "4321");
            fail("firmado con un PIN erróneo tras uno bueno");
        } catch (RuntimeException e) {
        }
    }
}
