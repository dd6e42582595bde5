/*
 * Tests of the Envio applet and of Util.EnviarArchivo against the server that PruebaEnVisor
 * starts. crearArchivos points java.io.tmpdir at a new folder holding 1234.sxw, 1234.pdf and a
 * 5678.sxw without a pdf, so control 1234 is complete and 5678 is not. Each test checks the dialog
 * text, the page function called and the files the server stored.
 */
package pe.org.renrilix.singe.web.applet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import pe.org.renrilix.firmadigital.util.UtilFile;
import pe.org.renrilix.singe.web.applet.general.Util;

/** Envio uploads control 1234's .sxw and .pdf from the temp folder. */
public class EnvioTest extends PruebaEnVisor {

	static File temporal;

	@BeforeClass
	public static void crearArchivos() throws Exception {
		temporal = Files.createTempDirectory("envio").toFile();
		// Set before any applet starts, because Envio reads its files from the temp folder.
		System.setProperty("java.io.tmpdir", temporal.getPath());
		UtilFile.guardarArchivo("documento 1234".getBytes(), temporal + "/1234.sxw");
		UtilFile.guardarArchivo("%PDF 1234".getBytes(), temporal + "/1234.pdf");
		UtilFile.guardarArchivo("solo sxw".getBytes(), temporal + "/5678.sxw");
	}

	String leer(String nombre) throws Exception {
		return new String(UtilFile.leerArchivo(new File(recibidos, nombre).getPath()));
	}

	@Test
	public void envioSubeAmbosArchivosYGuarda() throws Exception {
		iniciar(Envio.class.getName(), "/sitio/envio/pagina.php", "control=1234", "token=abc123");
		assertEquals("¡Proceso culminado exitosamente!", responder(null));
		esperarPagina("Guardar");
		// The server stored each part by name: the two files under their file names, and token and
		// codigo as text fields.
		assertEquals("documento 1234", leer("1234.sxw"));
		assertEquals("%PDF 1234", leer("1234.pdf"));
		assertEquals("abc123", leer("token"));
		assertEquals("1234", leer("codigo"));
	}

	@Test
	public void sinTokenNoEnviaYCierra() throws Exception {
		iniciar(Envio.class.getName(), "/sitio/envio/pagina.php", "control=1234");
		assertEquals("Parámetros incorrectos...", responder(null));
		esperarPagina("Cerrar");
		// Without a token nothing is posted, so the recibidos folder stays empty.
		assertEquals(0, recibidos.list().length);
	}

	@Test
	public void sinArchivoPdfNoEnviaYCierra() throws Exception {
		iniciar(Envio.class.getName(), "/sitio/envio/pagina.php", "control=5678", "token=abc123");
		assertEquals("Archivo no encontrado...", responder(null));
		esperarPagina("Cerrar");
		assertEquals(0, recibidos.list().length);
	}

	@Test
	public void enviarArchivoSubeElArchivoYElToken() throws Exception {
		assertTrue(Util.EnviarArchivo(temporal + "/1234.pdf", "http://127.0.0.1:" + puerto + "/sitio/recibir.php", "abc123"));
		assertEquals("%PDF 1234", leer("1234.pdf"));
		assertEquals("abc123", leer("token"));
		// A post to port 1 is expected to fail, and EnviarArchivo must then return false rather
		// than throw.
		assertFalse(Util.EnviarArchivo(temporal + "/1234.pdf", "http://127.0.0.1:1/sitio/recibir.php", "abc123"));
	}
}
