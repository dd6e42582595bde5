/*
 * STAND-IN for the site's server, which the applets talk to: a small HTTP server on 127.0.0.1.
 *
 *   java -cp ... stubs.ServidorSitio PORT DOCUMENTS_FOLDER OUTPUT_FOLDER
 *
 * - .../getArchivo.php?idp=N answers the bytes of the file DOCUMENTS_FOLDER/N, and an empty answer
 *   when there is none (UIFirmaDigital fetches the document to sign).
 * - Any multipart post, such as .../setArchivo.php?idp=N (UIFirmaDigital uploads the signature),
 *   .../index.php?solicitud=guardar (UITransferirArchivo uploads the .sxw and .pdf) or
 *   general.Util.EnviarArchivo's, has each part stored in OUTPUT_FOLDER, a file part under its file
 *   name and a text part under its field name, and is answered "OK"; index.php answers "OK" only
 *   when both files "sxw" and "pdf" arrived.
 * Each request is reported on standard output.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServidorSitio implements HttpHandler {

	private final File documentos;
	private final File salida;

	public ServidorSitio(File documentos, File salida) {
		this.documentos = documentos;
		this.salida = salida;
	}

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Servidor del sitio en http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer iniciar(int puerto, File documentos, File salida) throws IOException {
		salida.mkdirs();
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", new ServidorSitio(documentos, salida));
		servidor.start();
		return servidor;
	}

	public void handle(HttpExchange intercambio) throws IOException {
		String ruta = intercambio.getRequestURI().getPath();
		String consulta = intercambio.getRequestURI().getQuery();
		List<String> recibidos = new ArrayList<String>();
		byte[] respuesta;
		try {
			if (ruta.endsWith("/getArchivo.php")) {
				File documento = new File(documentos, consulta.replaceAll(".*\\bidp=([^&]*).*", "$1"));
				respuesta = documento.isFile() ? Files.readAllBytes(documento.toPath()) : new byte[0];
				recibidos.add(documento.getName() + (documento.isFile() ? "" : " (no existe)"));
			} else {
				FileItemIterator partes = leerPartes(intercambio);
				while (partes != null && partes.hasNext()) {
					FileItemStream parte = partes.next();
					String nombre = parte.isFormField() ? parte.getFieldName() : new File(parte.getName()).getName();
					Files.copy(parte.openStream(), new File(salida, nombre).toPath(), StandardCopyOption.REPLACE_EXISTING);
					recibidos.add(parte.getFieldName() + "=" + nombre);
				}
				boolean completo = !ruta.endsWith("/index.php")
						|| recibidos.stream().filter(r -> r.startsWith("sxw=") || r.startsWith("pdf=")).count() == 2;
				respuesta = (completo ? "OK" : "ERROR").getBytes();
			}
		} catch (FileUploadException e) {
			respuesta = ("ERROR " + e.getMessage()).getBytes();
		}
		System.out.println("Servidor: " + intercambio.getRequestMethod() + " " + intercambio.getRequestURI()
				+ " " + recibidos + " -> " + respuesta.length + " bytes");
		intercambio.sendResponseHeaders(200, respuesta.length == 0 ? -1 : respuesta.length);
		OutputStream cuerpo = intercambio.getResponseBody();
		cuerpo.write(respuesta);
		cuerpo.close();
	}

	/** The parts of a multipart post, or null for any other request. */
	private static FileItemIterator leerPartes(final HttpExchange intercambio) throws FileUploadException, IOException {
		UploadContext contexto = new UploadContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return intercambio.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return -1;
			}

			public long contentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return intercambio.getRequestBody();
			}
		};
		if (!String.valueOf(contexto.getContentType()).startsWith("multipart/"))
			return null;
		return new FileUpload().getItemIterator(contexto);
	}
}
