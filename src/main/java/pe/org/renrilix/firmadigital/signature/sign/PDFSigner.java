package pe.org.renrilix.firmadigital.signature.sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

/**
 * <P>
 * Firma documentos PDF: devuelve el mismo PDF con una firma incrustada, hecha
 * con la llave privada y la cadena de certificados del alias. El resumen lo
 * elige iText (SHA1 con el algoritmo de la llave), no el parametro algoritmo.
 * </P>
 */
class PDFSigner implements Signer {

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
			   SignatureException,
			   IOException {

		PrivateKey privKey =
			(PrivateKey)keyStore.getKey(alias, password);
		ByteArrayOutputStream pdfFirmado = new ByteArrayOutputStream();
		try {
			PdfStamper stamper = PdfStamper.createSignature(
					new PdfReader(mensaje), pdfFirmado, '\0');
			stamper.getSignatureAppearance().setCrypto(privKey,
					keyStore.getCertificateChain(alias),
					null,
					PdfSignatureAppearance.WINCER_SIGNED);
			stamper.close();
		} catch (DocumentException e) {
			throw new SignatureException(e.getMessage(), e);
		}
		return pdfFirmado.toByteArray();
	}

	public byte[] firmar(byte[] mensaje,
						PrivateKey privKey,
						String algoritmo
						)
						 throws NoSuchAlgorithmException,
							   InvalidKeyException,
							   SignatureException{

		throw new UnsupportedOperationException("En modo PDF este metodo es invalido");
	}

}
