/*
 * Produces raw signatures with java.security.Signature. The keystore overload fetches the alias's
 * private key and hands it to the key overload, which runs initSign, one update over the whole
 * message, then sign.
 */
package pe.org.renrilix.firmadigital.signature.sign;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;

/**
 * <P>
 * Firma mensajes con java.security.Signature: la firma resultante contiene
 * solo los bytes de la firma, sin el mensaje ni el certificado.
 * </P>
 */
class SimpleSigner implements Signer {

	public byte[] firmar(
					  byte[] mensaje,
					  String alias,
					  KeyStore keyStore,
					  char [] password,
					  String algoritmo
					  )
		throws KeyStoreException,
			   NoSuchAlgorithmException,
			   UnrecoverableKeyException,
			   InvalidKeyException,
			   SignatureException {

		// The same password array unlocks the key; KeyStore.getKey returns null for an unknown
		// alias.
		PrivateKey privKey =
			(PrivateKey)keyStore.getKey(alias, password);
		// Delegating keeps a single signing path for both entry points.
		return firmar(mensaje, privKey, algoritmo);
	}

	public byte[] firmar(byte[] mensaje,
						PrivateKey privKey,
						String algoritmo
						)
						 throws NoSuchAlgorithmException,
							   InvalidKeyException,
							   SignatureException{

		// algoritmo must be a JCA Signature name such as SHA256withRSA; an unknown name throws
		// NoSuchAlgorithmException.
		Signature sign = Signature.getInstance(algoritmo);
		sign.initSign(privKey);
		sign.update(mensaje);
		return sign.sign();
	}

}
