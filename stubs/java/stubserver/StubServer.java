package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stub server for every server the app names (service.example, updates.example, files.example, ...).
 * One port on 127.0.0.1, acting as the HTTP proxy of the app's JVM: plain-HTTP requests arrive with
 * an absolute URI, HTTPS ones as CONNECT, whose TLS it ends with a certificate from StubTls. Each
 * request goes to the handler registered for its host and the longest matching path prefix.
 * The setting that points the app at it: applySetting() (JVM proxy and trust store properties).
 */
public class StubServer extends NanoHTTPD {

    /** One request as the handlers see it: host without port, path with single slashes. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers;
        public String remoteIp;
        /** The body of a POST or PUT that is not a form (e.g. JSON), else null. */
        public String body;

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        String host;
        String prefix;
        Handler handler;
    }

    private static StubServer running;
    public final File dataDir;
    public final StubTls tls;
    private final List<Route> routes = new ArrayList<>();

    public StubServer(int port, File dataDir) throws Exception {
        super("127.0.0.1", port);
        this.dataDir = dataDir;
        this.tls = new StubTls();
        ApiHandler.register(this);
        TjHandler.register(this);
        FilmDbHandler.register(this);
        AppVersionHandler.register(this);
        ConfigHandler.register(this);
        AdHandler.register(this);
        AdConfigHandler.register(this);
        VideoHandler.register(this);
        FilmPageHandler.register(this);
        TaskHandler.register(this);
        ShortUrlHandler.register(this);
        CommentHandler.register(this);
        YilanHandler.register(this);
        LiveHandler.register(this);
        RecAppHandler.register(this);
    }

    /** Routes requests for host whose path starts with prefix (e.g. "/v1/player/settings"). */
    public void handle(String host, String prefix, Handler handler) {
        Route route = new Route();
        route.host = host;
        route.prefix = prefix;
        route.handler = handler;
        routes.add(route);
    }

    /**
     * For tests: starts the stub once per JVM on a free port, with stubs/data, and applies the
     * setting. Later calls return the same server.
     */
    public static synchronized StubServer startForTests() throws Exception {
        if (running == null) {
            StubServer server = new StubServer(0, new File(System.getProperty("stubserver.data", "stubs/data")));
            server.start(SOCKET_READ_TIMEOUT, true);
            applySetting(server, new File("target/stubserver/truststore.p12"));
            running = server;
        }
        return running;
    }

    /**
     * The setting: every http and https request of this JVM goes through the stub as its proxy
     * (loopback addresses stay direct), and the stub's CA is trusted: the trust store properties,
     * read by the default TrustManagerFactory (OkHttp) and SSLContext (HttpURLConnection) when first
     * used, so apply it before the first HTTPS client is made. upnp.host: the address of this machine
     * that the cast's file server gives the TV (ControlPointWrap).
     */
    public static void applySetting(StubServer server, File trustStore) throws Exception {
        server.tls.writeTrustStore(trustStore);
        String port = String.valueOf(server.getListeningPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", StubTls.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("upnp.host", "127.0.0.1");
    }

    /** Starts the stub on the port given (default 8790) and prints the setting for the app's JVM. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File trustStore = new File(args.length > 2 ? args[2] : "target/stubserver/truststore.p12");
        StubServer server = new StubServer(port, data);
        server.tls.writeTrustStore(trustStore);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("stub server on 127.0.0.1:" + server.getListeningPort() + ", data " + data.getAbsolutePath()
                + "\nsetting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + trustStore.getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + StubTls.PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12 -Dupnp.host=127.0.0.1");
    }

    @Override
    public Response serve(IHTTPSession session) {
        Request request = new Request();
        try {
            request.method = session.getMethod().name();
            request.headers = session.getHeaders();
            request.remoteIp = session.getRemoteIpAddress();
            String uri = session.getUri();
            String host = request.headers.get("host");
            if (uri.startsWith("http://")) {
                int slash = uri.indexOf('/', 7);
                host = uri.substring(7, slash < 0 ? uri.length() : slash);
                uri = slash < 0 ? "/" : uri.substring(slash);
            }
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            request.path = uri.replaceAll("/{2,}", "/");
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                request.body = files.get("postData");
            }
            for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                request.params.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
            }
            Route best = null;
            for (Route route : routes) {
                if (route.host.equals(request.host) && request.path.startsWith(route.prefix)
                        && (best == null || route.prefix.length() > best.prefix.length())) {
                    best = route;
                }
            }
            if (best == null) {
                return text(Response.Status.NOT_FOUND, "no stub for " + request.host + request.path);
            }
            return best.handler.handle(request);
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    /** Each connection: a CONNECT opens a TLS tunnel served here, anything else is plain HTTP. */
    @Override
    protected ClientHandler createClientHandler(final Socket socket, InputStream inputStream) {
        final BufferedInputStream in = new BufferedInputStream(inputStream);
        return new ClientHandler(in, socket) {
            @Override
            public void run() {
                String host = null;
                try {
                    in.mark(8192);
                    String line = readLine(in);
                    if (line.startsWith("CONNECT ")) {
                        host = line.split(" ")[1].replaceFirst(":\\d+$", "");
                        while (!readLine(in).isEmpty()) {
                            // headers of the CONNECT request
                        }
                        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        socket.getOutputStream().flush();
                    } else {
                        in.reset();
                    }
                } catch (IOException e) {
                    closeQuietly(socket);
                    return;
                }
                if (host == null) {
                    super.run();
                    return;
                }
                try {
                    SSLSocket ssl = (SSLSocket) tls.context(host).getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    HTTPSession session = new HTTPSession(getTempFileManagerFactory().create(), ssl.getInputStream(),
                            ssl.getOutputStream(), socket.getInetAddress());
                    while (!ssl.isClosed()) {
                        session.execute();
                    }
                } catch (Exception e) {
                    // the client closed the tunnel
                } finally {
                    closeQuietly(socket);
                }
            }
        };
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        if (c == -1 && line.length() == 0) throw new IOException("closed");
        return line.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- helpers for the handlers ----

    public File data(String path) {
        return new File(dataDir, path);
    }

    public <T> T readJson(String path, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(data(path)), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }

    public static Response json(Object body) {
        String text = body instanceof JsonElement ? body.toString() : new Gson().toJson(body);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", text);
    }

    public static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain; charset=utf-8", body);
    }

    /** The bytes, honouring a "Range: bytes=N-" request (206), or 416 when N is past the end. */
    public static Response bytes(Request request, byte[] content, String mime) {
        String range = request.headers.get("range");
        long start = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (start >= content.length) {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, mime, "");
                response.addHeader("Content-Range", "bytes */" + content.length);
                return response;
            }
        }
        Response response = newFixedLengthResponse(start > 0 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime,
                new ByteArrayInputStream(content, (int) start, content.length - (int) start), content.length - start);
        response.addHeader("Accept-Ranges", "bytes");
        if (start > 0) {
            response.addHeader("Content-Range", "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
        }
        return response;
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    public static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
