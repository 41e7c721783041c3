// Stand-in for the backstage control server that com.gallavik.backstage.backstageUtil calls at
// BASE_URL: GET /api/v1/param_info (a package's control data) and POST /api/v1/auth (the token).
// Its files sit in one folder: system property controlserver.dir, default stubs/controlserver
// (run from the project root): <package name>.json per package and auth.properties.
package controlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

/**
 * Reads auth.properties once at start, and every answer has HTTP status 200 with the outcome in c.
 * param_info wraps the package file under d with c "0", or gives c "1" and an empty d when
 * package_name is absent, has characters other than word characters and dots, or has no file. auth
 * returns c "200" and a fresh random UUID only when both JSON fields match, else c "401".
 */
public class ControlServer {

    /**
     * Starts the server on 127.0.0.1 at port (0 = a free port); the port is getAddress().getPort().
     */
    public static HttpServer start(int port) throws IOException {
        File dir = new File(System.getProperty("controlserver.dir", "stubs/controlserver"));
        Properties auth = new Properties();
        try (Reader reader = new FileReader(new File(dir, "auth.properties"), StandardCharsets.UTF_8)) {
            auth.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/param_info", exchange -> {
            String packageName = "";
            String query = exchange.getRequestURI().getQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                if (pair.startsWith("package_name=")) {
                    packageName = pair.substring("package_name=".length());
                }
            }
            File data = new File(dir, packageName + ".json");
            if (packageName.matches("[\\w.]+") && data.isFile()) {
                answer(exchange, "{\"c\":\"0\",\"d\":" + Files.readString(data.toPath()) + "}");
            } else {
                answer(exchange, "{\"c\":\"1\",\"d\":\"\"}");
            }
        });
        server.createContext("/api/v1/auth", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok;
            try {
                JSONObject json = new JSONObject(body);
                ok = json.optString("username").equals(auth.getProperty("username"))
                        && json.optString("password").equals(auth.getProperty("password"));
            } catch (JSONException e) {
                ok = false;
            }
            answer(exchange, ok ? "{\"c\":\"200\",\"m\":\"ok\",\"d\":\"" + UUID.randomUUID() + "\"}"
                    : "{\"c\":\"401\",\"m\":\"wrong username or password\",\"d\":\"\"}");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * By hand: java -cp target/classes:<android-all jar> controlserver.ControlServer [port]
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ControlServer on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
