package pe.org.renrilix.firmadigital.signature.verify;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;

import org.bouncycastle.cms.CMSException;

import pe.org.renrilix.firmadigital.util.UtilEncode;
import pe.org.renrilix.firmadigital.util.UtilFile;

/**
 * <P>
 * Clase que contiene diversos métodos que verifican una firma utilizando una
 * llave pública.
 * Los métodos reciben como parámetro: el mensaje original, la firma y una llave
 * pública que puede ser referida por un certificado, arreglo de bytes o el objeto
 *  en sí mismo.
 * También existen la posibilidad de solo recibir como parámetro un arreglo de
 * bytes o una ruta de archivo que contenga la firma y el contenido de la mismo,
 * en este caso el contenido del mismo puede ser obtenido por ser un PKCS7.
 * </P>
 */
public class VerificadorFirmas{

    private Verifier verifier = null;

    public VerificadorFirmas(){
		verifier = new Verifier();
	}

	/**
	 * <p>Verifica la firma de un mensaje usando el algoritmo especificado
	 * y utilizando el certificado que contiene la llave pública.</p>
	 *
	 * @param  fileMensaje ruta del mensaje original
	 * @param  fileSign ruta del archivo que contiene la firma
	 * @param  fileCert ruta del archivo que contiene el certificado con el
	 * 			cual se verificara la firma
	 * @param  algoritmo algoritmo que se usara para verificar la firma
	 * @return true | false en caso se haya verificado la firma con éxito
	 */
	public boolean verificar(String fileMensaje,
							 String fileSign,
							 String fileCert,
							 String algoritmo
					)
					throws java.io.FileNotFoundException,
							java.io.IOException,
							java.security.cert.CertificateException,
							java.security.NoSuchAlgorithmException,
							java.security.InvalidKeyException,
							java.security.SignatureException{
		boolean resp = false;
		byte[] mensaje = UtilFile.leerArchivo(fileMensaje);
		byte[] firma = UtilFile.leerArchivo(fileSign);
		byte[] dataCert = UtilFile.leerArchivo(fileCert);

		if(UtilEncode.isBase64Encoded(firma))
			firma = UtilEncode.decodeBase64(firma);
		resp = verifier.verificar(mensaje, firma, dataCert, algoritmo);
		return resp;
	}

	/**
	 * <p>Verifica la firma de un mensaje usando el algoritmo especificado
	 * y utilizando como arreglo de bytes el certificado con la llave pública.</p>
	 *
	 * @param  mensaje mensaje al cuál se le hizo la firma
	 * @param  dataSign firma del mensaje
	 * @param  dataCert arreglo de bytes que representa al certificado con el
	 * 			cual se verificara la firma
	 * @param  algoritmo nombre del algoritmo a utilizar
	 * @return true | false en caso se haya verificado la firma con éxito
	 */
	public boolean verificar(byte[] mensaje,
							 byte[] dataSign,
							 byte[] dataCert,
							 String algoritmo
					) throws java.security.cert.CertificateException,
					 		 java.security.NoSuchAlgorithmException,
					 		 java.security.InvalidKeyException,
					 		 java.security.SignatureException{
		boolean resp = false;
		if(UtilEncode.isBase64Encoded(dataSign))
			dataSign = UtilEncode.decodeBase64(dataSign);
		resp = verifier.verificar(mensaje, dataSign, dataCert, algoritmo);
		return resp;
	}

	/**
	 * <p>Verifica la firma de un mensaje usando el algoritmo especificado
	 * y utilizando la llave pública.</p>
	 *
	 * @param  mensaje mensaje al cuál se le hizo la firma.
	 * @param  dataSign firma del mensaje.
	 * @param  pubKey llave pública con la cual se verificará la firma.
	 * @param  algoritmo nombre del algoritmo a utilizar.
	 * @return true | false en caso se haya verificado la firma con éxito.
	 */
	public boolean verificar(byte[] mensaje,
							 byte[] dataSign,
							 PublicKey pubKey,
							 String algoritmo
					) throws java.security.cert.CertificateException,
					 		 java.security.NoSuchAlgorithmException,
					 		 java.security.InvalidKeyException,
					 		 java.security.SignatureException{
		boolean resp = false;
		if(UtilEncode.isBase64Encoded(dataSign))
			dataSign = UtilEncode.decodeBase64(dataSign);
		resp = verifier.verificar(mensaje, dataSign, pubKey, algoritmo);
		return resp;
	}

	/**
	 ** <P>Verificará la firma PKCS7 contenida en un archivo.</P>
	 **
	 ** @param  fileFirma contiene la firma
	 ** @param  fileDatosOut ruta  del nuevo archivo con el contenido de la firma. Si
	 ** 			firma fue hecha con modo simple no se devolverá el contenido.
	 ** @return Certificate Certificado obtenido de la firma
	 **/
	public Certificate verificar(String fileFirma, String fileDatosOut
					  ) throws NoSuchAlgorithmException,
							   NoSuchProviderException,
							   CMSException,
							   CertStoreException,
					 		   java.io.FileNotFoundException,
							   java.io.IOException{
		Certificate cert = null;
		ByteArrayOutputStream datosOut = new ByteArrayOutputStream();
		byte[] firma = UtilFile.leerArchivo(fileFirma);
		if(UtilEncode.isBase64Encoded(firma))
			firma 	= UtilEncode.decodeBase64(firma);

		cert = verifier.verificar(firma, datosOut);
		if(cert != null){
			UtilFile.guardarArchivo(datosOut.toByteArray(), fileDatosOut);
		}
		return cert;
	}

	/**
	 ** <P>Verificará una firma PKCS7.</P>
	 **
	 ** @param  firma firma en formato PKCS7
	 ** @param  datosOut nueva salida y contenido del mensaje. Si
	 ** 		    firma fue hecha con modo simple no se devolverá el contenido.
	 ** @return Certificate Certificado obtenido de la firma
	 **/
	public Certificate verificar(byte[] firma, OutputStream datosOut
					  ) throws NoSuchAlgorithmException,
							   NoSuchProviderException,
							   CMSException,
							   CertStoreException,
							   IOException{
		Certificate cert = null;

		if(UtilEncode.isBase64Encoded(firma))
			firma = UtilEncode.decodeBase64(firma);

		cert = verifier.verificar(firma, datosOut);
		return cert;
	}

}
