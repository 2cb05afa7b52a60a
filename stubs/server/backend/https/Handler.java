// Lets the app's https:// requests to outside pages (the barcode page) reach the backend stand-in, which speaks
// plain HTTP: with the JVM setting java.protocol.handler.pkgs=backend, an https URL opens as http to the same
// host, port and path, and the http.proxyHost setting then hands it to ShopServer, which routes on the path.
package backend.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Opens plain HTTP without TLS, unlike the JDK's https handler.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
