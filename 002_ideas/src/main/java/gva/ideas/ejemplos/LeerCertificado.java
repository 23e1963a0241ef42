/*
 * Command-line demo that loads one DER certificate named by the single argument and prints each
 * value Certificado reports, one line per field. Every read goes through mostrar, so a read that
 * throws prints the exception text in place of the value, and the fields after it are still shown.
 */
package gva.ideas.ejemplos;

import gva.ideas.Certificado;

/**
* Ejemplo de uso de la librería: muestra lo que Certificado lee de un certificado en formato DER.
*/
public class LeerCertificado
{
	private interface Consulta
	{
		Object leer() throws Exception;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1) {
			System.out.println("Uso: LeerCertificado fichero.cer");
			return;
		}
		// A failing constructor is not caught, so it ends main with the exception.
		Certificado lObjCert = new Certificado(args[0]);
		mostrar("DN", () -> lObjCert.getDN());
		mostrar("Emisor", () -> lObjCert.getCADN());
		mostrar("Número de serie", () -> lObjCert.getNumeroSerie());
		mostrar("Huella SHA-1", () -> lObjCert.getFingerPrint());
		// The type checks run in this fixed order, and the policy id is shown only when none of
		// them matches.
		mostrar("Tipo", () -> lObjCert.esCertificadoDeEntidad() ? Certificado.CERTIFICADO_ENTIDAD
				: lObjCert.esCertificadoDeCiudadano() ? Certificado.CERTIFICADO_CIUDADANOS
				: lObjCert.esCertificadoDeAplicacion() ? Certificado.CERTIFICADO_APLICACION
				: lObjCert.esCertificadoDeEmpleadoPublico() ? Certificado.CERTIFICADO_EMPLEADO_PUBLICO
				: "desconocido (" + lObjCert.getIdPolitica() + ")");
		mostrar("Periodo", () -> lObjCert.toX509().getNotBefore() + " - " + lObjCert.toX509().getNotAfter()
				+ ": " + lObjCert.comprobarPeriodoValidez());
		mostrar("Revocado", () -> lObjCert.estaRevocado());
		mostrar("Válido", () -> lObjCert.esValido());
	}

	private static void mostrar(String pStrCampo, Consulta pObjConsulta)
	{
		Object lObjValor;
		try {
			lObjValor = pObjConsulta.leer();
		}
		catch(Exception e) {
			lObjValor = e.toString();
		}
		System.out.println(pStrCampo + ": " + lObjValor);
	}
}
