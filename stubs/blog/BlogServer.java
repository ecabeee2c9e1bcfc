/*
 * Stand-in for the blog's server, a WordPress-style REST API (it can't be had here): serves the
 * posts of a JSON Lines file (one post a line) page by page, "page" and "per_page" read from the
 * query as WordPress reads them, and answers a page past the last with status 400, as WordPress
 * does. Listens on 127.0.0.1 only.
 *   java stubs/blog/BlogServer.java 18089 stubs/blog/posts.jsonl
 */
package blog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogServer {

    public static HttpServer start(int port, Path postsFile) throws IOException {
        List<String> posts = new ArrayList<>();
        for (String line : Files.readAllLines(postsFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                posts.add(line);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int from = (page - 1) * perPage;
            int status = 200;
            String body;
            if (page < 1 || (page > 1 && from >= posts.size())) {
                status = 400;
                body = "{\"code\":\"rest_post_invalid_page_number\",\"message\":\"The page number requested is larger than the number of pages available.\",\"data\":{\"status\":400}}";
            } else {
                body = "[" + String.join(",", posts.subList(from, Math.min(from + perPage, posts.size()))) + "]";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Blog server on http://127.0.0.1:" + args[0]);
    }
}
