// Stand-in for youtubeExtractor's YtFile: one stream of a video, as read from the watch page.
package at.huber.youtubeExtractor;

/**
 * Unlike the library's YtFile, this stub has no getFormat(), only the URL.
 */
public class YtFile {

	private final String url;

	YtFile(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
