/*
 * Reads a whole input file into bytes, passes them to ClienteTerminus.enviarXML and writes the
 * returned string to an output file. Each failure prints a message or stack trace and ends the
 * program, so the output file is created only after the send succeeds.
 */
package es.miviro.terminus.cliente;

import es.miviro.terminus.FirmaCEHE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FirmaYEnvia {

	public static void main(String[] args){
		
		if(args.length != 2){
			System.out.println("La llamada a esta clase debe tener dos parámetros: el path al fichero que se ha de firmar y el path del fichero en el que se guarda la salida.");
			return;
		}
		String pathFichero = args[0];
		String pathSalida = args[1];
		File fileSalida = new File(pathSalida);
		// Checked before reading or sending, so a folder path fails before the input is sent.
		if(fileSalida.isDirectory()){
			System.out.println("Error: el path del fichero de salida que ha elegido es una carpeta. Por favor, cambie este parámetro y vuelva a intentarlo.");
			return;
		}
		
		FileInputStream fileIS = null;
		byte[] xml = null;
		try{
			fileIS = new FileInputStream(pathFichero);
			xml = FirmaCEHE.inputStreamToByteArray(fileIS);
		}
		catch(Exception e){
			System.out.println("No se puede leer el fichero de entrada " + pathFichero + ": " + e.getMessage());
			return;
		}
		finally {
			// fileIS stays null when opening fails, so close runs only on an opened stream.
			if (fileIS != null) {
			      try { fileIS.close(); } catch (Exception e) { }
			}
		}
		
		String resultado = null;
		try{
			resultado = ClienteTerminus.enviarXML(xml);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		// Si no ha habido problemas enviando el XML, vamos haciendo la salida...
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(fileSalida);
			// getBytes uses the platform default charset, so output encoding depends on the
			// machine.
			fos.write(resultado.getBytes());
		}catch(Exception e){
			System.out.println("No se puede escribir el fichero de salida en " + pathSalida + ": " + e.getMessage());
			return;
		}
		finally {
			if (fos != null) {
			      try { fos.close(); } catch (Exception e) { }
			}
		}
		
	}

}
