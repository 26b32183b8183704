/*
 * Stand-in web server for the two outside sites the app reads, which can't be had here:
 * - the IP page (http://www.ip38.com, GB2312): the caller's address as this server sees it, in the
 *   first [<font color=#FF0000>...</font>], and a place for that address in the next red font;
 * - the app store (http://www.wandoujia.com/apps/<package>, UTF-8): the version it is started with
 *   in the first <dd>...</dd> after <dt>版本</dt>, and .../download, the APK file it is started with.
 * The app's URLs stay as written: the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> send them here, with the full URL and the Host header.
 * Start: java stubs/server/standin/StandInWebServer.java <port> <version> <apk file>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInWebServer {
    private final HttpServer server;
    private final String version;
    private final File apk;

    public StandInWebServer(int port, String version, File apk) throws IOException {
        this.version = version;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInWebServer server = new StandInWebServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        server.start();
        System.out.println("stand-in web server on 127.0.0.1:" + server.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Loopback and private addresses are all this server can see; others have no known place. */
    static String placeOf(InetAddress address) {
        if (address.isLoopbackAddress()) {
            return "本机地址";
        }
        if (address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
            return "局域网";
        }
        return "未知地区";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        String path = exchange.getRequestURI().getPath();
        if (host.endsWith("ip38.com")) {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            String page = "<html><body>您的IP地址是：[<font color=#FF0000>" + caller.getHostAddress()
                    + "</font>] 来自：<font color=#FF0000>" + placeOf(caller) + "</font></body></html>";
            send(exchange, "text/html; charset=GB2312", page.getBytes("GB2312"));
        } else if (path.matches("/apps/[^/]+/download")) {
            send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if (path.matches("/apps/[^/]+")) {
            String page = "<html><body><dl>\n<dt>版本</dt><dd>" + version + "</dd>\n</dl></body></html>";
            send(exchange, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
