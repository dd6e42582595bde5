package pe.org.renrilix.firmadigital.signature.verify;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <P>
 * Proveedor de seguridad "CNL" con el que Verifier verifica las firmas PKCS7:
 * ofrece los algoritmos de BouncyCastle.
 * </P>
 */
class ProveedorCNL extends Provider {

	ProveedorCNL() {
		super("CNL", 1.0, "Algoritmos de BouncyCastle para la verificacion de firmas");
		putAll(new BouncyCastleProvider());
	}

}
