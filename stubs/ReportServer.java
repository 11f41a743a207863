/*
 * Stand-in for the report server that ReportSDK posts to, whose host can't be reached from here.
 * Run it as `java stubs/ReportServer.java PORT [SETTINGS]`: it listens on 127.0.0.1:PORT and needs
 * nothing but the JDK.
 * - An upload, `ac=<action>&data=<Base64 of a JSON array of records>`, sent unescaped: each record
 *   is printed with its action, its fields and its msg, Base64 decoded; the reply is "ok".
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

public class ReportServer {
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
            reply = body.startsWith("{") ? config((Map<?, ?>) new Json(body).value()) : upload(body);
        } catch (RuntimeException e) {
            System.out.println("bad request (" + e + "): " + body);
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, reply == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String config(Map<?, ?> request) {
        Object appId = request.get("appid");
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
        List<?> records = (List<?>) new Json(decode(body.substring(data + 6))).value();
        System.out.println("upload ac=" + body.substring(3, data) + ", " + records.size() + " record(s)");
        for (Object item : records) {
            Map<?, ?> record = (Map<?, ?>) item;
            Map<Object, Object> fields = new LinkedHashMap<>(record);
            Object msg = fields.remove("msg");
            System.out.println("  " + fields.remove("action") + " msg=" + (msg == null ? null : decode((String) msg)));
            System.out.println("    " + fields);
        }
        return "ok";
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), UTF_8);
    }

    /** Reads JSON text into maps, lists, strings, numbers, booleans and null. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (!next('}')) {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? Boolean.valueOf(word) : Double.valueOf(word);
        }

        private String string() {
            skipSpace();
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"';) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    int escape = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if (escape >= 0) {
                        c = "\b\f\n\r\t".charAt(escape);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private boolean next(char c) {
            skipSpace();
            if (text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + at);
            }
        }

        private void skipSpace() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
