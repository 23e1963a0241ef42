package es.miviro.terminus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CEHEFile
{

	byte[] _ficheroCompleto;
	int _firstIndexSeparadorFicheroDatos;
	int _lastIndexSeparadorFicheroDatos;
	int _firstIndexSeparadorFirma;
	int _lastIndexSeparadorFirma;
	byte[] _dataFile;
	byte[] _signature;
	
	/**
	 * Constructor.
	 * 	Al no tener nada asociado, lo inicializa y pone todas las variables a valor inicial.
	 */
	public CEHEFile()
	{
		// Both tags are empty in this template, so getDataFile and getSignature return null until
		// values are set. It is already lowercase, so corregirFichero is not needed.
		String contenidoArray = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><xml><FICHERO></FICHERO><FIRMA_FICHERO><FIRMA></FIRMA></FIRMA_FICHERO></xml>";
		_ficheroCompleto = contenidoArray.getBytes();
		getIndices();
		_dataFile = null;
		_signature = null;
	}

	/**
	 * Constructor.
	 * @param is : un argumento del tipo InputStream.
	 * 			   Se podría emplear para cargar el fichero CEHE.
	 */
	public CEHEFile(InputStream is)
	{
		// The stream is read to its end and closed.
		createCEHEFile(inputStreamToByteArray(is));
	}

	/**
	 * Constructor.
	 * @param contenido : array de bytes con todo el contenido del fichero CEHE.
	 */
	public CEHEFile(byte[] contenido)
	{
		createCEHEFile(contenido);
	}
	
	/**
	 * Inicializa a partir de un array de bytes,
	 *  en el cual parsea el fichero recuperando los indices donde estan los tags.
	 * @param contenido
	 */
	public void createCEHEFile(byte[] contenido)
	{
		_ficheroCompleto = contenido;
		// Tags must be normalised before the indices are taken, and the indices must be recomputed
		// whenever _ficheroCompleto changes.
		corregirFichero();
		getIndices();
		_dataFile = null;
		_signature = null;
	}
	
	/**
	 * Metodo que corrige el fichero, poniendo en minusculas los tags <?xml, <xml y </xml>
	 */
	public void corregirFichero()
	{
		try
		{
			String contenidoArray = new String(_ficheroCompleto, "ISO-8859-1");
			// The lowercased copy is only for case-insensitive search. Its indices match the bytes
			// because ISO-8859-1 maps one byte to one char.
			String contenidoArrayMinusculas = contenidoArray.toLowerCase();
			
			int _inicioTagXML = contenidoArrayMinusculas.indexOf("<?xml");
			// Bytes are rewritten in place, so the array passed to createCEHEFile is itself
			// modified. A tag that is absent (indexOf gives -1) is left as it is.
			if (_inicioTagXML != -1) {
				_ficheroCompleto[_inicioTagXML] = "<" .getBytes()[0];
				_ficheroCompleto[_inicioTagXML+1]="?".getBytes()[0];
				_ficheroCompleto[_inicioTagXML+2]="x".getBytes()[0];
				_ficheroCompleto[_inicioTagXML+3]="m".getBytes()[0];
				_ficheroCompleto[_inicioTagXML+4]="l".getBytes()[0];
			}
			
			// The +1 skips '<' so only "xml" is rewritten.
			int _inicioXML = contenidoArrayMinusculas.indexOf("<xml")+1;
			if (_inicioXML != 0) {
				_ficheroCompleto[_inicioXML+0]="x".getBytes()[0];
				_ficheroCompleto[_inicioXML+1]="m".getBytes()[0];
				_ficheroCompleto[_inicioXML+2]="l".getBytes()[0];
			}
			
			// The +2 skips "</".
			int _finXML = contenidoArrayMinusculas.indexOf("</xml>")+2;
			if (_finXML != 1) {
				_ficheroCompleto[_finXML+0]="x".getBytes()[0];
				_ficheroCompleto[_finXML+1]="m".getBytes()[0];
				_ficheroCompleto[_finXML+2]="l".getBytes()[0];
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public void getIndices()
	{
		// These String indices are used as byte offsets into _ficheroCompleto: ISO-8859-1 decodes
		// every byte to exactly one char, whatever the platform's default charset.
		String contenidoArray = new String(_ficheroCompleto, java.nio.charset.StandardCharsets.ISO_8859_1);
		String contenidoArrayMinusculas = contenidoArray.toLowerCase();
		// Obtencion del indice de inicio/final de FICHERO DATOS
		_firstIndexSeparadorFicheroDatos = contenidoArrayMinusculas.indexOf("<fichero>")+8;
		_lastIndexSeparadorFicheroDatos = contenidoArrayMinusculas.indexOf("</fichero>");
		// Obtencion del indice de inicio/final de FICHERO FIRMA
		_firstIndexSeparadorFirma = contenidoArrayMinusculas.indexOf("<firma>")+6;
		_lastIndexSeparadorFirma = contenidoArrayMinusculas.indexOf("</firma>");		
	}
	
	
	/**
	 * Establece el fichero de datos a partir de un array de bytes.
	 * @param dataFile
	 */
	public void setDataFile ( byte[] dataFile )
	{
		// Stored by reference. Once set, it takes precedence over the embedded content in
		// getDataFile and in every output, while _ficheroCompleto and its indices stay unchanged.
		_dataFile=dataFile;
	}

	/**
	 * Establece la firma a partir de un array de bytes.
	 * @param signature
	 */
	public void setSignature ( byte[] signature )
	{
		// Stored by reference, and takes precedence over the embedded signature.
		_signature=signature;
	}
	
	/**
	 * Obtiene la firma,
	 * 		en primer lugar, si hay alguna firma asociada, te la devuelve.
	 * 		en segundo lugar, si la firma estaba localizada en el fichero CEHE, la recupera del fichero original.
	 * 		en tercer lugar, no hay firma, y se devuelve null.
	 * @return : el array de bytes con la firma.
	 */
	public byte[] getSignature()
	{
		if ( _signature != null )
			return _signature;
		else
		{
			if(_firstIndexSeparadorFirma + 1 < _lastIndexSeparadorFirma && _firstIndexSeparadorFirma >= 0  && _lastIndexSeparadorFirma >= 0 )
				return copy(_ficheroCompleto, _firstIndexSeparadorFirma + 1 ,_lastIndexSeparadorFirma - 1);
			else
				return null;			
		}
	}
		
	/**
	 * Obtiene el fichero de datos,
	 * 		en primer lugar, si hay algun fichero de datos asociado, te lo devuelve.
	 * 		en segundo lugar, si el fichero de datos estaba localizado en el fichero CEHE, lo recupera del fichero original.
	 * 		en tercer lugar, no hay fichero de datos, y se devuelve null.
	 * @return : array de bytes con el fichero de datos.
	 */
	public byte[] getDataFile()
	{
		
		if (_dataFile != null)
			return _dataFile;
		else
		{
			if(_firstIndexSeparadorFicheroDatos + 1 < _lastIndexSeparadorFicheroDatos && _firstIndexSeparadorFicheroDatos >= 0  && _lastIndexSeparadorFicheroDatos >= 0 )
				return copy(_ficheroCompleto, _firstIndexSeparadorFicheroDatos + 1 ,_lastIndexSeparadorFicheroDatos - 1);
			else
				return null;
		}
	}

	/**
	 * Devuelve true o false si el fichero contiene o no firma.
	 * @return : true o false si el fichero contiene o no firma.
	 */
	public boolean isSigned()
	{
        // A signature counts only if the embedded content between the firma tags exceeds 2499
        // bytes, or if one was set with setSignature.
        if(_firstIndexSeparadorFirma + 2500 < _lastIndexSeparadorFirma && _firstIndexSeparadorFirma >= 0  && _lastIndexSeparadorFirma >= 0 
           || (_signature != null))
        {
            return true;
        }
        else
        {
            return false;
        }
		
	}

	/**
	 * Obtiene el fichero completo,
	 * 		en primer lugar, comprueba si hay algun dato/firma asociado.
	 * 		en segundo lugar, hay o no fichero dentro del fichero CEHE original.
	 * @return : array de bytes con el fichero completo.
	 */
	public byte[] getCompleteFile()
	{
		
	    System.out.println("Completo con firma");
		byte[] completeFile = null;

		
		// Picks the layout by whether </firma> was found when the indices were last computed.
		if ( _lastIndexSeparadorFirma != -1 )
			completeFile = getCompleteFileConFirma();
		else
			completeFile = getCompleteFileSinFirma();

		return completeFile;
	
	}
	/**
	 * Obtiene el fichero completo,
	 * 		en primer lugar, comprueba si hay algun dato/firma asociado.
	 * 		en segundo lugar, hay o no fichero dentro del fichero CEHE original.
	 * @return : array de bytes con el fichero completo.
	 */
	public byte[] getCompleteFileConFirma()
	{
		byte[] newFicheroCompleto = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		try
		{
			this.escribeFicheroConFirma(out);
			this.escribeFicheroFirma(out);
			newFicheroCompleto = out.toByteArray();
		}
		catch (java.lang.Exception ex)
		{
			throw new RuntimeException(ex);
		}
		return newFicheroCompleto;
		
	}
	
	public byte[] getCompleteFileSinFirma()
	{
		byte[] newFicheroCompleto = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		try
		{
			this.escribeFicheroyFirma(out);			
			newFicheroCompleto = out.toByteArray();
		}
		catch (java.lang.Exception ex)
		{
			throw new RuntimeException(ex);
		}
		return newFicheroCompleto;

	}	
	
	/**
	 * Escribe en el outputstream el contenido del fichero hasta el tag <firma> incluido.
	 * @param out : el outputstream para escribir el contenido del fichero.
	 */
	public void escribeFicheroConFirma ( ByteArrayOutputStream out ) 
	{
		try
		{
			// Fichero
			if ( _dataFile != null ) {
					// The +1 includes the '>' of <fichero>.
					out.write(_ficheroCompleto,0,_firstIndexSeparadorFicheroDatos+1); // Primero el inicio del fichero solo con cabeceras y tags (hasta el tag <fichero> incluido).
					out.write(_dataFile);	// Segundo, el fichero.
					// Length runs from the '<' of </fichero> to the '>' of <firma>, both included,
					// hence the +1.
					out.write(_ficheroCompleto, _lastIndexSeparadorFicheroDatos, (_firstIndexSeparadorFirma-_lastIndexSeparadorFicheroDatos+1)); // Tercero el fin del fichero (desde el tag </fichero> incluido hasta el tag <firma> incluido).
			}
			else
			{
					out.write(_ficheroCompleto,0,_firstIndexSeparadorFirma+1); // El inicio del fichero original (hasta el tag <firma> incluido).
			}
		}
		  catch (java.lang.Exception ex)
		 {
			throw new RuntimeException(ex);
		 }
	}


	/**
	 * Must follow escribeFicheroConFirma on the same stream, which stops right after the '>' of
	 * <firma>.
	 */
	public void escribeFicheroFirma ( ByteArrayOutputStream out ) 
	{
		try
		{
				// Tercero la firma, si la hay (el contenido entre los tags <firma> y </firma>).
				
				if ( _signature != null )
				{
					out.write(_signature);
					// Writes from the '<' of </firma> to the end, so the embedded signature is
					// dropped and the new one takes its place.
					out.write( _ficheroCompleto, _lastIndexSeparadorFirma,(_ficheroCompleto.length-_lastIndexSeparadorFirma)); // Cuarto el fin del fichero (desde el tag </firma> incluido hasta el final).
				}
				else
					out.write( _ficheroCompleto, _firstIndexSeparadorFirma + 1, (_ficheroCompleto.length - _firstIndexSeparadorFirma - 1) ); // El resto del fichero original (desde despues del tag <firma> hasta el final).
				
		}
		catch (java.lang.Exception ex)
		 {
			throw new RuntimeException(ex);
		 }		
	}
	
	/**
	 * Escribe en el outputstream con el contenido del fichero completo.
	 * @param out : el outputstream para escribir el contenido del fichero.
	 */
	public void escribeFicheroyFirma ( ByteArrayOutputStream out )
	{
		try
		{
			
			// Fichero
			if ( _dataFile != null ) {
				
				    out.write(_ficheroCompleto,0,_firstIndexSeparadorFicheroDatos+1); // Primero el inicio del fichero solo con cabeceras y tags (hasta el tag <fichero> incluido).
					out.write(_dataFile);	// Segundo, el fichero.
					
					// 10 is the length of "</fichero>". The rest of the output is rebuilt from
					// here, so anything after </fichero> in the original is replaced.
					out.write( _ficheroCompleto, _lastIndexSeparadorFicheroDatos, 10 ); // El tag </fichero> (10 caracteres).
					System.out.println("aqui4 "+_lastIndexSeparadorFicheroDatos);
					System.out.println(out.toString());
					
					if (isSigned())
						{
						    
						    System.out.print("aqui:");
						    System.out.println(new String(_ficheroCompleto));
						    // Tercero la firma, si la hay (desde el tag <firma> incluido hasta el tag </firma> incluido).
						    out.write("<FIRMA_FICHERO><FIRMA>".getBytes());

						    out.write(getSignature());


						    out.write("</FIRMA></FIRMA_FICHERO></xml>".getBytes());
							
						}
					else
						{

						System.out.println("aqui2");
						System.out.println(new String(_ficheroCompleto));
						// Skips the 10 bytes of "</fichero>" that were already written, then
						// copies everything to the end of the original.
						out.write( _ficheroCompleto, _lastIndexSeparadorFicheroDatos+10, (_ficheroCompleto.length-_lastIndexSeparadorFicheroDatos)-10); // El resto del fichero original (desde despues del tag </fichero> hasta el final).
						}														
			}
			
			else if(isSigned())
						{
						// Includes the whole "</fichero>" tag, 10 bytes past its start. Everything
						// after it is rebuilt below with uppercase tags.
						out.write(_ficheroCompleto,0,_lastIndexSeparadorFicheroDatos+10); // Primero el inicio del fichero original (hasta el tag </fichero> incluido).
					    // Tercero la firma, si la hay (desde el tag <firma> incluido hasta el tag </firma> incluido).
					    out.write("<FIRMA_FICHERO><FIRMA>".getBytes());

					    out.write(getSignature());


					    out.write("</FIRMA></FIRMA_FICHERO></xml>".getBytes());
						}
			else
						{
					    out.write(_ficheroCompleto,0,_ficheroCompleto.length);
						}
						
		}
		catch (java.lang.Exception ex)
		 {
			throw new RuntimeException(ex);
		 }
	}


	/*====================================================
	 * 		CONVERSIONES INTERNAS A BYTES
	 * ===================================================
	 */


		
	/**
	 * Funcion para copiar partes de un array, cogiendo los indices.
	 * @param array : array con los datos de donde sacar la parte copiada.
	 * @param first : indice de donde comenzar a copiar.
	 * @param last : indice de donde terminar de copiar.
	 * @return : devuelve un array de bytes con la parte del array original.
	 */
	private byte[] copy ( byte[] array, int first, int last )
	{
		
		// first and last are both inclusive, so the result has last - first + 1 bytes, and first
		// == last yields one byte.
		if ( first > last )
		{
			throw new RuntimeException("El indice inicial no puede ser mayor que el final " + first + " " + last);
		}
		else if ( first < 0 || last < 0)
		{
			throw new RuntimeException("Los indices no puedes ser menores que 0 " + first + " " + last);
		}
		else if ( first >= array.length   || last >= array.length )
		{
			throw new RuntimeException("Los indices no puedes ser mayores o iguales que el tama\u00f1o del array " + array.length + first + " " + last);
		}
		else
		{
			// El "1" es para incluir el ultimo caracter
			byte[] newArray = new byte[last-first+1];
			
			for ( int i=0; i < newArray.length; i++ )
			{
				newArray[i] = array[first+i];
			}
			return newArray;
		}
	}
		
	/**
	 * Pasa el contenido de un InputStream a un array de bytes.
	 * @param is : inputstream con el archivo que se desea pasar a un array de bytes.
	 * @return : devuelve un array de bytes con el contenido del inputstream.
	 */
	private byte[] inputStreamToByteArray ( InputStream is )
	{
		ByteArrayOutputStream baos = null;
		InputStream in = new BufferedInputStream( is );
		int BUFFER_SIZE = 4096;
		byte[] buffer = new byte[BUFFER_SIZE];

		try
		{
			// If reading fails, what was read up to that point is not returned: the error is.
			baos = new ByteArrayOutputStream();
			for (int bytesRead; (bytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1;)
			{
				baos.write( buffer, 0, bytesRead );
			}
		}
		catch (java.lang.Exception ex)
		 {
			throw new RuntimeException(ex);
		 }
		finally
		{
			try { in.close(); } catch (java.io.IOException ex) { }
		}
		return baos.toByteArray();		
	}



	/**
	 * Returns the first position at or after lStartPos holding either byte, or -1.
	 */
	private int buscarByteEnArray(byte byteToFind1,byte byteToFind2, int lStartPos )
	{
		int lPos = -1;
		int j;

		try
		{
			if (_ficheroCompleto.length < 0)
				System.out.println("No se permiten indices inferiores menores que 0.");
	        lPos = -1;
	   
	        for (j = lStartPos; j <= _ficheroCompleto.length; j++) {

	        	System.out.print("PRUEBA:");
	        	System.out.println(_ficheroCompleto[j]);
	        	
	            if (_ficheroCompleto[j] == byteToFind1 || _ficheroCompleto[j] == byteToFind2) {
	                lPos = j;
                    System.out.println(lPos); 
                    return lPos;
	            }
	        }
	        return lPos;
		}
		catch (java.lang.Exception ex)
		 {
			new RuntimeException(ex);
		 }		

	        return lPos;
	}

	private int buscaStringEnArray(String cadena)
	{
		int lPosition = 0;
		try
		{
			if(_ficheroCompleto!=null)
			{
				if (_ficheroCompleto.length < 0)
					System.out.println("No se permiten indices inferiores menosres que 0.");

		        byte[] arrToFind1 = cadena.getBytes();

		        byte[] arrToFind2 = cadena.getBytes();

		        int lInitPos = -1;
		        int i = 0;	
		        boolean bSalir = false;

		        while ( !bSalir )
		        {
		        	System.out.println(new String(arrToFind1));

		        	lInitPos = buscarByteEnArray(arrToFind1[lInitPos + 1],arrToFind2[lInitPos + 1], lInitPos+1 );

		        	System.out.print("En la posicion 1ª caracter:");
		        	System.out.println(lInitPos);

		        	if (lInitPos == -1)
		        	{
		        		lPosition = -1;
		        		bSalir = true;
	        			continue;
		        	}
		        	else if (lInitPos + cadena.length()-1 > _ficheroCompleto.length)
		        	{
		        		lPosition = -1;
		        		bSalir = true;
	        			continue;
		        	}
		        	else
		        	{
		        			lPosition = lInitPos;
		        			i = 0;
			        		while ( i <= cadena.length()-1 )
			        		{
			        			if (  _ficheroCompleto[lInitPos+1] == arrToFind1[i+1] || _ficheroCompleto[lInitPos + 1] == arrToFind2[i+1]  )
		        				{
		        					i++;
		        					continue;
		        				}
		        				else
		        				{
				        			System.out.print("Fianliza:");
			        				System.out.println(lInitPos);
			        				System.out.println(i);
			        				lPosition = -1;
			        				break;
		        				}
			        		}
		        			if (lPosition >= 0)
		        				bSalir = true;
		        			else if (lInitPos + 1 > _ficheroCompleto.length)
		        			{
		        				lPosition = -1;
		        				bSalir = true;
				        		continue;
		        			}
		        			else
		        				lInitPos++;
		        	}
		        }

		        return lPosition;
			}
			else
			{
				return -1;
			}
		}	
		catch (java.lang.Exception ex)
		 {
			new RuntimeException(ex);
		 }		
        return lPosition;
	}	

	
}
