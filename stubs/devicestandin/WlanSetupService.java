// Part of the device stand-in (see NetworkDeviceStandIn): the setup-mode API that WlanSetupUtil calls
// (POST /wlan/setup with a JSON command), over HTTPS.
package devicestandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class WlanSetupService {
    private final NetworkDeviceStandIn device;

    WlanSetupService(NetworkDeviceStandIn device) {
        this.device = device;
    }

    void handle(HttpExchange exchange) throws IOException {
        DeviceWebServer.readBody(exchange);
        DeviceWebServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
    }
}
