/*
 * Stand-in for the vendor's web services the app calls over HTTP: the device password reset code
 * check, the device OEM look-up, the firmware release look-up, and the object storage that face
 * pictures are uploaded to. A plain server on 127.0.0.1 (port 9988 unless given), answering from
 * a data file (stubs/com/standin/http-data.json unless given) and keeping uploads under
 * target/standin-http/, and reset codes "sent" to a device's owner in target/standin-http/codes.txt.
 * The app reaches it through the "http_server" setting.
 *
 *   GET  /api/checkcode?code=<code>       the reset code check (any path with one query value)
 *   GET  /api/queryDevice?sn=<sn>         {"device":{"sn":..,"chipOemId":..}}
 *   POST /soft/api/infoVersionView/findRelease {"devId","releaseDate"} -> {"data":{"release":..}}
 *   GET  /oss/token                       {"token":..} valid for 10 minutes
 *   PUT  /oss/upload/<name>?token=<token> stores the body as <name>
 */
package com.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpServerStandIn {
	private static final Pattern SN = Pattern.compile("(?:sn=)?([0-9A-Za-z]{8,32})");
	private static final long TOKEN_LIFE_MS = 10 * 60 * 1000L;

	private final JSONObject mData;
	private final File mUploads;
	private final Map<String, Long> mTokens = new ConcurrentHashMap<String, Long>();

	HttpServerStandIn(JSONObject data, File uploads) {
		mData = data;
		mUploads = uploads;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9988;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/com/standin/http-data.json");
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		File uploads = new File("target/standin-http/oss");
		uploads.mkdirs();
		final HttpServerStandIn standIn = new HttpServerStandIn(data, uploads);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				standIn.handle(exchange);
			} catch (RuntimeException e) {
				reply(exchange, 500, new JSONObject().fluentPut("error", String.valueOf(e)));
			}
		});
		server.start();
		System.out.println("stand-in HTTP server on http://127.0.0.1:" + port + " with " + dataFile);
	}

	void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String method = ex.getRequestMethod();
		System.out.println(method + " " + uri);
		if (path.equals("/api/queryDevice")) {
			reply(ex, 200, queryDevice(query(uri, "sn")));
		} else if (path.endsWith("/findRelease") && method.equals("POST")) {
			reply(ex, 200, findRelease(JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))));
		} else if (path.equals("/oss/token")) {
			String token = Long.toHexString(new SecureRandom().nextLong());
			mTokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
			reply(ex, 200, new JSONObject().fluentPut("token", token).fluentPut("expiresIn", TOKEN_LIFE_MS / 1000));
		} else if (path.startsWith("/oss/upload/") && method.equals("PUT")) {
			Long until = mTokens.remove(String.valueOf(query(uri, "token")));
			String name = new File(path.substring("/oss/upload/".length())).getName();
			if (until == null || until < System.currentTimeMillis() || name.isEmpty()) {
				reply(ex, 403, new JSONObject().fluentPut("error", "bad token"));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			Files.write(new File(mUploads, name).toPath(), body);
			reply(ex, 200, new JSONObject().fluentPut("name", name).fluentPut("size", body.length));
		} else if (uri.getRawQuery() != null) {
			reply(ex, 200, checkCode(firstQueryValue(uri)));
		} else {
			reply(ex, 404, new JSONObject().fluentPut("error", "unknown " + path));
		}
	}

	private JSONObject device(String sn) {
		JSONObject devices = mData.getJSONObject("devices");
		return sn == null || devices == null ? null : devices.getJSONObject(sn);
	}

	/** The OEM id kept for a device; an unknown device has none. */
	JSONObject queryDevice(String sn) {
		JSONObject dev = device(sn);
		if (dev == null) {
			return new JSONObject().fluentPut("code", 404).fluentPut("device", null);
		}
		return new JSONObject().fluentPut("code", 200).fluentPut("device",
				new JSONObject().fluentPut("sn", sn).fluentPut("chipOemId", dev.getString("chipOemId")));
	}

	/** A firmware is a release when its id and build date are in the list of released ones. */
	JSONObject findRelease(JSONObject req) {
		boolean release = false;
		JSONArray releases = mData.getJSONArray("releases");
		for (int i = 0; releases != null && req != null && i < releases.size(); i++) {
			JSONObject r = releases.getJSONObject(i);
			release |= r.getString("devId").equals(req.getString("devId"))
					&& r.getString("releaseDate").equals(req.getString("releaseDate"));
		}
		return new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject().fluentPut("release", release));
	}

	/**
	 * A device's reset code (the text of its verify QR code, its serial): the security code made from
	 * the serial (securityCode(sn)) is sent to the owner's phone or email kept for it (the log and
	 * codes.txt), or else given back. Any other text, or an unknown serial, gives an empty sn.
	 */
	JSONObject checkCode(String code) {
		Matcher m = SN.matcher(code == null ? "" : code.trim());
		if (!m.matches() || device(m.group(1)) == null) {
			return new JSONObject().fluentPut("sn", "").fluentPut("securityCode", "");
		}
		String sn = m.group(1);
		JSONObject dev = device(sn);
		if (dev.containsKey("notifyPhone")) {
			send(sn, dev.getString("notifyPhone"));
			return new JSONObject().fluentPut("sn", sn).fluentPut("notifyPhone", dev.getString("notifyPhone"));
		} else if (dev.containsKey("notifyEmail")) {
			send(sn, dev.getString("notifyEmail"));
			return new JSONObject().fluentPut("sn", sn).fluentPut("notifyEmail", dev.getString("notifyEmail"));
		}
		return new JSONObject().fluentPut("sn", sn).fluentPut("securityCode", securityCode(sn));
	}

	private void send(String sn, String to) {
		String line = "code " + securityCode(sn) + " sent to " + to + " for " + sn + "\n";
		System.out.print(line);
		try {
			Files.write(new File(mUploads.getParentFile(), "codes.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.out.println("cannot write codes.txt: " + e);
		}
	}

	/** Six digits from SHA-256 of "reset:" + serial; a device checks a code the same way. */
	public static String securityCode(String sn) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("reset:" + sn).getBytes(StandardCharsets.UTF_8));
			long v = ((d[0] & 0xffL) << 24) | ((d[1] & 0xffL) << 16) | ((d[2] & 0xffL) << 8) | (d[3] & 0xffL);
			return String.format("%06d", v % 1000000);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String query(URI uri, String key) {
		String q = uri.getRawQuery();
		for (String part : q == null ? new String[0] : q.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).equals(key)) {
				return decode(part.substring(eq + 1));
			}
		}
		return null;
	}

	private static String firstQueryValue(URI uri) {
		String part = uri.getRawQuery().split("&")[0];
		return decode(part.substring(part.indexOf('=') + 1));
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
