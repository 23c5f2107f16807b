// Stand-in server: answers the app's outside URLs from stubs/server/data on 127.0.0.1:443 (TLS) and :80.
//
// Hosts and paths (routed by the Host header; both ports answer every path):
//   www.googleapis.com        /youtube/v3/search, /videos, /playlists, /playlistItems (YouTube Data API v3, see
//                             YouTubeApi; "mine" needs "Authorization: Bearer token-<account>", accounts.tsv;
//                             a "key" must be in keys.tsv and is refused with 403 quotaExceeded once its quota is spent)
//   suggestqueries.google.com /complete/search?q=..  ["q",[["suggestion",0],...],{"k":1}]
//   ads-host.example          /apps/golden-partner-ads.php?last_id=..&current_id=..  one house ad
//                             {"id","ad_app_link","ad_image","ad_promo_image"}, never the last shown nor the
//                             current app; 404 when none is left. /img/<name>.png: the images ads.tsv names
//   lyrics.wikia.com          /api.php?action=lyrics&fmt=realjson&artist=..&song=..  {"artist","song","lyrics","url"};
//                             404 when the song is unknown
//   api.shoutcast.com         /genre/primary?f=json  {"response":{"statusCode":200,"statusText":"Ok","data":
//                             {"genrelist":{"genre":[{"id","name","count","haschildren"}]}}}}, count = stations
//                             /legacy/genresearch?genre=<name>  XML: <stationlist><tunein base="/sbin/tunein-station.pls"/>
//                             <station name id br mt genre lc/>...</stationlist>, most listeners (lc) first
//   yp.shoutcast.com          /sbin/tunein-station.pls?id=<id>  a .pls naming File1=http://yp.shoutcast.com/stream/<id>
//                             /stream/<id>  a few bytes of audio/mpeg
//   www.youtube.com, youtube.com  /watch?v=<id>  HTML page holding "var ytStreams = {videoId, title, author,
//                             lengthSeconds, streams:[{itag, url}]};" with urls /stream/<id>/<itag>.<ext> (a few bytes)
//   i.ytimg.com               /vi/<id>/default.jpg (120x90), /vi/<id>/mqdefault.jpg (320x180): solid PNGs
//
// Usage: java StubServer <data dir> <out dir>; the out dir holds keystore.p12 (certs.sh) and gets the file
// "ready" once both ports listen.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String STORE_PASSWORD = "changeit";

	/** Colours that tell thumbnails apart. */
	private static final int[] PALETTE = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342,
			0xFDD835, 0xFB8C00, 0x6D4C41, 0x546E7A, 0xD81B60, 0x5E35B1};

	/** One answer: status, content type and body. */
	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply json(int code, Object value) {
			return text(code, "application/json; charset=UTF-8", Json.write(value));
		}

		static Reply text(int code, String type, String body) {
			return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound() {
			return text(404, "text/plain; charset=UTF-8", "Not Found\n");
		}
	}

	private final Catalog catalog;
	private final YouTubeApi youTubeApi;

	private StubServer(Catalog catalog) {
		this.catalog = catalog;
		this.youTubeApi = new YouTubeApi(catalog);
	}

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args[0]);
		Path out = Paths.get(args[1]);
		StubServer stub = new StubServer(new Catalog(data));

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(out.resolve("keystore.p12").toFile())) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		for (HttpServer server : Arrays.asList(https, http)) {
			server.createContext("/", stub::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		Files.writeString(out.resolve("ready"), ProcessHandle.current().pid() + "\n");
		System.out.println("stand-in server ready on 127.0.0.1:443 and :80");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		Reply reply;
		try {
			reply = route(exchange);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.text(500, "text/plain; charset=UTF-8", "Internal error\n");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		switch (host) {
			case "www.googleapis.com":
				return youTubeApi.handle(path, q, exchange.getRequestHeaders().getFirst("Authorization"));
			case "suggestqueries.google.com":
				return path.equals("/complete/search") ? suggestions(q.getOrDefault("q", "")) : Reply.notFound();
			case "ads-host.example":
				if (path.equals("/apps/golden-partner-ads.php")) {
					return ad(q);
				}
				return adImage("https://ads-host.example" + path);
			case "lyrics.wikia.com":
				return path.equals("/api.php") ? lyrics(q) : Reply.notFound();
			case "api.shoutcast.com":
				if (path.equals("/genre/primary")) {
					return genres();
				}
				// The SHOUTcast directory's developer key parameter k is neither required nor
				// checked here, where the real API asks for one.
				return path.equals("/legacy/genresearch") ? stations(q.getOrDefault("genre", "")) : Reply.notFound();
			case "yp.shoutcast.com":
				if (path.equals("/sbin/tunein-station.pls")) {
					return pls(q.getOrDefault("id", ""));
				}
				return radioStream(path);
			case "www.youtube.com":
			case "youtube.com":
				return path.equals("/watch") ? watchPage(q.getOrDefault("v", "")) : videoStream(path);
			case "i.ytimg.com":
				return thumbnail(path);
			default:
				return Reply.notFound();
		}
	}

	/** Completions of the query from the catalog's titles and channel names, prefix matches first. */
	private Reply suggestions(String query) {
		String prefix = query.toLowerCase(Locale.ROOT).trim();
		Set<String> starts = new LinkedHashSet<>();
		Set<String> contains = new LinkedHashSet<>();
		if (!prefix.isEmpty()) {
			for (Catalog.Video v : catalog.videos.values()) {
				for (String candidate : Arrays.asList(v.channel.toLowerCase(Locale.ROOT),
						v.title.toLowerCase(Locale.ROOT).replace(" (official video)", ""))) {
					if (candidate.startsWith(prefix)) {
						starts.add(candidate);
					} else if (candidate.contains(" " + prefix)) {
						contains.add(candidate);
					}
				}
			}
		}
		starts.addAll(contains);
		List<Object> rows = new ArrayList<>();
		for (String s : starts) {
			if (rows.size() < 10) {
				rows.add(Arrays.asList(s, 0));
			}
		}
		return Reply.text(200, "text/javascript; charset=ISO-8859-1", Json.write(Arrays.asList(query, rows, Json.obj("k", 1))));
	}

	/** The next ad after last_id (in id order, wrapping round), skipping the current app's own ad. */
	private Reply ad(Map<String, String> q) {
		int last = parseInt(q.get("last_id"), -1);
		int current = parseInt(q.get("current_id"), -1);
		List<Catalog.Ad> ads = new ArrayList<>(catalog.ads);
		ads.sort(Comparator.comparingInt(a -> a.id));
		Catalog.Ad chosen = null;
		for (Catalog.Ad a : ads) {
			if (a.id != last && a.id != current && (chosen == null || (chosen.id < last && a.id > last))) {
				chosen = a;
			}
		}
		if (chosen == null) {
			return Reply.notFound();
		}
		return Reply.json(200, Json.obj("id", chosen.id, "ad_app_link", chosen.app,
				"ad_image", chosen.image, "ad_promo_image", chosen.promo));
	}

	private Reply adImage(String url) {
		for (Catalog.Ad a : catalog.ads) {
			if (a.image.equals(url)) {
				return new Reply(200, "image/png", Png.solid(96, 144, a.color));
			}
			if (a.promo.equals(url)) {
				return new Reply(200, "image/png", Png.solid(144, 72, a.color));
			}
		}
		return Reply.notFound();
	}

	private Reply lyrics(Map<String, String> q) {
		if (!"lyrics".equals(q.get("action"))) {
			return Reply.text(400, "text/plain; charset=UTF-8", "Unknown action\n");
		}
		for (Catalog.Lyrics l : catalog.lyrics) {
			if (l.artist.equalsIgnoreCase(q.getOrDefault("artist", "").trim())
					&& l.song.equalsIgnoreCase(q.getOrDefault("song", "").trim())) {
				return Reply.json(200, Json.obj("artist", l.artist, "song", l.song, "lyrics", l.text, "url", l.url));
			}
		}
		return Reply.json(404, Json.obj("artist", q.get("artist"), "song", q.get("song"), "lyrics", "Not found",
				"url", ""));
	}

	private Reply genres() {
		List<Object> list = new ArrayList<>();
		for (Catalog.Genre g : catalog.genres) {
			list.add(Json.obj("id", g.id, "name", g.name.replace("&", "&amp;"),
					"count", stationsOf(g.name).size(), "haschildren", false));
		}
		return Reply.json(200, Json.obj("response", Json.obj("statusCode", 200, "statusText", "Ok",
				"data", Json.obj("genrelist", Json.obj("genre", list)))));
	}

	private List<Catalog.Station> stationsOf(String genre) {
		List<Catalog.Station> list = new ArrayList<>();
		for (Catalog.Station s : catalog.stations) {
			if (s.genre.equalsIgnoreCase(genre.trim())) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingInt((Catalog.Station s) -> s.listeners).reversed());
		return list;
	}

	private Reply stations(String genre) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stationlist>\n");
		xml.append("<tunein base=\"/sbin/tunein-station.pls\"/>\n");
		for (Catalog.Station s : stationsOf(genre)) {
			xml.append("<station name=\"").append(attr(s.name)).append("\" id=\"").append(s.id)
					.append("\" br=\"").append(s.bitrate).append("\" mt=\"audio/mpeg\" genre=\"")
					.append(attr(s.genre)).append("\" lc=\"").append(s.listeners).append("\"/>\n");
		}
		xml.append("</stationlist>\n");
		return Reply.text(200, "text/xml; charset=UTF-8", xml.toString());
	}

	private Catalog.Station station(String id) {
		for (Catalog.Station s : catalog.stations) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private Reply pls(String id) {
		Catalog.Station s = station(id);
		if (s == null) {
			return Reply.notFound();
		}
		return Reply.text(200, "audio/x-scpls", "[playlist]\nnumberofentries=1\nFile1=http://yp.shoutcast.com/stream/"
				+ s.id + "\nTitle1=" + s.name + "\nLength1=-1\nVersion=2\n");
	}

	private Reply radioStream(String path) {
		Matcher m = Pattern.compile("/stream/(\\d+)").matcher(path);
		if (!m.matches() || station(m.group(1)) == null) {
			return Reply.notFound();
		}
		// Only 64 bytes, the rest zero, so unlike a real stream the body ends at once and holds no
		// playable audio.
		return new Reply(200, "audio/mpeg", someBytes(0xFF, 0xFB, 0x90, 0x64));
	}

	/**
	 * The page format, a script setting var ytStreams with direct stream urls, belongs to this
	 * server; real watch pages carry their player data in another form.
	 */
	private Reply watchPage(String id) {
		Catalog.Video v = catalog.videos.get(id);
		if (v == null) {
			return Reply.text(404, "text/html; charset=UTF-8", "<html><body>Video unavailable</body></html>\n");
		}
		List<Object> streams = new ArrayList<>();
		for (int itag : v.itags) {
			streams.add(Json.obj("itag", itag, "url", "https://www.youtube.com/stream/" + v.id + "/" + itag + "." + extension(itag)));
		}
		String player = Json.write(Json.obj("videoId", v.id, "title", v.title, "author", v.channel,
				"lengthSeconds", v.seconds, "streams", streams));
		return Reply.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><title>"
				+ v.title.replace("&", "&amp;").replace("<", "&lt;") + " - YouTube</title></head>\n<body><script>var ytStreams = "
				+ player + ";</script></body></html>\n");
	}

	private Reply videoStream(String path) {
		Matcher m = Pattern.compile("/stream/([A-Za-z0-9_-]+)/(\\d+)\\.(\\w+)").matcher(path);
		if (!m.matches()) {
			return Reply.notFound();
		}
		Catalog.Video v = catalog.videos.get(m.group(1));
		int itag = Integer.parseInt(m.group(2));
		if (v == null || !v.itags.contains(itag) || !m.group(3).equals(extension(itag))) {
			return Reply.notFound();
		}
		String type = extension(itag).equals("3gp") ? "video/3gpp" : extension(itag).equals("flv") ? "video/x-flv" : "video/mp4";
		// Likewise only 64 bytes, with no playable video behind them.
		return new Reply(200, type, someBytes(0, 0, 0, 0x18));
	}

	private Reply thumbnail(String path) {
		Matcher m = Pattern.compile("/vi/([A-Za-z0-9_-]+)/(default|mqdefault)\\.jpg").matcher(path);
		if (!m.matches() || !catalog.videos.containsKey(m.group(1))) {
			return Reply.notFound();
		}
		int color = PALETTE[Math.floorMod(m.group(1).hashCode(), PALETTE.length)];
		boolean small = m.group(2).equals("default");
		// A PNG is sent under a .jpg path with type image/png, where i.ytimg.com serves JPEG
		// images.
		return new Reply(200, "image/png", Png.solid(small ? 120 : 320, small ? 90 : 180, color));
	}

	private static String extension(int itag) {
		// Every itag other than 5, 17 and 36 counts as mp4 here, unlike YouTube, where some itags
		// such as 43 are WebM.
		return itag == 17 || itag == 36 ? "3gp" : itag == 5 ? "flv" : "mp4";
	}

	/** A short body starting with the given header bytes. */
	private static byte[] someBytes(int... head) {
		byte[] bytes = new byte[64];
		for (int i = 0; i < head.length; i++) {
			bytes[i] = (byte) head[i];
		}
		return bytes;
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
