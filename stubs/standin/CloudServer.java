// Stand-in for the wine cloud server (the /v4/Api/App/* API the app calls on its *.example hosts,
// the label recognition of api.1000look.com and the telbevan SDK's device cloud), written from the
// app's side only. It binds 127.0.0.1, keeps its state in memory (optionally saved to a file) and
// starts from a small seed (stubs/standin/cloud-seed.json). Endpoint logic: CloudApi.
//
// Run from the project root:
//   java -cp <classes>:gson-2.10.1.jar [-Dcloud.appVersion=1.0] standin.CloudServer [port]
// and start the app with -Disommelier.cloud=127.0.0.1:<port>.
// Properties: cloud.seed (seed file, default stubs/standin/cloud-seed.json), cloud.state (file the
// state is loaded from and saved to), cloud.appVersion (default 1.0), cloud.apkFile (bytes served at
// /apk/app.apk), cloud.driveVersion + cloud.driveFile (Wi-Fi driver of getWifiDrive, served at
// /drive/<version>), the News tab's page at /news.html, cloud.deviceServer (host returned by the device cloud, default 127.0.0.1),
// cloud.deviceVersion (Wi-Fi module version the device cloud reports, default the decanter's),
// cloud.deviceLatest (newest Wi-Fi module version published, default: the device's).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudServer {

	static final String API = "/v4/Api/App/";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static CloudServer running;

	private final HttpServer http;
	final CloudApi api;
	private final File stateFile;

	/** A file part of a multipart body. */
	static class Part {
		final String filename;
		final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** One parsed request. */
	static class Req {
		final String method;
		final String path;
		final Map<String, String> query;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();
		byte[] body;
		/** "http://host:port" as the client reached this server, for the URLs handed back */
		final String base;

		Req(HttpExchange ex, int port) {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			query = parseForm(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		boolean has(String key) {
			return params.containsKey(key);
		}
	}

	private CloudServer(int port) throws IOException {
		String statePath = System.getProperty("cloud.state");
		stateFile = statePath == null || statePath.isEmpty() ? null : new File(statePath);
		File images;
		JsonObject db = null;
		if (stateFile != null) {
			images = new File(stateFile.getPath() + ".images");
			if (stateFile.isFile()) {
				db = JsonParser.parseString(new String(Files.readAllBytes(stateFile.toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} else {
			images = Files.createTempDirectory("cloud-images").toFile();
			images.deleteOnExit();
		}
		images.mkdirs();
		if (db == null) {
			db = loadSeed();
		}
		api = new CloudApi(db, images);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		log("wine cloud stand-in listening on http://127.0.0.1:" + port());
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port), stopping the one started before. */
	public static synchronized CloudServer start(int port) throws IOException {
		stop();
		System.setProperty("java.awt.headless", "true");
		running = new CloudServer(port);
		return running;
	}

	/** Stops the server started last, if any. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	static void log(String s) {
		System.out.println("[cloud] " + s);
	}

	private static JsonObject loadSeed() throws IOException {
		String path = System.getProperty("cloud.seed", "stubs/standin/cloud-seed.json");
		File f = new File(path);
		InputStream in = f.isFile() ? Files.newInputStream(f.toPath())
				: CloudServer.class.getResourceAsStream("cloud-seed.json");
		if (in == null) {
			throw new IOException("seed not found: " + f.getAbsolutePath() + " (set -Dcloud.seed)");
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req req = new Req(ex, port());
			req.body = readAll(ex.getRequestBody());
			if ("GET".equals(req.method)) {
				req.params.putAll(req.query);
			} else {
				parseBody(req, ex.getRequestHeaders().getFirst("Content-Type"));
			}
			String path = req.path;
			if (path.startsWith("/images/") || path.startsWith("/apk/") || path.startsWith("/drive/")) {
				serveFile(ex, path);
				return;
			}
			if (path.equals("/news.html")) {
				synchronized (api) {
					send(ex, 200, "text/html; charset=UTF-8", api.news(req).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			log(req.method + " " + path);
			JsonElement out;
			synchronized (api) {
				if (path.startsWith(API)) {
					out = api.call(path.substring(API.length()), req);
				} else if (path.endsWith("/redWineLabel/redWine")) {
					out = api.recognizeLabel(req);
				} else if ("/".equals(path) || path.isEmpty()) {
					out = api.deviceCloud(req);
				} else {
					out = CloudApi.fail("404", "Unknown path " + path);
				}
				if (stateFile != null) {
					Files.write(stateFile.toPath(), GSON.toJson(api.db).getBytes(StandardCharsets.UTF_8));
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(CloudApi.fail("500",
					"Server error: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		String type = "application/octet-stream";
		String name = path.substring(path.indexOf('/', 1) + 1);
		if (path.startsWith("/images/")) {
			data = api.image(name);
			String lower = name.toLowerCase();
			type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
		} else if (path.startsWith("/apk/")) {
			data = readFile(System.getProperty("cloud.apkFile"));
			type = "application/vnd.android.package-archive";
		} else if (name.equals(System.getProperty("cloud.driveVersion"))) {
			data = readFile(System.getProperty("cloud.driveFile"));
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, data);
		}
	}

	private static byte[] readFile(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return Files.readAllBytes(new File(path).toPath());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			map.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray '%' is kept as it is
		}
	}

	private static void parseBody(Req req, String contentType) {
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/")) {
			int b = ct.indexOf("boundary=");
			if (b >= 0) {
				String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
				parseMultipart(req, boundary);
			}
		} else if (ct.toLowerCase().contains("json") || (req.body.length > 0 && req.body[0] == '{')) {
			// the device cloud posts a raw JSON object; CloudApi reads req.body
		} else {
			req.params.putAll(parseForm(new String(req.body, StandardCharsets.UTF_8)));
		}
	}

	/** Splits a multipart/form-data body into text fields (params) and file parts (files). */
	private static void parseMultipart(Req req, String boundary) {
		byte[] body = req.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) {
				break;
			}
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
			if (name != null) {
				if (filename != null) {
					req.files.put(name, new Part(filename, data));
				} else {
					req.params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String item : line.split(";")) {
				String t = item.trim();
				if (t.startsWith(key + "=")) {
					return t.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
