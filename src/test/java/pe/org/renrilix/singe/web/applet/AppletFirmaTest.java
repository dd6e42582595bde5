/*
 * End-to-end tests of AppletFirma, run through PruebaEnVisor. crearToken runs stubs/token.sh twice
 * to build a token in target/token with PIN 123456 holding the keys "firmante" and "vencido", and
 * stores the document for idp 7. Each test starts the applet, types the PIN into its dialog and
 * drives the Firmar, Cargar Certificados or Cancelar button. It then checks the dialog messages,
 * which page function was called (hideApp or cancelApp) and what the server received.
 */
package pe.org.renrilix.singe.web.applet;

import static org.junit.Assert.*;

import java.io.File;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pe.org.renrilix.firmadigital.signature.verify.VerificadorFirmas;
import pe.org.renrilix.firmadigital.util.UtilFile;

/** AppletFirma with the token stand-in: SoftHSM, PIN 123456, keys "firmante" and "vencido". */
public class AppletFirmaTest extends PruebaEnVisor {

	static final String PIN = "123456";
	static final byte[] PARTE = "Parte 7: documento a firmar".getBytes();

	@BeforeClass
	public static void crearToken() throws Exception {
		// rm -rf first, so every run starts from an empty token; the && chain makes any failing
		// step give a non-zero exit code.
		Process token = new ProcessBuilder("bash", "-c", "rm -rf target/token && bash stubs/token.sh target/token "
				+ PIN + " && bash stubs/token.sh target/token " + PIN + " vencido -startdate -2y -validity 30")
				.inheritIO().start();
		assertEquals(0, token.waitFor());
		// The server answers getArchivo.php?idp=7 with this file from the documentos folder.
		UtilFile.guardarArchivo(PARTE, new File(documentos, "7").getPath());
	}

	JFrame iniciarConPIN(String idp, String pin) throws Exception {
		// The applet asks for the PIN while starting, so responder types it before esperar can
		// return the frame.
		FutureTask<JFrame> inicio = iniciar(AppletFirma.class.getName(), "/sitio/www/firma.php", "idp=" + idp, "token=abc123");
		responder(pin);
		return esperar(inicio);
	}

	JButton boton(String texto) {
		for (JButton boton : buscar(ventana, JButton.class))
			if (boton.getText().equals(texto))
				return boton;
		throw new AssertionError("no hay boton " + texto);
	}

	/**
	 * Reads every item of the first combo box found, which lists the token's aliases.
	 */
	List<Object> alias() {
		JComboBox combo = buscar(ventana, JComboBox.class).get(0);
		List<Object> alias = new ArrayList<Object>();
		for (int i = 0; i < combo.getItemCount(); i++)
			alias.add(combo.getItemAt(i));
		return alias;
	}

	/** Clicks Firmar with the alias chosen, confirms, and answers the dialogs that follow. */
	String firmar(String alias, int dialogos) throws Exception {
		buscar(ventana, JComboBox.class).get(0).setSelectedItem(alias);
		// invokeLater, because the click opens modal dialogs that would block the calling thread;
		// responder(null) then accepts the confirmation.
		SwingUtilities.invokeLater(boton("Firmar")::doClick);
		responder(null);
		String mensajes = "";
		// Each further dialog's message is collected, one per line, so tests can match what the
		// user was shown.
		for (int i = 0; i < dialogos; i++)
			mensajes += responder(null) + "\n";
		return mensajes;
	}

	@Test
	public void inicioListaLasLlavesDelTokenYMuestraFirmar() throws Exception {
		iniciarConPIN("7", PIN);
		assertTrue(alias().contains("firmante") && alias().contains("vencido"));
		assertTrue(boton("Firmar").isVisible());
	}

	@Test
	public void pinErradoDejaFirmarOculto() throws Exception {
		// The provider is named "SunPKCS11-" plus the configured name Token; logging out of an
		// earlier session makes the next load check the PIN again.
		Provider token = Security.getProvider("SunPKCS11-Token");
		if (token != null)
			((AuthProvider) token).logout();
		FutureTask<JFrame> inicio = iniciar(AppletFirma.class.getName(), "/sitio/www/firma.php", "idp=7");
		responder("000000");
		// A wrong PIN ends in the applet's transmission error message, and start still completes.
		assertEquals("Error al transmitir la data", responder(null));
		esperar(inicio);
		assertFalse(boton("Firmar").isVisible());
	}

