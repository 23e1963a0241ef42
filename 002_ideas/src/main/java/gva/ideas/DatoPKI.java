package gva.ideas;

import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.util.Arrays;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
* Datos a firmar.
*/
public class DatoPKI
{
	private byte[] datos;

	/**
	* Constructor.
	* @param pBytDatos Datos a firmar.
	*/
	public DatoPKI(byte[] pBytDatos)
	{
		Utilidades.insertarProveedorBouncy();
		this.datos = pBytDatos;
	}

	/**
	* Obtiene el resumen SHA-1 de los datos.
	* @return Resumen SHA-1.
	*/
	public byte[] getSHA1Hash() throws Exception
	{
		return(MessageDigest.getInstance("SHA-1").digest(this.datos));
	}

	/**
	* Firma los datos con la clave de un dispositivo: una firma CMS (PKCS#7) separada de los datos,
	* SHA1withRSA, que incluye la cadena de certificados del firmante.
	* @param pObjDispositivo Dispositivo abierto con la clave de firma.
	* @return Mensaje firmado.
	*/
	public MensajeFirmado componerMensajeFirmado(DispositivoPKI pObjDispositivo) throws Exception
	{
		CMSSignedDataGenerator lObjGenerador = new CMSSignedDataGenerator();
		lObjGenerador.addSigner(pObjDispositivo.getClavePrivada(), pObjDispositivo.getCadena()[0], CMSSignedDataGenerator.DIGEST_SHA1);
		lObjGenerador.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Arrays.asList(pObjDispositivo.getCadena())), "BC"));
		return(new MensajeFirmado(lObjGenerador.generate(new CMSProcessableByteArray(this.datos), false, pObjDispositivo.getProveedor())));
	}
}
