// Starts the stub shop server and the payment-service stand-in, once per JVM, on 127.0.0.1:80
// (http) and 127.0.0.1:443 (https, keystore from -Dstub.keystore, password changeit).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private StubServers() {
    }

    /** Starts both servers unless they already run in this JVM; safe to call any number of times. */
    public static void start() {
        AtomicBoolean started = shared("started", AtomicBoolean::new);
        synchronized (started) {
            if (started.get()) {
                return;
            }
            HttpServer http = null;
            HttpsServer https = null;
            try {
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                http.setExecutor(Executors.newCachedThreadPool(daemonThreads("stub-http")));
                https.setExecutor(Executors.newCachedThreadPool(daemonThreads("stub-https")));
                ShopServer.register(http, https);
                PayServer.register(https);
                // The servers' dispatcher threads inherit daemon status from the thread that starts them.
                HttpServer[] servers = {http, https};
                Thread starter = new Thread(() -> {
                    for (HttpServer server : servers) {
                        server.start();
                    }
                }, "stub-servers-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (Exception e) {
                release(http);
                release(https);
                throw new IllegalStateException("Cannot start the stub servers", e);
            }
            HttpServer[] running = shared("servers", () -> new HttpServer[2]);
            running[0] = http;
            running[1] = https;
            started.set(true);
        }
    }

    /** Stops both servers, so that callers meet a refused connection until start() runs again. */
    public static void stop() {
        AtomicBoolean started = shared("started", AtomicBoolean::new);
        synchronized (started) {
            if (started.get()) {
                for (HttpServer server : StubServers.<HttpServer[]>shared("servers", null)) {
                    server.stop(0);
                }
                started.set(false);
            }
        }
    }

    private static void release(HttpServer server) {
        if (server != null) {
            try {
                server.stop(0);
            } catch (RuntimeException ignored) {
                // never started: its socket is closed anyway
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            throw new IllegalStateException("System property stub.keystore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance(new File(path), KEYSTORE_PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static java.util.concurrent.ThreadFactory daemonThreads(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * A JVM-wide value of JDK types, kept in the system properties so that copies of these classes
     * in other class loaders (plain JUnit and Robolectric sandboxes) share the servers' state.
     */
    @SuppressWarnings("unchecked")
    static <T> T shared(String name, Supplier<T> initial) {
        return (T) System.getProperties().computeIfAbsent("stubserver." + name, key -> initial.get());
    }

    /** Decodes an application/x-www-form-urlencoded string (a body or a query) as UTF-8. */
    static Map<String, String> decodeForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** An answer other than success, carrying its HTTP status. */
    static final class Rejected extends RuntimeException {

        private static final long serialVersionUID = 1L;

        final int status;

        Rejected(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Wraps a handler so that Rejected and other failures become plain-text error answers. */
    static HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Rejected e) {
                send(exchange, e.status, "text/plain; charset=UTF-8", e.getMessage());
            } catch (Exception e) {
                send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            } finally {
                exchange.close();
            }
        };
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
