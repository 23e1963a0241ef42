package gva.ideas;

import gva.ideas.excepciones.ExcepcionCertificado;
import gva.ideas.excepciones.ExcepcionDirectorio;
import gva.ideas.excepciones.ExcepcionOCSP;
import gva.ideas.excepciones.ExcepcionPoliticaPKI;
import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Hex;

/**
* Clase que encapsula un certificado X509.
* 
*/

public class Certificado 
{
	/**
	* Objeto X509Certificate bruto encapsulado.
	*/
	private X509Certificate aObjCertificado;

	/**
	* DN del certificado.
	*/
	private String dn;

	/**
	* Valor obtenido en el método comprobarPeriodoValidezCertificado: el certificado ES VALIDO todavía.
	*/
	public static final int VALIDO				= 0;
	/**
	* Valor obtenido en el método comprobarPeriodoValidezCertificado: el certificado AUN NO ES VALIDO todavía.
	*/
	public static final int AUN_NO_VALIDO		= 1;
	/**
	* Valor obtenido en el método comprobarPeriodoValidezCertificado: el certificado HA CADUCADO.
	*/
	public static final int CADUCADO			= 2;

	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo Common Name.
	*/
	public static final String DN_COMMON_NAME		= "CN";
	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo Organizational Unit.
	*/
	public static final String DN_ORGANIZATIONAL_UNIT	= "OU";
	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo Organization.
	*/
	public static final String DN_ORGANIZATION		= "O";
	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo Country.
	*/
	public static final String DN_COUNTRY			= "C";
	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo givenName.
	*/
	public static final String DN_GIVENNAME			= "GIVENNAME";
	/**
	* Etiqueta que da acceso desde un DN determinado al valor contenido en el subcampo surname.
	*/
	public static final String DN_SURNAME			= "SURNAME";

	/**
	* Cadena que indica que el certificado es de entidad.
	*/
	public static final String CERTIFICADO_ENTIDAD	= "Entidades";
	/**
	* Cadena que indica que el certificado es de aplicacion.
	*/
	public static final String CERTIFICADO_APLICACION	= "Aplicaciones";
	/**
	* Cadena que indica que el certificado es de ciudadano.
	*/
	public static final String CERTIFICADO_CIUDADANOS	= "Ciudadanos";
	/**
	* Cadena que indica que el certificado es de empleado publico.
	*/
	public static final String CERTIFICADO_EMPLEADO_PUBLICO	= "Empleado publico";

	/**
	* Constructor para un certificado vacío.
	*/
	public Certificado() 
	{
		Utilidades.insertarProveedorBouncy();
	}
	
	/**
	* Constructor para un certificado a partir de un objeto X509Certificate.
	* @param	pObjCertificado	Objeto X509Certificate del que se dispone.
	*/
	public Certificado(X509Certificate pObjCertificado) 
	{
	    Utilidades.insertarProveedorBouncy();
	    
		try {
		    this.aObjCertificado = this.normalizar(pObjCertificado);
		}
		catch(Exception ex)  {
		    throw new RuntimeException(ex);
		}
	}


    /**
     * Constructor de copia.
     * 
     * @param pObjCertificado Certificado a copiar
     */
    public Certificado(Certificado pObjCertificado) {
        Utilidades.insertarProveedorBouncy();
        this.aObjCertificado = pObjCertificado.toX509();
    }
	
	/**
	* Constructor para un certificado a partir de un fichero, en formato DER.
	* @param pStrRutaPubCert	Ruta + nombre de fichero, correspondiente al certificado .CER .
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public Certificado(String pStrRutaPubCert) throws ExcepcionCertificado 
	{
		try {
			byte[] lBytCertificado;
			ByteArrayInputStream lObjInput;
			CertificateFactory lObjFactory;

			Utilidades.insertarProveedorBouncy();
			lBytCertificado = Utilidades.cargarInformacion(pStrRutaPubCert);
			lObjInput = new ByteArrayInputStream(lBytCertificado);
			lObjFactory = CertificateFactory.getInstance("X.509", "BC");
			this.aObjCertificado = (X509Certificate)lObjFactory.generateCertificate(lObjInput);

		}
		catch(ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(1);
			lObjExcepcion.setDescripcionError("La carga del fichero no se ha podido realizar.");
			throw(lObjExcepcion);
		}
		catch(NoSuchProviderException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(4);
			lObjExcepcion.setDescripcionError("Ha fallado la importación desde el fichero en formato DER del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+" Certificado(String)");
			throw(lObjExcepcion);
		}
		catch(CertificateException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(4);
			lObjExcepcion.setDescripcionError("Ha fallado la importación desde el fichero en formato DER del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+" Certificado(String)");
			throw(lObjExcepcion);
		}
	}

	/**
	* Constructor para un certificado a partir de un array de bytes.
	* @param pBytPubCert	Array de bytes correspondiente al certificado .CER .
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public Certificado(byte[] pBytPubCert) throws ExcepcionCertificado 
	{
		try {
			ByteArrayInputStream lObjInput;
			CertificateFactory lObjFactory;

			Utilidades.insertarProveedorBouncy();
			lObjInput = new ByteArrayInputStream(pBytPubCert);
			lObjFactory = CertificateFactory.getInstance("X.509", "BC");
			this.aObjCertificado = (X509Certificate)lObjFactory.generateCertificate(lObjInput);

		}
		catch(NoSuchProviderException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(4);
			lObjExcepcion.setDescripcionError("Ha fallado la importación desde el fichero en formato DER del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+" Certificado(byte[])");
			throw(lObjExcepcion);
		}
		catch(CertificateException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(4);
			lObjExcepcion.setDescripcionError("Ha fallado la importación desde el fichero en formato DER del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+" Certificado(byte[])");
			throw(lObjExcepcion);
		}
	}

	/**
	* Método para obtener la clave pública incluida en el certificado.
	* @return Objeto PublicKey que contiene la clave pública del certificado.
	*/
	public PublicKey getClavePublica() 
	{
		PublicKey lObjKey;

		lObjKey = this.aObjCertificado.getPublicKey();
		return(lObjKey);
	}

