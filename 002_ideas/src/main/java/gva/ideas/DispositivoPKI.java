package gva.ideas;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.security.auth.login.LoginException;

/**
* Dispositivo que guarda la clave privada de firma y su cadena de certificados: un fichero PKCS#12
* o una tarjeta criptográfica, a la que se accede por su módulo PKCS#11.
*/
public class DispositivoPKI
{
	private PrivateKey clavePrivada;
	private X509Certificate[] cadena;
	private Provider proveedor;

	/**
	* Abre el dispositivo y toma la primera clave privada que contiene, con su cadena de certificados.
	* @param pStrRuta Ruta del fichero PKCS#12, o del módulo PKCS#11 (.dll o .so) de la tarjeta.
	* @param pStrClave Contraseña del fichero, o PIN de la tarjeta.
	* @exception Exception si el dispositivo no se puede abrir o no contiene ninguna clave privada.
	*/
	public DispositivoPKI(String pStrRuta, String pStrClave) throws Exception
	{
		Utilidades.insertarProveedorBouncy();
		KeyStore lObjAlmacen;
		String lStrRuta = pStrRuta.toLowerCase();
		if (lStrRuta.endsWith(".dll") || lStrRuta.endsWith(".so")) {
			this.proveedor = Security.getProvider("SunPKCS11").configure(
					"--name=DispositivoPKI\nlibrary=" + new File(pStrRuta).getAbsolutePath());
			lObjAlmacen = KeyStore.getInstance("PKCS11", this.proveedor);
			lObjAlmacen.load(null, pStrClave.toCharArray());
		}
		else {
			this.proveedor = Security.getProvider("BC");
			lObjAlmacen = KeyStore.getInstance("PKCS12", this.proveedor);
			try (InputStream lObjEntrada = new FileInputStream(pStrRuta)) {
				lObjAlmacen.load(lObjEntrada, pStrClave.toCharArray());
			}
		}
		Enumeration lObjAlias = lObjAlmacen.aliases();
		while (lObjAlias.hasMoreElements()) {
			String lStrAlias = (String) lObjAlias.nextElement();
			if (lObjAlmacen.isKeyEntry(lStrAlias)) {
				this.clavePrivada = (PrivateKey) lObjAlmacen.getKey(lStrAlias, pStrClave.toCharArray());
				Certificate[] lObjCadena = lObjAlmacen.getCertificateChain(lStrAlias);
				this.cadena = Arrays.copyOf(lObjCadena, lObjCadena.length, X509Certificate[].class);
				return;
			}
		}
		throw new Exception("El dispositivo " + pStrRuta + " no contiene ninguna clave privada.");
	}

	/**
	* Libera la clave y los certificados del dispositivo; de una tarjeta, cierra también la sesión.
	*/
	public void cerrar()
	{
		if (this.proveedor instanceof AuthProvider) {
			try {
				((AuthProvider) this.proveedor).logout();
			}
			catch(LoginException e) {
			}
		}
		this.clavePrivada = null;
		this.cadena = null;
	}

	PrivateKey getClavePrivada()
	{
		return(this.clavePrivada);
	}

	/**
	* Cadena de certificados de la clave; el primero es el del firmante.
	*/
	X509Certificate[] getCadena()
	{
		return(this.cadena);
	}

	/**
	* Proveedor criptográfico que firma con la clave del dispositivo.
	*/
	Provider getProveedor()
	{
		return(this.proveedor);
	}
}
