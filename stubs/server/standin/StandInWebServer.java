/*
 * Stand-in web server for the two outside sites the app reads, which can't be had here:
 * - the IP page (http://www.ip38.com, GB2312): the caller's address as this server sees it, in the
 *   first [<font color=#FF0000>...</font>], and a place for that address in the next red font;
 * - the app store (http://www.wandoujia.com/apps/<package>, UTF-8): the version it is started with
 *   in the first <dd>...</dd> after <dt>版本</dt>, and .../download, the APK file it is started with.
 * The app's URLs stay as written: the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> send them here, with the full URL and the Host header. A plain socket
 * server, since the JDK's own one has no context for the IP page's empty path.
 * Start: java stubs/server/standin/StandInWebServer.java <port> <version> <apk file>
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInWebServer implements Runnable {
    private final ServerSocket server;
    private final String version;
    private final File apk;

    public StandInWebServer(int port, String version, File apk) throws IOException {
        this.version = version;
        this.apk = apk;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        StandInWebServer server = new StandInWebServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("stand-in web server on 127.0.0.1:" + server.port());
        server.run();
    }

    public void start() {
        Thread thread = new Thread(this, "stand-in web server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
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

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        String host = "";
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                host = line.substring(5).trim().split(":")[0];
            }
        }
        String path = request.length > 1 ? URI.create(request[1]).getPath() : "";
        OutputStream out = socket.getOutputStream();
        if (host.endsWith("ip38.com")) {
            InetAddress caller = socket.getInetAddress();
            String page = "<html><body>您的IP地址是：[<font color=#FF0000>" + caller.getHostAddress()
                    + "</font>] 来自：<font color=#FF0000>" + placeOf(caller) + "</font></body></html>";
            send(out, "200 OK", "text/html; charset=GB2312", page.getBytes("GB2312"));
        } else if (path.matches("/apps/[^/]+/download")) {
            send(out, "200 OK", "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if (path.matches("/apps/[^/]+")) {
            String page = "<html><body><dl>\n<dt>版本</dt><dd>" + version + "</dd>\n</dl></body></html>";
            send(out, "200 OK", "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, "404 Not Found", "text/plain", new byte[0]);
        }
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
