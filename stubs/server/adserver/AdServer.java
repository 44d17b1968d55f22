// Stand-in for the SDK's ad server, which can't be had here. It serves the ad units of a units
// file on this machine: POST /ad answers the SDK's requests, GET /files/NAME serves the ads'
// placeholder files from stubs/server/files.
// Run from the project's folder: java stubs/server/adserver/AdServer.java [units file] [port]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    public static final int PORT = 8089;
    private static final Path FILES = Path.of("stubs/server/files");

    /** A line of the units file: code adType fileType value timeBased closeEnable hasAd. */
    record Unit(int adId, String code, String adType, String fileType, String value,
                boolean timeBased, boolean closeEnable, boolean hasAd) {
    }

    private final Map<String, Unit> units = new LinkedHashMap<>();
    /** The verify tokens given, each with its unit. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The bodies of the requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public AdServer(Path unitsFile, int port) throws IOException {
        for (String line : Files.readAllLines(unitsFile)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 7 || f[0].startsWith("#"))
                continue;
            units.put(f[0], new Unit(units.size() + 1, f[0], f[1], f[2], f[3],
                    Boolean.parseBoolean(f[4]), Boolean.parseBoolean(f[5]), Boolean.parseBoolean(f[6])));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad", this::answer);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        Unit unit = units.get(field(body, "unitCode"));
        String verifyToken = field(body, "verifyToken");
        String reply;
        if (exchange.getRequestHeaders().containsKey("X-Dallero-Verify")) {
            // a verify token alone is a token check; with a unit, the check of an ad to show
            if (verifyToken == null || !tokens.containsKey(verifyToken))
                reply = error(4001);
            else if (unit == null)
                reply = "{\"responseCode\":2002}";
            else
                reply = ad(2002, unit, exchange, verifyToken);
        } else if (unit == null) {
            reply = error(4002);
        } else if (field(body, "adType") == null) {
            reply = model(unit);
        } else if (!unit.hasAd()) {
            reply = error(4002);
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, unit.code());
            reply = ad(2001, unit, exchange, token);
        }
        send(exchange, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The first stage: the unit's settings, with this server's date and time. */
    private static String model(Unit unit) {
        LocalDateTime now = LocalDateTime.now();
        return "{\"responseCode\":2001,\"unitCode\":\"" + unit.code() + "\",\"adId\":" + unit.adId()
                + ",\"adType\":\"" + unit.adType() + "\",\"value\":\"" + unit.value()
                + "\",\"timeBased\":" + unit.timeBased() + ",\"closeEnable\":" + unit.closeEnable()
                + ",\"fileType\":\"" + unit.fileType()
                + "\",\"date\":\"" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                + "\",\"time\":\"" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "\"}";
    }

    /** The second stage: the ad, whose body is the address of its file. */
    private static String ad(int code, Unit unit, HttpExchange exchange, String verifyToken) {
        String file = "image".equals(unit.fileType()) ? "ad.png" : "ad.mp4";
        return "{\"responseCode\":" + code + ",\"unitCode\":\"" + unit.code() + "\",\"adId\":" + unit.adId()
                + ",\"tariff\":1,\"verifyToken\":\"" + verifyToken + "\",\"adBody\":\"http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/files/" + file + "\"}";
    }

    /** Every reply carries an adBody; the SDK reads one without it as a broken reply. */
    private static String error(int code) {
        return "{\"responseCode\":" + code + ",\"adBody\":\"\"}";
    }

    /** A top-level field of the SDK's flat JSON body, or null. */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, file.toString().endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        Path unitsFile = Path.of(args.length > 0 ? args[0] : "stubs/server/units.txt");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new AdServer(unitsFile, port);
        System.out.println("Ad server stand-in on http://127.0.0.1:" + port + "/ad, units from " + unitsFile);
    }
}
