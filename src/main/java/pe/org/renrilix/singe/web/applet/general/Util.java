/*
 * Static helpers for the applet's transfers. They give the temp directory path without a trailing
 * separator, post a file as multipart data through Apache HttpClient, post form fields through
 * ClientHttpRequest, and check a keystore certificate's validity dates. Each multipart post builds
 * its own client and shuts it down when it finishes.
 */
package pe.org.renrilix.singe.web.applet.general;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import pe.org.renrilix.singe.web.applet.util.ClientHttpRequest;

public class Util {
    /**
     * Strips one trailing "/" or "\" so callers can append their own separator, e.g. "/tmp/" gives
     * "/tmp" and "C:\Temp\" gives "C:\Temp".
     */
    public static String getTempPath() {
         String strTempPath = System.getProperty("java.io.tmpdir");
         if (strTempPath.lastIndexOf("/") == strTempPath.length() - 1 || strTempPath.lastIndexOf("\\") == strTempPath.length() - 1)
            strTempPath = strTempPath.substring(0, strTempPath.length() - 1);

        return strTempPath;
    }

    /**
     * Sends the file as part "archivo" and the token as part "token". Returns true once any
     * response arrives, whatever its status code, and false on any exception.
     */
    public static boolean EnviarArchivo(String strAbsoluteFilePath, String strUri, String strToken) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            File file = new File(strAbsoluteFilePath);

            HttpPost httppost = new HttpPost(strUri);

            FileBody bin = new FileBody(file);

            StringBody comment = new StringBody(strToken);

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("archivo", bin);
            reqEntity.addPart("token", comment);

            httppost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                  // Draining the body frees the connection before the manager is shut down.
                  resEntity.consumeContent();
            }
            return true;
       } catch (Exception ex) {
           return false;
       } finally {
           // Runs on success and failure alike, so each call leaves no open connections behind.
           httpclient.getConnectionManager().shutdown();
       }
    }

    /**
     * Posts the form fields in parametros, which may be null, and the token as field "token".
     * Returns the whole answer as a byte[], or null when the answer is empty.
     */
    public static byte[] sendRequest(String strUrl, Map parametros, String strToken) throws IOException {
        // Copying into a new map leaves the caller's map unchanged, and a "token" entry in
        // parametros is replaced by strToken.
        Map campos = new HashMap();
        if (parametros != null)
            campos.putAll(parametros);
        campos.put("token", strToken);

        InputStream respuesta = ClientHttpRequest.post(new URL(strUrl), campos);
        byte[] datos = respuesta.readAllBytes();
        respuesta.close();
        // An empty body maps to null, so callers must check for null rather than for length zero.
        return datos.length == 0 ? null : datos;
    }

    /**
     * Throws the CertificateException of checkValidity when the alias's certificate is expired or
     * not yet valid.
     */
    public static void validarCertificado(KeyStore ks, String alias) throws KeyStoreException, CertificateException {
        ((X509Certificate) ks.getCertificate(alias)).checkValidity();
    }
}
