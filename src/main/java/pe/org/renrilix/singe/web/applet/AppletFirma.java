/*
 * On each start, logs the "idp" page parameter, sets Swing window-decoration and Metal font
 * defaults, and shows one UIFirmaDigital panel, built with this applet, in a 550 by 110 area.
 */
package pe.org.renrilix.singe.web.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import pe.org.renrilix.singe.web.applet.ui.UIFirmaDigital;

public class AppletFirma extends JApplet{

	public AppletFirma(){
		System.out.println("Inicio applet "+Runtime.getRuntime().totalMemory());
	}

	public void init() {
		super.init();
	}

	public void start(){
		String strIDP = getParameter("idp");
		System.out.println("Valor del idp: "+strIDP);
		// These defaults are set before UIFirmaDigital is built because they only apply to frames,
		// dialogs and components created afterward.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		// A start after the page is revisited replaces the panel of the previous start.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		UIFirmaDigital UIFirma = new UIFirmaDigital(this);
		// Added without a constraint, so BorderLayout places it in the center and it fills the
		// content pane.
		getContentPane().add(UIFirma);
		setSize(new Dimension(550,110));
	}

}