	@Test
	public void firmarSubeLaFirmaDelDocumentoYOcultaElApplet() throws Exception {
		iniciarConPIN("7", PIN);
		assertTrue(firmar("firmante", 1).contains("satisfactoriamente"));
		esperarPagina("hideApp");

		// Opens the token through the same provider to read the certificate of the alias that
		// signed.
		KeyStore ks = KeyStore.getInstance("PKCS11", Security.getProvider("SunPKCS11-Token"));
		ks.load(null, PIN.toCharArray());
		// The uploaded parte-firmado.pdf holds a raw SHA256withRSA signature of PARTE, which is
		// verified against that certificate.
		byte[] firma = UtilFile.leerArchivo(new File(recibidos, "parte-firmado.pdf").getPath());
		assertTrue(new VerificadorFirmas().verificar(PARTE, firma, ks.getCertificate("firmante").getEncoded(), "SHA256withRSA"));
		// The idp form field was stored under its field name.
		assertEquals("7", new String(UtilFile.leerArchivo(new File(recibidos, "idp").getPath())));
	}

	@Test
	public void firmaRechazadaPorElServidorAvisaYSeCancela() throws Exception {
		// This context is more specific than "/", so only uploads under /rechazo are answered
		// ERROR; the body is read fully before replying.
		servidor.createContext("/rechazo/www/operaciones/ticket/tramite/firma/setArchivo.php", intercambio -> {
			intercambio.getRequestBody().readAllBytes();
			// Length 5 matches the bytes of "ERROR".
			intercambio.sendResponseHeaders(200, 5);
			intercambio.getResponseBody().write("ERROR".getBytes());
			intercambio.close();
		});
		FutureTask<JFrame> inicio = iniciar(AppletFirma.class.getName(), "/rechazo/www/firma.php", "idp=7", "token=abc123");
		responder(PIN);
		esperar(inicio);
		assertEquals("No se Pudo responder la solicitud ...\n", firmar("firmante", 1));
		esperarPagina("cancelApp");
	}

	@Test
	public void sinDocumentoNadaSeSubeYSeCancela() throws Exception {
		iniciarConPIN("99", PIN);
		// idp 99 has no document, so the server's empty answer leads to two dialogs.
		assertTrue(firmar("firmante", 2).contains("No se pudo recuperar archivo"));
		esperarPagina("cancelApp");
		assertEquals(0, recibidos.list().length);
	}

	@Test
	public void certificadoVencidoNoFirmaYSeCancela() throws Exception {
		iniciarConPIN("7", PIN);
		// Signing with the "vencido" key is refused with a certificate error before anything is
		// uploaded.
		assertEquals("Error con el certificado\n", firmar("vencido", 1));
		esperarPagina("cancelApp");
		assertEquals(0, recibidos.list().length);
	}

	@Test
	public void cargarCertificadosVuelveAListarYSePuedeFirmar() throws Exception {
		iniciarConPIN("7", PIN);
		// Cargar Certificados asks for the PIN again and refills the combo; the alias check runs
		// on the event thread.
		SwingUtilities.invokeLater(boton("Cargar Certificados")::doClick);
		responder(PIN);
		SwingUtilities.invokeAndWait(() -> assertTrue(alias().contains("firmante")));
		assertTrue(firmar("firmante", 1).contains("satisfactoriamente"));
		esperarPagina("hideApp");
		assertTrue(new File(recibidos, "parte-firmado.pdf").isFile());
	}

	@Test
	public void cancelarAvisaALaPagina() throws Exception {
		iniciarConPIN("7", PIN);
		// Clicked through invokeLater so the test thread is free to poll for cancelApp.
		SwingUtilities.invokeLater(boton("Cancelar")::doClick);
		esperarPagina("cancelApp");
	}
}
