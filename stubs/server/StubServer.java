// Stands in for the app's remote servers: stubs/server/www/<host>/<path> on 127.0.0.1, ports 80 and 443.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String PASSWORD = "changeit";
    // A JVM-wide mark: tests may load this class in more than one class loader.
    private static final String STARTED = "stub.server.started";

    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        File www = new File("stubs/server/www").getAbsoluteFile();
        File keyStore = new File(System.getProperty("stub.server.keystore", "target/stub-server/server.jks"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", exchange -> serve(www, exchange));
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (java.net.BindException e) {
            // Another JVM on this machine already serves the same files on these ports.
            return;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        System.setProperty(STARTED, "true");
    }

    private static SSLContext sslContext(File keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance(keyStore, PASSWORD.toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(File www, HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        // getPath() is URL-decoded: "1%20(3).jpg" names the file "1 (3).jpg".
        File file = new File(new File(www, host), exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".php")) return "application/json; charset=UTF-8";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }
}
