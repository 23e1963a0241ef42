package gva.ideas;

import gva.ideas.excepciones.ExcepcionOCSP;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
* Consulta del estado de un certificado al servidor OCSP indicado en su extensión
* Authority Information Access.
*/
public class OCSP
{
	/**
	* Valor devuelto por comprobarEstadoCertificado: el certificado es válido.
	*/
	public static final int ESTADO_VALIDO		= 0;
	/**
	* Valor devuelto por comprobarEstadoCertificado: el certificado está revocado.
	*/
	public static final int ESTADO_REVOCADO		= 1;
	/**
	* Valor devuelto por comprobarEstadoCertificado: el servidor no conoce el certificado.
	*/
	public static final int ESTADO_DESCONOCIDO	= 2;

	private Certificado certificado;
	private Certificado emisor;

	/**
	* Constructor.
	* @param pObjCertificado Certificado cuyo estado se consulta.
	* @param pObjEmisor Certificado de la CA emisora.
	*/
	public OCSP(Certificado pObjCertificado, Certificado pObjEmisor)
	{
		Utilidades.insertarProveedorBouncy();
		this.certificado = pObjCertificado;
		this.emisor = pObjEmisor;
	}

	/**
	* Consulta el estado del certificado al servidor OCSP y comprueba la firma de la respuesta
	* con la clave de la CA emisora.
	* @return ESTADO_VALIDO, ESTADO_REVOCADO o ESTADO_DESCONOCIDO.
	* @exception ExcepcionOCSP si no hay servidor OCSP, no responde o su respuesta no es válida.
	*/
	public int comprobarEstadoCertificado() throws ExcepcionOCSP
	{
		String lStrURL = this.getURLServidor();
		try {
			CertificateID lObjId = new CertificateID(CertificateID.HASH_SHA1, this.emisor.toX509(), this.certificado.toX509().getSerialNumber());
			OCSPReqGenerator lObjGenerador = new OCSPReqGenerator();
			lObjGenerador.addRequest(lObjId);
			byte[] lBytPeticion = lObjGenerador.generate().getEncoded();

			HttpURLConnection lObjConexion = (HttpURLConnection) new URL(lStrURL).openConnection();
			lObjConexion.setConnectTimeout(10000);
			lObjConexion.setReadTimeout(10000);
			lObjConexion.setDoOutput(true);
			lObjConexion.setRequestMethod("POST");
			lObjConexion.setRequestProperty("Content-Type", "application/ocsp-request");
			try (OutputStream lObjSalida = lObjConexion.getOutputStream()) {
				lObjSalida.write(lBytPeticion);
			}
			OCSPResp lObjRespuesta;
			try (InputStream lObjEntrada = lObjConexion.getInputStream()) {
				lObjRespuesta = new OCSPResp(lObjEntrada);
			}
			if (lObjRespuesta.getStatus() != OCSPRespStatus.SUCCESSFUL)
				throw(crearExcepcion(3, "El servidor OCSP ha respondido con el estado " + lObjRespuesta.getStatus() + ".", null));

			BasicOCSPResp lObjBasica = (BasicOCSPResp) lObjRespuesta.getResponseObject();
			if (!lObjBasica.verify(this.emisor.getClavePublica(), "BC"))
				throw(crearExcepcion(4, "La firma de la respuesta OCSP no es de la CA emisora.", null));

			SingleResp[] lObjRespuestas = lObjBasica.getResponses();
			for (int i = 0; i < lObjRespuestas.length; i++) {
				if (lObjRespuestas[i].getCertID().equals(lObjId)) {
					Object lObjEstado = lObjRespuestas[i].getCertStatus();
					if (lObjEstado == null)
						return(ESTADO_VALIDO);
					return(lObjEstado instanceof RevokedStatus ? ESTADO_REVOCADO : ESTADO_DESCONOCIDO);
				}
			}
			throw(crearExcepcion(5, "La respuesta OCSP no incluye el certificado consultado.", null));
		}
		catch(ExcepcionOCSP e) {
			throw(e);
		}
		catch(Exception e) {
			throw(crearExcepcion(2, "No se ha obtenido una respuesta válida del servidor OCSP " + lStrURL + ".", e.toString()));
		}
	}

	/**
	* Obtiene la URL del servidor OCSP de la extensión Authority Information Access del certificado.
	*/
	private String getURLServidor() throws ExcepcionOCSP
	{
		byte[] lBytExtension = this.certificado.toX509().getExtensionValue(X509Extensions.AuthorityInfoAccess.getId());
		if (lBytExtension != null) {
			try {
				AccessDescription[] lObjAccesos = AuthorityInformationAccess.getInstance(X509ExtensionUtil.fromExtensionValue(lBytExtension)).getAccessDescriptions();
				for (int i = 0; i < lObjAccesos.length; i++) {
					GeneralName lObjLugar = lObjAccesos[i].getAccessLocation();
					if (lObjAccesos[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp) && lObjLugar.getTagNo() == GeneralName.uniformResourceIdentifier)
						return(DERIA5String.getInstance(lObjLugar.getName()).getString());
				}
			}
			catch(Exception e) {
				throw(crearExcepcion(1, "No se ha podido leer la extensión Authority Information Access del certificado.", e.toString()));
			}
		}
		throw(crearExcepcion(1, "El certificado no indica ningún servidor OCSP.", null));
	}

	private static ExcepcionOCSP crearExcepcion(int pIntCodigo, String pStrDescripcion, String pStrNativo)
	{
		ExcepcionOCSP lObjExcepcion=new ExcepcionOCSP();
		lObjExcepcion.setCodigoError(pIntCodigo);
		lObjExcepcion.setDescripcionError(pStrDescripcion);
		lObjExcepcion.setDescripcionErrorNativo(pStrNativo);
		return(lObjExcepcion);
	}
}
