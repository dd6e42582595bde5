package pe.org.renrilix.firmadigital.signature.verify;

import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * <P>
 * Clase generica para Verificar firmas
 * </P>
 */
class Verifier{

	static {
		// Registra el proveedor con el que se verifican las firmas PKCS7.
		Security.addProvider(new ProveedorCNL());
	}

    /**
	 * <p>Verifica la firma de un mensaje usando el algoritmo especificado
	 * y utilizando como arreglo de bytes el certificado con la llave pública.</p>
	 *
	 * @param  mensaje mensaje original
	 * @param  dataSign firma del mensaje
	 * @param  dataCert arreglo de bytes del certificado con el
	 * 			cual se verificara la firma
	 * @param  algoritmo algoritmo que se usara para verificar la firma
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

		//genera un objeto certificado
		CertificateFactory cFact = CertificateFactory.getInstance("X.509");
		Certificate c1 = null;
		java.io.InputStream cBuffer =
				new java.io.ByteArrayInputStream(dataCert);
		c1 = cFact.generateCertificate(cBuffer);

        //crea la firma y la inicializa
		Signature sign = Signature.getInstance(algoritmo);
		sign.initVerify(c1);
		//actualiza el mensaje
		sign.update(mensaje);
		//verifica la firma
		resp = sign.verify(dataSign);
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

		//crea la firma y la inicializa
		Signature sign = Signature.getInstance(algoritmo);
		sign.initVerify(pubKey);

		//actualiza el mensaje
		sign.update(mensaje);

		//verifica la firma
		resp = sign.verify(dataSign);

		return resp;
	}

	/**
	 ** <P>Verificará una firma PKCS7.</P>
	 **
	 ** @param  firma firma en formato PKCS7
	 ** @param  datosOut contenido del mensaje. Si
	 ** 		    firma fue hecha con modo simple no se devolverá nada.
	 ** @return Certificate Certificado obtenido de la firma
	 **/
	public Certificate verificar(byte[] firma,
							OutputStream datosOut
					 ) throws NoSuchAlgorithmException,
							  NoSuchProviderException,
						 	  CMSException,
					 		  CertStoreException,
					 		  java.io.IOException{
		Certificate cert = null;
		CMSSignedData s = new CMSSignedData(firma);

		CertStore certs = s.getCertificatesAndCRLs("Collection", "CNL");
		//verifica firma
		SignerInformationStore signers = s.getSignerInfos();
        Iterator it = signers.getSigners().iterator();
        while (it.hasNext()){
        	X509Certificate certX = null;
            SignerInformation signer = (SignerInformation)it.next();
            Collection certCollection = certs.getCertificates(signer.getSID());
            if(!certCollection.isEmpty()){
                Iterator certIt = certCollection.iterator();
                while(certIt.hasNext()){
                    certX = (X509Certificate)certIt.next();
                    if(signer.verify(certX.getPublicKey(), "CNL")){
                        cert = certX;
                        break;
                    }

                }
            }

        }
        if(cert != null && datosOut != null){
			CMSProcessable  cpb = s.getSignedContent();
			byte[] data = (byte[])cpb.getContent();
			datosOut.write(data);
			datosOut.close();
		}
		return cert;
	}
}
