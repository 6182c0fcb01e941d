/*
 * Runs a small JDK HTTP server on a loopback port and calls it through RestTemplateUtils. The
 * tests cover typed GETs, URI variables, POSTs with headers, and how error responses and refused
 * connections turn into CattleException or CattleResponseException. The handler picks a canned
 * reply from the request path, so each test only has to request the right path. The server starts
 * once before all tests and stops after them.
 */
package org.ralmemex.utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralmemex.exception.CattleException;
import org.ralmemex.exception.CattleResponseException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

class RestTemplateUtilsTest {

    /**
     * The record that JSON item bodies bind to; two items are equal when name and count match.
     */
    record Item(String name, int count) {}

    private static HttpServer server;
    private static String base;

    private final RestTemplateUtils utils = new RestTemplateUtils(new RestTemplate());

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", RestTemplateUtilsTest::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = "application/json";
        // Each path maps to one reply: fixed JSON, an echo of the request, a body with no
        // Content-Type, error bodies marked by a source header, or plain-text 503 and 500 errors;
        // any other path echoes itself back.
        switch (path) {
            case "/item" -> respond(exchange, 200, json, "{\"name\":\"a\",\"count\":2}");
            case "/list" -> respond(exchange, 200, json, "[{\"id\":1},{\"id\":2}]");
            // The request body is inserted raw, so it must itself be valid JSON for the reply to
            // parse.
            case "/echo" -> respond(exchange, 200, json, "{\"body\":" + request + ",\"token\":\""
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\"}");
            case "/bare" -> respond(exchange, 200, null, "{\"name\":\"bare\",\"count\":1}");
            case "/cattle" -> {
                exchange.getResponseHeaders().add("source", "cattle");
                respond(exchange, 400, json, "{\"message\":\"bad\",\"error-code\":42,\"response\":\"r\"}");
            }
            case "/cattle-plain" -> {
                exchange.getResponseHeaders().add("source", "cattle");
                respond(exchange, 400, json, "{\"message\":\"bad\",\"error-code\":42}");
            }
            case "/unavailable" -> respond(exchange, 503, "text/plain", "down");
            case "/error" -> respond(exchange, 500, "text/plain", "boom");
            default -> respond(exchange, 200, json, "{\"path\":\"" + path + "\"}");
        }
    }

    /**
     * The length must go out with the headers before the body is written, and closing the exchange
     * finishes the response.
     */
    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void getReadsClassAndTypeReference() {
        assertEquals(new Item("a", 2), this.utils.get(base + "/item", MediaType.APPLICATION_JSON, null, Item.class));
        List<Map<String, Object>> list = this.utils.get(base + "/list", MediaType.APPLICATION_JSON, null,
                new ParameterizedTypeReference<List<Map<String, Object>>>() {});
        assertEquals(List.of(Map.of("id", 1), Map.of("id", 2)), list);
    }

    @Test
    void getFillsUriVariablesByName() {
        // The {id} placeholder is filled from the map, so the default handler echoes /items/7.
        assertEquals(Map.of("path", "/items/7"), this.utils.get(base + "/items/{id}", MediaType.APPLICATION_JSON, null,
                Map.class, Map.of("id", "7")));
        assertEquals(Map.of("path", "/items/8"), this.utils.get(base + "/items/{id}", MediaType.APPLICATION_JSON, null,
                new ParameterizedTypeReference<Map<String, Object>>() {}, Map.of("id", "8")));
    }

    @Test
    void postSendsBodyAndHeaders() {
        Map<String, Object> response = this.utils.post(base + "/echo", MediaType.APPLICATION_JSON, Map.of("X-Token", "t1"),
                Map.of("name", "cow"), new ParameterizedTypeReference<Map<String, Object>>() {});
        // The echo shows that both the JSON body and the X-Token header reached the server.
        assertEquals(Map.of("body", Map.of("name", "cow"), "token", "t1"), response);
    }

    @Test
    void responseWithoutContentTypeIsReadAsRequestType() {
        // The server sends no Content-Type, yet the body must still bind to Item.
        assertEquals(new Item("bare", 1), this.utils.get(base + "/bare", MediaType.APPLICATION_JSON, null, Item.class));
    }

    @Test
    void errorsAreMappedToCattleExceptions() throws IOException {
        // A 400 that carries the source header and a JSON body yields code 42 from error-code, the
        // message "bad" and the response field "r".
        CattleResponseException cattle = assertThrows(CattleResponseException.class,
                () -> this.utils.get(base + "/cattle", MediaType.APPLICATION_JSON, null, Item.class));
        assertEquals(42, cattle.getCode());
        assertEquals("bad", cattle.getMessage());
        assertEquals("r", cattle.getResponse());

        // Without a response field the exception is exactly CattleException, not its subclass.
        CattleException plain = assertThrows(CattleException.class,
                () -> this.utils.post(base + "/cattle-plain", MediaType.APPLICATION_JSON, null, "{}", Item.class));
        assertEquals(CattleException.class, plain.getClass());
        assertEquals(42, plain.getCode());

        // A 503 maps to code 1 and a 500 to code 0, and each keeps the raw text body as its
        // response.
        CattleResponseException unavailable = assertThrows(CattleResponseException.class,
                () -> this.utils.get(base + "/unavailable", MediaType.APPLICATION_JSON, null, Item.class));
        assertEquals(1, unavailable.getCode());
        assertEquals("down", unavailable.getResponse());

        CattleResponseException other = assertThrows(CattleResponseException.class,
                () -> this.utils.get(base + "/error", MediaType.APPLICATION_JSON, null, Item.class));
        assertEquals(0, other.getCode());
        assertEquals("boom", other.getResponse());

        int closedPort;
        // Binding and then closing a socket leaves a port with nothing listening, so the request
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        CattleException refused = assertThrows(CattleException.class,
                () -> this.utils.get("http://127.0.0.1:" + closedPort + "/item", MediaType.APPLICATION_JSON, null, Item.class));
        assertEquals(1, refused.getCode());
        // The refused connection maps to code 1, and the IOException sits two causes down.
        assertInstanceOf(IOException.class, refused.getCause().getCause());
    }
}
