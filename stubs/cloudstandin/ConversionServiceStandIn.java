// Stand-in for the cloud conversion service that the app sends office, spreadsheet and PDF files
// to (conv/office/OfficePageCloudConverter, OfficeCloudConverter and conv/pdf/CloudPdfClient): a small
// HTTP server on this machine answering the same calls. It keeps each uploaded file, counts its
// pages (page breaks of a word document, slides, sheets of a spreadsheet, page objects of a PDF,
// form feeds of anything else), lists a spreadsheet's sheets, and draws each converted page as a
// JPEG showing the file's name, its sheet and the page number. The app reaches it when the system
// property cloud.address names it: ConversionServiceStandIn.start("127.0.0.1").address().
package cloudstandin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ConversionServiceStandIn implements AutoCloseable {

    private static final Pattern SHEET = Pattern.compile("<sheet [^>]*name=\"([^\"]*)\"");
    private static final Pattern ENABLED_SHEET = Pattern.compile(
            "<ExcelSheet Name=\"([^\"]*)\">\\s*<PropertySetting Name =\"ExcelPrintSettingSheetEnabled\">\"(true|false)\"");
    private static final Pattern RANGE = Pattern.compile("DocumentPageRanges\">(\\d+)-(\\d+)<");

    /** An uploaded file. */
    private static final class Upload {
        String name = "noname";
        byte[] content = new byte[0];
    }

    /** The pages of one conversion: each page's title line. */
    private static final class Conversion {
        final List<String> pages = new ArrayList<>();
        final List<String> sheets = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Conversion> conversions = new HashMap<>();
    private int ids;

    private ConversionServiceStandIn(String host) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static ConversionServiceStandIn start(String host) throws IOException {
        return new ConversionServiceStandIn(host);
    }

    /** The base URL to give as cloud.address. */
    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String call = path.replaceAll("/+$", "");
            call = call.substring(call.lastIndexOf('/') + 1);
            Map<String, byte[]> form = parseForm(exchange);
            JSONObject reply = new JSONObject().put("errorCode", 0).put("errorDetail", 0);
            switch (call) {
                case "getCapability":
                    break;
                case "getFileId": {
                    String id = "file" + (++ids);
                    uploads.put(id, new Upload());
                    reply.put("fileId", id);
                    break;
                }
                case "upload": {
                    Upload upload = uploads.get(text(form, "fileId"));
                    if (upload == null) {
                        reply.put("errorCode", 2).put("errorDetail", 1);
                        break;
                    }
                    upload.content = form.get("file");
                    upload.name = text(form, "file.name") != null ? text(form, "file.name") : "noname";
                    break;
                }
                case "getPageCount":
                    reply.put("totalPage", convert(text(form, "fileId"), null).pages.size());
                    break;
                case "analyze":
                case "convert": {
                    String convertId = text(form, "convertId");
                    if (convertId == null) {
                        String params = text(form, "convertBasicParam");
                        Conversion conversion = convert(text(form, "fileId"), params != null ? params : text(form, "convertParams"));
                        convertId = "convert" + (++ids);
                        conversions.put(convertId, conversion);
                        reply.put("convertId", convertId);
                    } else {
                        Conversion conversion = conversions.get(convertId);
                        reply.put("TotalPageCount", conversion.pages.size());
                        if (!conversion.sheets.isEmpty()) {
                            JSONArray list = new JSONArray();
                            for (int i = 0; i < conversion.sheets.size(); i++) {
                                list.put(new JSONObject().put("SheetName", conversion.sheets.get(i)).put("PageCount", 1)
                                        .put("PageCountRange", (i + 1) + "-" + (i + 1)).put("SheetEnabled", true));
                            }
                            reply.put("ExcelPrinterSettingList", list);
                        }
                    }
                    break;
                }
                case "getConvertedData": {
                    Conversion conversion = conversions.get(text(form, "convertId"));
                    int page = Integer.parseInt(text(form, "from"));
                    if (conversion == null || page < 1 || page > conversion.pages.size()) {
                        reply.put("errorCode", 3).put("errorDetail", 1);
                        break;
                    }
                    send(exchange, "application/octet-stream", draw(conversion.pages.get(page - 1)));
                    return;
                }
                case "cancelProcess":
                    conversions.remove(text(form, "convertId"));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** The pages of a file, limited to the enabled sheets and the page range that the parameters give. */
    private Conversion convert(String fileId, String params) {
        Upload upload = uploads.get(fileId);
        Conversion conversion = new Conversion();
        List<String> pages = new ArrayList<>();
        Map<String, byte[]> entries = unzip(upload.content);
        if (entries.containsKey("xl/workbook.xml")) {
            Matcher sheets = SHEET.matcher(new String(entries.get("xl/workbook.xml"), StandardCharsets.UTF_8));
            while (sheets.find()) {
                conversion.sheets.add(sheets.group(1));
            }
            List<String> enabled = new ArrayList<>();
            Matcher chosen = ENABLED_SHEET.matcher(params == null ? "" : params);
            while (chosen.find()) {
                if ("true".equals(chosen.group(2))) {
                    enabled.add(chosen.group(1));
                }
            }
            for (String sheet : conversion.sheets) {
                if (enabled.isEmpty() || enabled.contains(sheet)) {
                    pages.add(sheet);
                }
            }
        } else {
            int count;
            if (entries.containsKey("word/document.xml")) {
                count = 1 + occurrences(new String(entries.get("word/document.xml"), StandardCharsets.UTF_8), "w:type=\"page\"");
            } else if (!entries.isEmpty()) {
                count = 0;
                for (String name : entries.keySet()) {
                    count += name.matches("ppt/slides/slide\\d+\\.xml") ? 1 : 0;
                }
            } else {
                String text = new String(upload.content, StandardCharsets.ISO_8859_1);
                count = text.startsWith("%PDF") ? occurrences(text.replace("/Pages", ""), "/Type /Page") : 1 + occurrences(text, "\f");
            }
            for (int i = 0; i < count; i++) {
                pages.add(null);
            }
        }
        int from = 1;
        int to = pages.size();
        Matcher range = RANGE.matcher(params == null ? "" : params);
        if (range.find()) {
            from = Math.max(from, Integer.parseInt(range.group(1)));
            to = Math.min(to, Integer.parseInt(range.group(2)));
        }
        for (int i = from; i <= to; i++) {
            String sheet = pages.get(i - 1);
            conversion.pages.add(upload.name + (sheet != null ? " - " + sheet : "") + " - page " + i);
        }
        return conversion;
    }

    private static int occurrences(String text, String part) {
        int count = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + part.length())) {
            count++;
        }
        return count;
    }

    private static Map<String, byte[]> unzip(byte[] content) {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), readAll(zip));
            }
        } catch (IOException notAZip) {
            entries.clear();
        }
        return entries;
    }

    /** A white A4 page at 100 dpi with a frame and its title line. */
    private static byte[] draw(String title) {
        Bitmap page = Bitmap.createBitmap(827, 1169, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        canvas.drawRect(40, 40, 787, 1129, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(32);
        canvas.drawText(title, 80, 120, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name; a file part's name also under NAME.name. */
    private static Map<String, byte[]> parseForm(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll("[\";].*$", "").replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                form.put(name.group(1), value);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    form.put(name.group(1) + ".name", file.group(1).getBytes(StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
