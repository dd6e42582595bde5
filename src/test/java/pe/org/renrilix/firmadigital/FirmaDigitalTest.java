/*
 * JUnit tests for the signing library. A PKCS12 keystore with one RSA key, "firmante", is created
 * once with keytool in a temporary folder. Each test signs with GeneradorFirmas in simple, Base64,
 * PKCS7 or PDF mode and checks the result with VerificadorFirmas or with iText's AcroFields. The
 * static keystore, certificate and key are shared by all tests and are only read. Two more tests
 * cover UtilSecurity's algorithm lists and certificate parsing, and UtilEncode's Base64 detection.
 */
package pe.org.renrilix.firmadigital;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import pe.org.renrilix.firmadigital.signature.sign.GeneradorFirmas;
import pe.org.renrilix.firmadigital.signature.sign.SignerAlgoritmos;
import pe.org.renrilix.firmadigital.signature.verify.VerificadorFirmas;
import pe.org.renrilix.firmadigital.util.UtilEncode;
import pe.org.renrilix.firmadigital.util.UtilFile;
import pe.org.renrilix.firmadigital.util.UtilSecurity;

public class FirmaDigitalTest {

	/**
	 * As a ClassRule the folder exists before crearLlaves runs and is removed after the last test
	 * of the class.
	 */
	@ClassRule public static TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Must match the -storepass given to keytool, because in this PKCS12 store the same password
	 * opens both the store and the key.
	 */
	static final char[] CLAVE = "clave123".toCharArray();
	static final String ALG = SignerAlgoritmos.SHA256withRSA;
	static final byte[] MENSAJE = "Solicitud 42: conforme".getBytes();
	static KeyStore ks;
	static X509Certificate cert;
	static PrivateKey llave;

