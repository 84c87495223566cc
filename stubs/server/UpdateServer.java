package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's update server (see README). It answers GET /apps/update?chl=..&pack=..
 * with the newest versionCode that its data file lists for that package, as {"ret":200,"msg":N},
 * and with ret 404 for a package that the file does not list. The data file holds one
 * "package versionCode" pair a line. Run: java stubs/server/UpdateServer.java PORT DATA_FILE
 */
public class UpdateServer {

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/update", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String pack = null;
            for (String param : (query == null ? "" : query).split("&")) {
                if (param.startsWith("pack=")) {
                    pack = param.substring(5);
                }
            }
            int newest = -1;
            for (String line : Files.readAllLines(data)) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && fields[0].equals(pack)) {
                    newest = Math.max(newest, Integer.parseInt(fields[1]));
                }
            }
            byte[] body = (newest < 0 ? "{\"ret\":404,\"msg\":0}" : "{\"ret\":200,\"msg\":" + newest + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Update server on 127.0.0.1:" + args[0]);
    }
}
