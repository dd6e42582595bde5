/*
 * Builds a new signer for one of the mode constants of GeneradorFirmas, with a fresh instance on
 * each call.
 */
package pe.org.renrilix.firmadigital.signature.sign;

/**
 * Fabrica de Signers
 */
class FactorySigner{

	public Signer crearSigner(int tipo){
		Signer sig = null;
		switch(tipo){
			case GeneradorFirmas.SIMPLE_MODO:
				sig = new SimpleSigner();
				break;
			case GeneradorFirmas.PKCS7_MODO:
				sig = new PKCS7Signer();
				break;
			case GeneradorFirmas.PDF_MODO:
				sig = new PDFSigner();
		}
		// Null for any other mode.
		return sig;
	}

}
