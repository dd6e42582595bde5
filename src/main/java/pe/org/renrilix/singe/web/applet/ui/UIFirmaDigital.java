/*
 * A Swing panel hosted by an applet that lets the user pick a private key, download a document
 * from the server the page came from, sign it and upload the signature. At construction
 * cargarAlias fills the key list from a store made by KeyStoreGenerator, while the loading panel
 * is shown. The sign button starts a thread whose run calls firmar, which runs solicitarParte,
 * firmarDocumentoTexto and enviarFirma in that order. These steps hand their data along through
 * the partePDF, partePDFFirmado and ks fields. Every ending goes through ocultarApplet, which
 * calls hideApp or cancelApp in the host page's JavaScript.
 */
package pe.org.renrilix.singe.web.applet.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import pe.org.renrilix.firmadigital.keystore.KeyStoreGenerator;
import pe.org.renrilix.firmadigital.signature.sign.GeneradorFirmas;
import pe.org.renrilix.firmadigital.util.UtilFile;
import pe.org.renrilix.singe.web.applet.AppletFirma;
import pe.org.renrilix.singe.web.applet.util.ClientHttpRequest;
import pe.org.renrilix.singe.web.applet.general.Util;

public class UIFirmaDigital extends JPanel implements Runnable {

    /**
     * Source of the document base, of the idp and token parameters, and of the browser window used
     * by ocultarApplet. It stays null under the no-argument constructor, so loading, signing and
     * cancelling all need the other constructor.
     */
    private AppletFirma applet = null;
    /**
     * Downloaded document bytes, set by solicitarParte and cleared by firmarDocumentoTexto once
     * signed, so each signing attempt must download again.
     */
    private byte[] partePDF = null;
    /**
     * Output of GeneradorFirmas.firmar, which enviarFirma writes to a temporary file before
     * uploading it.
     */
    private byte[] partePDFFirmado = null;
    /**
     * The one store both listed in the combo box and used for signing, so a reload through
     * cargarAlias replaces the keys the chosen alias refers to.
     */
    private KeyStore ks = null;
    private JButton btnCancelar;
    private JButton btnCargarDispositivos;
    private JButton btnFirmar;
    private JComboBox cmbLlavePrivada;
    private JLabel lblLlavePrivada;
    private JLabel lblNota;
    private JLabel lblProgreso;
    private JProgressBar pgbConexion;
    private JProgressBar pgbFirma;
    private JPanel pnlCarga;
    private JPanel pnlCont;

    private ImageIcon imgLogo;
    private JLabel lblLogo;
    
    /** Creates new form UIFirmaDigital */
    public UIFirmaDigital() {
        // Builds only the widgets; applet stays null and no key store is loaded.
        initComponents();
    }

    public UIFirmaDigital(AppletFirma applet) {
        initComponents();
        this.applet = applet;
        System.out.println("--> Iniciando applet Firma Digital - CNL");
        // The content panel and sign button stay hidden behind an indeterminate loading bar until
        // configComponents finishes loading the aliases, which runs synchronously inside this
        // constructor.
        pnlCont.setVisible(false);
        pgbConexion.setIndeterminate(true);
        btnFirmar.setVisible(false);
        pnlCarga.setVisible(true);

        configComponents();
    }

