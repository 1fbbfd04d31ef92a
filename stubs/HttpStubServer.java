/*
 * Stand-in for the outside HTTP services of the notification service: Infobip's push API and the
 * processor service (SMS reply callback and SES results). Run as a single source file:
 * java stubs/HttpStubServer.java [port]. Listed in the README under Stand-ins.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HttpStubServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Push API: POST /push/{applicationId}/messages with Basic authorization.
		server.createContext("/push/", exchange -> {
			received("push", exchange);
			if (exchange.getRequestHeaders().getFirst("Authorization") == null
					|| !exchange.getRequestHeaders().getFirst("Authorization").startsWith("Basic ")) {
				answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
			} else {
				answer(exchange, 200, "{\"messageID\":\"" + UUID.randomUUID() + "\"}");
			}
		});
		// Processor: the SMS reply callback and the SES results both publish an event.
		server.createContext("/processor/", exchange -> {
			received("processor", exchange);
			answer(exchange, 200, "{\"eventId\":\"" + UUID.randomUUID() + "\"}");
		});
		server.start();
		System.out.println("HTTP stand-in listening on 127.0.0.1:" + port);
	}

	private static void received(String name, HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[" + name + "] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ body);
		System.out.flush();
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

}
