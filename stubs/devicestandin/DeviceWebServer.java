// Part of the device stand-in (see NetworkDeviceStandIn): the device's web server, on the JDK's own
// HTTP server. HTTP on TCP 80: the web page (the app pings it and opens it in the browser) and the
// icons the SNMP icon table names. HTTPS on TCP 443, with a self-signed certificate made by the JDK's
// keytool at start: the Phoenix web service (see PhoenixService) and the setup-mode API (see
// WlanSetupService).
package devicestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DeviceWebServer implements AutoCloseable {
    /** The icons of 48, 128 and 512 pixels. */
    static final String[] ICON_PATHS = {"/icons/device48.png", "/icons/device128.png", "/icons/device512.png"};
    private static final int[] ICON_SIZES = {48, 128, 512};
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private final NetworkDeviceStandIn device;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService threads = Executors.newCachedThreadPool(DeviceWebServer::daemon);

    DeviceWebServer(InetAddress address, NetworkDeviceStandIn device) throws IOException {
        this.device = device;
        SSLContext tls = sslContext(address);
        http = HttpServer.create(new InetSocketAddress(address, 80), 10);
        http.createContext("/", this::serveHttp);
        http.setExecutor(threads);
        try {
            https = HttpsServer.create(new InetSocketAddress(address, 443), 10);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            threads.shutdownNow();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        PhoenixService phoenix = new PhoenixService(device);
        WlanSetupService setup = new WlanSetupService(device);
        https.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/wlan/")) {
                    setup.handle(exchange);
                } else {
                    phoenix.handle(exchange);
                }
            } finally {
                exchange.close();
            }
        });
        https.setExecutor(threads);
        http.start();
        https.start();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "device-standin-web");
        t.setDaemon(true);
        return t;
    }

    /** A key pair and self-signed certificate for the address, made by keytool. */
    private static SSLContext sslContext(InetAddress address) throws IOException {
        File dir = Files.createTempDirectory("device-standin-tls-").toFile();
        File store = new File(dir, "device.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + address.getHostAddress(),
                "-ext", "SAN=ip:" + address.getHostAddress(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(KEY_PASSWORD))
                .redirectErrorStream(true).start();
        try {
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            store.delete();
            dir.delete();
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (int i = 0; i < ICON_PATHS.length; i++) {
                if (ICON_PATHS[i].equals(path)) {
                    send(exchange, 200, "image/png", icon(ICON_SIZES[i]));
                    return;
                }
            }
            if ("/".equals(path) || path.startsWith("/general/") || path.startsWith("/admin/")) {
                String page = "<html><head><title>" + device.getModelName() + "</title></head><body><h1>"
                        + device.getModelName() + "</h1><p>Node name: " + device.getNodeName()
                        + "</p><p>Serial number: " + device.getSerialNumber()
                        + "</p><p>Firmware: " + device.getFirmwareVersion()
                        + "</p><p>Status: Ready</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } finally {
            exchange.close();
        }
    }

    /** A plain device picture: a grey body with a dark paper slot. */
    private static byte[] icon(int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(120, 130, 140));
        g.fillRect(size / 8, size / 4, size * 3 / 4, size / 2);
        g.setColor(new Color(40, 40, 40));
        g.fillRect(size / 4, size / 2, size / 2, size / 12 + 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (status == 204 || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        threads.shutdownNow();
    }
}
