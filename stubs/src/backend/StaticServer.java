/*
 * In this stub, any request path maps straight to a file under root, a missing file gets a 404
 * with the body "Not found", and startBackend starts at most one server per process.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's own server (which can't be reached): serves the files of a folder,
 * stubs/backend by default, as they are, on 127.0.0.1.
 */
public class StaticServer {

    /** The port that the URLs in stubs/backend name. */
    public static final int PORT = 8765;

    private static String backendUrl;

    /** Serves stubs/backend on PORT, once per process, and gives its AppConfig.json URL. */
    public static synchronized String startBackend() throws IOException {
        if (backendUrl == null) {
            backendUrl = serve(new File("stubs/backend"), PORT) + "AppConfig.json";
        }
        return backendUrl;
    }

    /** Serves root on port (0 picks a free one) and gives the base URL. */
    public static String serve(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json")
                        ? "application/json; charset=utf-8"
                        : name.endsWith(".png") ? "image/png" : "application/octet-stream");
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
