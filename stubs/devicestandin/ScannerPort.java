// Part of the device stand-in (see NetworkDeviceStandIn): the scanner on TCP 54921, speaking the
// protocol of the app's ScanCommandClient. It greets with "+OK 200"; each command is ESC, a letter
// and "key=value" lines, ended by 0x80; answers are a two-byte little-endian length and that much
// text; a scan ("X") is answered with page records: image data records (a type byte, an 11-byte
// header ending in the little-endian data length, the data), 0x82 and 10 bytes at the end of each
// page, 0x80 at the end of the job. Pages are drawn here in the requested area and mode: colour as
// JPEG, grey and black-and-white as raw lines of one byte a pixel.
package devicestandin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class ScannerPort implements AutoCloseable {
    static final int PORT = 54921;
    /** The largest area: 216 mm wide; 297 mm long on the glass, 356 mm through the feeder. */
    private static final double WIDTH_MM = 216;
    private static final double FLATBED_MM = 297;
    private static final double FEEDER_MM = 356;
    private static final int RECORD = 60000;

    private final ServerSocket server;
    private volatile int pageCount = 1;

    ScannerPort(InetAddress address) throws IOException {
        server = new ServerSocket(PORT, 10, address);
        Thread accept = new Thread(this::acceptLoop, "device-standin-scanner");
        accept.setDaemon(true);
        accept.start();
    }

    void setPageCount(int pages) {
        pageCount = Math.max(1, pages);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "device-standin-scan-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write("+OK 200\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                int esc = in.read();
                if (esc < 0) {
                    return;
                }
                if (esc != 0x1b) {
                    continue;
                }
                char letter = (char) in.read();
                Map<String, String> params = readParams(in);
                answer(letter, params, out);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the session
        }
    }

    /** The "key=value" lines up to the 0x80 that ends the command. */
    private static Map<String, String> readParams(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int c = in.read();
            if (c < 0) {
                throw new EOFException();
            }
            if (c == 0x80 || c == '\n') {
                String text = line.toString("US-ASCII");
                int eq = text.indexOf('=');
                if (eq > 0) {
                    params.put(text.substring(0, eq), text.substring(eq + 1));
                }
                line.reset();
                if (c == 0x80) {
                    return params;
                }
            } else {
                line.write(c);
            }
        }
    }

    private void answer(char letter, Map<String, String> params, OutputStream out) throws IOException {
        switch (letter) {
            case 'Q': // what the scanner offers
                text(out, "FB,ADF,DUPLEX,TEXT,GRAY64,CGRAY,NONE,JPEG");
                break;
            case 'D': // is there a document in the source: the feeder has the pages, the glass one
                text(out, "1");
                break;
            case 'S': // select the source
                text(out, params.containsKey("P") ? params.get("P") : "AUTO");
                break;
            case 'E': { // measure the document: A4
                text(out, "210,297");
                break;
            }
            case 'I': { // the resolution it uses, the source and the largest area
                int[] r = ints(params.get("R"), 300, 300);
                boolean feeder = pageCount > 1;
                double heightMm = feeder ? FEEDER_MM : FLATBED_MM;
                text(out, r[0] + "," + r[1] + "," + (feeder ? 2 : 1) + ","
                        + Math.round(WIDTH_MM) + "," + dots(WIDTH_MM, r[0]) + ","
                        + Math.round(heightMm) + "," + dots(heightMm, r[1]));
                break;
            }
            case 'X':
                scan(params, out);
                break;
            default:
                text(out, "");
        }
    }

    private static int dots(double mm, int dpi) {
        return (int) Math.round(mm / 25.4 * dpi);
    }

    private static int[] ints(String value, int... defaults) {
        int[] result = defaults.clone();
        if (value != null) {
            String[] parts = value.split(",");
            for (int i = 0; i < parts.length && i < result.length; i++) {
                try {
                    result[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException ignored) {
                    // keep the default
                }
            }
        }
        return result;
    }

    private static void text(OutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes.length & 0xff);
        out.write(bytes.length >> 8);
        out.write(bytes);
    }

    private void scan(Map<String, String> params, OutputStream out) throws IOException {
        int[] area = ints(params.get("A"), 0, 0, 2480, 3508);
        int width = Math.max(1, area[2] - area[0]);
        int height = Math.max(1, area[3] - area[1]);
        String mode = params.getOrDefault("M", "CGRAY");
        boolean jpeg = "JPEG".equals(params.get("C"));
        int pages = pageCount * ("DUP".equals(params.get("D")) ? 2 : 1);
        for (int page = 1; page <= pages; page++) {
            BufferedImage image = draw(width, height, page, "CGRAY".equals(mode));
            byte[] data = jpeg ? jpeg(image) : raw(image, "TEXT".equals(mode));
            for (int off = 0; off < data.length; off += RECORD) {
                int length = Math.min(RECORD, data.length - off);
                out.write(jpeg ? 0x64 : 0x40);
                byte[] header = new byte[11];
                header[0] = (byte) page;
                header[9] = (byte) length;
                header[10] = (byte) (length >> 8);
                out.write(header);
                out.write(data, off, length);
            }
            out.write(0x82);
            out.write(new byte[10]);
        }
        out.write(0x80);
    }

    /**
     * A page: white paper with a frame, a coloured band (grey when not in colour) and one block a
     * page number, so each page tells which it is.
     */
    static BufferedImage draw(int width, int height, int page, boolean colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        int unit = Math.max(1, Math.min(width, height) / 20);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, unit / 2 + 1);
        g.fillRect(0, height - unit / 2 - 1, width, unit / 2 + 1);
        g.fillRect(0, 0, unit / 2 + 1, height);
        g.fillRect(width - unit / 2 - 1, 0, unit / 2 + 1, height);
        Color[] band = {new Color(0, 160, 230), new Color(230, 0, 120), new Color(250, 220, 0)};
        for (int i = 0; i < band.length; i++) {
            g.setColor(colour ? band[i] : Color.GRAY);
            g.fillRect(unit * (2 + 4 * i), unit * 2, unit * 3, unit * 3);
        }
        g.setColor(Color.BLACK);
        for (int i = 0; i < page; i++) {
            g.fillRect(unit * 2 + i * unit * 2, unit * 7, unit, unit * 2);
        }
        g.dispose();
        return image;
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpeg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    /** Lines of one byte a pixel: grey levels, or only black and white for text. */
    private static byte[] raw(BufferedImage image, boolean blackAndWhite) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] data = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int grey = (((rgb >> 16) & 0xff) * 3 + ((rgb >> 8) & 0xff) * 6 + (rgb & 0xff)) / 10;
                data[y * w + x] = (byte) (blackAndWhite ? (grey < 128 ? 0 : 255) : grey);
            }
        }
        return data;
    }

    @Override
    public void close() throws IOException {
        try {
            server.close();
        } catch (SocketException ignored) {
            // already closed
        }
    }
}
