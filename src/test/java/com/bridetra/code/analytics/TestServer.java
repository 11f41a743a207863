/*
 * Records what the SDK sends, for the tests to read back. handle splits requests by the body's
 * first character: a JSON object is queued as a config request and answered, and anything else is
 * unpacked as an upload of ac=<action>&data=<Base64 JSON array>. Each record's Base64 msg is
 * decoded, and the fields ac and batch are added before it is queued. next and within let tests
 * wait, with a deadline, on the queues and on state.
 */
package com.bridetra.code.analytics;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the report server in the tests, on 127.0.0.1: it decodes each upload into its records
 * and answers config requests with configReply, once configHold, where set, is counted down (20 s
 * at most, longer than the SDK's read timeout).
 */
class TestServer {
    final BlockingQueue<JSONObject> records = new LinkedBlockingQueue<>();
    final BlockingQueue<JSONObject> configRequests = new LinkedBlockingQueue<>();
    volatile String configReply = "{\"code\":0}";
    volatile CountDownLatch configHold;
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bilog";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String reply = "ok";
        try {
            if (body.startsWith("{")) {
                configRequests.add(new JSONObject(body));
                if (configHold != null) {
                    configHold.await(20, TimeUnit.SECONDS);
                }
                reply = configReply;
            } else {
                int data = body.indexOf("&data=");
                // The Base64 after the six characters of &data= is decoded without any URL
                // decoding.
                JSONArray batch = new JSONArray(decode(body.substring(data + 6)));
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject record = batch.getJSONObject(i);
                    String msg = decode(record.getString("msg"));
                    // A msg that decodes to a JSON object is parsed; other text stays a string.
                    record.put("msg", msg.startsWith("{") ? new JSONObject(msg) : msg);
                    // ac is the text between the leading ac= and &data=, from index 3.
                    record.put("ac", body.substring(3, data));
                    // batch is the size of the upload the record came in, so tests can see which
                    // events travelled together.
                    record.put("batch", batch.length());
                    records.add(record);
                }
            }
        } catch (JSONException | InterruptedException | RuntimeException e) {
            // A parse failure or an interrupted hold empties the reply, which is sent as status
            // 500 with no body; an empty configReply gives the same.
            reply = "";
        }
        byte[] bytes = reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(bytes.length == 0 ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), UTF_8);
    }

    /** The next record of this action that arrives within the time, or null. */
    JSONObject next(String action, long millis) throws InterruptedException {
        return next(record -> action.equals(record.optString("action")), millis);
    }

    JSONObject next(Predicate<JSONObject> match, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        JSONObject record;
        // Each poll waits only for the time left; records that don't match are taken off the queue
        // and lost to later calls.
        while ((record = records.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (match.test(record)) {
                return record;
            }
        }
        return null;
    }

    /** Whether the condition holds within the time, looked at every 50 ms. */
    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds returns true
        // even with zero millis.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
