package pe.org.renrilix.firmadigital.signature.sign;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;

import org.bouncycastle.cms.CMSException;

import pe.org.renrilix.firmadigital.util.UtilEncode;
import pe.org.renrilix.firmadigital.util.UtilFile;

/**
 * <P>
 * Clase Generadora de Firmas
 * Clase que contiene diferentes metodo para generar firmas digitales utilizando
 * diferentes tipos de algoritmos.
 * Los metodos devuelven la firma generada en el contenido de un byte[] o archivo
 * que contiene la firma.
 * </P>
 */
public class GeneradorFirmas{

	public static final int SIMPLE_MODO	= 0;
	public static final int PKCS7_MODO	= 1;
	public static final int PDF_MODO	= 2;

	public static final int ENCODE_NONE = 0;
	public static final int ENCODE_BASE64 = 1;

	private Signer signer = null;
	private int encode;

	public GeneradorFirmas() {
		this.signer = new FactorySigner().crearSigner(SIMPLE_MODO);
		this.encode = ENCODE_NONE;
	}

	public GeneradorFirmas(int modo){
		this.signer = new FactorySigner().crearSigner(modo);
		this.encode = ENCODE_NONE;
	}

	public GeneradorFirmas(int modo, int encode){
		this.signer = new FactorySigner().crearSigner(modo);
		this.encode = encode;
	}

	/**
	 ** <P>Firma un mensaje utilizando la llave privada o especificada y devuelve
	 ** la firma hecha.</p>
	 **
	 ** @param  mensaje, datos en bytes a los que se le van a firmar
	 ** @param  alias, nombre con el que se identifica el certificado para obtener
	 ** 		private key
	 ** @param  keyStore, keyStore que contiene los certificados
	 ** @param	password, palabra clave para acceder a la keystore
	 ** @param  algoritmo, algoritmo que se usara para firmar el mensaje.
	 ** @return byte[] firma
	 ** @exception java.security.KeyStoreException
	 ** @throws java.security.NoSuchAlgorithmException
	 ** @throws java.security.cert.CertificateException
	 **/
	public byte[] firmar(
						byte[] mensaje,
						String alias,
						KeyStore keyStore,
						char[] password,
						String algoritmo
						) throws CertificateException,
								 KeyStoreException,
								 NoSuchAlgorithmException,
								 UnrecoverableKeyException,
								 InvalidKeyException,
								 SignatureException,
								 InvalidAlgorithmParameterException,
								 CertStoreException,
								 CMSException,
								 NoSuchProviderException,
								 IOException {

		byte[] firma = null;
		firma = signer.firmar(mensaje,
							  alias,
							  keyStore,
							  password,
							  algoritmo);
		if(encode == ENCODE_BASE64)
			firma =	UtilEncode.encodeBase64(firma);
		return firma;
	}

	/**
	 ** <P>Firma un mensaje utilizando un algoritmo y la llave privada especificada.
	 ** Devuelve la firma hecha en el contenido de un arreglo de bytes.
	 **
	 ** @param 	mensaje, datos al cual se le va a firmar
	 ** @param 	privKey private key
	 ** @param  algoritmo, nombre del algoritmo a usar
	 ** @return byte[], firma resultante
	 ** @exception java.security.NoSuchAlgorithmException
	 ** @exception java.security.InvalidKeyException
	 **/
	public byte[] firmar(
				byte[] mensaje,
				PrivateKey privKey,
				String algoritmo
				) throws NoSuchAlgorithmException,
						 InvalidKeyException,
						 SignatureException{

		byte[] firma = null;
		firma = signer.firmar(mensaje,
							  privKey,
							  algoritmo);
		if(encode == ENCODE_BASE64)
			firma =	UtilEncode.encodeBase64(firma);
		return firma;
	}

	/**
	 ** <P>Firma un archivo utilizando la llave privada de un certificado y
	 ** devuelve la firma resultante el un archivo de output.</P>
	 **
	 ** @param  fileIn ruta del archivo a firmar
	 ** @param  fileOut ruta  del nuevo archivo con la firma
	 ** @param  alias, nombre con el que se identifica el certificado para obtener
	 ** 		private key
	 ** @param  keyStore, keyStore que contiene los certificados
	 ** @param	password, palabra clave para acceder a la keystore
	 ** @param  algoritmo algoritmo que se usara para firmar el archivo
	 **/
	public void firmar(
				String fileIn,
				String fileOut,
				String alias,
				KeyStore keyStore,
				char[] password,
				String algoritmo
					) throws java.io.FileNotFoundException,
							 java.io.IOException,
							 CertificateException,
							 KeyStoreException,
							 NoSuchAlgorithmException,
							 UnrecoverableKeyException,
							 InvalidKeyException,
							 SignatureException,
							 InvalidAlgorithmParameterException,
							 CertStoreException,
							 CMSException,
							 NoSuchProviderException {
		byte[] 	firma 	= null;
		byte[] 	dataIn 	= UtilFile.leerArchivo(fileIn);
		firma = signer.firmar(dataIn,
							  alias,
							  keyStore,
							  password,
							  algoritmo);
		if(encode == ENCODE_BASE64)
			firma =	UtilEncode.encodeBase64(firma);
		UtilFile.guardarArchivo(firma, fileOut);
	}

	/**
	 ** <P>Firma un archivo utilizando la llave privada de un certificado y
	 ** devuelve la firma resultante el un archivo de output.</P>
	 **
	 ** @param  fileIn ruta del archivo a firmar
	 ** @param  fileOut ruta  del nuevo archivo con la firma
	 ** @param  privKey private key
	 ** @param  algoritmo algoritmo que se usara para firmar el archivo
	 **/
	public void firmar(
				String fileIn,
				String fileOut,
				PrivateKey privKey,
				String algoritmo
					) throws java.io.FileNotFoundException,
							 java.io.IOException,
					 		 NoSuchAlgorithmException,
					 		 InvalidKeyException,
					 		 SignatureException{
		byte[] 	firma 	= null;
		byte[] 	dataIn 	= UtilFile.leerArchivo(fileIn);
		firma = signer.firmar(dataIn,
							  privKey,
							  algoritmo);
		if(encode == ENCODE_BASE64)
			firma =	UtilEncode.encodeBase64(firma);
		UtilFile.guardarArchivo(firma, fileOut);
	}

}