	/**
	* Método para obtener el DN del sujeto a partir del Objeto Certificado.
	* @return DN del sujeto.
	*/
	public String getDN() 
	{
	    
	    String finalDN = "";
	    String C = "";
	    String T = "";
	    
		String lStrDN = this.aObjCertificado.getSubjectDN().toString();
		if (!lStrDN.startsWith("CN")) 
			lStrDN = Utilidades.invertirDN(lStrDN);
		this.dn = lStrDN;
		
		String CN = "CN="+Utilidades.ExtraerItemDN("CN", lStrDN);
        finalDN = CN;
        
        T = "T="+Utilidades.ExtraerItemDN("T", lStrDN);
        if (!T.equalsIgnoreCase("T=")) {
        	finalDN += "," + T;
        }
        
        String[] ous = Utilidades.ExtraerItemsDN("OU", lStrDN);
        for (int i=0; i<ous.length; i++) {
        	finalDN += ",OU=" + ous[i];
        }
        
        String O = "O="+Utilidades.ExtraerItemDN("O", lStrDN);
        finalDN += "," + O;
        
        C = "C="+Utilidades.ExtraerItemDN("C", lStrDN);
        finalDN += "," + C;
		
		return(finalDN);
	}
	
	/**
	 * Obtiene el principal asociado al certificado
	 * @return Principal X500 del sujeto del certificado.
	 */
	public X500Principal getSubjectPrincipal(){
	    return this.aObjCertificado.getSubjectX500Principal();
	}

	/**
	* Método para obtener el Common Name del certificado.
	* @return Common Name del certificado.
	*/
	public String getCommonName() 
	{
		getDN();
		return(Utilidades.ExtraerItemDN(this.DN_COMMON_NAME, this.dn));
	}

	/**
	* Método para obtener el Organizational Unit del certificado.
	* @return Organizational Unit del certificado.
	*/
	public String getOrganizationalUnit() 
	{
	    try {
	        
    		if (!this.esCertificadoDeEmpleadoPublico()) {
    			this.getDN();
        		return(Utilidades.ExtraerItemDN(this.DN_ORGANIZATIONAL_UNIT, this.dn));
    		}
    		else 
    		{
    			String lStrOID;
    			String unidad;
    			int i = 1;
                try 
    			{
	                lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_UNIDAD_" + i);
	                while (lStrOID != null) 
	                {
		                unidad = this.getElementSubjectAltName(lStrOID);
		                if (unidad != null) 
		                    return unidad;
		                else
		                {
		                    i += 1; 
		                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_UNIDAD_" + i);
		                }
	                }
                }
                catch(ExcepcionUtilidades e) {}
                return null;
    		}
	    } catch (ExcepcionCertificado e) {return null;}
	}

	/**
	* Método para obtener los Organizational Unit del certificado.
	* @return Array de Organizational Units del certificado.
	*/
	public String[] getOrganizationalUnits() 
	{
		String[] ous;

		getDN();
		ous = Utilidades.ExtraerItemsDN(this.DN_ORGANIZATIONAL_UNIT, this.dn);
		return(ous);
	}

	/**
	* Método para obtener el Organization del certificado.
	* @return Organization del certificado.
	*/
	public String getOrganization() 
	{
		getDN();
		return(Utilidades.ExtraerItemDN(this.DN_ORGANIZATION, this.dn));
	}

	/**
	* Método para obtener el Country del certificado.
	* @return Country del certificado.
	*/
	public String getCountry() 
	{
		getDN();
		return(Utilidades.ExtraerItemDN(this.DN_COUNTRY, this.dn));
	}

	/**
	* Método para obtener el DN del CA que firmó el certificado a partir del Objeto Certificado.
	* @return DN del CA emisor del certificado.
	*/
	public String getCADN() 
	{
		String lStrDN=this.aObjCertificado.getIssuerDN().toString();
		if (!lStrDN.startsWith("CN")) 
			lStrDN=Utilidades.invertirDN(lStrDN);
		return(lStrDN);
	}

	/**
	* Método para obtener el Número de Serie del certificado.
	* @return Número de serie del certificado en HEXADECIMAL.
	*/
	public String getNumeroSerie() 
	{
		String lStrNumSerie=this.aObjCertificado.getSerialNumber().toString(16).toUpperCase();
		return(lStrNumSerie);
	}


	/**
	* Método para obtener el nombre del algoritmo de firma utilizado en el mismo.
	* @return Identificador del Algoritmo utilizado en la firma del certificado que se está investigando.
	*/
	public String getIDAlgoritmoFirma() 
	{
		return(this.aObjCertificado.getSigAlgOID());
	}

