package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search API server, which cannot be had here. It answers
 * POST /app/{appId}/search (form param s) with {"data":{"results":[...]}}: each listing in
 * listings.tsv (id, title, optional image file) whose title holds s, ignoring case. It also serves
 * those images at /images/{file}, and points each image_url back at itself.
 * Run: java stubs/SearchServer.java [port]   (default 8080; 0 takes a free port)
 */
public class SearchServer {
  public static void main(String[] args) throws IOException {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs"));
    System.out.println("Search stub on port " + server.getAddress().getPort());
  }

  public static HttpServer start(int port, Path dir) throws IOException {
    List<String> listings = Files.readAllLines(dir.resolve("listings.tsv"));
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/app/", exchange -> {
      if (!exchange.getRequestURI().getPath().matches("/app/[^/]+/search")) {
        send(exchange, 404, "text/plain", new byte[0]);
        return;
      }
      String query = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "s");
      String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
      StringBuilder results = new StringBuilder();
      for (String line : listings) {
        String[] f = line.split("\t");
        if (f.length < 2 || !f[1].toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
          continue;
        }
        results.append(results.length() == 0 ? "" : ",").append("{\"id\":").append(f[0])
            .append(",\"title\":").append(quote(f[1]));
        if (f.length > 2) {
          results.append(",\"image_url\":").append(quote(host + f[2]));
        }
        results.append('}');
      }
      send(exchange, 200, "application/json",
          ("{\"data\":{\"results\":[" + results + "]}}").getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/images/", exchange -> {
      Path image = dir.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
      if (Files.isRegularFile(image)) {
        send(exchange, 200, "image/png", Files.readAllBytes(image));
      } else {
        send(exchange, 404, "text/plain", new byte[0]);
      }
    });
    server.start();
    return server;
  }

  private static String param(String form, String name) {
    for (String pair : form.split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv[0].equals(name)) {
        return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
      }
    }
    return "";
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
