package pe.org.renrilix.singe.web.applet.general;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {
    public static String getTempPath() {
         String strTempPath = System.getProperty("java.io.tmpdir");
         // Strips one trailing separator so callers can append file.separator without doubling it:
         // "/tmp/" becomes "/tmp".
         if (strTempPath.lastIndexOf("/") == strTempPath.length() - 1 || strTempPath.lastIndexOf("\\") == strTempPath.length() - 1)
            strTempPath = strTempPath.substring(0, strTempPath.length() - 1);

        return strTempPath;
    }

    /**
     * Posts the file as part "archivo" and the token as part "token". Returns true once any
     * response arrives, whatever its status. Any exception yields false.
     */
    public static boolean EnviarArchivo(String strAbsoluteFilePath, String strUri, String strToken) {
        try {
            File file = new File(strAbsoluteFilePath);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(strUri);

            FileBody bin = new FileBody(file);

            StringBody comment = new StringBody(strToken);

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("archivo", bin);
            reqEntity.addPart("token", comment);

            httppost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            // Consuming the body releases the connection for reuse.
            if (resEntity != null) {
                  resEntity.consumeContent();
            }
            return true;
       } catch (Exception ex) {
           return false;
       }
    }
}
