/*
 * Stand-in for the store's licence server, which cannot be had here: a plain HTTP server on
 * 127.0.0.1 that answers GET /u2.aspx with "false" for every ID (the password then comes by SMS)
 * and never with "true". It prints each request it gets.
 * Start: java stubs/server/StoreServer.java <port>
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class StoreServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            boolean known = "GET".equals(exchange.getRequestMethod())
                    && "/u2.aspx".equals(exchange.getRequestURI().getPath());
            byte[] body = (known ? "false" : "not found").getBytes("US-ASCII");
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("store stand-in on 127.0.0.1:" + port);
    }
}
