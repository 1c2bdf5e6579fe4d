/*
 * Stand-in for the vendor's ip2country service (https://service.vendor.example/ip2country/get),
 * reached through StandInServer's HTTPS side and the test JVMs' hosts file. It looks the posted
 * {"ip": ...} up in the address ranges of stubs/ip2country.tsv and answers in the protocol
 * ConnectionManager reads: {"meta":{"code":200},"data":{"country_code":...}}, with an empty code
 * for an address the table doesn't hold.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class IpCountryStandIn implements HttpHandler {

    private final List<String[]> ranges = new ArrayList<>();

    IpCountryStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "ip2country.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                ranges.add(line.trim().split("\\s+"));
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/ip2country/get")) {
            StandInServer.respond(exchange, 404, "{\"meta\":{\"code\":404}}");
            return;
        }
        try {
            String ip = new JSONObject(StandInServer.readBody(exchange)).optString("ip");
            JSONObject data = new JSONObject().put("country_code", countryOf(ip));
            StandInServer.respond(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("data", data).toString());
        } catch (JSONException e) {
            StandInServer.respond(exchange, 400, "{\"meta\":{\"code\":400,\"error_type\":\"ParameterError\"}}");
        }
    }

    private String countryOf(String ip) {
        long address = toNumber(ip);
        for (String[] range : ranges) {
            if (address >= 0 && toNumber(range[0]) <= address && address <= toNumber(range[1])) {
                return range[2];
            }
        }
        return "";
    }

    /** The IPv4 address as a number, or -1 when the text is not one. */
    private static long toNumber(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            try {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return -1;
                }
                value = value * 256 + octet;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return value;
    }
}
