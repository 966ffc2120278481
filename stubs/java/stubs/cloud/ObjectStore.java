// Stand-in for the object storage (OSS) that holds event clips, covers and uploaded pictures: plain HTTP on loopback, objects kept in memory.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The app reaches it through the OSS SDK with endpoint() ("http://localhost:port"), which the SDK
 * treats as a custom domain bound to one bucket: the object key is the whole path, the bucket is not
 * in the URL. GET (Range too), HEAD, PUT and DELETE act on that key; credentials and signatures are
 * not checked. A missing key answers 404 with the service's NoSuchKey error document.
 * Run: java stubs.cloud.ObjectStore [port], then point doorbell.ossEndpoint at endpoint().
 */
public class ObjectStore {
    private final HttpServer http;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public ObjectStore(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ObjectStore store = new ObjectStore(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("object store stand-in on " + store.endpoint());
    }

    /** What doorbell.ossEndpoint is set to (a host name, as the SDK sends an IP address's requests without a Host). */
    public String endpoint() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void put(String key, byte[] data) {
        objects.put(key, data);
    }

    /** The object's bytes, or null. */
    public byte[] get(String key) {
        return objects.get(key);
    }

    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+", "");
        String method = ex.getRequestMethod();
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        try {
            if ("PUT".equals(method)) {
                byte[] data = ex.getRequestBody().readAllBytes();
                objects.put(key, data);
                ex.getResponseHeaders().add("ETag", etag(data));
                ex.sendResponseHeaders(200, -1);
            } else if ("DELETE".equals(method)) {
                objects.remove(key);
                ex.sendResponseHeaders(204, -1);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] data = objects.get(key);
                if (data == null) {
                    byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><RequestId>0</RequestId>"
                            + "<HostId>localhost</HostId><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().add("Content-Type", "application/xml");
                    send(ex, 404, "HEAD".equals(method) ? null : error, error.length);
                    return;
                }
                int from = 0, to = data.length - 1, status = 200;
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String[] r = range.substring(6).split("-", -1);
                    if (!r[0].isEmpty()) from = Integer.parseInt(r[0]);
                    if (r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                    status = 206;
                }
                SimpleDateFormat http1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                http1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ex.getResponseHeaders().add("Content-Type", key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
                ex.getResponseHeaders().add("ETag", etag(data));
                ex.getResponseHeaders().add("Last-Modified", http1.format(new Date()));
                byte[] part = Arrays.copyOfRange(data, from, Math.max(from, to + 1));
                send(ex, status, "HEAD".equals(method) ? null : part, part.length);
            } else {
                ex.sendResponseHeaders(405, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, int length) throws IOException {
        if (body == null) {
            ex.getResponseHeaders().add("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(byte[] data) {
        return "\"" + Integer.toHexString(Arrays.hashCode(data)).toUpperCase(Locale.US) + "\"";
    }
}
