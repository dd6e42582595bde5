/*
 * STAND-IN for the browser's Java plug-in: the page that hosts the applet.
 *
 * The plug-in supplied JSObject.getWindow(applet), the applet's web page, whose JavaScript
 * functions the applets call to end their flow. JDK 17's JSObject (module jdk.jsobject) has no
 * getWindow, so this class replaces it: compile it and run the program with
 *   --patch-module jdk.jsobject=<its classes> --add-reads jdk.jsobject=java.desktop
 * It keeps only the members the program calls. The window stands for the page and reports on
 * standard output each page function the applet calls.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	/** The window of the page that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/** Calls the page's JavaScript function: here it is reported as "Pagina: name(args)". */
	public Object call(String funcion, Object... argumentos) {
		StringBuilder texto = new StringBuilder("Pagina: " + funcion + "(");
		for (int i = 0; argumentos != null && i < argumentos.length; i++)
			texto.append(i > 0 ? ", " : "").append(argumentos[i]);
		System.out.println(texto.append(") <- ").append(applet.getClass().getSimpleName()));
		return null;
	}
}
