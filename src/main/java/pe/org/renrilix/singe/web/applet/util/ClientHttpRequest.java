package pe.org.renrilix.singe.web.applet.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Envia formularios multipart/form-data por POST.
 */
public class ClientHttpRequest {

    /**
     * Cada valor File va como archivo, con su nombre y contenido, y cualquier otro valor como
     * texto. Devuelve el contenido de la respuesta, ya leido, y cierra la conexion.
     */
    public static InputStream post(URL url, Map parametros) throws IOException {
        MultipartEntity reqEntity = new MultipartEntity();
        Iterator it = parametros.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry campo = (Map.Entry) it.next();
            String nombre = String.valueOf(campo.getKey());
            if (campo.getValue() instanceof File)
                reqEntity.addPart(nombre, new FileBody((File) campo.getValue()));
            else
                reqEntity.addPart(nombre, new StringBody(String.valueOf(campo.getValue())));
        }
        HttpPost httppost = new HttpPost(url.toString());
        httppost.setEntity(reqEntity);
        DefaultHttpClient cliente = new DefaultHttpClient();
        try {
            HttpResponse response = cliente.execute(httppost);
            return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
        } finally {
            cliente.getConnectionManager().shutdown();
        }
    }
}
