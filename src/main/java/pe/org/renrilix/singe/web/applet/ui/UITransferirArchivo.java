/*
 * Swing panel that shows a title, a status line and a progress bar while a worker thread uploads
 * two temp-directory files named after the applet's "control" parameter (.sxw and .pdf). The
 * upload also carries the "token" parameter and goes to index.php under the page's base URL. The
 * text the server returns decides the outcome: "OK" leads to the page's JavaScript function
 * Guardar, and any failure leads to Cerrar. The panel must be built with the applet constructor
 * before Iniciar, because run reads the applet's parameters and URL. Progress runs on a 0 to 20
 * scale through the steps 2, 5, 7, 9, 15, 18 and 20.
 */
package pe.org.renrilix.singe.web.applet.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import pe.org.renrilix.singe.web.applet.Envio;
import pe.org.renrilix.singe.web.applet.general.Util;

@SuppressWarnings("serial")
public class UITransferirArchivo extends JPanel implements Runnable {
	/**
	 * Source of parameters, base URL and the JavaScript window; it stays null with the no-argument
	 * constructor.
	 */
	private Envio applet;

	/**
	 * Set to true only by the applet constructor; it gates console output of debug text and stack
	 * traces.
	 */
	private boolean blnDebug;

	private JLabel lblEstado;
	private JLabel lblTitulo;
	private JProgressBar pbProgreso;

	public UITransferirArchivo() {
		initComponents();
	}

	private void ActualizarEstado(String strMensaje, int intProgress) {
		lblEstado.setText(strMensaje);
		pbProgreso.setValue(intProgress);
	}

	public UITransferirArchivo(Envio applet) {
		initComponents();

		this.blnDebug = true;
		this.applet = applet;
		lblEstado.setText("Iniciando proceso...");
		// Stays indeterminate until run switches the bar to the fixed 0 to 20 scale.
		pbProgreso.setIndeterminate(true);
	}

	public void Iniciar() {
		// Running the upload on its own thread lets the applet's start() return while the panel
		// keeps painting.
		new Thread(this).start();
	}

