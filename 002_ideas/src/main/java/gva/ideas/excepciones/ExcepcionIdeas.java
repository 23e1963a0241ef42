package gva.ideas.excepciones;

/**
* Base común de las excepciones de la librería: un código de error, su descripción
* y, si la hay, la descripción del error nativo que lo provocó.
*/
public class ExcepcionIdeas extends Exception
{
	private int codigoError;
	private String descripcionError;
	private String descripcionErrorNativo;

	public void setCodigoError(int pIntCodigo)
	{
		this.codigoError = pIntCodigo;
	}

	public void setDescripcionError(String pStrDescripcion)
	{
		this.descripcionError = pStrDescripcion;
	}

	public void setDescripcionErrorNativo(String pStrDescripcion)
	{
		this.descripcionErrorNativo = pStrDescripcion;
	}

	public String getMessage()
	{
		String lStrMensaje = "Error " + this.codigoError + ": " + this.descripcionError;
		if (this.descripcionErrorNativo != null)
			lStrMensaje += " (" + this.descripcionErrorNativo + ")";
		return(lStrMensaje);
	}
}
