import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the NOAA weather server (weather.noaa.gov), which cannot be reached: answers a GET
 * with the file at DIR + the request's URL path, or 404 "Not Found" when there is none. The program
 * reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); the request line
 * then holds the absolute URL (GET http://weather.noaa.gov/pub/data/... HTTP/1.1), of which only
 * the path is used.
 *
 * Run: java stubs/WeatherServer.java PORT DIR   (e.g. 8089 stubs/weather)
 */
public final class WeatherServer {

    private WeatherServer() { }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("WeatherServer: port " + server.getAddress().getPort() + ", files from " + args[1]);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port: getAddress().getPort() tells which). */
    public static HttpServer start(int port, final String dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(dir, path == null ? "" : path);
                byte[] body = "Not Found".getBytes("UTF-8");
                int code = 404;
                if (exchange.getRequestMethod().equals("GET") && path != null && path.indexOf("..") < 0 && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    code = 200;
                }
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
