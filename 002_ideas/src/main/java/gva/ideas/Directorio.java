package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;
import gva.ideas.excepciones.ExcepcionDirectorio;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
* Acceso al directorio LDAP donde se publican los certificados de las CA y sus CRL.
*/
public class Directorio
{
	private static final String ATRIBUTO_CERTIFICADO_CA = "cACertificate;binary";
	private static final String ATRIBUTO_CRL = "certificateRevocationList;binary";

	/**
	* URL del directorio, tomada de la propiedad URL_LDAP.
	*/
	private String urlLDAP;

	/**
	* Constructor: toma la URL del directorio de ideas.properties.
	* @exception ExcepcionPoliticaPKI si la URL del directorio no puede obtenerse.
	*/
	public Directorio() throws ExcepcionPoliticaPKI
	{
		try {
			this.urlLDAP = Utilidades.obtenerValorPropiedad("URL_LDAP");
		}
		catch(ExcepcionUtilidades e) {
			this.urlLDAP = null;
		}
		if (this.urlLDAP == null) {
			ExcepcionPoliticaPKI lObjExcepcion=new ExcepcionPoliticaPKI();
			lObjExcepcion.setCodigoError(1);
			lObjExcepcion.setDescripcionError("No se ha podido obtener la URL del directorio (URL_LDAP).");
			throw(lObjExcepcion);
		}
	}

	/**
	* Obtiene del directorio el certificado de la CA emisora de un certificado.
	* @param pObjCertificado Certificado cuyo emisor se busca.
	* @return Certificado de la CA emisora.
	* @exception ExcepcionDirectorio si el directorio falla o no contiene el certificado.
	*/
	public Certificado getCACert(Certificado pObjCertificado) throws ExcepcionDirectorio
	{
		Vector lObjValores = this.leerAtributo(pObjCertificado.getCADN(), ATRIBUTO_CERTIFICADO_CA);
		try {
			return(new Certificado((byte[]) lObjValores.get(0)));
		}
		catch(ExcepcionCertificado e) {
			throw(crearExcepcion(3, "El certificado de la CA publicado en el directorio no es válido.", e.getMessage()));
		}
	}

	/**
	* Obtiene las CRL publicadas en una entrada del directorio.
	* @param pStrDN DN de la entrada.
	* @return Vector de objetos CRL.
	* @exception ExcepcionDirectorio si el directorio falla o la entrada no contiene CRL.
	*/
	public Vector getCRLs(String pStrDN) throws ExcepcionDirectorio
	{
		Vector lObjValores = this.leerAtributo(pStrDN, ATRIBUTO_CRL);
		Vector lObjCRLs = new Vector();
		try {
			CertificateFactory lObjFactory = CertificateFactory.getInstance("X.509", "BC");
			for (Object lObjValor : lObjValores)
				lObjCRLs.add(new CRL((X509CRL) lObjFactory.generateCRL(new ByteArrayInputStream((byte[]) lObjValor))));
		}
		catch(Exception e) {
			throw(crearExcepcion(4, "Las CRL publicadas en el directorio no son válidas.", e.toString()));
		}
		return(lObjCRLs);
	}

	/**
	* Lee los valores binarios de un atributo de una entrada del directorio.
	*/
	private Vector leerAtributo(String pStrDN, String pStrAtributo) throws ExcepcionDirectorio
	{
		Hashtable<String, String> lObjEntorno = new Hashtable<String, String>();
		lObjEntorno.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		lObjEntorno.put(Context.PROVIDER_URL, this.urlLDAP);
		DirContext lObjContexto = null;
		try {
			lObjContexto = new InitialDirContext(lObjEntorno);
			Attribute lObjAtributo = lObjContexto.getAttributes(pStrDN, new String[] {pStrAtributo}).get(pStrAtributo);
			Vector lObjValores = new Vector();
			if (lObjAtributo != null) {
				NamingEnumeration lObjEnum = lObjAtributo.getAll();
				while (lObjEnum.hasMore())
					lObjValores.add(lObjEnum.next());
			}
			if (lObjValores.isEmpty())
				throw(crearExcepcion(2, "El directorio no contiene " + pStrAtributo + " en " + pStrDN + ".", null));
			return(lObjValores);
		}
		catch(NamingException e) {
			throw(crearExcepcion(1, "No se ha podido consultar el directorio " + this.urlLDAP + ".", e.toString()));
		}
		finally {
			if (lObjContexto != null)
				try { lObjContexto.close(); } catch(NamingException e) { }
		}
	}

	private static ExcepcionDirectorio crearExcepcion(int pIntCodigo, String pStrDescripcion, String pStrNativo)
	{
		ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
		lObjExcepcion.setCodigoError(pIntCodigo);
		lObjExcepcion.setDescripcionError(pStrDescripcion);
		lObjExcepcion.setDescripcionErrorNativo(pStrNativo);
		return(lObjExcepcion);
	}
}
