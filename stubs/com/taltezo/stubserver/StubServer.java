package com.taltezo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's servers (virus database, engine update, false-positive reports), which can't be had
 * here. A small HTTP server on loopback (127.0.0.1) built on the JDK's com.sun.net.httpserver: a GET answers the
 * file at that path under the folder (404 when there is none); a POST body is kept in memory ({@link #posts()})
 * and written as reports/post-N.txt under the folder, answered 200. Start by hand:
 * {@code java stubs/com/taltezo/stubserver/StubServer.java FOLDER [PORT]}.
 */
public class StubServer {
    private final File folder;
    private final HttpServer server;
    private final List<Post> posts = new ArrayList<Post>();

    /** One recorded POST: the request path, its decoded query (or null) and the body as UTF-8 text. */
    public static class Post {
        public final String path;
        public final String query;
        public final String body;

        Post(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** Binds 127.0.0.1:port (0: a free port) to serve folder; {@link #start()} starts answering. */
    public StubServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's address with a closing slash, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The POSTs received so far, oldest first. */
    public synchronized List<Post> posts() {
        return new ArrayList<Post>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            File reports = new File(folder, "reports");
            reports.mkdirs();
            synchronized (this) {
                posts.add(new Post(path, exchange.getRequestURI().getQuery(), new String(body, StandardCharsets.UTF_8)));
                Files.write(new File(reports, "post-" + posts.size() + ".txt").toPath(), body);
            }
            answer = new byte[0];
        } else {
            File file = new File(folder, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Serves args[0] on 127.0.0.1, port args[1] (default 8080), until stopped with Ctrl-C. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("Stand-in server: " + server.url() + " serving " + server.folder);
    }
}
