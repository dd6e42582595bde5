package pe.org.renrilix.firmadigital.keystore;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * <P>
 * Genera los almacenes de llaves de los que se firma.
 * Tipo 0: el token USB del usuario, abierto por PKCS#11 con el proveedor
 * SunPKCS11 y la libreria PKCS#11 del token, cuya ruta es la propiedad del
 * sistema firmadigital.pkcs11.libreria. El PIN se pide al usuario.
 * </P>
 */
public class KeyStoreGenerator {

	public static final int DONGLE = 0;

	public static final String LIBRERIA_PKCS11 = "firmadigital.pkcs11.libreria";

	/**
	 * Se registra una sola vez: los firmantes buscan el proveedor por su nombre
	 * y Signature no acepta la llave de una segunda instancia sin registrar.
	 */
	private static Provider proveedorToken = null;

	/**
	 * <P>Carga el almacen de llaves del tipo indicado.</P>
	 *
	 * @param  tipo tipo de almacen; 0 es el token USB.
	 * @return KeyStore "PKCS11" ya cargado con el PIN del usuario.
	 */
	public KeyStore crearKeyStore(int tipo) throws KeyStoreException,
												   IOException,
												   NoSuchAlgorithmException,
												   CertificateException {
		if (tipo != DONGLE)
			throw new KeyStoreException("Tipo de almacen no soportado: " + tipo);
		KeyStore keyStore = KeyStore.getInstance("PKCS11", obtenerProveedorToken());
		keyStore.load(null, pedirPIN());
		return keyStore;
	}

	private static synchronized Provider obtenerProveedorToken() {
		if (proveedorToken == null) {
			proveedorToken = Security.getProvider("SunPKCS11").configure(
					"--name=Token\nlibrary=" + System.getProperty(LIBRERIA_PKCS11));
			Security.addProvider(proveedorToken);
		}
		return proveedorToken;
	}

	private char[] pedirPIN() throws IOException {
		JPasswordField campoPIN = new JPasswordField(12);
		int opcion = JOptionPane.showConfirmDialog(null, campoPIN, "Ingrese el PIN de su token",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (opcion != JOptionPane.OK_OPTION)
			throw new IOException("No se ingreso el PIN del token");
		return campoPIN.getPassword();
	}

}
