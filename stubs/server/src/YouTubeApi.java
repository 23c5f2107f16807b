// Stand-in server: the YouTube Data API v3 (search, videos, playlists, playlistItems) over its catalog.
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class YouTubeApi {

	private final Catalog catalog;
	/** Units each key has spent since the server started. */
	private final Map<String, Integer> spent = new HashMap<>();

	YouTubeApi(Catalog catalog) {
		this.catalog = catalog;
	}

	/** Answers /youtube/v3/<resource>; authorization is the request's Authorization header. */
	StubServer.Reply handle(String path, Map<String, String> q, String authorization) {
		try {
			// The costs match the real quotas (100 units a search, 1 otherwise), but the spent
			// totals never reset while the server runs, unlike the real daily quota.
			charge(q.get("key"), path.equals("/youtube/v3/search") ? 100 : 1);
			switch (path) {
				case "/youtube/v3/search":
					return ok(search(q));
				case "/youtube/v3/videos":
					return ok(videos(q));
				case "/youtube/v3/playlists":
					return ok(playlists(q, authorization));
				case "/youtube/v3/playlistItems":
					return ok(playlistItems(q));
				default:
					throw new ApiError(404, "notFound", "global", "Not Found", null);
			}
		} catch (ApiError e) {
			return StubServer.Reply.json(e.code, Json.obj("error", Json.obj(
					"errors", Arrays.asList(e.location == null
							? Json.obj("domain", e.domain, "reason", e.reason, "message", e.getMessage())
							: Json.obj("domain", e.domain, "reason", e.reason, "message", e.getMessage(),
									"locationType", e.code == 401 ? "header" : "parameter", "location", e.location)),
					"code", e.code,
					"message", e.getMessage())));
		}
	}

	/** A refused request, answered with Google's JSON error body. */
	private static final class ApiError extends RuntimeException {
		final int code;
		final String reason, domain, location;

		ApiError(int code, String reason, String domain, String message, String location) {
			super(message);
			this.code = code;
			this.reason = reason;
			this.domain = domain;
			this.location = location;
		}
	}

	private static StubServer.Reply ok(Object body) {
		return StubServer.Reply.json(200, body);
	}

	private Map<String, Object> search(Map<String, String> q) {
		Set<String> parts = parts(q, "id", "snippet");
		long max = maxResults(q);
		String order = q.getOrDefault("order", "relevance");
		if (!Arrays.asList("relevance", "date", "rating", "title", "viewCount").contains(order)) {
			throw invalid("order", order);
		}
		String[] terms = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
		List<Catalog.Video> found = new ArrayList<>();
		for (Catalog.Video v : catalog.videos.values()) {
			String text = (v.title + " " + v.channel + " " + v.description).toLowerCase(Locale.ROOT);
			// Only q, regionCode, topicId, videoCategoryId and type filter here; other search
			// parameters such as pageToken or publishedAfter are ignored, and a type that names no
			// video gives no results rather than channels or playlists.
			boolean match = v.inRegion(q.get("regionCode"))
					&& (!q.containsKey("topicId") || v.topics.contains(q.get("topicId")))
					&& (!q.containsKey("videoCategoryId") || v.category.equals(q.get("videoCategoryId")))
					&& (!q.containsKey("type") || q.get("type").contains("video"));
			for (String term : terms) {
				match &= text.contains(term);
			}
			if (match) {
				found.add(v);
			}
		}
		found.sort(order(order, terms));
		List<Object> items = new ArrayList<>();
		for (Catalog.Video v : limit(found, max)) {
			Map<String, Object> item = Json.obj("kind", "youtube#searchResult", "etag", etag(v.id),
					"id", Json.obj("kind", "youtube#video", "videoId", v.id));
			if (parts.contains("snippet")) {
				item.put("snippet", snippet(v, false));
			}
			items.add(item);
		}
		return page("youtube#searchListResponse", found.size(), items);
	}

	private Map<String, Object> videos(Map<String, String> q) {
		Set<String> parts = parts(q, "id", "snippet", "contentDetails", "statistics", "status", "topicDetails");
		List<Catalog.Video> found = new ArrayList<>();
		int total;
		if (q.containsKey("chart") == q.containsKey("id")) {
			throw new ApiError(400, "missingRequiredParameter", "youtube.parameter",
					"No filter selected. Expected one of: chart, id", null);
		} else if (q.containsKey("chart")) {
			if (!q.get("chart").equals("mostPopular")) {
				throw invalid("chart", q.get("chart"));
			}
			for (Catalog.Video v : catalog.videos.values()) {
				if (v.inRegion(q.get("regionCode"))
						&& (!q.containsKey("videoCategoryId") || v.category.equals(q.get("videoCategoryId")))) {
					found.add(v);
				}
			}
			found.sort(Comparator.comparingLong((Catalog.Video v) -> v.views).reversed());
			total = found.size();
			found = limit(found, maxResults(q));
		} else {
			for (String id : q.get("id").split(",")) {
				Catalog.Video v = catalog.videos.get(id.trim());
				if (v != null) {
					found.add(v);
				}
			}
			total = found.size();
		}
		List<Object> items = new ArrayList<>();
		for (Catalog.Video v : found) {
			Map<String, Object> item = Json.obj("kind", "youtube#video", "etag", etag(v.id), "id", v.id);
			if (parts.contains("snippet")) {
				item.put("snippet", snippet(v, true));
			}
			if (parts.contains("contentDetails")) {
				// The definition is always hd here, whatever the video, where the real API reports
				// hd or sd per video.
				item.put("contentDetails", Json.obj("duration", duration(v.seconds), "definition", "hd"));
			}
			if (parts.contains("statistics")) {
				item.put("statistics", Json.obj("viewCount", String.valueOf(v.views),
						"likeCount", String.valueOf(v.likes), "dislikeCount", String.valueOf(v.dislikes),
						"favoriteCount", "0"));
			}
			if (parts.contains("status")) {
				// The status is fixed for every video rather than read from it.
				item.put("status", Json.obj("uploadStatus", "processed", "privacyStatus", "public",
						"embeddable", true));
			}
			if (parts.contains("topicDetails")) {
				item.put("topicDetails", Json.obj("topicIds", v.topics));
			}
			items.add(item);
		}
		return page("youtube#videoListResponse", total, items);
	}

	private Map<String, Object> playlists(Map<String, String> q, String authorization) {
		Set<String> parts = parts(q, "id", "snippet", "contentDetails");
		// Only mine is accepted here; the real API also lists playlists by channelId or id.
		if (!"true".equals(q.get("mine"))) {
			throw new ApiError(400, "missingRequiredParameter", "youtube.parameter",
					"No filter selected. Expected one of: mine", null);
		}
		String account = account(authorization);
		List<Catalog.Playlist> found = new ArrayList<>();
		for (Catalog.Playlist p : catalog.playlists) {
			if (p.account.equals(account)) {
				found.add(p);
			}
		}
		List<Object> items = new ArrayList<>();
		for (Catalog.Playlist p : limit(found, maxResults(q))) {
			Map<String, Object> item = Json.obj("kind", "youtube#playlist", "etag", etag(p.id), "id", p.id);
			if (parts.contains("snippet")) {
				Catalog.Video first = p.videoIds.isEmpty() ? null : catalog.videos.get(p.videoIds.get(0));
				item.put("snippet", Json.obj("publishedAt", p.published,
						"channelId", "UC" + catalog.accounts.get(p.account).replaceAll("[^A-Za-z0-9]", ""),
						"title", p.title, "description", "",
						"thumbnails", first == null ? Json.obj() : thumbnails(first),
						"channelTitle", catalog.accounts.get(p.account)));
			}
			if (parts.contains("contentDetails")) {
				item.put("contentDetails", Json.obj("itemCount", p.videoIds.size()));
			}
			items.add(item);
		}
		return page("youtube#playlistListResponse", found.size(), items);
	}

	private Map<String, Object> playlistItems(Map<String, String> q) {
		Set<String> parts = parts(q, "id", "snippet", "contentDetails");
		String playlistId = q.get("playlistId");
		if (playlistId == null) {
			throw new ApiError(400, "missingRequiredParameter", "youtube.parameter",
					"No filter selected. Expected one of: playlistId", null);
		}
		Catalog.Playlist playlist = null;
		for (Catalog.Playlist p : catalog.playlists) {
			if (p.id.equals(playlistId)) {
				playlist = p;
			}
		}
		if (playlist == null) {
			throw new ApiError(404, "playlistNotFound", "youtube.playlistItem",
					"The playlist identified with the request's playlistId parameter cannot be found.", "playlistId");
		}
		List<Object> items = new ArrayList<>();
		List<String> ids = limit(playlist.videoIds, maxResults(q));
		for (int i = 0; i < ids.size(); i++) {
			Catalog.Video v = catalog.videos.get(ids.get(i));
			Map<String, Object> item = Json.obj("kind", "youtube#playlistItem", "etag", etag(playlist.id + i),
					"id", playlist.id + "." + i);
			if (parts.contains("snippet")) {
				item.put("snippet", Json.obj("publishedAt", playlist.published,
						"channelId", "UC" + catalog.accounts.get(playlist.account).replaceAll("[^A-Za-z0-9]", ""),
						"title", v.title, "description", v.description, "thumbnails", thumbnails(v),
						"channelTitle", catalog.accounts.get(playlist.account), "playlistId", playlist.id,
						"position", i, "resourceId", Json.obj("kind", "youtube#video", "videoId", v.id)));
			}
			if (parts.contains("contentDetails")) {
				item.put("contentDetails", Json.obj("videoId", v.id, "videoPublishedAt", v.published));
			}
			items.add(item);
		}
		return page("youtube#playlistItemListResponse", playlist.videoIds.size(), items);
	}

	/** Charges the request to its key's quota: an unknown key is invalid, a spent quota refuses; no key is free here. */
	private synchronized void charge(String key, int cost) {
		// A request with no key passes uncharged here, whereas the real API refuses a request
		// carrying neither a key nor an OAuth token.
		if (key == null || key.isEmpty()) {
			return;
		}
		Integer quota = catalog.keys.get(key);
		if (quota == null) {
			throw new ApiError(400, "keyInvalid", "usageLimits", "API key not valid. Please pass a valid API key.", null);
		}
		int used = spent.getOrDefault(key, 0) + cost;
		if (used > quota) {
			throw new ApiError(403, "quotaExceeded", "youtube.quota",
					"The request cannot be completed because you have exceeded your quota.", null);
		}
		spent.put(key, used);
	}

	/** The account a bearer token "token-<account>" names; refuses a missing or unknown token. */
	private String account(String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			throw new ApiError(401, "required", "global", "Login Required.", "Authorization");
		}
		String token = authorization.substring("Bearer ".length()).trim();
		String account = token.startsWith("token-") ? token.substring("token-".length()) : "";
		if (!catalog.accounts.containsKey(account)) {
			throw new ApiError(401, "authError", "global", "Invalid Credentials", "Authorization");
		}
		return account;
	}

	/** The requested parts; each must be one the resource has. */
	private static Set<String> parts(Map<String, String> q, String... known) {
		String part = q.get("part");
		if (part == null || part.trim().isEmpty()) {
			throw new ApiError(400, "required", "global", "Required parameter: part", "part");
		}
		Set<String> parts = new HashSet<>();
		for (String p : part.split(",")) {
			if (!Arrays.asList(known).contains(p.trim())) {
				throw new ApiError(400, "unknownPart", "youtube.part", "'" + p.trim() + "'", "part");
			}
			parts.add(p.trim());
		}
		return parts;
	}

	private static long maxResults(Map<String, String> q) {
		String value = q.getOrDefault("maxResults", "5");
		try {
			long max = Long.parseLong(value);
			if (max >= 0 && max <= 50) {
				return max;
			}
		} catch (NumberFormatException ignored) {
			// answered below
		}
		throw invalid("maxResults", value);
	}

	private static ApiError invalid(String name, String value) {
		return new ApiError(400, "invalidParameter", "youtube.parameter",
				"Invalid value '" + value + "' for parameter " + name, name);
	}

	private static Comparator<Catalog.Video> order(String order, String[] terms) {
		Comparator<Catalog.Video> byViews = Comparator.comparingLong((Catalog.Video v) -> v.views).reversed();
		switch (order) {
			case "date":
				return Comparator.comparing((Catalog.Video v) -> v.published).reversed();
			case "rating":
				return Comparator.comparingLong((Catalog.Video v) -> v.likes).reversed();
			case "title":
				return Comparator.comparing((Catalog.Video v) -> v.title);
			case "viewCount":
				return byViews;
			default:
				// relevance: terms found in the title count most, then in the channel name
				return Comparator.comparingInt((Catalog.Video v) -> -score(v, terms)).thenComparing(byViews);
		}
	}

	private static int score(Catalog.Video v, String[] terms) {
		int score = 0;
		for (String term : terms) {
			score += v.title.toLowerCase(Locale.ROOT).contains(term) ? 3 : 0;
			score += v.channel.toLowerCase(Locale.ROOT).contains(term) ? 2 : 0;
		}
		return score;
	}

	private Map<String, Object> snippet(Catalog.Video v, boolean withCategory) {
		Map<String, Object> snippet = Json.obj("publishedAt", v.published, "channelId", v.channelId(),
				"title", v.title, "description", v.description, "thumbnails", thumbnails(v),
				"channelTitle", v.channel, "liveBroadcastContent", "none");
		if (withCategory) {
			snippet.put("categoryId", v.category);
		}
		return snippet;
	}

	/**
	 * Only the default and medium sizes are given, where real results also carry a high one.
	 */
	private static Map<String, Object> thumbnails(Catalog.Video v) {
		return Json.obj(
				"default", Json.obj("url", "https://i.ytimg.com/vi/" + v.id + "/default.jpg", "width", 120, "height", 90),
				"medium", Json.obj("url", "https://i.ytimg.com/vi/" + v.id + "/mqdefault.jpg", "width", 320, "height", 180));
	}

	/** ISO 8601 duration as the API writes it, e.g. 245 s gives PT4M5S. */
	private static String duration(int seconds) {
		StringBuilder s = new StringBuilder("PT");
		if (seconds >= 3600) {
			s.append(seconds / 3600).append('H');
		}
		if (seconds % 3600 >= 60) {
			s.append(seconds % 3600 / 60).append('M');
		}
		if (seconds % 60 > 0 || seconds == 0) {
			s.append(seconds % 60).append('S');
		}
		return s.toString();
	}

	private static String etag(String id) {
		return "\"" + Integer.toHexString(id.hashCode()) + "\"";
	}

	/**
	 * No nextPageToken is written and pageToken is never read, so callers only ever see the first
	 * page, unlike the real API.
	 */
	private static Map<String, Object> page(String kind, int total, List<Object> items) {
		return Json.obj("kind", kind, "etag", etag(kind + total),
				"pageInfo", Json.obj("totalResults", total, "resultsPerPage", items.size()), "items", items);
	}

	private static <T> List<T> limit(List<T> list, long max) {
		return new ArrayList<>(list.subList(0, (int) Math.min(max, list.size())));
	}
}