    /**
     * On success the loading panel is swapped for the content panel. On any caught failure a
     * dialog is shown and the loading panel stays visible with its bar still indeterminate and the
     * sign button hidden, so signing cannot be started from this state.
     */
    private void configComponents() {
        try {
            cargarAlias();
            pgbConexion.setIndeterminate(false);
            pnlCarga.setVisible(false);
            pnlCont.setVisible(true);
            btnFirmar.setVisible(true);
        } catch (ProtocolException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Error con el protocolo de comunicacion", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Error al encontrar el almacen de llaves", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Algoritmo de firma no valido", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (CertificateException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Error con el certificado", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "El codigo solicitado no es valido", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "La url solicitada no es valida", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Error al transmitir la data", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Asks KeyStoreGenerator for a store with argument 0 and lists its aliases in enumeration
     * order. For example, aliases A (key entry) and B (certificate-only entry) give a combo
     * holding only A. With no key entries the combo is empty, and btnFirmarActionPerformed then
     * refuses to start signing.
     */
    private void cargarAlias() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // Clearing the field first means a failure inside crearKeyStore leaves ks null instead of
        // still pointing at the earlier store.
        ks = null;
        System.gc();

        System.out.println("Cargando certificados ...");
        //Cargando KeyStore
        KeyStoreGenerator ksg = new KeyStoreGenerator();
        //cargando por medio de dongle 
        ks = ksg.crearKeyStore(0);
        System.out.println("Almacen de llaves cargado ...");

        Enumeration enumAlias = ks.aliases();
        DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
        while (enumAlias.hasMoreElements()) {
            String ali = (String) enumAlias.nextElement();
            // Only entries that hold a key are offered, because signing needs the private key
            // behind the alias.
            if (ks.isKeyEntry(ali)) {
                dcbm.addElement(ali);
            }
        }
        // A DefaultComboBoxModel selects its first added element, so a non-empty list always has a
        // selected alias for firmarDocumentoTexto.
        cmbLlavePrivada.setModel(dcbm);

    }

    /**
     * The bar runs from 0 to 11 and the steps set it to 1, 2, 3, 0, 5, 10 and 11 in turn. error
     * starts true and only becomes false when enviarFirma returns false. Trace: the server answers
     * " ok "; it is trimmed to "ok", which matches "OK" ignoring case, so aceptada is true,
     * enviarFirma returns false and ocultarApplet calls hideApp. A missing document or any
     * exception leaves error true, which leads to cancelApp.
     */
    private void firmar() {
        boolean error = true;
        try {
            pgbFirma.setMaximum(11);
            pgbFirma.setValue(1);
            solicitarParte();

            // solicitarParte has already warned when nothing came back, so in that case the user
            // sees a second, error dialog here and no signing is attempted.
            if (partePDF != null) {
                firmarDocumentoTexto();
                error = enviarFirma();
            } else {
                JOptionPane.showMessageDialog(pnlCarga, "No se pudo recuperar archivo", "", JOptionPane.ERROR_MESSAGE);
            }

        } catch (URISyntaxException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "La url solicitada no es valida", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "La url solicitada no es valida", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (ProtocolException ex) {
            JOptionPane.showMessageDialog(pnlCarga, "Error con el protocolo de comunicacion", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(UIFirmaDigital.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CertificateException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error con el certificado", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error al leer el almacen de llaves", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Algoritmo de firma no valido", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (UnrecoverableKeyException ex) {
            JOptionPane.showMessageDialog(pnlCont, "La llave no puede ser recuperada ", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            JOptionPane.showMessageDialog(pnlCont, "La llave escogida es invalida ", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (SignatureException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error al momento de generar la firma ", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (InvalidAlgorithmParameterException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Parametros ingresados al algortimo de firma no son validos ", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (CertStoreException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error al momento de acceder al almacen de certificados", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (NoSuchProviderException ex) {
            JOptionPane.showMessageDialog(pnlCont, "La maquina virtual no cuenta con el proveedor adecuado", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error en la entrada/salida de datos", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(pnlCont, ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }

        // Runs after every outcome, success or failure, so the host page is always told to hide or
        // cancel.
        ocultarApplet(error);
    }

    /**
     * Builds scheme, host, the port when one is given, the first path segment, then a fixed script
     * path for 'A' (download) or 'G' (upload). The result ends in '?' so callers append the query.
     * For a document base whose path is /app/page.html, the split gives "", "app", "page.html", so
     * "/app/" and the script are added. For a path of "/" or "", the split has at most one
     * element, so only scheme, host and port are returned. Any other opt gives the segment and no
     * script.
     */
    private String obtenerURL(char opt) throws URISyntaxException {
        String resp = "";
        URI uri = applet.getDocumentBase().toURI();

        resp += applet.getDocumentBase().getProtocol();
        resp += "://" + uri.getHost();

        // URI.getPort returns -1 when the address carries no explicit port, and then the default
        // port of the scheme is implied.
        if (uri.getPort() != -1) {            
            resp += ":" + String.valueOf(uri.getPort());
        }

        String[] pathA = uri.getPath().split("/");
        System.out.println(uri.getPath());
        if (pathA.length > 1) {
            resp += "/" + pathA[1] + "/";
            if(opt=='A')
                resp += "www/operaciones/ticket/tramite/firma/getArchivo.php?";
            else if(opt=='G')
                resp += "www/operaciones/ticket/tramite/firma/setArchivo.php?";
        }
        return resp;
    }

    /**
     * idp is appended to the query as given, while token goes to Util.sendRequest as its third
     * argument instead of into the URL. The downloaded bytes, or null, are left in partePDF for
     * firmar to check.
     */
    private void solicitarParte() throws NumberFormatException, URISyntaxException, MalformedURLException, IOException, ProtocolException, ClassNotFoundException {
        String strIDP = applet.getParameter("idp");
        String strCodigo = applet.getParameter("token");

        System.out.println("Valor del idp: " + strIDP);
        // The bar moves only after the parameters are read and before the request; it reaches 3
        // only on a non-null reply.
        pgbFirma.setValue(2);

        System.out.println("Solicitando textos ...");
        //Recuperando texto
        String path = obtenerURL('A');
        path += "idp=" + strIDP;
        System.out.println("Path para solicitar el parte: " + path);
        partePDF = Util.sendRequest(path, null, strCodigo);
       
        if (partePDF != null) {
            pgbFirma.setValue(3);
            System.out.println("Solicitud respondida ...");
        } else {
            JOptionPane.showMessageDialog(this, "No se puedo recuperar archivo del parte","", JOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Signs partePDF with the alias chosen in the combo box and the shared ks, using
     * SHA256withRSA. Any failure propagates to firmar, which maps each exception type to its own
     * message.
     */
    private void firmarDocumentoTexto() throws CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, InvalidKeyException, SignatureException, InvalidAlgorithmParameterException, CertStoreException, NoSuchProviderException, IOException, Exception {
        GeneradorFirmas gf = new GeneradorFirmas(0);
        // A selection exists here because btnFirmarActionPerformed starts this thread only when
        // the combo holds at least one item.
        String alias = cmbLlavePrivada.getSelectedItem().toString();
        pgbFirma.setValue(0);
        System.out.println("Firmando texto ...");
        if (partePDF == null) {
            // This plain Exception reaches firmar's last catch, whose dialog shows this message.
            throw new Exception("No se recupero los datos completos a firmar");
        }

        // The certificate is checked before signing, so an exception from Util.validarCertificado
        // aborts without producing a signature.
        Util.validarCertificado(ks, alias);
        partePDFFirmado = gf.firmar(partePDF, alias, ks, null, "SHA256withRSA");
        
        // Drops the unsigned bytes once the signature exists; a later attempt has to call
        // solicitarParte again.
        partePDF = null;
       
        pgbFirma.setValue(5);
        System.out.println("Firma texto generada...");
    }

    /**
     * Returns false when the server answers "OK", which firmar treats as success and so calls
     * hideApp instead of cancelApp; any other answer returns true.
     */
    private boolean enviarFirma() throws URISyntaxException, MalformedURLException, IOException, ProtocolException, ClassNotFoundException {
        // Uses the 'G' script, with the same idp parameter in both the query string and the form
        // body.
        String path = obtenerURL('G');
        String strIDP = applet.getParameter("idp");
        path += "idp=" + strIDP;
        System.out.println("Path para enviar el parte: " + path);
        pgbFirma.setValue(10);
        System.out.println("Solicitando registro ...");
        // The signature kept in partePDFFirmado is written to this temporary file, which the
        // multipart body uploads by its name.
        File fileNameFirmado = new File(UtilFile.getTempPath() + "/parte-firmado.pdf");
        // The file is always written to the same name in the temporary directory, replacing any
        // earlier one there.
        UtilFile.guardarArchivo(partePDFFirmado, fileNameFirmado.getPath());

        // The map holds idp as text and the signed file as a File under ParteFirmado, and
        // ClientHttpRequest.post builds the form request from both.
        Map parameters = new HashMap();

        parameters.put("idp", strIDP);
        parameters.put("ParteFirmado", fileNameFirmado);

        InputStream is = ClientHttpRequest.post(new URL(path), parameters);

        // InputStreamReader without a charset decodes the reply with the platform's default
        // encoding.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String aLine = "";
        String respuesta = "";
        // The server response is echoed to the console. Like the Envio applet's, it must be "OK",
        // ignoring case and surrounding whitespace, for the success message to appear.
        while ((aLine = br.readLine()) != null) {
            System.out.println(aLine);
            // Lines are joined with no separator before the comparison, so only the text content
            // of the reply matters.
            respuesta += aLine;
        }
        boolean aceptada = respuesta.trim().equalsIgnoreCase("OK");

        System.out.println("Firma enviada y respuesta recibida ...");

        pgbFirma.setValue(11);
        System.out.println("Fin solicitud, mensaje recibido...");

        // Both branches show a dialog from the signing thread before firmar goes on to
        // ocultarApplet.
        if (aceptada) {
            System.out.println("Solicitud respondida ...");
            JOptionPane.showMessageDialog(this, "La firma digital se completo satisfactoriamente!");
        } else {
            JOptionPane.showMessageDialog(pnlCont, "No se Pudo responder la solicitud ...", " ", JOptionPane.WARNING_MESSAGE);
        }

        return !aceptada;

    }

    /**
     * Calls a JavaScript function in the window of the page hosting the applet: cancelApp when
     * cancelar is true, hideApp otherwise. If the call fails with JSException, the trace is
     * printed and the panel stays as it is.
     */
    private void ocultarApplet(boolean cancelar) {
        //Ocultando Applet
        JSObject jsRoot;
        try {
            jsRoot = JSObject.getWindow(applet);
            if (cancelar) {
                jsRoot.call("cancelApp", null);
            } else {
                jsRoot.call("hideApp", null);
            }
        } catch (JSException e) {
            e.printStackTrace();
        }


    }

      /**
       * Creates the widgets, wires each of the three buttons to its handler, and lays out the
       * content and loading panels with GroupLayout.
       */
      private void initComponents() {

        pnlCont = new JPanel();
        cmbLlavePrivada = new JComboBox();
        lblLlavePrivada = new JLabel();
        btnFirmar = new JButton();
        btnCargarDispositivos = new JButton();
        pgbFirma = new JProgressBar();
        btnCancelar = new JButton();
        lblNota = new JLabel();
        pnlCarga = new JPanel();
        pgbConexion = new JProgressBar();
        lblProgreso = new JLabel();

        // ImageIcon(String) reads the name as a file path, resolved against the working directory
        // rather than the class path.
        imgLogo = new ImageIcon("logocnl.png");
        lblLogo = new JLabel(imgLogo, JLabel.CENTER);
        lblLogo.setVerticalTextPosition(JLabel.TOP);
        lblLogo.setHorizontalTextPosition(JLabel.CENTER);

        setBorder(BorderFactory.createLineBorder(new Color(0, 153, 153)));

        pnlCont.setBorder(BorderFactory.createTitledBorder("FIRMA DIGITAL - CNL"));

        lblLlavePrivada.setText("Escoja Certificado :");

        btnFirmar.setText("Firmar");
        btnFirmar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnFirmarActionPerformed(evt);
            }
        });

        btnCargarDispositivos.setFont(new Font("Tahoma", Font.BOLD, 12));
        btnCargarDispositivos.setText("Cargar Certificados");
        btnCargarDispositivos.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCargarDispositivosActionPerformed(evt);
            }
        });

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        

        lblNota.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblNota.setForeground(new Color(51, 51, 51));
        lblNota.setText("Asegurece que el estado de su token este operativo.");

        GroupLayout pnlContLayout = new GroupLayout(pnlCont);
        pnlCont.setLayout(pnlContLayout);

        // One row holds the label, the key list and the load button; sign and cancel share a row
        // with equal preferred widths; the progress bar and the note span the full width.
        pnlContLayout.setHorizontalGroup(
                pnlContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlContLayout.createSequentialGroup()
                .addComponent(lblLlavePrivada)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmbLlavePrivada, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnCargarDispositivos))
                .addGroup(pnlContLayout.createSequentialGroup()
                .addComponent(btnFirmar, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnCancelar, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE))
                .addComponent(pgbFirma, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addComponent(lblNota, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE))
                .addContainerGap())
                );
        // Stacks the key row, the button row, the progress bar and the note, with gap space left
        // at the bottom.
        pnlContLayout.setVerticalGroup(
                pnlContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblLlavePrivada)
                .addComponent(cmbLlavePrivada)
                .addComponent(btnCargarDispositivos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(btnFirmar)
                .addComponent(btnCancelar))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pgbFirma, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblNota)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        
        pnlCarga.setBorder(new LineBorder(new Color(153, 153, 0), 1, true));

        lblProgreso.setText(" ");

        // The loading panel holds only the connection bar and a blank status label under it.
        GroupLayout pnlCargaLayout = new GroupLayout(pnlCarga);
        pnlCarga.setLayout(pnlCargaLayout);
        pnlCargaLayout.setHorizontalGroup(
                pnlCargaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlCargaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCargaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pgbConexion, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addComponent(lblProgreso, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE))
                .addContainerGap())
                );
        pnlCargaLayout.setVerticalGroup(
                pnlCargaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlCargaLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pgbConexion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblProgreso))
                );

