package gva.ideas;

import java.security.cert.X509CRL;

/**
* Clase que encapsula una lista de revocación de certificados X509.
*/
public class CRL
{
	/**
	* Objeto X509CRL bruto encapsulado.
	*/
	private X509CRL aObjCRL;

	/**
	* Constructor a partir de un objeto X509CRL.
	* @param pObjCRL CRL de la que se dispone.
	*/
	public CRL(X509CRL pObjCRL)
	{
		this.aObjCRL = pObjCRL;
	}

	/**
	* Comprueba si un certificado figura en la lista de revocación.
	* @param pObjCertificado Certificado a comprobar.
	* @return TRUE si el certificado está revocado según esta CRL.
	*/
	public boolean contieneCert(Certificado pObjCertificado)
	{
		return(this.aObjCRL.isRevoked(pObjCertificado.toX509()));
	}
}
