/*
 * Base class for the applet tests. Once per class it picks a free port, creates the documentos and
 * recibidos folders, starts ServidorSitio on them, and wraps System.out in Eco so every printed
 * byte is also kept in pagina. A test starts an applet with iniciar on a background thread,
 * answers its dialogs with responder and waits with esperar. It then polls pagina with
 * esperarPagina for the "Pagina: name(" lines printed by page calls. Before each test pagina and
 * recibidos are emptied; after it the window is disposed.
 */
package pe.org.renrilix.singe.web.applet;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import stubs.ServidorSitio;
import stubs.VisorApplet;

/**
 * Starts an applet as the viewer does, with the site's server stand-in, answers its dialogs as a
 * user would and reads the page functions it calls, which the JSObject stand-in prints.
 */
public abstract class PruebaEnVisor {

	static final ByteArrayOutputStream pagina = new ByteArrayOutputStream();
	static HttpServer servidor;
	static int puerto;
	static File documentos, recibidos;
	JFrame ventana;

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		// Wrapped only once, because a second Eco would write into the first and copy every line
		// into pagina twice.
		if (!(System.out instanceof Eco))
			System.setOut(new Eco());
		// Binding port 0 gets a free port; the socket is closed so that the server can bind it.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		documentos = Files.createTempDirectory("documentos").toFile();
		recibidos = Files.createTempDirectory("recibidos").toFile();
		servidor = ServidorSitio.iniciar(puerto, documentos, recibidos);
	}

	@AfterClass
	public static void detenerServidor() {
		servidor.stop(0);
	}

	@Before
	public void limpiar() {
		// Reset for each test, so esperarPagina only sees calls made by this test.
		pagina.reset();
		for (File f : recibidos.listFiles())
			f.delete();
	}

	@After
	public void cerrar() {
		if (ventana != null)
			ventana.dispose();
	}

	/** Starts the applet from a background thread, since start() may wait on a dialog. */
	FutureTask<JFrame> iniciar(final String clase, final String ruta, final String... parametros) {
		FutureTask<JFrame> inicio = new FutureTask<JFrame>(new Callable<JFrame>() {
			public JFrame call() throws Exception {
				// ventana is assigned on the starting thread, so cerrar can dispose the frame.
				return ventana = VisorApplet.mostrar(clase, new URL("http://127.0.0.1:" + puerto + ruta), parametros);
			}
		});
		new Thread(inicio).start();
		return inicio;
	}

	JFrame esperar(FutureTask<JFrame> inicio) throws Exception {
		// A failure during start comes back wrapped in ExecutionException; after 30 seconds a
		// TimeoutException is thrown.
		return inicio.get(30, TimeUnit.SECONDS);
	}

	/** Answers the next dialog with its first option, typing pin into its password field if any. */
	String responder(final String pin) throws Exception {
		// Polls all windows every 100 ms for up to 30 s and answers the first showing JDialog.
		for (long fin = System.currentTimeMillis() + 30000; System.currentTimeMillis() < fin; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				final JOptionPane panel = buscar(w, JOptionPane.class).get(0);
				final List<JPasswordField> campo = buscar(w, JPasswordField.class);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						if (pin != null)
							campo.get(0).setText(pin);
						// Runs on the event thread; value 0 selects the first option (OK or Yes)
						// and closes the dialog.
						panel.setValue(Integer.valueOf(0));
					}
				});
				// Waiting until the dialog hides keeps the next responder call from answering the
				// same dialog again.
				while (w.isShowing())
					Thread.sleep(50);
				return String.valueOf(panel.getMessage());
			}
		}
		throw new AssertionError("no aparecio ningun dialogo");
	}

	void esperarPagina(String funcion) throws InterruptedException {
		for (long fin = System.currentTimeMillis() + 30000; System.currentTimeMillis() < fin; Thread.sleep(100))
			if (pagina.toString().contains("Pagina: " + funcion + "("))
				return;
		fail("la pagina no recibio " + funcion + ": " + pagina);
	}

	/**
	 * Depth-first, root before children, so get(0) is the first match in component-tree order.
	 */
	static <T> List<T> buscar(Component raiz, Class<T> tipo) {
		List<T> hallados = new ArrayList<T>();
		if (tipo.isInstance(raiz))
			hallados.add(tipo.cast(raiz));
		if (raiz instanceof Container)
			for (Component hijo : ((Container) raiz).getComponents())
				hallados.addAll(buscar(hijo, tipo));
		return hallados;
	}

	/** Standard output that is also kept in pagina. */
	static class Eco extends PrintStream {
		Eco() {
			// Autoflush is on, so each println reaches the console immediately.
			super(System.out, true);
		}

		@Override
		public void write(byte[] b, int desde, int largo) {
			super.write(b, desde, largo);
			// Copies exactly the bytes written to the console, so pagina holds the full output of
			// the current test.
			pagina.write(b, desde, largo);
		}
	}
}
