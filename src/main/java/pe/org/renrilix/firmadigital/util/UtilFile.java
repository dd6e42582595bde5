package pe.org.renrilix.firmadigital.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilFile {


	public static byte[] leerArchivo(String fileIn)throws FileNotFoundException,IOException {
		byte[] datos = null;
		InputStream entrada = new FileInputStream(fileIn);
		datos =  new byte[entrada.available()];
		entrada.read(datos);
		entrada.close();
		return datos;
	}


	/**
	 * Creates the file, or truncates an existing one, then writes every byte in a single call.
	 */
	public static void guardarArchivo(byte[] datos,String fileOut)throws FileNotFoundException,IOException {
		OutputStream salida;
		salida = new FileOutputStream(fileOut);
		salida.write(datos);
		salida.close();
	}


	/**
	 * Obtiene el path de la carpeta temporal del sistema, sin la barra final
	 * que pueda traer System.getProperty("java.io.tmpdir").
	 *
	 * @return	El path de la carpeta temporal del sistema.
	 */
	public static String getTempPath()
	{
		// Drops only one trailing separator, either slash or backslash: "/tmp/" gives "/tmp",
		// "C:\Temp\" gives "C:\Temp".
		String strTempPath = System.getProperty("java.io.tmpdir");
		if(	strTempPath.lastIndexOf("/") == strTempPath.length()-1 ||
			strTempPath.lastIndexOf("\\") == strTempPath.length()-1 )
		{
			strTempPath = strTempPath.substring(0,strTempPath.length()-1);
		}
		return strTempPath;
	}
}