	@BeforeClass
	public static void crearLlaves() throws Exception {
		File p12 = new File(carpeta.getRoot(), "firmante.p12");
		// keytool is taken from the running JDK's java.home, so no PATH setup is needed; inheritIO
		// shows its output in the test log.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keyalg", "RSA", "-alias", "firmante", "-dname", "CN=Firmante",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "clave123")
				.inheritIO().start();
		// A non-zero exit code fails the whole class before any test runs.
		assertEquals(0, keytool.waitFor());
		ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(p12), CLAVE);
		cert = (X509Certificate) ks.getCertificate("firmante");
		llave = (PrivateKey) ks.getKey("firmante", CLAVE);
	}

	/**
	 * Writes datos into the temporary folder and returns its path, because the file-based firmar
	 * and verificar overloads take paths.
	 */
	String archivo(String nombre, byte[] datos) throws Exception {
		File f = new File(carpeta.getRoot(), nombre);
		UtilFile.guardarArchivo(datos, f.getPath());
		return f.getPath();
	}

	@Test
	public void firmaSimpleDeArchivoSeVerificaConElCertificado() throws Exception {
		String mensaje = archivo("mensaje.txt", MENSAJE);
		// Only a path: firmar creates this file.
		String firma = carpeta.getRoot() + "/mensaje.firma";
		String certificado = archivo("firmante.cer", cert.getEncoded());
		new GeneradorFirmas().firmar(mensaje, firma, "firmante", ks, CLAVE, ALG);

		VerificadorFirmas verificador = new VerificadorFirmas();
		assertTrue(verificador.verificar(mensaje, firma, certificado, ALG));
		String otro = archivo("otro.txt", "Solicitud 43: conforme".getBytes());
		// A different message must fail against the same signature and certificate.
		assertFalse(verificador.verificar(otro, firma, certificado, ALG));
	}

	@Test
	public void firmaConLlavePrivadaSeVerificaEnBytes() throws Exception {
		// Signs with the bare private key, with no keystore or certificate; the verifier then
		// takes the DER certificate bytes.
		byte[] firma = new GeneradorFirmas(GeneradorFirmas.SIMPLE_MODO).firmar(MENSAJE, llave, ALG);

		VerificadorFirmas verificador = new VerificadorFirmas();
		assertTrue(verificador.verificar(MENSAJE, firma, cert.getEncoded(), ALG));
		assertFalse(verificador.verificar("cambiado".getBytes(), firma, cert.getEncoded(), ALG));
	}

	@Test
	public void firmaEnBase64SeDecodificaAlVerificar() throws Exception {
		GeneradorFirmas generador = new GeneradorFirmas(GeneradorFirmas.SIMPLE_MODO, GeneradorFirmas.ENCODE_BASE64);
		byte[] firma = generador.firmar(MENSAJE, "firmante", ks, CLAVE, ALG);

		// Decoding and re-encoding returns the same bytes only if firma is canonical Base64 with
		// no line breaks.
		assertArrayEquals(firma, Base64.getEncoder().encode(Base64.getDecoder().decode(firma)));
		VerificadorFirmas verificador = new VerificadorFirmas();
		// The public-key overload must decode the Base64 signature itself before checking it.
		assertTrue(verificador.verificar(MENSAJE, firma, cert.getPublicKey(), ALG));
		assertFalse(verificador.verificar("cambiado".getBytes(), firma, cert.getPublicKey(), ALG));
	}

	@Test
	public void firmaPKCS7DevuelveContenidoYCertificado() throws Exception {
		String mensaje = archivo("pkcs7.txt", MENSAJE);
		String firma = carpeta.getRoot() + "/pkcs7.p7s";
		// PKCS7 mode takes its own algorithm constant rather than ALG.
		new GeneradorFirmas(GeneradorFirmas.PKCS7_MODO).firmar(mensaje, firma, "firmante", ks, CLAVE,
				SignerAlgoritmos.SHA1withRSAForPKCS7);

		String contenido = carpeta.getRoot() + "/pkcs7.contenido";
		// This overload writes the signed content to the given path and returns the signer's
		// certificate, so the certificate and the content are checked separately.
		assertEquals(cert, new VerificadorFirmas().verificar(firma, contenido));
		assertArrayEquals(MENSAJE, UtilFile.leerArchivo(contenido));

		byte[] firmaBase64 = new GeneradorFirmas(GeneradorFirmas.PKCS7_MODO, GeneradorFirmas.ENCODE_BASE64)
				.firmar(MENSAJE, "firmante", ks, CLAVE, SignerAlgoritmos.SHA1withRSAForPKCS7);
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// Base64 PKCS7 input is accepted too, and the content can go to a stream instead of a
		// file.
		assertEquals(cert, new VerificadorFirmas().verificar(firmaBase64, salida));
		assertArrayEquals(MENSAJE, salida.toByteArray());
	}

	@Test
	public void firmaPDFQuedaIncrustadaYEsValida() throws Exception {
		// Builds a one-paragraph PDF in memory with iText to serve as the document to sign.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document documento = new Document();
		PdfWriter.getInstance(documento, pdf);
		documento.open();
		documento.add(new Paragraph("Parte 7"));
		documento.close();
		GeneradorFirmas generador = new GeneradorFirmas(GeneradorFirmas.PDF_MODO);

		// The signed bytes are parsed again, and exactly one signature field must be present.
		AcroFields campos = new PdfReader(generador.firmar(pdf.toByteArray(), "firmante", ks, CLAVE, ALG)).getAcroFields();
		assertEquals(1, campos.getSignatureNames().size());
		String nombre = (String) campos.getSignatureNames().get(0);
		// verifySignature recomputes the digest of the signed byte range; the signer must be the
		// keystore certificate.
		assertTrue(campos.verifySignature(nombre).verify());
		assertEquals(cert, campos.verifySignature(nombre).getSigningCertificate());
		try {
			// The key-only overload has no certificate chain, so PDF mode must throw
			// UnsupportedOperationException.
			generador.firmar(pdf.toByteArray(), llave, ALG);
			fail("sin certificado no se puede firmar un PDF");
		} catch (UnsupportedOperationException esperada) {
		}
	}

	@Test
	public void utilSecurityListaAlgoritmosYLeeCertificados() throws Exception {
		// The returned names are in upper case, hence SHA256WITHRSA.
		assertTrue(UtilSecurity.getAllAlghoritmsOrTypes(UtilSecurity.SIGNATURE).contains("SHA256WITHRSA"));
		assertTrue(UtilSecurity.getAllAlghoritmsOrTypes(UtilSecurity.ALGORITHM_PARAMETER).contains("DSA"));
		assertTrue(UtilSecurity.getAllAlghoritmsOrTypes(UtilSecurity.SSL).contains("TLS"));

		// The same certificate as PEM text with MIME line breaks; getCertificado must accept both
		// PEM and DER.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
		assertEquals(cert, UtilSecurity.getCertificado(pem.getBytes()));
		assertEquals(cert, UtilSecurity.getCertificado(cert.getEncoded()));
	}

	@Test
	public void utilEncodeSoloReconoceTextoBase64() throws Exception {
		// A raw RSA signature and a DER certificate contain bytes outside the Base64 alphabet, so
		// both are rejected.
		byte[] firma = new GeneradorFirmas().firmar(MENSAJE, llave, ALG);
		assertFalse(UtilEncode.isBase64Encoded(firma));
		assertFalse(UtilEncode.isBase64Encoded(cert.getEncoded()));
		assertTrue(UtilEncode.isBase64Encoded(UtilEncode.encodeBase64(firma)));
		// MIME encoding inserts CRLF every 76 characters; isBase64Encoded strips them before
		// checking, and decodeBase64 ignores them.
		byte[] conSaltos = Base64.getMimeEncoder().encode(firma);
		assertTrue(UtilEncode.isBase64Encoded(conSaltos));
		assertArrayEquals(firma, UtilEncode.decodeBase64(conSaltos));
		// "abc" fails the multiple-of-4 rule, "ab=c" has padding before the end, and the empty
		// array fails the length > 0 test.
		assertFalse(UtilEncode.isBase64Encoded("abc".getBytes()));
		assertFalse(UtilEncode.isBase64Encoded("ab=c".getBytes()));
		assertFalse(UtilEncode.isBase64Encoded(new byte[0]));
	}
}