        // The loading panel sits above the content panel. GroupLayout honors visibility by
        // default, so whichever one is hidden takes no space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(pnlCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pnlCarga, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlCarga, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlCont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }

    /**
     * Signing starts only after a YES and with at least one key listed. The work runs on a new
     * thread, so this handler returns at once and the event thread stays free for the dialogs.
     */
    private void btnFirmarActionPerformed(ActionEvent evt) {
        int i = JOptionPane.showConfirmDialog(this, "Esta seguro de firmar esta solicitud, esta operación solo podra hacer una vez y no podra ser revertida", "Firma Digital", JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            if(cmbLlavePrivada.getItemCount()>0)
                new Thread(this).start();
            else
                JOptionPane.showMessageDialog(this, "No hay ningun certificado disponible, no se puede continuar con la operación.");
        }
    }

    /**
     * The list is emptied before reloading, so a failed reload leaves nothing selectable and the
     * sign button will refuse to start. An IOException shows a dialog without printing its trace.
     */
    private void btnCargarDispositivosActionPerformed(ActionEvent evt) {
        try {
            cmbLlavePrivada.setModel(new DefaultComboBoxModel());
            cargarAlias();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error al acceder el almacen de llaves", "", JOptionPane.ERROR_MESSAGE);
        } catch (KeyStoreException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error al leer el almacen de llaves", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Algoritmo de firma no valido", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (CertificateException ex) {
            JOptionPane.showMessageDialog(pnlCont, "Error con el certificado", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Asks the host page to cancel without contacting the server.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        ocultarApplet(true);
    }

    /**
     * The sign button is disabled before the work starts, so a second click cannot start another
     * thread. Nothing in this class enables it again, so each panel allows one signing attempt, as
     * the confirmation dialog warns.
     */
    @Override
    public void run() {
    	btnFirmar.setEnabled(false);
        firmar();
    }
    
    /** Returns an ImageIcon, or null if the path was invalid. */
    //La imagen se debe hallar en la misma carpeta del archivo java(en este caso dentro del rep. "ui")
    protected static ImageIcon createImageIcon(String path) {
        // Class.getResource resolves a relative path against this class's package. When nothing is
        // found there, the path is printed and null is returned.
        java.net.URL imgURL = UIFirmaDigital.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("No se encontro el archivo: " + path);
            return null;
        }
    }
}
