// Stand-in for the licence server that UpgradeCode asks (GET /cl.php?u=<user>&p=<password>&...).
// It knows no licence, so it refuses every request with "0" ("This license expired or not found.").
// Run: java licenceserver.LicenceServer <port>; stubs/hosts points the request's host name here.
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/cl.php", exchange -> {
            byte[] reply = "0".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
