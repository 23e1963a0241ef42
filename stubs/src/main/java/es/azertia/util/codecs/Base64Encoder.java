/*
 * SUSTITUTO de la librería de códecs externa que usa FirmaCEHE: codifica en Base64 pasando el
 * trabajo a java.util.Base64. No es parte del producto.
 */
package es.azertia.util.codecs;

import java.util.Base64;

public class Base64Encoder {

    public static String encode(byte[] datos) {
        return Base64.getEncoder().encodeToString(datos);
    }
}
