/*
 * Stand-in for the forum server (see README.md): a small working replacement, run on this machine, that
 * serves the forum a data file describes (config flags, users with passwords and avatar addresses). GET
 * config answers the flags; POST login checks user and password and opens a session behind a cookie; POST
 * logout ends that session. Answers are JSON, as the app reads them. Avatar images are not served.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer
{
	public static final Path FORUM = Path.of("stubs/forum-server/forum.properties");

	private final Properties forum = new Properties();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public ForumServer(Path data, int port) throws IOException
	{
		try (Reader in = Files.newBufferedReader(data))
		{
			forum.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/config", this::config);
		server.createContext("/login", this::login);
		server.createContext("/logout", this::logout);
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void config(HttpExchange exchange) throws IOException
	{
		Map<String, String> flags = new HashMap<String, String>();
		for (String key : forum.stringPropertyNames())
		{
			if (key.startsWith("config."))
			{
				flags.put(key.substring(7), forum.getProperty(key));
			}
		}
		send(exchange, HttpURLConnection.HTTP_OK, new JSONObject(flags).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void login(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		String user = form.get("user");
		String password = forum.getProperty("user." + user + ".password");
		if (password == null || !password.equals(form.get("password")))
		{
			send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, new byte[0]);
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		Map<String, String> json = new HashMap<String, String>();
		json.put("userId", forum.getProperty("user." + user + ".id"));
		json.put("userName", user);
		json.put("avatarUrl", url() + forum.getProperty("user." + user + ".avatar"));
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; HttpOnly");
		send(exchange, HttpURLConnection.HTTP_OK, new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void logout(HttpExchange exchange) throws IOException
	{
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		boolean ended = cookie != null && cookie.startsWith("session=") && sessions.remove(cookie.substring(8)) != null;
		send(exchange, ended ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAUTHORIZED, new byte[0]);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