	/**
	* Método para obtener el CRL Distribution Point para acceso por URL.
	* @return Dirección completa (URL) donde consultar el CRL del Certificado que se está investigando.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public String getCDP_URL() throws ExcepcionCertificado 
	{
		byte[] extBytes = this.aObjCertificado.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		if (extBytes == null) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			throw(lObjExcepcion);
		}

		ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(extBytes));
		try {
			DEROctetString oct = (DEROctetString)ais.readObject();
			ais = new ASN1InputStream(new ByteArrayInputStream(oct.getOctets()));
			CRLDistPoint cdp = new CRLDistPoint((ASN1Sequence)ais.readObject());
			DistributionPoint[] points = cdp.getDistributionPoints();
			for (int i=0;i<points.length;i++) {
				DistributionPoint point = points[i];
				DistributionPointName name = point.getDistributionPoint();
				GeneralName[] gns = ((GeneralNames)name.getName()).getNames();
				for (int j=0;j<gns.length;j++) {
					GeneralName gn = gns[j];
					if (gn.getTagNo()==GeneralName.uniformResourceIdentifier) {
						DERIA5String lDERObjCRL_URL;
						lDERObjCRL_URL = DERIA5String.getInstance(gn.getName());
						return(lDERObjCRL_URL.getString());
					}
				}
			}
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			throw(lObjExcepcion);
		} catch (java.io.IOException e1) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e1.getMessage());
			throw(lObjExcepcion);
		} catch (java.lang.NoSuchMethodError e1) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(15);
			lObjExcepcion.setDescripcionError("Versión incompatible de BouncyCastle (recomendada : v135).");
			lObjExcepcion.setDescripcionErrorNativo(e1.getMessage());
			throw(lObjExcepcion);
		}
	}

	/**
	* Método para obtener el CRL Distribution Point para acceso por la red LDAP.
	* @return Nombre de entrada en el directorio donde consultar el CRL del Certificado que se está investigando.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public String getCDP_DN() throws ExcepcionCertificado 
	{
		byte[] extBytes = this.aObjCertificado.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		if (extBytes == null) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			throw(lObjExcepcion);
		}

		ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(extBytes));
		try {
			DEROctetString oct = (DEROctetString)ais.readObject();
			ais = new ASN1InputStream(new ByteArrayInputStream(oct.getOctets()));
			CRLDistPoint cdp = new CRLDistPoint((ASN1Sequence)ais.readObject());
			DistributionPoint[] points = cdp.getDistributionPoints();
			for (int i=0;i<points.length;i++) {
				DistributionPoint point = points[i];
				DistributionPointName name = point.getDistributionPoint();
				GeneralName[] gns = ((GeneralNames)name.getName()).getNames();
				for (int j=0;j<gns.length;j++) {
					GeneralName gn = gns[j];
					if (gn.getTagNo()!=GeneralName.uniformResourceIdentifier) {
						if (gn.getTagNo()==GeneralName.directoryName) {
							return(X509Name.getInstance(gn.getName()).toString());
						}
					}
				}
			}
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			throw(lObjExcepcion);
		} catch (java.io.IOException e1) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(14);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el CRL Distribution Point del Certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e1.getMessage());
			throw(lObjExcepcion);
		} catch (java.lang.NoSuchMethodError e1) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(15);
			lObjExcepcion.setDescripcionError("Versión incompatible de BouncyCastle (recomendada : v135).");
			lObjExcepcion.setDescripcionErrorNativo(e1.getMessage());
			throw(lObjExcepcion);
		}
	}

	/**
	* Método para obtener el email indicado en el certificado.
	* @return Email del suscriptor del certificado.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public String getEmail() throws ExcepcionCertificado 
	{
		byte[] lBytExtension;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		DERTaggedObject lObjTagged;
		DEROctetString lOctet;
		String lStrEmail;

		lStrEmail="";
		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER= new ASN1InputStream(lObjInput);
			lObjInput= new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER= new ASN1InputStream(lObjInput);
			lObjEnum=((ASN1Sequence)lObjDER.readObject()).getObjects();
			lObjTagged=(DERTaggedObject) lObjEnum.nextElement();
			lOctet=(DEROctetString) lObjTagged.getObject();
			lStrEmail=new String(lOctet.getOctets());
			return(lStrEmail);
		}
		catch(IOException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(6);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el email del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.getMessage());
			throw(lObjExcepcion);
		}
		catch (ClassCastException Ex) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(6);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el email del certificado.");
			throw(lObjExcepcion);
		}
	}

	/**
	* Método para obtener el DNI indicado en el Certificado.
	* @return Cadena con el DNI del Certificado que se está investigando.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public String getDNI() throws ExcepcionCertificado 
	{
		return(this.getNIF());
	}

	/**
	* Método para obtener el NIF indicado en el Certificado.
	* @return Cadena con el NIF del Certificado que se está investigando.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public String getNIF() throws ExcepcionCertificado 
	{
		byte[] lBytExtension;
		DERTaggedObject lObjTagged;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		ASN1Sequence lObjSeq;
		DERSet lObjSetNIF;
		ASN1Sequence lSeqNIF;
		DERString lDERNIF;
		String lStrNIF;
		String lStrDN;
		int lIntPos;

		lStrNIF="";
		try {
			if (this.esCertificadoDeAplicacion()) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(10);
				lObjExcepcion.setDescripcionError("Se ha intentado obtener el NIF de un Certificado de tipo Aplicación.");
				throw(lObjExcepcion);
			}
			this.getDN();
			lStrDN=this.dn;

			lIntPos=lStrDN.indexOf("SERIALNUMBER=");
			if (lIntPos==-1) {
				lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
				lObjInput= new ByteArrayInputStream(lBytExtension);
				lObjDER= new ASN1InputStream(lObjInput);
				lObjInput= new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
				lObjDER= new ASN1InputStream(lObjInput);
				lObjEnum=((ASN1Sequence)lObjDER.readObject()).getObjects();
                lObjTagged = null;
				while(lObjEnum.hasMoreElements()) {
					lObjTagged=(DERTaggedObject) lObjEnum.nextElement();
				}
				lObjSeq=(ASN1Sequence) lObjTagged.getObject();
				lObjSetNIF=(DERSet) lObjSeq.getObjectAt(0);
				lSeqNIF=(ASN1Sequence) lObjSetNIF.getObjectAt(0);
				lDERNIF = (DERString) lSeqNIF.getObjectAt(1);
				lStrNIF=lDERNIF.getString();
				return(lStrNIF);
			}
			lStrNIF=Utilidades.ExtraerItemDN("SERIALNUMBER", lStrDN);
			return(lStrNIF);

		}
		catch(IOException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(11);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el NIF del Certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.getMessage());
			throw(lObjExcepcion);
		}
	}

	/**
	* Método para obtener el nombre indicado en el Certificado.
	* @return Cadena con el Nombre del Certificado que se está investigando.
	*/
	public String getNombre() 
	{
		String[] lStrNombreCompleto;
		String lStrNombre;

		getDN();
		lStrNombreCompleto=splitNombreTitularCompleto();
		lStrNombre=lStrNombreCompleto[0];
		return(lStrNombre);
	}

	/**
	* Método para obtener el primer apellido indicado en el Certificado.
	* @return Cadena con el Primer Apellido del Certificado que se está investigando.
	*/
	public String getApellido1() 
	{
		String lStrApellido1;
		String[] lStrNombreCompleto;


		lStrNombreCompleto=splitNombreTitularCompleto();
		lStrApellido1=lStrNombreCompleto[1];
		return(lStrApellido1);
	}

	/**
	* Método para obtener el segundo apellido indicado en el Certificado.
	* @return Cadena con el Segundo Apellido del Certificado que se está investigando.
	*/
	public String getApellido2() 
	{
		String[] lStrNombreCompleto;
		String lStrApellido2;

		lStrApellido2="";
		lStrNombreCompleto=splitNombreTitularCompleto();
		if (lStrNombreCompleto.length==3)
			lStrApellido2=lStrNombreCompleto[2];
		return(lStrApellido2);
	}

	/**
	* Método para obtener los dos apellidos indicados en el Certificado.
	* @return Cadena con los Apellidos del Certificado que se está investigando.
	*/
	public String getApellidos() 
	{
		String lStrApellidos;

		getDN();
		lStrApellidos=this.getApellido1()+" "+this.getApellido2();
		return(lStrApellidos);
	}

