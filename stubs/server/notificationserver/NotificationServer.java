/*
 * Stand-in for the maker's notification server, which can't be had here (JDK only). It listens on
 * 127.0.0.1 and answers GET /NotificationService/NotificationClientInteraction?appName=..&callName=..
 * &version=..&id=.. with a Java-serialized HashMap<String,String> taken from a plain messages file
 * (java.util.Properties, read anew for each request): for callName time, its hour (key time); for
 * notification, popup and icon, the keys under that prefix (popup.message=...) when their id is at
 * least the id asked, else an empty map. Any other path is a file of the messages file's folder,
 * such as the icon's image. It prints each request it answers.
 * Start: java -cp target/test-classes notificationserver.NotificationServer PORT MESSAGES_FILE
 */
package notificationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NotificationServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("NotificationServer: listening on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, final File messages) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				byte[] body;
				int status = 200;
				if (uri.getPath().equals("/NotificationService/NotificationClientInteraction")) {
					HashMap<String, String> reply = reply(query(uri.getRawQuery()), messages);
					System.out.println("NotificationServer: " + uri + " -> " + reply);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(reply);
					out.close();
					body = bytes.toByteArray();
				} else {
					File file = new File(messages.getAbsoluteFile().getParentFile(), uri.getPath());
					status = file.isFile() ? 200 : 404;
					body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
					System.out.println("NotificationServer: " + uri + " -> " + status);
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return params;
	}

	static HashMap<String, String> reply(Map<String, String> params, File messages) throws IOException {
		Properties props = new Properties();
		try (Reader reader = new FileReader(messages)) {
			props.load(reader);
		}
		HashMap<String, String> reply = new HashMap<String, String>();
		String call = params.get("callName");
		if ("time".equals(call)) {
			if (props.getProperty("time") != null) {
				reply.put("time", props.getProperty("time"));
			}
			return reply;
		}
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(call + ".")) {
				reply.put(key.substring(call.length() + 1), props.getProperty(key));
			}
		}
		try {
			if (Integer.parseInt(reply.get("id")) >= Integer.parseInt(params.get("id"))) {
				return reply;
			}
		} catch (NumberFormatException e) {
			// an id that is not a number matches nothing
		}
		return new HashMap<String, String>();
	}
}
