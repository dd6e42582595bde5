/*
 * STAND-IN for the browser's Java plug-in: it hosts an applet as the plug-in did, and no more.
 *
 *   java <JSObject options> -cp ... stubs.VisorApplet APPLET_CLASS PAGE_URL [name=value ...]
 *
 * It creates the applet with an AppletStub that answers its parameters, the page's URL (the
 * document base) and the code base, shows it in a window and calls init() then start(). The
 * JSObject stand-in in stubs/jsobject plays the page and reports the functions the applet calls.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class VisorApplet implements AppletStub {

	private final URL documentBase;
	private final URL codeBase;
	private final Map<String, String> parametros = new HashMap<String, String>();

	public VisorApplet(URL documentBase, String[] nombreValor) throws MalformedURLException {
		this.documentBase = documentBase;
		this.codeBase = new URL(documentBase, ".");
		for (String par : nombreValor)
			parametros.put(par.substring(0, par.indexOf('=')), par.substring(par.indexOf('=') + 1));
	}

	public static void main(String[] args) throws Exception {
		String[] nombreValor = new String[args.length - 2];
		System.arraycopy(args, 2, nombreValor, 0, nombreValor.length);
		mostrar(args[0], new URL(args[1]), nombreValor).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** Creates the applet, shows it in a window and starts it; returns the window. */
	public static JFrame mostrar(String clase, URL pagina, String[] nombreValor) throws Exception {
		Applet applet = (Applet) Class.forName(clase).getDeclaredConstructor().newInstance();
		applet.setStub(new VisorApplet(pagina, nombreValor));
		JFrame ventana = new JFrame(clase + " - " + pagina);
		ventana.add(applet);
		ventana.setSize(600, 220);
		ventana.setVisible(true);
		applet.init();
		applet.start();
		ventana.validate();
		return ventana;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String nombre) {
		return parametros.get(nombre);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int ancho, int alto) {
	}
}
