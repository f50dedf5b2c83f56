/*
 * Stand-in for the tag service (the config, tag page, module and image-upload server, which can't
 * be had here): a small HTTP server on 127.0.0.1 that serves what a run gives it, records every
 * request with its body, and points the URL templates of Constants at itself.
 */
package tagservice;

import com.meldelio.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TagService {

    /**
     * One request the server received.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, String[]> served = new ConcurrentHashMap<String, String[]>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();

    public TagService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody())));
                String[] answer = ("POST".equals(exchange.getRequestMethod()) ? new String[]{"text/plain", "ok"}
                        : served.get(exchange.getRequestURI().getPath()));
                byte[] body = (null == answer ? "not served".getBytes("UTF-8") : answer[1].getBytes("UTF-8"));
                exchange.getResponseHeaders().set("Content-Type", null == answer ? "text/plain" : answer[0]);
                exchange.sendResponseHeaders(null == answer ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Serves the body for GETs of the path from now on; a path not served answers 404.
     */
    public void serve(String path, String contentType, String body) {
        served.put(path, new String[]{contentType, body});
    }

    /**
     * @return the requests received so far, oldest first
     */
    public List<Request> requests() {
        return requests;
    }

    /**
     * @return host:port of the server
     */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the config, tag page, module and image URL templates and the default upload host of
     * Constants at this server.
     */
    public void pointConstantsAtIt() {
        String remote = Constants.PROTOCOL + "://" + Constants.HOST;
        Constants.CONFIG_URL = Constants.CONFIG_URL.replace(remote, "http://" + host());
        Constants.TAG_URL = Constants.TAG_URL.replace(remote, "http://" + host());
        Constants.MODULE_URL = Constants.MODULE_URL.replace(remote, "http://" + host());
        Constants.IMAGE_URL = Constants.IMAGE_URL.replace(Constants.PROTOCOL + "://", "http://");
        Constants.UPLOAD_HOST = host();
    }

    public void stop() {
        server.stop(0);
    }
}
