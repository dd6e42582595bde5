package pe.org.renrilix.firmadigital.signature.sign;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * <P>
 * Firma mensajes de acuerdo con el estandar PKCS7
 * </P>
 */
class PKCS7Signer implements Signer {

	/**
	 * Devuelve todos los certificados asociados al certificado obtenido del
	 * keyStore utilizando el alias y la cadena de certificados que ese
	 * certificado posee.
	 *
	 * @param  alias Alias del certificado.
	 * @param  keyStore KeyStore del cual se obtiene el certificado.
	 * @return  CertStore, lista de certificados relacionados al
	 * 			certificado especificado.
	 * @exception java.security.KeyStoreException
	 */
	private CertStore obtenerListaCertificados(String alias, KeyStore keyStore)
 						throws KeyStoreException,
 		 				       InvalidAlgorithmParameterException,
 		 					   NoSuchAlgorithmException{
		CertStore certStore = null;
 		Certificate[] certChain = null;
 		ArrayList certList = new ArrayList();
 		certChain = keyStore.getCertificateChain(alias);
 		for(int i = 0; i < certChain.length; i++)
 			certList.add(certChain[i]);
 		 certStore =
 		 	CertStore.getInstance("Collection",
 		 						  new CollectionCertStoreParameters( certList) );
 		return certStore;
	}


	/**
	 * <P>Firma un mensaje utilizando la llave privada de un certificado y
	 * devuelve la firma hecha.</P>
	 *
	 * @param  mensaje, datos en bytes a los que se le van a firmar.
	 * @param  alias nombre con el que se identifica el certificado para obtener
	 * 		private key.
	 * @param  keyStore KeyStore.
	 * @param	password Palabra clave para acceder a la keystore.
	 * @param  algoritmo Algoritmo que se usara para firmar el mensaje.
	 * @return byte[]
	 */
	public byte[] firmar(
					  byte[] mensaje,
					  String alias,
					  KeyStore keyStore,
					  char [] password,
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
			   IOException {

		byte[] firma = null;
		Certificate cert = keyStore.getCertificate(alias);
		PrivateKey privKey =
			(PrivateKey)keyStore.getKey(alias, password);
		CertStore certStore = obtenerListaCertificados(alias, keyStore);

		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		signGen.addSigner(privKey,
				(X509Certificate)cert,
				algoritmo
				);
		signGen.addCertificatesAndCRLs(certStore);

		CMSProcessable contenido = new CMSProcessableByteArray(mensaje);
		// Sin proveedor fijo: JCA escoge el que acepta la llave privada, el del token
		// para una llave PKCS11 y uno con firma RSA para un keystore JKS o PKCS12.
		CMSSignedData signedData = signGen.generate(
				contenido,
		        true,
		        (Provider) null
				) ;
		firma = signedData.getEncoded();

		return firma;

	}

	public byte[] firmar(byte[] mensaje,
						PrivateKey privKey,
						String algoritmo
						)
						 throws NoSuchAlgorithmException,
							   InvalidKeyException,
							   SignatureException{

		throw new UnsupportedOperationException("En modo PKCS7 este metodo es invalido");
	}

}
