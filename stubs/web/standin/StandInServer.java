/*
 * STAND-IN, not the real services: a local HTTPS server for the public web services the app calls at
 * fixed hosts (api.dictionaryapi.dev, ...). The JVM reaches it through a hosts file and a trust store
 * (shared/BUILD.md; the pom's ${standin.jvm} flags); no URL in the app changes. Each host's answers are
 * computed from the request, the dictionary data from WordNet 3.1 (net.sf.extjwnl).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements AutoCloseable {

    /** One host's answers: the status and JSON body for a request. */
    interface Host {
        Reply answer(String method, String rawPath, String rawQuery, String body) throws Exception;
    }

    static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Host> hosts = new HashMap<>();
    /** While set, every request waits for it before it is answered (a test looks at the app's waiting state). */
    public volatile CountDownLatch hold;

    private StandInServer(int port) throws Exception {
        hosts.put("api.dictionaryapi.dev", new DictionaryApi());
        hosts.put("api.datamuse.com", new DatamuseApi());
        hosts.put("en.wiktionary.org", new WiktionaryApi());
        hosts.put("api.groq.com", new AiApi(false));
        hosts.put("generativelanguage.googleapis.com", new AiApi(true));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on port 443 (or the system property standin.port). */
    public static StandInServer start() throws Exception {
        return new StandInServer(Integer.getInteger("standin.port", 443));
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            CountDownLatch gate = hold;
            if (gate != null) gate.await();
            String hostHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            Host host = hosts.get(hostHeader.replaceFirst(":\\d+$", ""));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = host == null
                    ? new Reply(404, "{\"error\":\"unknown host " + hostHeader + "\"}")
                    : host.answer(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                            exchange.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            reply = new Reply(500, "{\"error\":\"stand-in failed\"}");
        }
        byte[] bytes = reply.json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
