package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LyricsSearchLauncher {

	public static void openSearch(Context context, String artist, String track) {
		// Artist and track are URL-encoded, so reserved characters stay in the query
		String url = String.format("http://lyricstranslate.com/site-search?query=%s", Uri.encode(artist + " " + track));
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
