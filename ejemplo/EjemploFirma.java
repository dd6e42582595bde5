/*
 * Command-line example: it generates a fresh RSA key pair and signs the file named by the first
 * argument in simple mode with Base64 output, writing the signature to a sibling ".firma" file. It
 * then prints that signature and verifies it against the original file with the public key.
 */
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import pe.org.renrilix.firmadigital.signature.sign.GeneradorFirmas;
import pe.org.renrilix.firmadigital.signature.sign.SignerAlgoritmos;
import pe.org.renrilix.firmadigital.signature.verify.VerificadorFirmas;
import pe.org.renrilix.firmadigital.util.UtilFile;

/** Firma un archivo en Base64 con una llave RSA nueva y verifica la firma. */
public class EjemploFirma {

	public static void main(String[] args) throws Exception {
		// The first argument is required; running with no argument throws
		// ArrayIndexOutOfBoundsException.
		String archivo = args[0];
		KeyPair llaves = KeyPairGenerator.getInstance("RSA").generateKeyPair();

		GeneradorFirmas generador = new GeneradorFirmas(GeneradorFirmas.SIMPLE_MODO, GeneradorFirmas.ENCODE_BASE64);
		generador.firmar(archivo, archivo + ".firma", llaves.getPrivate(), SignerAlgoritmos.SHA256withRSA);
		System.out.println("Firma: " + new String(UtilFile.leerArchivo(archivo + ".firma")));

		// The stored Base64 text is passed unchanged, since the verifier accepts an encoded
		// signature, as FirmaDigitalTest checks.
		boolean valida = new VerificadorFirmas().verificar(UtilFile.leerArchivo(archivo),
				UtilFile.leerArchivo(archivo + ".firma"), llaves.getPublic(), SignerAlgoritmos.SHA256withRSA);
		System.out.println("Firma de " + archivo + " valida: " + valida);
	}
}
