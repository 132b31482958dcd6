package bravevex.android.sdk.webdav;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the maker's SDK WebDAV client (not served): the files of one remote folder on a
 * WebDAV server, over HTTP with OkHttp (PUT, DELETE, MKCOL, PROPFIND and GET), with basic auth
 * when a user name is given.
 */
public class WebDavFileSystem {
    private static final String DAV = "DAV:";

    private final OkHttpClient client = new OkHttpClient();
    private final HttpUrl directory;
    private final String credentials;

    /**
     * Progress of getAllFiles.
     */
    public interface ProgressListener {
        /**
         * Called after each file is downloaded.
         */
        void onProgress(int done, int total);
    }

    public WebDavFileSystem(String serverUrl, String username, String password, String remoteDirectory) {
        HttpUrl.Builder builder = HttpUrl.get(serverUrl).newBuilder();
        for (String segment : remoteDirectory.split("/")) {
            if (!segment.isEmpty()) {
                builder.addPathSegment(segment);
            }
        }
        directory = builder.addPathSegment("").build();
        credentials = username == null || username.isEmpty() ? null : Credentials.basic(username, password);
    }

    /**
     * Uploads the file into the remote folder under its own name, replacing one there.
     */
    public void putFile(File file) throws IOException {
        call("PUT", fileUrl(file.getName()), RequestBody.create(file, null), 0).close();
    }

    /**
     * Deletes the named file of the remote folder; a file that is not there counts as deleted.
     */
    public void deleteFile(String name) throws IOException {
        call("DELETE", fileUrl(name), null, 404).close();
    }

    /**
     * Creates the remote folder and each missing parent.
     */
    public void ensureDirectoryExists() throws IOException {
        List<String> segments = directory.pathSegments();
        HttpUrl.Builder builder = directory.newBuilder().encodedPath("/");
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.setPathSegment(i, segments.get(i)).addPathSegment("");
            // 405: the folder is already there.
            call("MKCOL", builder.build(), null, 405).close();
        }
    }

    /**
     * Downloads every file of the remote folder that the filter accepts into the local folder.
     */
    public void getAllFiles(File localDir, FilenameFilter filter, ProgressListener listener) throws IOException {
        List<String> names = new ArrayList<>();
        for (String name : listFiles()) {
            if (filter == null || filter.accept(localDir, name)) {
                names.add(name);
            }
        }
        for (int i = 0; i < names.size(); i++) {
            Response response = call("GET", fileUrl(names.get(i)), null, 0);
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(new File(localDir, names.get(i)));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                response.close();
            }
            if (listener != null) {
                listener.onProgress(i + 1, names.size());
            }
        }
    }

    /**
     * Names of the files (not folders) in the remote folder, from a PROPFIND of depth 1.
     */
    private List<String> listFiles() throws IOException {
        Response response = call("PROPFIND", directory, null, 0);
        List<String> names = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(response.body().byteStream());
            NodeList items = doc.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                if (item.getElementsByTagNameNS(DAV, "collection").getLength() > 0) {
                    continue;
                }
                String href = item.getElementsByTagNameNS(DAV, "href").item(0).getTextContent().trim();
                List<String> path = directory.resolve(href).pathSegments();
                names.add(path.get(path.size() - 1));
            }
        } catch (Exception e) {
            throw new IOException("Bad PROPFIND answer", e);
        } finally {
            response.close();
        }
        return names;
    }

    private HttpUrl fileUrl(String name) {
        return directory.newBuilder().setPathSegment(directory.pathSize() - 1, name).build();
    }

    /**
     * Sends the request (a PROPFIND of depth 1); an answer other than 2xx or alsoOk throws.
     */
    private Response call(String method, HttpUrl url, RequestBody body, int alsoOk) throws IOException {
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        if (credentials != null) {
            request.header("Authorization", credentials);
        }
        if ("PROPFIND".equals(method)) {
            request.header("Depth", "1");
        }
        Response response = client.newCall(request.build()).execute();
        if (response.isSuccessful() || response.code() == alsoOk) {
            return response;
        }
        response.close();
        throw new IOException(method + " " + url + ": " + response.code() + " " + response.message());
    }
}
