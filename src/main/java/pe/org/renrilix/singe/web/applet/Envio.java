/*
 * Applet that, on start, sets Swing decoration defaults and fills its content pane with a
 * UITransferirArchivo panel. It then starts that panel's background transfer. obtenerURL gives the
 * panel the scheme, host, optional port and directory of the hosting page, which the panel uses to
 * build its upload address.
 */
package pe.org.renrilix.singe.web.applet;

import java.awt.BorderLayout;
import java.net.URI;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import pe.org.renrilix.singe.web.applet.ui.UITransferirArchivo;

@SuppressWarnings("serial")
public class Envio extends JApplet {
    UITransferirArchivo UITransferencia;

    public Envio() {
        System.out.println("Instanciando applet...");
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void start() {
        // These defaults must be set before the panel is created, because they apply only to
        // windows and dialogs made afterwards.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        javax.swing.UIManager.put("swing.boldMetal", Boolean.FALSE);

        this.getContentPane().setLayout(new BorderLayout());

        UITransferencia = new UITransferirArchivo(this);
        this.getContentPane().add( UITransferencia );

        UITransferencia.Iniciar();
    }

    public String obtenerURL() {
        String resp = "";
        try {
            URI uri = this.getDocumentBase().toURI();
            resp = getDocumentBase().getProtocol() + "://" ;
            if (uri.getHost() != null)
                resp += uri.getHost();

            if (uri.getPort() != -1)
                resp +=  ":" + String.valueOf(uri.getPort());

            resp +=  uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
        } catch (Exception e) {
           // On any failure the applet is destroyed and whatever was built so far is returned.
           System.out.println("Error cerrando: " + e.getMessage());
           this.destroy();
        }
        return resp;
    }
}
