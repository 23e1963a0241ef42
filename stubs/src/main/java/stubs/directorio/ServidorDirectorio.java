/*
 * SUSTITUTO del directorio LDAP de la PKI donde se publican los certificados de las CA
 * (cACertificate;binary) y sus CRL (certificateRevocationList;binary). Es el servidor LDAP en
 * memoria de UnboundID, cargado con un fichero LDIF; no es parte del producto.
 */
package stubs.directorio;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class ServidorDirectorio {

    /**
     * Uso: ServidorDirectorio puerto dnBase fichero.ldif
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("Uso: ServidorDirectorio puerto dnBase fichero.ldif");
            System.exit(1);
        }
        iniciar(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Directorio LDAP escuchando en ldap://localhost:" + args[0] + " con base " + args[1]);
    }

    /**
     * Arranca el servidor en localhost con las entradas del LDIF; se detiene con shutDown(true).
     */
    public static InMemoryDirectoryServer iniciar(int puerto, String dnBase, String ldif) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(dnBase);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), puerto, null));
        // Sin esquema: las entradas llevan los atributos binarios tal cual los piden los clientes.
        config.setSchema(null);
        InMemoryDirectoryServer servidor = new InMemoryDirectoryServer(config);
        servidor.importFromLDIF(true, ldif);
        servidor.startListening();
        return servidor;
    }
}