	/**
	* Método para procesar el nombre completo y sacar la información de nombre y apellidos.
	* @return Array de cadenas con los distintos componentes del nombre completo.
	*/
	private String[] splitNombreTitularCompleto() 
	{
		byte[] lBytExtension;
		DERTaggedObject lObjTagged;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		ASN1Sequence lObjSeq;
		DERSet lObjSetNombre;
		ASN1Sequence lSeqNombre;
		DERString lDERNombre;
		String lStrCompleto;
		String[] lStrNombrePartes;
		DERObjectIdentifier lDERIdent;

		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER= new ASN1InputStream(lObjInput);
			lObjInput= new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER= new ASN1InputStream(lObjInput);
			lObjEnum=((ASN1Sequence)lObjDER.readObject()).getObjects();
            lObjTagged = null;
			while(lObjEnum.hasMoreElements()) {
				lObjTagged=(DERTaggedObject) lObjEnum.nextElement();
			}
			lObjSeq = (ASN1Sequence) lObjTagged.getObject();
			lObjSetNombre = (DERSet) lObjSeq.getObjectAt(0);
			lSeqNombre = (ASN1Sequence) lObjSetNombre.getObjectAt(0);
			lDERIdent = (DERObjectIdentifier) lSeqNombre.getObjectAt(0);
				if (lDERIdent.getId().equals("2.5.4.3")) 
					lDERNombre = (DERString) lSeqNombre.getObjectAt(1);
				else {
				lObjSetNombre = (DERSet) lObjSeq.getObjectAt(1);
				lSeqNombre = (ASN1Sequence) lObjSetNombre.getObjectAt(0);
				lDERNombre = (DERString) lSeqNombre.getObjectAt(1);
				}
			lStrCompleto=lDERNombre.getString();
			lStrNombrePartes=Utilidades.SplitToArray(lStrCompleto, "|");
			return(lStrNombrePartes);
		}
		catch(IOException e) {
			String[] lStrNombreVacio={" ", " ", " "};
			return(lStrNombreVacio);
		}
		catch (ClassCastException e) {
			String[] lStrNombreVacio={" ", " ", " "};
			return(lStrNombreVacio);
		}
	}

	/**
	* Método que permite utilizar (casi) directamente el certificado.
	* @return Objeto X509Certificate correspondiente al certificado.
	*/
	public X509Certificate toX509() 
	{
		return(this.aObjCertificado);
	}

	/**
	* Método que convierte el certificado en array de bytes en formato DER.
	* @return Array de bytes correspondiente al certificado en formato DER.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public byte[] toDER() throws ExcepcionCertificado 
	{
		try {
			return(this.aObjCertificado.getEncoded());
		}
		catch(CertificateEncodingException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(7);
			lObjExcepcion.setDescripcionError("Ha fallado la exportacion del certificado a formato DER.");
			lObjExcepcion.setDescripcionErrorNativo(e.getMessage());
			throw(lObjExcepcion);
		}
	}

	/**
	* String que representa al certificado.
	* @return Cadena que representa al certificado.
	*/
	public String toString() 
	{
		String lStrCertificado;

		lStrCertificado=this.aObjCertificado.toString();
		return(lStrCertificado);
	}

	/**
	* Método para almacenar el certificado en un fichero del repositorio local de disco.
	* @param pStrRuta	Ruta + nombre de fichero donde almacenar el certificado . Se recomienda utilizar la extensión .CER.
	* @exception ExcepcionCertificado Expectional CertificadoException
	*/
	public void guardarEnFormatoDER(String pStrRuta) throws ExcepcionCertificado 
	{
		try {
			Utilidades.guardarInformacion(pStrRuta, this.toDER());
		}
		catch(ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(8);
			lObjExcepcion.setDescripcionError("No se ha podido guardar a disco el certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.getMessage());
			throw(lObjExcepcion);
		}
	}

	/**
	* Método que comprueba que el certificado se encuentra dentro del período de validez expresado por los valores notBefore y notAfter .
	* @return		Resultado en forma de mensaje de texto : CERTIFICADO (AUN NO) VALIDO / CADUCADO .
	*/
	public String comprobarPeriodoValidez() 
	{
		String lStrResultado;

		lStrResultado="";
		try {
			this.aObjCertificado.checkValidity();
			lStrResultado="CERTIFICADO VALIDO";
		}
		catch(CertificateNotYetValidException e) {
			lStrResultado="CERTIFICADO AUN NO VALIDO";
		}
		catch(CertificateExpiredException e) {
			lStrResultado="CERTIFICADO CADUCADO";
		}
		return(lStrResultado);
	}

	/**
	* Método que comprueba que el certificado se encuentra dentro del período de validez expresado por los valores notBefore y notAfter .
	* @return		Resultado en forma de número : VALIDO / AUN_NO_VALIDO / CADUCADO .
	*/
	public int comprobarPeriodoValidezCertificado() 
	{
		int lIntRes;

		try {
			this.aObjCertificado.checkValidity();
			lIntRes=this.VALIDO;
		}
		catch(CertificateNotYetValidException e) {
			lIntRes=this.AUN_NO_VALIDO;
		}
		catch(CertificateExpiredException e) {
			lIntRes=this.CADUCADO;
		}
		return(lIntRes);
	}

	/**
	* Método que comprueba si la clave pública del propio certificado verifica su firma.
	* @return				Resultado de la verificación. TRUE : la clave pública verifica la firma del certificado. 
	* FALSE : la clave pública no verifica la firma del certificado.
	* @throws ExcepcionCertificado Expectional CertificadoException
	*/
	public boolean estaAutoFirmado() throws ExcepcionCertificado 
	{
		PublicKey lObjPubKey;

		try {
			lObjPubKey=this.aObjCertificado.getPublicKey();
			this.aObjCertificado.verify(lObjPubKey);
			return(true);
		}
		catch(InvalidKeyException e) {
			return(false);
		}
		catch(SignatureException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(5);
			lObjExcepcion.setDescripcionError("Ha fallado la comprobación de si el certificado está autofirmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+"estaAutoFirmado()");
			throw(lObjExcepcion);
		}
		catch (NoSuchAlgorithmException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(5);
			lObjExcepcion.setDescripcionError("Ha fallado la comprobación de si el certificado está autofirmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+"estaAutoFirmado()");
			throw(lObjExcepcion);
		}
		catch (NoSuchProviderException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(5);
			lObjExcepcion.setDescripcionError("Ha fallado la comprobación de si el certificado está autofirmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+"estaAutoFirmado()");
			throw(lObjExcepcion);
		}
		catch (CertificateException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(5);
			lObjExcepcion.setDescripcionError("Ha fallado la comprobación de si el certificado está autofirmado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+"estaAutoFirmado()");
			throw(lObjExcepcion);
		}
	}

	/**
	* Método que comprueba que un certificado de CA determinado es el CA emisor del certificado.
	* @param pObjCertEmisor	Certificado de CA que se sospecha es el emisor del certificado.
	* @return				Resultado de la verificación. TRUE : la clave pública del CA verifica la firma del certificado. 
	* FALSE : la clave pública del CA no verifica la firma del certificado.
	* @throws ExcepcionCertificado Expectional CertificadoException
	*/
	public boolean comprobarEmisor(Certificado pObjCertEmisor) throws ExcepcionCertificado 
	{
		boolean lBolRes;
		PublicKey lObjKey;

		lBolRes=false;
		try {
			lObjKey=pObjCertEmisor.getClavePublica();
			this.aObjCertificado.verify(lObjKey);
			lBolRes=true;
		}
		catch(InvalidKeyException e) {
			lBolRes=false;
		}
		catch (Exception e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(9);
			lObjExcepcion.setDescripcionError("No se ha podido comprobar la autenticidad del emisor del certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString()+"comprobarEmisor(Certificado)");
			throw(lObjExcepcion);
		}
		return(lBolRes);
	}

	/**
	* Método que comprueba que un certificado de CA, suministrado en formato DER, es el CA emisor del certificado.
	* @param pBytCertEmisor	Certificado de CA que se sospecha es el emisor del certificado, suministrado en formato DER.
	* @return				Resultado de la verificación. TRUE : la clave pública del CA verifica la firma del certificado. 
	* FALSE : la clave pública del CA no verifica la firma del certificado.
	* @throws ExcepcionCertificado Expectional CertificadoException
	*/
	public boolean comprobarEmisor(byte[] pBytCertEmisor) throws ExcepcionCertificado 
	{
		Certificado lObjCertPadre;
		boolean lBolRes;

		lObjCertPadre=new Certificado(pBytCertEmisor);
		lBolRes=this.comprobarEmisor(lObjCertPadre);
		return(lBolRes);
	}

	/**
	* Método que comprueba que un certificado de CA, suministrado a partir de un fichero, es el CA emisor del certificado.
	* @param pStrRutaCertEmisor	Nombre del fichero que contiene el certificado de CA que se sospecha es el emisor del certificado.
	* @return				Resultado de la verificación. TRUE : la clave pública del CA verifica la firma del certificado. 
	* FALSE : la clave pública del CA no verifica la firma del certificado.
	* @throws ExcepcionCertificado Expectional CertificadoException
	*/
	public boolean comprobarEmisor(String pStrRutaCertEmisor) throws ExcepcionCertificado 
	{
		Certificado lObjCertPadre;
		boolean lBolRes;

		lObjCertPadre=new Certificado(pStrRutaCertEmisor);
		lBolRes=this.comprobarEmisor(lObjCertPadre);
		return(lBolRes);
	}

	/**
	* Método que comprueba utilizando el directorio si el certificado se encuentra revocado o no.
	* @return				Resultado de la verificación. TRUE/FALSE
	* @throws ExcepcionDirectorio Expectional DirectorioException
	* @throws ExcepcionPoliticaPKI Expectional PoliticaPKIException
	*/
	public boolean estaRevocado() throws ExcepcionDirectorio, ExcepcionPoliticaPKI 
	{
		int i;
		Certificado lObjCertPadre;
		OCSP lObjOCSP;
		int lIntEstado;
		Directorio lObjDirectorio;
		CRL lObjCRL;
		boolean lBolRevocado;
		Vector lObjVector;
		boolean lBolFalloOCSP;
		CertificateFactory certFactory;
		URL crlURL;
		InputStream crlStream;
		String lStrCDP;
		CRL lCRL_from_CDP;
		X509CRL lObjX509CRL;

		lObjCertPadre=null;
		lObjDirectorio=new Directorio();
		lBolRevocado=false;
		i=0;
		lBolFalloOCSP=false;
		try {
			lObjCertPadre=lObjDirectorio.getCACert(this);
			lObjOCSP=new OCSP(this, lObjCertPadre);
			lIntEstado=lObjOCSP.comprobarEstadoCertificado();
			if (lIntEstado==OCSP.ESTADO_VALIDO) 
				lBolRevocado=false;
			else
				lBolRevocado=true;
		}
		catch(ExcepcionOCSP e) {
			lBolFalloOCSP=true;
		}
		catch (ExcepcionDirectorio nfEx) {
			lBolFalloOCSP=true;
		}
		if (lBolFalloOCSP) {
			try {
				certFactory=CertificateFactory.getInstance("X.509", "BC");
				try {
					lStrCDP=this.getCDP_URL();
					crlURL = new URL(lStrCDP);
					crlStream = crlURL.openStream();
					lObjX509CRL=(X509CRL)certFactory.generateCRL(crlStream);
					if (lObjCertPadre==null)
						lObjCertPadre=lObjDirectorio.getCACert(this);
					lObjX509CRL.verify(lObjCertPadre.getClavePublica());
					lCRL_from_CDP=new CRL(lObjX509CRL);
					lBolRevocado=lCRL_from_CDP.contieneCert(this);
				}
				catch(ExcepcionCertificado e) {
					lStrCDP=this.getCDP_DN();
					if (!lStrCDP.startsWith("CN")) 
						lStrCDP=Utilidades.invertirDN(lStrCDP);
					lObjVector=lObjDirectorio.getCRLs(lStrCDP);
					while ((i<lObjVector.size())&&(lBolRevocado==false)) {
						lObjCRL=(CRL) lObjVector.get(i);
						lBolRevocado=lObjCRL.contieneCert(this);
						i++;
					}
				}
			}
			catch (CertificateException exCER) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exCER.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch (NoSuchProviderException exNSP) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exNSP.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch(ExcepcionCertificado exC) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exC.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch (MalformedURLException exMF) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exMF.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch (IOException exMF) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exMF.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch (CRLException exCRL) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("Esta funcionalidad no está disponible en esta versión del API.");
				lObjExcepcion.setDescripcionErrorNativo(exCRL.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
			catch (GeneralSecurityException exGS) {
				ExcepcionDirectorio lObjExcepcion=new ExcepcionDirectorio();
				lObjExcepcion.setCodigoError(0);
				lObjExcepcion.setDescripcionError("No se ha podido verificar la firma de la CRL.");
				lObjExcepcion.setDescripcionErrorNativo(exGS.toString()+" estaRevocado()");
				throw(lObjExcepcion);
			}
		}
		return(lBolRevocado);
	}

	/**
	* Método que comprueba que el certificado es un certificado válido. Es decir:
	* - Está dentro de su periodo de validez (notBefore y notAfter)
	* - No está revocado
	* - Está firmado por un certificado válido y en su periodo de validez, recorriendo la cadena hasta un certificado autofirmado.
	* @return				Resultado de la verificación. TRUE/FALSE
	* @throws ExcepcionCertificado Expectional CertificadoException
	* @throws ExcepcionPoliticaPKI Expectional PoliticaPKIException
	* @throws ExcepcionDirectorio Expectional DirectorioException
	*/
	public boolean esValido() throws ExcepcionCertificado, ExcepcionPoliticaPKI, ExcepcionDirectorio 
	{
		Certificado lObjCertPadre;
		Certificado lObjCert;
		Directorio miLDAP;
		boolean lBolResultado;
		boolean lBolVerifica;
		boolean lBolRevocado;
		boolean lBolTerminar;

		lBolResultado=false;
		lBolVerifica=false;
		lBolRevocado=true;
		lBolTerminar=false;
		lObjCert=this;

		if (this.comprobarPeriodoValidezCertificado()!=Certificado.VALIDO) {
			lBolTerminar=true;
			lBolResultado=false;
		}

		while (lBolTerminar==false) {
			if (lObjCert.estaAutoFirmado()) {

				lBolVerifica=lObjCert.comprobarEmisor(lObjCert);
				lBolRevocado=lObjCert.estaRevocado();
				if ((lBolRevocado==false)&&(lBolVerifica==true)) {
					lBolResultado=true;
					lBolTerminar=true;
				}
				else {
					lBolResultado=false;
					lBolTerminar=true;
				}
			}
			else {
				miLDAP=new Directorio();
				lObjCertPadre=miLDAP.getCACert(lObjCert);
				lBolVerifica=lObjCert.comprobarEmisor(lObjCertPadre);
				if (lBolVerifica) {   
					lBolRevocado=lObjCert.estaRevocado();
				}
				if (lBolVerifica&&(!lBolRevocado)&&(lObjCertPadre.comprobarPeriodoValidezCertificado()==Certificado.VALIDO)) {
					lObjCert=lObjCertPadre;
				}
				else {
					lBolResultado=false;
					lBolTerminar=true;
				}
			}
		}
		return(lBolResultado);
	}

	/**
	* Método que genera el FingerPrint del certificado.
	* @return	FingerPrint del certificado
	*/
	public String getFingerPrint() {
		MessageDigest lObjHashMaker;
		byte[] lBytesHash;
		byte[] lBytesHash_HEX;
		String lStrHash;
		
		try {
			lObjHashMaker=MessageDigest.getInstance("SHA1");
			lBytesHash=lObjHashMaker.digest(aObjCertificado.getEncoded());
			lBytesHash_HEX=Hex.encode(lBytesHash);
			lStrHash=new String(lBytesHash_HEX);
			return(lStrHash.toUpperCase());
		} catch (CertificateEncodingException e0) {
			e0.printStackTrace();
			return("");
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
			return("");
		}
	}

	public String getIdPolitica() throws ExcepcionCertificado 
	{
		byte[] lBytExtension;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		Enumeration lObjEnum2;
		DERObjectIdentifier lObjOID;

		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.CertificatePolicies.getId());
			if (lBytExtension==null)
				return("");
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER = new ASN1InputStream(lObjInput);
			lObjInput = new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER = new ASN1InputStream(lObjInput);
			lObjEnum = ((ASN1Sequence)lObjDER.readObject()).getObjects();
			
			lObjEnum2 = ((ASN1Sequence)lObjEnum.nextElement()).getObjects();
			lObjOID = (DERObjectIdentifier)lObjEnum2.nextElement();
			return(lObjOID.getId());
		}	catch (IOException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			throw(lObjExcepcion);			
		}
	}

	public String getNombreRepresentante() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getNombre());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}

	public String getNombreEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String nombre;
			int i = 1;
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_NOMBRE_" + i);
				while (lStrOID != null) 
				{
	                nombre = this.getElementSubjectAltName(lStrOID);
	                if (nombre != null) 
	                    return nombre;
	                else
	                {
	                    i += 1; 
	                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_NOMBRE_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(17);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el nombre del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getApellidosRepresentante() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getApellidos());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}
	
	public String getApellidosEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID1;
			String lStrOID2;
			String apellido1;
			String apellido2;
			int i = 1;
			
			try 
			{
				lStrOID1 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO1_" + i);
				lStrOID2 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO2_" + i);
				while ((lStrOID1 != null) && (lStrOID2 != null)) 
				{
	                apellido1 = this.getElementSubjectAltName(lStrOID1);
	                apellido2 = this.getElementSubjectAltName(lStrOID2);
	                if ((apellido1 != null) && (apellido2 != null)) 
	                    return apellido1 + " " + apellido2;
	                else
	                {
	                    i += 1; 
	                	lStrOID1 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO1_" + i);
	                	lStrOID2 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO2_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(18);
				lObjExcepcion.setDescripcionError("No se han podido obtener los apellidos del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	

	public String getApellido1Representante() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getApellido1());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getApellido1EmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID1;
			String apellido1;
			int i = 1;
			
			try 
			{
				lStrOID1 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO1_" + i);
				while (lStrOID1 != null) 
				{
	                apellido1 = this.getElementSubjectAltName(lStrOID1);
	                if (apellido1 != null) 
	                    return apellido1;
	                else
	                {
	                    i += 1; 
	                	lStrOID1 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO1_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(18);
				lObjExcepcion.setDescripcionError("No se han podido obtener los apellidos del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getApellido2Representante() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getApellido2());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getApellido2EmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID2;
			String apellido2;
			int i = 1;
			
			try 
			{
				lStrOID2 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO2_" + i);
				while (lStrOID2 != null) 
				{
	                apellido2 = this.getElementSubjectAltName(lStrOID2);
	                if (apellido2 != null) 
	                    return apellido2;
	                else
	                {
	                    i += 1; 
	                	lStrOID2 = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_APELLIDO2_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(18);
				lObjExcepcion.setDescripcionError("No se han podido obtener los apellidos del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getCIFEntidad() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getNIF());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getCIFEntidadEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String cif;
			int i = 1;
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_CIF_" + i);
				while (lStrOID != null) 
				{
	                cif = this.getElementSubjectAltName(lStrOID);
	                if (cif != null) 
	                    return cif;
	                else
	                {
	                    i += 1; 
	                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_CIF_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(20);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el cif de la entidad suscriptora del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getNombreEntidad() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) 
			return(this.getCommonName());
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getNombreEntidadEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String nombre;
			int i = 1;
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_ORGANIZACION_" + i);
				while (lStrOID != null) 
				{
	                nombre = this.getElementSubjectAltName(lStrOID);
	                if (nombre != null) 
	                    return nombre;
	                else
	                {
	                    i += 1; 
	                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_ORGANIZACION_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(21);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el nombre de la entidad suscriptora del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	

	/**
	* Método que comprueba que el certificado es de tipo Entidad.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo
	* @throws ExcepcionCertificado Expectional CertificadoException 
	*/
	public boolean esCertificadoDeEntidad() throws ExcepcionCertificado
	{
		boolean lBolRes=false;
		try {
			String certOID=this.getOIDCertificatePolicies();
			String lStrOID;
			int i=1;
			lStrOID = Utilidades.obtenerValorPropiedad("OID_ENTIDAD_"+i);
			while ((!lBolRes)&&(lStrOID != null)) {
				lBolRes=certOID.startsWith(lStrOID);
				i++;
				lStrOID = Utilidades.obtenerValorPropiedad("OID_ENTIDAD_"+i);
			}				
			return (lBolRes);
		} catch (ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			throw(lObjExcepcion);
		}
	}
	
	/**
	* Método que comprueba que el certificado es de tipo Ciudadano.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo
	* @throws ExcepcionCertificado Expectional CertificadoException 
	*/
	public boolean esCertificadoDeCiudadano() throws ExcepcionCertificado
	{
		boolean lBolRes=false;
		try {
			String certOID=this.getOIDCertificatePolicies();
			String lStrOID;
			int i=1;
			lStrOID = Utilidades.obtenerValorPropiedad("OID_CIUDADANO_"+i);
			while ((!lBolRes)&&(lStrOID != null)) {
				lBolRes=certOID.startsWith(lStrOID);
				i++;
				lStrOID = Utilidades.obtenerValorPropiedad("OID_CIUDADANO_"+i);
			}				
			return (lBolRes);
		} catch (ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			throw(lObjExcepcion);
		}
	}


	/**
	* Método que comprueba que el certificado es de tipo Aplicacion.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo
	* @throws ExcepcionCertificado Expectional CertificadoException 
	*/
	public boolean esCertificadoDeAplicacion() throws ExcepcionCertificado
	{
		boolean lBolRes=false;
		try {
			String certOID=this.getOIDCertificatePolicies();
			String lStrOID;
			int i=1;
			lStrOID = Utilidades.obtenerValorPropiedad("OID_APLICACION_"+i);
			while ((!lBolRes)&&(lStrOID != null)) {
				lBolRes=certOID.startsWith(lStrOID);
				i++;
				lStrOID = Utilidades.obtenerValorPropiedad("OID_APLICACION_"+i);
			}				
			return (lBolRes);
		} catch (ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			throw(lObjExcepcion);
		}
	}
	
	/**
	* Método que comprueba que el certificado es de tipo Empleado público.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo
	* @throws ExcepcionCertificado Expectional CertificadoException 
	*/
	public boolean esCertificadoDeEmpleadoPublico() throws ExcepcionCertificado
	{
		boolean lBolRes=false;
		try {
			String certOID=this.getOIDCertificatePolicies();
			String lStrOID;
			int i=1;
			lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_"+i);
			while ((!lBolRes)&&(lStrOID != null)) {
				lBolRes=certOID.startsWith(lStrOID);
				i++;
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_"+i);
			}				
			return (lBolRes);
		} catch (ExcepcionUtilidades e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			throw(lObjExcepcion);
		}
	}
	
	/**
	* Método para obtener el OID de tipo incluido en el Certificado.
	*/
	private String getOIDCertificatePolicies() throws ExcepcionCertificado
	{
		byte[] lBytExtension;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		Enumeration lObjEnum2;
		DERObjectIdentifier lObjOID;

		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.CertificatePolicies.getId());
			if (lBytExtension==null)
				return("");
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER = new ASN1InputStream(lObjInput);
			lObjInput = new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER = new ASN1InputStream(lObjInput);
			lObjEnum = ((ASN1Sequence)lObjDER.readObject()).getObjects();
			
			lObjEnum2 = ((ASN1Sequence)lObjEnum.nextElement()).getObjects();
			lObjOID = (DERObjectIdentifier)lObjEnum2.nextElement();
			return(lObjOID.getId());
		}	catch (IOException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(12);
			lObjExcepcion.setDescripcionError("No se ha podido obtener el tipo del Certificado.");
			lObjExcepcion.setDescripcionErrorNativo(e.getMessage());			
			throw(lObjExcepcion);			
		}
	}

	public String getNIFRepresentante() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEntidad()) {
			return(this.getObjetoNif());
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}
	
	public String getNIFEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String nif;
			int i = 1; 
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_NIF_" + i);
				while (lStrOID != null) 
				{
	                nif = this.getElementSubjectAltName(lStrOID);
	                if (nif != null) 
	                    return nif;
	                else
	                {
	                    i += 1; 
	                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_NIF_" + i);
	                }
			    }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(11);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el NIF del Certificado.");
				throw(lObjExcepcion);            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	

	/**
	* Método que comprueba que el certificado es de tipo Firma.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo; sin extensión KeyUsage no restringe su uso y es TRUE
	*/
	public boolean esCertificadoFirma()
	{
		boolean[] keyUsage=aObjCertificado.getKeyUsage();

        if (keyUsage==null||keyUsage[0]) return true;
        else return false;    
	}
	
	/**
	* Método que comprueba que el certificado es de tipo Encriptación.
	* @return		TRUE / FALSE en función de que sea o no de ese tipo; sin extensión KeyUsage no restringe su uso y es TRUE
	*/
	public boolean esCertificadoCifrado()
	{
		boolean[] keyUsage=aObjCertificado.getKeyUsage();

        if (keyUsage==null||keyUsage[3]||keyUsage[2]) return true;
        else return false;
	}

	/**
	* Método para obtener la lista de OIDs de Enhanced Key Usage, Extended Key Usage .
	* @return		Lista de OIDs de propósitos de uso del certificado.
	* @throws ExcepcionCertificado Expectional CertificadoException 
	*/
	public List getExtendedKeyUsage() throws ExcepcionCertificado
	{
		try {
			return(this.aObjCertificado.getExtendedKeyUsage());
		} catch (CertificateParsingException e) {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}

	public String getCargoEmpleadoPublico() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String cargo;
			int i = 1; 
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_PUESTO_" + i);
				while (lStrOID != null) 
				{
	                cargo = this.getElementSubjectAltName(lStrOID);
	                if (cargo != null) 
	                    return cargo;
	                else
	                {
	                    i += 1; 
	                        lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_PUESTO_" + i);
	                }
			    }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(22);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el cargo del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	public String getNumIdentificacionPersonal() throws ExcepcionCertificado 
	{
		if (this.esCertificadoDeEmpleadoPublico()) 
		{
			String lStrOID;
			String numero;
			int i = 1;
			
			try 
			{
				lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_RCP_" + i);
				while (lStrOID != null) 
				{
	                numero = this.getElementSubjectAltName(lStrOID);
	                if (numero != null) 
	                    return numero;
	                else
	                {
	                    i += 1; 
	                    lStrOID = Utilidades.obtenerValorPropiedad("OID_EMPLEADO_PUBLICO_RCP_" + i);
	                }
                }
            }
            catch(ExcepcionUtilidades e) {
				ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
				lObjExcepcion.setCodigoError(23);
				lObjExcepcion.setDescripcionError("No se ha podido obtener el número de identificación personal del suscriptor del certificado.");
				throw(lObjExcepcion);
            }
  			return null;
		}
		else {
			ExcepcionCertificado lObjExcepcion=new ExcepcionCertificado();
			lObjExcepcion.setCodigoError(16);
			lObjExcepcion.setDescripcionError("El certificado no es compatible con la propiedad solicitada.");
			throw(lObjExcepcion);
		}
	}	
	
	
	/**
	* Método para obtener el NIF en el certificado de entidad.
	* @return Cadena con el NIF del Certificado.
	*/
	private String getObjetoNif() {
		String lStrCadenaRetorno = "";
		byte[] lBytExtension;
		DERTaggedObject lObjTagged;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		Enumeration lObjEnum;
		ASN1Sequence lObjSeq;
		DERSet lObjSetNombre;
		ASN1Sequence lSeqNombre;
		DERObjectIdentifier lDERIdent;

		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER= new ASN1InputStream(lObjInput);
			lObjInput= new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER= new ASN1InputStream(lObjInput);
			lObjEnum=((ASN1Sequence)lObjDER.readObject()).getObjects();
            lObjTagged = null;
			while(lObjEnum.hasMoreElements()) {
				lObjTagged=(DERTaggedObject) lObjEnum.nextElement();
			}
			lObjSeq = (ASN1Sequence) lObjTagged.getObject();
			lObjSetNombre = (DERSet) lObjSeq.getObjectAt(1);
			lSeqNombre = (ASN1Sequence) lObjSetNombre.getObjectAt(0);
			lDERIdent = (DERObjectIdentifier) lSeqNombre.getObjectAt(0);
				if (lDERIdent.getId().equals("0.9.2342.19200300.100.1.1")) {
					DERPrintableString lObjCadena = (DERPrintableString) lSeqNombre.getObjectAt(1);				
					lStrCadenaRetorno =lObjCadena.getString();
				}
			}
			catch(java.io.IOException e) {
				lStrCadenaRetorno = "";
			}
			catch (ClassCastException e) {
				lStrCadenaRetorno = "";
			}
		
		return lStrCadenaRetorno;
	}

   	/** 
    * Crea un certificado a partir de otro, regenerándolo a partir de su codificación
    * con la factoría de certificados del proveedor BC.
    * 
    * @param pObjCertOriginal Certificado a normalizar
    *
    * @return Un X509Certificate
    * @throws java.security.cert.CertificateEncodingException
    * @throws java.security.NoSuchProviderException
    * @throws java.security.cert.CertificateException
    * @throws IOException
    */
    private X509Certificate normalizar(X509Certificate pObjCertOriginal) 
    throws java.security.cert.CertificateEncodingException, 
           java.security.NoSuchProviderException, 
           java.security.cert.CertificateException, 
           java.io.IOException {
    	
        
        byte[] bytes = pObjCertOriginal.getEncoded();
        
        ByteArrayInputStream bits = new ByteArrayInputStream(bytes);

        // the certificate factory for further normalize tasks
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        
        X509Certificate lObjCertNormalizado = ((X509Certificate)cf.generateCertificate(bits));
        
        bits.close();

        return lObjCertNormalizado;
    }
    
    /**
     * Obtiene el elemento de la extensión SubjectAlternativeName asociado el OID indicado.
     * 
     * @param oid OID del elemento a obtener
     * 
     * @return Valor del elemento
     */
    private String getElementSubjectAltName(final String oid) {
        
        byte[] lBytExtension;
		DERTaggedObject element;
		ByteArrayInputStream lObjInput;
		ASN1InputStream lObjDER;
		ASN1Sequence obj;
		DERSequence seq;
		DERSet set;
		DERObjectIdentifier derID;
		DERPrintableString derString;

		try {
			lBytExtension=this.aObjCertificado.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
			lObjInput= new ByteArrayInputStream(lBytExtension);
			lObjDER= new ASN1InputStream(lObjInput);
			lObjInput= new ByteArrayInputStream(((ASN1OctetString)lObjDER.readObject()).getOctets());
			lObjDER= new ASN1InputStream(lObjInput);
			element = (DERTaggedObject) ((ASN1Sequence)lObjDER.readObject()).getObjectAt(1);
			obj = (ASN1Sequence) element.getObject();
			for (int i = 0; i < obj.size(); i++) {
				set = (DERSet) obj.getObjectAt(i);
				seq = (DERSequence) set.getObjectAt(0);
				derID = (DERObjectIdentifier) seq.getObjectAt(0);
				if (derID.getId().equals(oid)) {
					derString = (DERPrintableString) seq.getObjectAt(1);
					return derString.getString();
				}
			}
			return null;
		} catch(java.io.IOException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
    }
    
}
