package gva.ideas;

import gva.ideas.excepciones.ExcepcionUtilidades;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
* Funciones de apoyo comunes a las clases de la librería.
*/
public class Utilidades
{
	/**
	* Fichero de propiedades de la librería, buscado en el classpath.
	*/
	private static final String FICHERO_PROPIEDADES = "/ideas.properties";

	/**
	* Propiedades ya leídas del fichero; se leen una sola vez.
	*/
	private static Properties propiedades;

	/**
	* Añade el proveedor BouncyCastle si aún no está registrado.
	*/
	public static synchronized void insertarProveedorBouncy()
	{
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	* Lee el contenido completo de un fichero.
	* @param pStrRuta Ruta del fichero.
	* @return Contenido del fichero.
	* @exception ExcepcionUtilidades si el fichero no se puede leer.
	*/
	public static byte[] cargarInformacion(String pStrRuta) throws ExcepcionUtilidades
	{
		try {
			return(Files.readAllBytes(Paths.get(pStrRuta)));
		}
		catch(IOException e) {
			ExcepcionUtilidades lObjExcepcion=new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(1);
			lObjExcepcion.setDescripcionError("No se ha podido leer el fichero " + pStrRuta + ".");
			lObjExcepcion.setDescripcionErrorNativo(e.toString());
			throw(lObjExcepcion);
		}
	}

	/**
	* Escribe un array de bytes en un fichero, sustituyendo su contenido.
	* @param pStrRuta Ruta del fichero.
	* @param pBytDatos Datos a escribir.
	* @exception ExcepcionUtilidades si el fichero no se puede escribir.
	*/
	public static void guardarInformacion(String pStrRuta, byte[] pBytDatos) throws ExcepcionUtilidades
	{
		try {
			Files.write(Paths.get(pStrRuta), pBytDatos);
		}
		catch(IOException e) {
			ExcepcionUtilidades lObjExcepcion=new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(2);
			lObjExcepcion.setDescripcionError("No se ha podido escribir el fichero " + pStrRuta + ".");
			lObjExcepcion.setDescripcionErrorNativo(e.toString());
			throw(lObjExcepcion);
		}
	}

	/**
	* Invierte el orden de los componentes (RDN) de un DN: "C=ES,O=X,CN=Y" pasa a "CN=Y,O=X,C=ES".
	* @param pStrDN DN a invertir.
	* @return DN con sus componentes en orden inverso.
	*/
	public static String invertirDN(String pStrDN)
	{
		List<String> lObjItems = separarDN(pStrDN);
		StringBuilder lStrInvertido = new StringBuilder();
		for (int i = lObjItems.size() - 1; i >= 0; i--) {
			lStrInvertido.append(lObjItems.get(i));
			if (i > 0)
				lStrInvertido.append(',');
		}
		return(lStrInvertido.toString());
	}

	/**
	* Obtiene el valor del primer componente de un tipo determinado de un DN.
	* @param pStrItem Tipo del componente (CN, OU, O, C...).
	* @param pStrDN DN del que extraerlo.
	* @return Valor del componente, o cadena vacía si el DN no lo contiene.
	*/
	public static String ExtraerItemDN(String pStrItem, String pStrDN)
	{
		String[] lStrValores = ExtraerItemsDN(pStrItem, pStrDN);
		return(lStrValores.length > 0 ? lStrValores[0] : "");
	}

	/**
	* Obtiene los valores de todos los componentes de un tipo determinado de un DN.
	* @param pStrItem Tipo del componente (CN, OU, O, C...).
	* @param pStrDN DN del que extraerlos.
	* @return Valores de los componentes, en el orden en que aparecen.
	*/
	public static String[] ExtraerItemsDN(String pStrItem, String pStrDN)
	{
		List<String> lObjValores = new ArrayList<String>();
		for (String lStrRDN : separarDN(pStrDN)) {
			int lIntIgual = lStrRDN.indexOf('=');
			if (lIntIgual > 0 && lStrRDN.substring(0, lIntIgual).trim().equalsIgnoreCase(pStrItem))
				lObjValores.add(lStrRDN.substring(lIntIgual + 1).trim());
		}
		return(lObjValores.toArray(new String[0]));
	}

	/**
	* Divide una cadena por un separador literal.
	* @param pStrCadena Cadena a dividir.
	* @param pStrSeparador Separador (se toma tal cual, no como expresión regular).
	* @return Partes de la cadena, incluidas las vacías.
	*/
	public static String[] SplitToArray(String pStrCadena, String pStrSeparador)
	{
		return(pStrCadena.split(Pattern.quote(pStrSeparador), -1));
	}

	/**
	* Lee una propiedad del fichero ideas.properties del classpath.
	* @param pStrClave Clave de la propiedad.
	* @return Valor de la propiedad, o null si no está definida.
	* @exception ExcepcionUtilidades si el fichero de propiedades no se puede leer.
	*/
	public static synchronized String obtenerValorPropiedad(String pStrClave) throws ExcepcionUtilidades
	{
		if (propiedades != null)
			return(propiedades.getProperty(pStrClave));
		Properties lObjPropiedades = new Properties();
		try (InputStream lObjEntrada = Utilidades.class.getResourceAsStream(FICHERO_PROPIEDADES)) {
			if (lObjEntrada == null)
				throw new IOException("No se encuentra " + FICHERO_PROPIEDADES + " en el classpath");
			lObjPropiedades.load(lObjEntrada);
			propiedades = lObjPropiedades;
		}
		catch(IOException e) {
			ExcepcionUtilidades lObjExcepcion=new ExcepcionUtilidades();
			lObjExcepcion.setCodigoError(3);
			lObjExcepcion.setDescripcionError("No se ha podido leer el fichero de propiedades de la librería.");
			lObjExcepcion.setDescripcionErrorNativo(e.toString());
			throw(lObjExcepcion);
		}
		return(lObjPropiedades.getProperty(pStrClave));
	}

	/**
	* Separa un DN en sus componentes por las comas que no están escapadas.
	*/
	private static List<String> separarDN(String pStrDN)
	{
		List<String> lObjItems = new ArrayList<String>();
		int lIntInicio = 0;
		for (int i = 0; i < pStrDN.length(); i++) {
			char c = pStrDN.charAt(i);
			if (c == '\\')
				i++;
			else if (c == ',') {
				lObjItems.add(pStrDN.substring(lIntInicio, i).trim());
				lIntInicio = i + 1;
			}
		}
		lObjItems.add(pStrDN.substring(lIntInicio).trim());
		return(lObjItems);
	}
}
