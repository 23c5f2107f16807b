package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LyricsSearchLauncher {

	public static void openSearch(Context context, String artist, String track) {
		// Artist and track are inserted without URL encoding, so spaces and reserved characters
		// reach Uri.parse as they are.
		String url = String.format("http://lyricstranslate.com/site-search?query=%s", artist + " " + track);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
