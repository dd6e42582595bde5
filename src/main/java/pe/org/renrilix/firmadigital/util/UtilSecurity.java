/*
 * Wraps the JCA security registry: it lists installed providers, the services of a single
 * provider, and the algorithm names registered for a service type chosen by integer code, and it
 * parses a certificate from raw bytes. All methods are static and share no state. The listing
 * methods read the provider registry when called, so they reflect providers added or removed
 * before the call.
 */
package pe.org.renrilix.firmadigital.util;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Set;

public class UtilSecurity {

	/**
	 * These codes are the values getAllAlghoritmsOrTypes accepts.
	 */
	public static final int MESSAGE_DIGEST = 1;
	public static final int SIGNATURE = 2;
	public static final int KEY_FACTORY = 3;
	public static final int KEYPAIR_GENERATOR = 4;
	public static final int CIPHER = 5;
	public static final int MAC = 6;
	public static final int KEY_STORE = 7;

	public static final int SECURE_RANDOM = 8;
	public static final int CERTIFICATE_FACTORY = 9;
	public static final int CERT_PATH_BUILDER = 10;
	public static final int CERT_PATH_VALIDATOR = 11;
	public static final int CERT_STORE = 12;
	public static final int POLICY = 13;
	public static final int CONFIGURATION = 14;
	public static final int ALGORITHM_PARAMETER = 15;
	public static final int ALGORITHM_PARAMETER_GENERATOR = 16;
	public static final int KEY_MANAGER_FACTORY = 17;
	public static final int TRUST_MANAGER_FACTORY = 18;
	public static final int SSL = 19;



	public static Provider[] getAllProviders(){

		// The array is in provider preference order, the same order the JCA uses when a
		// getInstance call names no provider.
		return Security.getProviders();
	}


    /**
     * Maps a service code to its JCA service type name and lists the algorithms that installed
     * providers register for it.
     */
    public static Set getAllAlghoritmsOrTypes(int service){
    	// A code outside 1 to 19 falls to the empty default branch and leaves serv at this initial
    	// value.
    	String serv = "";
        // For example, SIGNATURE (2) selects "Signature", and the returned set holds every
        // signature algorithm name that any installed provider registers.
        switch(service){
        case MESSAGE_DIGEST:
        	serv = "MessageDigest";
			break;
        case SIGNATURE:
        	serv = "Signature";
			break;
        case KEY_FACTORY:
        	serv = "KeyFactory";
			break;
        case KEYPAIR_GENERATOR:
        	serv = "KeyPairGenerator";
			break;
        case CIPHER:
        	serv = "Cipher";
			break;
        case MAC:
        	serv = "Mac";
			break;
        case KEY_STORE:
        	serv = "KeyStore";
			break;
        case SECURE_RANDOM:
        	serv = "SecureRandom";
			break;
        case CERTIFICATE_FACTORY:
        	serv = "CertificateFactory";
			break;
        case CERT_PATH_BUILDER:
        	serv = "CertPathBuilder";
			break;
        case CERT_PATH_VALIDATOR:
        	serv = "CertPathValidator";
			break;
        case CERT_STORE:
        	serv = "CertStore";
			break;
        case POLICY:
        	serv = "Policy";
			break;
        case CONFIGURATION:
        	serv = "Configuration";
			break;
        case ALGORITHM_PARAMETER:
        	// Code 15 maps to the plural JCA type name, unlike the singular constant name.
        	serv = "AlgorithmParameters";
			break;
        case ALGORITHM_PARAMETER_GENERATOR:
        	serv = "AlgorithmParameterGenerator";
			break;
        case KEY_MANAGER_FACTORY:
        	serv = "KeyManagerFactory";
			break;
        case TRUST_MANAGER_FACTORY:
        	serv = "TrustManagerFactory";
			break;
        case SSL:
        	serv = "SSLContext";
			break;
        default:
        }

        // The name match ignores case. A type no provider supports gives an empty set, not null.
        return Security.getAlgorithms(serv);
	}


    /**
     * Unlike getAllAlghoritmsOrTypes, this covers only the given provider, and a null provider
     * throws NullPointerException.
     */
    public static Set getServices(Provider provider){
        return provider.getServices();
    }
    
    public static Certificate getCertificado(byte[] data) throws CertificateException{
		Certificate certi = null;
		// Only X.509 is parsed. The data may be binary DER or Base64 inside PEM header lines, and
		// unparsable bytes raise CertificateException.
		CertificateFactory cFact = CertificateFactory.getInstance("X.509");
		// Only the first certificate in the data is returned, even if more follow.
		certi = cFact.generateCertificate(new ByteArrayInputStream(data));
		return certi;
    }

}
