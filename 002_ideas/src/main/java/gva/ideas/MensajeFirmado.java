package gva.ideas;

import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;

/**
* Mensaje firmado: una estructura CMS SignedData (PKCS#7).
*/
public class MensajeFirmado
{
	private CMSSignedData firmado;

	/**
	* Constructor.
	* @param pObjFirmado Estructura SignedData.
	*/
	public MensajeFirmado(CMSSignedData pObjFirmado)
	{
		this.firmado = pObjFirmado;
	}

	/**
	* Devuelve el mensaje en PKCS#7 (DER) codificado en Base64, en una sola línea.
	* @return PKCS#7 en Base64.
	*/
	public String toPKCS7() throws Exception
	{
		return(Base64.getEncoder().encodeToString(this.firmado.getEncoded()));
	}
}
