// Part of the device stand-in (see NetworkDeviceStandIn): the setup-mode API that WlanSetupUtil calls,
// POST /wlan/setup over HTTPS with a JSON command ("magicid", "cmd" and its fields). The device sees
// the wireless networks it holds (see NETWORKS); connect.ap joins one when the password is right, and
// get.assoc.result / get.network.info report how that went.
package devicestandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class WlanSetupService {
    /** The networks the device sees: SSID, authentication, encryption, password. */
    static final String[][] NETWORKS = {
            {"StandInHome", "WPA2-PSK", "AES", "standin-pass"},
            {"StandInGuest", "OPEN", "NONE", ""},
    };
    /** Association results. */
    private static final int LINK_OK = 1;
    private static final int NO_SUCH = 2;
    private static final int PASSWORD_ERROR = 4;

    private final NetworkDeviceStandIn device;
    private String joined = "";
    private int assocResult = 0;

    WlanSetupService(NetworkDeviceStandIn device) {
        this.device = device;
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!"/wlan/setup".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            DeviceWebServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        JsonObject request;
        try {
            request = new Gson().fromJson(new String(DeviceWebServer.readBody(exchange), StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !request.has("cmd")) {
            DeviceWebServer.send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("magicid", request.has("magicid") ? request.get("magicid").getAsInt() : 0);
        answer.addProperty("success", true);
        synchronized (this) {
            switch (request.get("cmd").getAsString()) {
                case "search.ssid":
                    answer.addProperty("wait.time", 1);
                    break;
                case "get.ssid":
                    JsonArray list = new JsonArray();
                    for (String[] network : NETWORKS) {
                        JsonObject ssid = new JsonObject();
                        ssid.addProperty("ssid", network[0]);
                        ssid.addProperty("auth.mode", network[1]);
                        ssid.addProperty("enc.mode", network[2]);
                        list.add(ssid);
                    }
                    answer.add("ssid.list", list);
                    break;
                case "connect.ap":
                    connect(string(request, "ssid.ap"), string(request, "pass"));
                    answer.addProperty("wait.time", 1);
                    break;
                case "get.assoc.result":
                    answer.addProperty("assoc.result", assocResult);
                    break;
                case "get.network.info":
                    answer.addProperty("net.if", string(request, "net.if"));
                    answer.addProperty("ssid.ap", joined);
                    answer.addProperty("ip.addr.v4", device.getAddress());
                    answer.addProperty("mac.addr", mac(device.getMacAddress()));
                    answer.addProperty("node.name", device.getNodeName());
                    break;
                case "complete.setup":
                    break;
                default:
                    answer.addProperty("success", false);
            }
        }
        DeviceWebServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void connect(String ssid, String password) {
        assocResult = NO_SUCH;
        for (String[] network : NETWORKS) {
            if (network[0].equals(ssid)) {
                assocResult = network[3].isEmpty() || network[3].equals(password) ? LINK_OK : PASSWORD_ERROR;
            }
        }
        joined = assocResult == LINK_OK ? ssid : "";
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String mac(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