	private void initComponents() {
		lblEstado = new JLabel();
		pbProgreso = new JProgressBar();
		lblTitulo = new JLabel();

		this.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		this.setPreferredSize(new Dimension(550, 140));

		lblEstado.setFont(new Font("DejaVu Sans", Font.BOLD, 12));
		lblEstado.setText("Iniciando Transferencia...");

		lblTitulo.setFont(new Font("DejaVu Sans", Font.BOLD, 12));
		lblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitulo.setText("TRANSFERENCIA DE DOCUMENTOS SINGE");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(Alignment.LEADING).addComponent(
									lblTitulo, GroupLayout.DEFAULT_SIZE, 461,
									Short.MAX_VALUE).addComponent(lblEstado,
									Alignment.TRAILING,
									GroupLayout.DEFAULT_SIZE, 461,
									Short.MAX_VALUE).addComponent(pbProgreso,
									GroupLayout.DEFAULT_SIZE, 461,
									Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup().addContainerGap().addComponent(
								lblTitulo, GroupLayout.PREFERRED_SIZE, 27,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED). addComponent(lblEstado,
								GroupLayout.PREFERRED_SIZE, 37,
								GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(pbProgreso,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap(20,
								Short.MAX_VALUE)));
	}

	/**
	 * The modal dialog blocks the worker thread until the user dismisses it. After that, the
	 * page's Cerrar function is called. Each failure path in run calls this and then returns.
	 */
	private void Error(String DescripcionAmigable, String DescripcionDebug) {
		javax.swing.JOptionPane.showMessageDialog(this, DescripcionAmigable,
				"Error", JOptionPane.ERROR_MESSAGE);
		if (blnDebug) {
			System.out.println("--> " + DescripcionDebug);
		}
		ocultarApplet(false);
	}

	public void run() {
		String strRespuesta = "";
		pbProgreso.setIndeterminate(false);
		pbProgreso.setMaximum(20);
		ActualizarEstado("Preparando datos", 2);
		boolean exito = false;

		String strToken = applet.getParameter("token");
		String strNumeroControl = applet.getParameter("control");
		// Token
		if (strToken == null) {
			Error("Parámetros incorrectos...", "Token nulo");
			return;
		}

		if (strToken.length() == 0) {
			Error("Parámetros incorrectos...", "Token sin caracteres");
			return;
		}

		// Example: temp path "/tmp" and control "123" give "/tmp/123.sxw" and "/tmp/123.pdf".
		String strDocFileAbsolutePath = Util.getTempPath()
				+ System.getProperty("file.separator") + strNumeroControl
				+ ".sxw";

		String strPdfFileAbsolutePath = Util.getTempPath()
				+ System.getProperty("file.separator") + strNumeroControl
				+ ".pdf";

		HttpClient httpclient = new DefaultHttpClient();
		try {

			File objDocFile = new File(strDocFileAbsolutePath);

			File objPdfFile = new File(strPdfFileAbsolutePath);

			File objTempDir = new File(Util.getTempPath());
			// Rejects control values such as "../x" that resolve outside the temp directory.
			// getCanonicalPath may throw IOException, which the catch below reports.
			if (!estaDentroDe(objTempDir, objDocFile) || !estaDentroDe(objTempDir, objPdfFile)) {
				Error("Parámetros incorrectos...", "Número de control no válido: " + strNumeroControl);
				return;
			}

			if (!objDocFile.exists()) {
				Error("Archivo no encontrado...", "El archivo "
						+ strDocFileAbsolutePath + " no fue encontrado.");
				return;
			}

			if (!objPdfFile.exists()) {
				Error("Archivo no encontrado...", "El archivo "
						+ strPdfFileAbsolutePath + " no fue encontrado.");
				return;
			}

			ActualizarEstado("Carga de archivos culminado", 5);

			String strUri = applet.obtenerURL() + "/index.php?solicitud=guardar&intCoTickServ=" + strNumeroControl;

			ActualizarEstado("Ubicando destino...", 7);
			HttpPost httppost = new HttpPost(strUri);

			FileBody binDoc = new FileBody(objDocFile);
			FileBody binPdf = new FileBody(objPdfFile);
			StringBody token = new StringBody(strToken);
			StringBody code = new StringBody(strNumeroControl);
			// The server receives four parts: both files under "sxw" and "pdf", the token, and the
			// control number under "codigo".
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("sxw", binDoc);
			reqEntity.addPart("pdf", binPdf);
			reqEntity.addPart("token", token);
			reqEntity.addPart("codigo", code);

			httppost.setEntity(reqEntity);

			ActualizarEstado("Transfiriendo...", 9);
			// Blocks until the server answers. Only the body text, not the status code, decides
			// success.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			ActualizarEstado("Transferencia concluída", 15);

			if (resEntity != null) {
				InputStream objInputStream = response.getEntity().getContent();
				// The leading '\0' appended on the first pass is removed later by trim()
				int input = 0;
				// Each byte becomes one char, so a body of "OK\n" builds "\0OK\n".
				while (input != -1) {
					strRespuesta += (char) input;
					input = objInputStream.read();
				}
				ActualizarEstado("Verificando datos enviados...", 18);
				resEntity.consumeContent();
			}
			// Trimming removes the leading '\0' and any newlines. With no entity the string stays
			// "" and fails the check.
			strRespuesta = strRespuesta.trim();

			// Compared without regard to case, so "ok" also counts as success.
			if (strRespuesta.equalsIgnoreCase("OK")) {
				ActualizarEstado("Operación culminada exitosamente!", 20);
				javax.swing.JOptionPane.showMessageDialog(this,"¡Proceso culminado exitosamente!", "Transferencia culminada", javax.swing.JOptionPane.INFORMATION_MESSAGE);
				exito = true;
			} else {
				Error("El archivo no pudo ser enviado, vuelva a intentarlo mas tarde...", "Se recibe: " + strRespuesta + ", longitud: " + strRespuesta.length());
				return;
			}
		} catch (Exception ex) {
			// Every exception, including I/O and path errors, is shown with the same generic
			// message.
			Error("Parámetros incorrectos...", "Excepción: " + ex.getMessage());
			if (blnDebug)
				ex.printStackTrace();
			return;
		} finally {
			// Closes the connection and any response stream left open, on every path.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached only after the "OK" branch, since every failure returns earlier, so exito is
		// true here.
		ocultarApplet(exito);

	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The separator is added before the
	 * prefix test so that "/tmpx/a" is not taken as inside "/tmp", and the base directory itself
	 * does not count as inside.
	 */
	private static boolean estaDentroDe(File base, File archivo) throws IOException {
		String strBase = base.getCanonicalPath();
		String strArchivo = archivo.getCanonicalPath();
		String strPrefijo = strBase.endsWith(File.separator) ? strBase : strBase + File.separator;
		return strArchivo.startsWith(strPrefijo);
	}

	/**
	 * Calls the page's Guardar or Cerrar with no arguments. Errors, for example when no JavaScript
	 * bridge is present, are printed and ignored.
	 */
	private void ocultarApplet(boolean exito) {
		try {
			JSObject jsRoot = JSObject.getWindow(applet);
			if (exito)
				jsRoot.call("Guardar", null);
			else
				jsRoot.call("Cerrar", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
