// Stand-in for the Dorberen platform's API server, which can't be had here. It keeps what the SDK
// posts, validates group codes against those it was started with, and stands in for sign-in by
// issuing tokens for one student. Start: java -cp stubs/target/classes stubs.DorberenApiServer PORT GROUPCODE...
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DorberenApiServer {

    private static final String VALIDATE = "/statements/groups/validate/";
    private static final String TOKENS = "/profiles/tokens";

    private final HttpServer server;
    private final List<String> groupCodes;
    private final String studentName;
    /** Bodies kept by X-Api-Key, then by path. */
    private final Map<String, Map<String, List<String>>> received = new HashMap<>();
    /** Student uuid by token id. */
    private final Map<String, String> tokens = new HashMap<>();

    public DorberenApiServer(int port, String studentName, String... groupCodes) throws IOException {
        this.groupCodes = Arrays.asList(groupCodes);
        this.studentName = studentName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DorberenApiServer server = new DorberenApiServer(Integer.parseInt(args[0]),
                System.getProperty("student.name", "Student"), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Dorberen API stand-in on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies posted to a path ("statements", "profiles", "statements/events", "profiles/tokens") with an api key. */
    public synchronized List<String> received(String apiKey, String path) {
        return received.getOrDefault(apiKey, new HashMap<>()).getOrDefault(path, new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + path + " " + apiKey + " " + body);

        String answer;
        if (method.equals("POST") && path.equals(TOKENS)) {
            keep(apiKey, TOKENS.substring(1), body);
            String tokenId = UUID.randomUUID().toString();
            tokens.put(tokenId, UUID.randomUUID().toString());
            answer = answer(200, "token issued", quote(tokenId));
        } else if (method.equals("GET") && path.startsWith(TOKENS + "/")) {
            String student = tokens.get(path.substring(TOKENS.length() + 1));
            answer = student == null ? answer(400, "unknown token", "null")
                    : answer(200, "ok", "{\"uuid\":" + quote(student) + ",\"name\":" + quote(studentName)
                            + ",\"attributes\":{\"groupCode\":" + quote(groupCodes.isEmpty() ? null : groupCodes.get(0)) + "}}");
        } else if (method.equals("GET") && path.startsWith(VALIDATE)) {
            String code = path.substring(VALIDATE.length());
            answer = groupCodes.contains(code) ? answer(200, "ok", quote(code))
                    : answer(400, "unknown group " + code, "null");
        } else if (method.equals("POST") && Arrays.asList("/statements", "/profiles", "/statements/events").contains(path)) {
            answer = answer(200, "ok", String.valueOf(keep(apiKey, path.substring(1), body).size()));
        } else {
            answer = answer(404, "no such path " + method + " " + path, "null");
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps a posted body and returns all those kept for its api key and path. */
    private List<String> keep(String apiKey, String path, String body) {
        List<String> bodies = received.computeIfAbsent(apiKey, key -> new HashMap<>())
                .computeIfAbsent(path, key -> new ArrayList<>());
        bodies.add(body);
        return bodies;
    }

    private static String answer(int status, String message, String payload) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + ",\"payload\":" + payload + "}";
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
