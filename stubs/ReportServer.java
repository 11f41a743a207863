/*
 * Stand-in for the report server that ReportSDK posts to, whose host can't be reached from here.
 * Run it as `java stubs/ReportServer.java PORT [SETTINGS]`: it listens on 127.0.0.1:PORT and needs
 * nothing but the JDK.
 * - An upload, `ac=<action>&data=<Base64 of a JSON array of flat records>`, sent unescaped: each
 *   record is printed with its action, its fields and its msg, Base64 decoded; the reply is "ok".
 * - A config request, the JSON of the common fields: answered from SETTINGS (stubs/apps.properties
 *   by default), `{"code":0,"enabled":E,"flush_interval":F}` for a known appid, else `{"code":1001}`.
 */

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
    /** A JSON string's text, escapes included, unrolled so that a long msg can't overflow the matcher's stack. */
    private static final String STRING = "\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"";
    private static final Pattern APP_ID = Pattern.compile("\"appid\"\\s*:\\s*" + STRING);
    /** A flat record: no object inside it, and braces only within its strings. */
    private static final Pattern RECORD = Pattern.compile("\\{[^{}\"]*+(?:" + STRING + "[^{}\"]*+)*+\\}");
    private static final Pattern FIELD = Pattern.compile(STRING + "\\s*:\\s*(?:" + STRING + "|([^,}\\s]*))");

    private final Properties apps = new Properties();

    public static void main(String[] args) throws IOException {
        ReportServer reportServer = new ReportServer();
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/apps.properties"))) {
            reportServer.apps.load(reader);
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", reportServer::handle);
        server.start();
        System.out.println("report server listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String reply;
        try {
            reply = body.startsWith("{") ? config(body) : upload(body);
        } catch (RuntimeException e) {
            System.out.println("bad request (" + e + "): " + body);
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, reply == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String config(String request) {
        Matcher appIdMatch = APP_ID.matcher(request);
        String appId = appIdMatch.find() ? unescape(appIdMatch.group(1)) : null;
        String enabled = apps.getProperty(appId + ".enabled");
        System.out.println("config request from appid " + appId + (enabled == null ? ": unknown" : ""));
        if (enabled == null) {
            return "{\"code\":1001}";
        }
        return "{\"code\":0,\"enabled\":" + Integer.parseInt(enabled) + ",\"flush_interval\":"
                + Integer.parseInt(apps.getProperty(appId + ".flush_interval", "0")) + "}";
    }

    private String upload(String body) {
        int data = body.indexOf("&data=");
        if (!body.startsWith("ac=") || data < 0) {
            throw new IllegalArgumentException("no ac and data");
        }
        String array = decode(body.substring(data + 6)).trim();
        if (!array.startsWith("[")) {
            throw new IllegalArgumentException("data is no JSON array");
        }
        List<Map<String, String>> records = new ArrayList<>();
        for (Matcher record = RECORD.matcher(array); record.find();) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Matcher field = FIELD.matcher(record.group()); field.find();) {
                String value = field.group(2) != null ? unescape(field.group(2)) : field.group(3);
                fields.put(unescape(field.group(1)), value);
            }
            records.add(fields);
        }
        System.out.println("upload ac=" + body.substring(3, data) + ", " + records.size() + " record(s)");
        for (Map<String, String> fields : records) {
            String msg = fields.remove("msg");
            System.out.println("  " + fields.remove("action") + " msg=" + (msg == null ? null : decode(msg)));
            System.out.println("    " + fields);
        }
        return "ok";
    }

    /** JSON text escapes `/` as `\/`, also inside Base64; each escaped character stands for itself. */
    private static String unescape(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), UTF_8);
    }
}
