/*
 * A stand-in for the hill-climb statistics server, which cannot be had here. It is not that server:
 * it answers just the three calls the app makes (HttpUtil.fetchUserId, AccountInfo.sendNickIfNeeded,
 * TrackStorage.uploadUnsent), written from those callers, and keeps what it is sent in memory.
 *
 *   POST /userid  {"username": ..., "accounttype": ...}  -> {"userid": n}, the same n for the same name
 *   POST /nick    {"userid": n, "nick": ...}             -> 200, the nick stored for n
 *   POST /upload  {"locid", "sw", "user", "t0", "t1", "t0gps", "mtn", "trk"} -> 200, the climb stored
 *
 * It listens on 127.0.0.1 only and prints what it stores. Run it with
 *   java stubs/StatsServer.java [port, default 8765] [seconds to run, default 600]
 * and start the app with -Dclimbing.server=http://127.0.0.1:8765 (see HttpUtil.server). It stops
 * after the given time or on a signal (Ctrl-C). Tests start it in-process: StatsServer.start(0).
 */
package com.cyvalor.climbing.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StatsServer {
	/** The user id given to each account name; ids count from 1. */
	public final Map<String, Long> ids = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The nick stored for each user id. */
	public final Map<Long, String> nicks = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Every uploaded climb, as the fields it was sent with. */
	public final List<Map<String, Object>> climbs = Collections.synchronizedList(new ArrayList<>());
	/** Every line printed, one per call answered ("userid ...", "nick ...", "upload ..."). */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;

	private StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port). */
	public static StatsServer start(int port) throws IOException {
		StatsServer s = new StatsServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply = null;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
			} else {
				Map<String, Object> json = new Json(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).object();
				switch (ex.getRequestURI().getPath()) {
				case "/userid":
					String name = (String) json.get("username");
					if (name == null) {
						status = 400;
						break;
					}
					long id = ids.computeIfAbsent(name, n -> (long) ids.size() + 1);
					print("userid " + id + " for " + name + " (" + json.get("accounttype") + ")");
					reply = "{\"userid\":" + id + "}";
					break;
				case "/nick":
					Object user = json.get("userid"), nick = json.get("nick");
					if (!(user instanceof Long) || !(nick instanceof String)) {
						status = 400;
						break;
					}
					nicks.put((Long) user, (String) nick);
					print("nick " + nick + " for " + user);
					break;
				case "/upload":
					for (String key : new String[] {"locid", "sw", "user", "t0", "t1", "t0gps", "mtn", "trk"}) {
						if (json.get(key) == null) {
							status = 400;
						}
					}
					if (status == 200) {
						climbs.add(json);
						print("upload " + json);
					}
					break;
				default:
					status = 404;
				}
			}
		} catch (RuntimeException e) {
			status = 400;
		}
		byte[] body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
		if (body != null) {
			ex.getResponseHeaders().set("Content-Type", "application/json");
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private void print(String line) {
		log.add(line);
		System.out.println("StatsServer: " + line);
	}

	/** Reads one flat JSON object (strings, numbers, true, false, null), as the app sends. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		private char next() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i++);
		}

		Map<String, Object> object() {
			Map<String, Object> m = new LinkedHashMap<>();
			if (next() != '{') {
				throw new IllegalArgumentException("not an object");
			}
			for (char c = next(); c != '}'; ) {
				if (c != '"') {
					throw new IllegalArgumentException("key expected at " + i);
				}
				String key = string();
				if (next() != ':') {
					throw new IllegalArgumentException("':' expected at " + i);
				}
				m.put(key, value());
				c = next();
				if (c == ',') {
					c = next();
				} else if (c != '}') {
					throw new IllegalArgumentException("',' or '}' expected at " + i);
				}
			}
			return m;
		}

		private Object value() {
			if (next() == '"') {
				return string();
			}
			int start = --i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			switch (word) {
			case "true": return Boolean.TRUE;
			case "false": return Boolean.FALSE;
			case "null": return null;
			default: return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
			}
		}

		/** Reads a string whose opening quote has been read. */
		private String string() {
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'b': c = '\b'; break;
					case 'f': c = '\f'; break;
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
					case 't': c = '\t'; break;
					case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
					default: break; // '"', '\\' and '/' stand for themselves
					}
				}
				b.append(c);
			}
			return b.toString();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		long seconds = args.length > 1 ? Long.parseLong(args[1]) : 600;
		StatsServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("StatsServer: listening on http://127.0.0.1:" + s.port() + " for " + seconds + " s");
		Thread.sleep(seconds * 1000);
		System.out.println("StatsServer: time is up, stopping");
		System.exit(0);
	}
}
