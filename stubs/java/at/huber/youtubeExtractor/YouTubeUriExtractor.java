// Stand-in for youtubeExtractor's YouTubeUriExtractor: reads the watch page and hands back its streams by itag.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

	private static final String STREAMS_START = "var ytStreams = ";
	private static final String STREAMS_END = ";</script>";

	private String videoId;
	private String videoTitle;

	/**
	 * The context is ignored in this stub; the library's extractor keeps it.
	 */
	public YouTubeUriExtractor(Context context) {
	}

	/**
	 * Called on the main thread with the streams keyed by itag, or null when the page could not be read.
	 */
	protected abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

	@Override
	protected SparseArray<YtFile> doInBackground(String... links) {
		Uri link = Uri.parse(links[0]);
		videoId = link.getQueryParameter("v");
		if (videoId == null && "youtu.be".equals(link.getHost())) {
			videoId = link.getLastPathSegment();
		}
		if (videoId == null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			// This stub reads streams from a ytStreams JSON on the page; the library instead
			// parses YouTube's own player data.
			connection = (HttpURLConnection) new URL("https://www.youtube.com/watch?v=" + Uri.encode(videoId)).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String page;
			try (InputStream in = connection.getInputStream();
					Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				page = scanner.hasNext() ? scanner.next() : "";
			}
			int start = page.indexOf(STREAMS_START);
			int end = page.indexOf(STREAMS_END, start);
			if (start < 0 || end < 0) {
				return null;
			}
			JSONObject player = new JSONObject(page.substring(start + STREAMS_START.length(), end));
			videoTitle = player.optString("title");
			JSONArray streams = player.getJSONArray("streams");
			SparseArray<YtFile> files = new SparseArray<>();
			for (int i = 0; i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				files.put(stream.getInt("itag"), new YtFile(stream.getString("url")));
			}
			return files;
		} catch (Exception e) {
			Log.e("YouTubeUriExtractor", "watch page not read", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(SparseArray<YtFile> files) {
		onUrisAvailable(videoId, videoTitle, files);
	}
}
