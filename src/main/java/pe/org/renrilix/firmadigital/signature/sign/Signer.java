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

/**
 * <P>
 * Clase generica para Firmar
 * </P>
 */

public interface Signer{

	/**
	 ** <P>Firma un mensaje utilizando la llave privada de un certificado y
	 ** devuelve la firma hecha.</p>
	 **
	 ** @param  mensaje, datos en bytes a los que se le van a firmar.
	 ** @param  alias, nombre con el que se identifica el certificado para obtener
	 ** 		private key.
	 ** @param  keyStore, keyStore que contiene los certificados.
	 ** @param	password, palabra clave para acceder a la keystore.
	 ** @param  algoritmo, algoritmo que se usara para firmar el mensaje.
	 ** @return byte[] firma
	 **/
	public byte[] firmar(
			byte[] mensaje,
			String alias,
			KeyStore keyStore,
			char[] password,
			String algoritmo
			)
		throws CertificateException,
			   KeyStoreException,
			   NoSuchAlgorithmException,
			   UnrecoverableKeyException,
			   InvalidKeyException,
			   SignatureException,
			   InvalidAlgorithmParameterException,
			   CertStoreException,
			   CMSException,
			   NoSuchProviderException,
			   IOException;

	/**
	 ** <P>Firma un mensaje utilizando un algoritmo y la llave privada especificada.
	 ** Devuelve la firma hecha en el contenido de un arreglo de bytes.
	 **
	 ** @param 	mensaje, datos al cual se le va a firmar.
	 ** @param 	privKey private key.
	 ** @param  algoritmo, nombre del algoritmo a usar.
	 ** @return byte[], firma resultante.
	 **/
	public byte[] firmar(
			byte[] mensaje,
			PrivateKey privKey,
			String algoritmo
		) throws NoSuchAlgorithmException,
				 InvalidKeyException,
				 SignatureException;

}
