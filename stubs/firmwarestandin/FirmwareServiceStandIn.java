// Stand-in for the firmware-version service that the app asks whether a device has a newer firmware
// (firmupdate/VersionCheckThread: FirmXml.buildRequest, VersionHttpClient's POST, FirmXml.parseResponse):
// an HTTPS server on a loopback address, with a self-signed certificate made by the JDK's keytool at
// start, as the device stand-in's. It reads the model's name and each firmware's id and version from
// the request and answers, in the same FirmInfo form, with the versions it holds for that model that
// are newer than the device's; it holds none until a test sets them (setVersion). The app reaches it
// when the system property firmware.address names it (address()); while it runs, the JVM's default
// for HttpsURLConnection trusts its certificate through a trust store holding only that certificate.
package firmwarestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public final class FirmwareServiceStandIn implements AutoCloseable {
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    /** The versions held, by model name and firmware id. */
    private final Map<String, Map<String, String>> versions = new HashMap<>();

    private FirmwareServiceStandIn(String host) throws Exception {
        File dir = Files.createTempDirectory("firmware-standin-tls-").toFile();
        File store = new File(dir, "service.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "service", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host, "-ext", "SAN=ip:" + host,
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(KEY_PASSWORD))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, KEY_PASSWORD);
            }
        } finally {
            store.delete();
            dir.delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("service", keys.getCertificate("service"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(host, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/KNE_NOTICE_SSL/version.asmx/notice", this::answer);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** Starts it on the address (e.g. "127.0.0.1"), on a free port. */
    public static FirmwareServiceStandIn start(String host) throws Exception {
        return new FirmwareServiceStandIn(host);
    }

    /** The base URL to give as firmware.address. */
    public String address() {
        return "https://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Holds a version of the model's firmware with this id. */
    public synchronized void setVersion(String model, String firmId, String version) {
        versions.computeIfAbsent(model, m -> new HashMap<>()).put(firmId, version);
    }

    @Override
    public void close() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        StringBuilder reply = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ResponseInfo>");
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            Element model = (Element) request.getElementsByTagName("ModelInfo").item(0);
            Map<String, String> held = versions.getOrDefault(text(model, "Name"), new HashMap<>());
            NodeList firms = model.getElementsByTagName("FirmInfo");
            for (int i = 0; i < firms.getLength(); i++) {
                String id = text((Element) firms.item(i), "Id");
                String version = held.get(id);
                if (version != null && newer(version, text((Element) firms.item(i), "Version"))) {
                    reply.append("<FirmInfo><Id>").append(id).append("</Id><Version>").append(version).append("</Version></FirmInfo>");
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] body = reply.append("</ResponseInfo>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Whether a is newer than b: their dot-separated parts in turn, as numbers where both are. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }
}
