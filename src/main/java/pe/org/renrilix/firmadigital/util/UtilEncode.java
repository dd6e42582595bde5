package pe.org.renrilix.firmadigital.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Codifica y decodifica firmas en Base64.
 */
public class UtilEncode {

	public static byte[] encodeBase64(byte[] datos) {
		return Base64.getEncoder().encode(datos);
	}

	/**
	 * Decodifica texto Base64; los saltos de linea se ignoran.
	 */
	public static byte[] decodeBase64(byte[] datos) {
		return Base64.getMimeDecoder().decode(datos);
	}

	/**
	 * Indica si los datos son texto Base64: solo caracteres del alfabeto Base64, con el relleno
	 * "=" al final y una longitud multiplo de 4 sin contar espacios ni saltos de linea. Una firma
	 * binaria o un PKCS7 en DER no lo son.
	 */
	public static boolean isBase64Encoded(byte[] datos) {
		String texto = new String(datos, StandardCharsets.ISO_8859_1).replaceAll("[ \t\r\n]", "");
		return texto.length() > 0 && texto.length() % 4 == 0
				&& texto.matches("[A-Za-z0-9+/]*={0,2}");
	}
}
