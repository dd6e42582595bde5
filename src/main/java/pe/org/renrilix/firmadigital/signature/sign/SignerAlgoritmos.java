/*
 * Holds the algorithm names passed as algoritmo to the signers and verifiers; most are standard
 * JCA names that Verifier hands to Signature.getInstance.
 */
package pe.org.renrilix.firmadigital.signature.sign;

import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * Algoritmos de firmas digitales
 */

public class SignerAlgoritmos{

	public static final String MD2withRSA 			= "MD2withRSA"; 		// 1.2.840.113549.1.1.2 md2WithRSAEncryption
	public static final String SHA1withRSA 			= "SHA1withRSA";		// 1.2.840.113549.1.1.5 sha-1WithRSAEncryption
	/**
	 * A CMS digest identifier rather than a signature name, because PKCS7Signer passes algoritmo
	 * to CMSSignedDataGenerator.addSigner, which takes the digest algorithm.
	 */
	public static final String SHA1withRSAForPKCS7  = CMSSignedDataGenerator.DIGEST_SHA1;
	/**
	 * With NONE, no hashing is done, so the data given to sign must already be a digest.
	 */
	public static final String NONEwithDSA 			= "NONEwithDSA";
	public static final String MD5andSHA1withRSA 	= "MD5andSHA1withRSA";
	public static final String MD5withRSA 			= "MD5withRSA";			// 1.2.840.113549.1.1.4 md5WithRSAEncryption
	public static final String SHA384withRSA 		= "SHA384withRSA";		// 1.2.840.113549.1.1.12 sha384WithRSAEncryption
	public static final String SHA256withRSA 		= "SHA256withRSA";		// 1.2.840.113549.1.1.11 sha256WithRSAEncryption
	public static final String SHA1withDSA 			= "SHA1withDSA";		// 1.2.840.10040.4.3    id-dsa-with-sha1
	public static final String SHA1512withDSA 		= "SHA512withDSA";

}
