// Stand-in server: the data it answers from, read from the tab-separated files in stubs/server/data.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

	static final class Video {
		String id, title, channel, published, description, category;
		int seconds;
		long views, likes, dislikes;
		List<String> topics, regions;
		List<Integer> itags = new ArrayList<>();

		/** True when the video may be shown in the region ("*" in the data means everywhere). */
		boolean inRegion(String region) {
			return region == null || regions.contains("*") || regions.contains(region.toUpperCase());
		}

		String channelId() {
			// Derived from the name: a channel named "The Blue Lanterns" would give
			// "UCTheBlueLanterns"; YouTube channel ids are not built from names.
			return "UC" + channel.replaceAll("[^A-Za-z0-9]", "");
		}
	}

	static final class Playlist {
		String id, account, title, published;
		List<String> videoIds;
	}

	static final class Ad {
		int id;
		String app, image, promo;
		int color;
	}

	static final class Lyrics {
		String artist, song, url, text;
	}

	static final class Genre {
		int id;
		String name;
	}

	static final class Station {
		String id, name, genre;
		int listeners, bitrate;
	}

	final Map<String, Video> videos = new LinkedHashMap<>();
	/** Account name to channel title. */
	final Map<String, String> accounts = new LinkedHashMap<>();
	/** API key to its daily quota in units. */
	final Map<String, Integer> keys = new LinkedHashMap<>();
	final List<Playlist> playlists = new ArrayList<>();
	final List<Ad> ads = new ArrayList<>();
	final List<Lyrics> lyrics = new ArrayList<>();
	final List<Genre> genres = new ArrayList<>();
	final List<Station> stations = new ArrayList<>();

	Catalog(Path dir) throws IOException {
		for (String[] f : rows(dir.resolve("videos.tsv"), 13)) {
			Video v = new Video();
			v.id = f[0];
			v.title = f[1];
			v.channel = f[2];
			v.published = f[3];
			v.seconds = Integer.parseInt(f[4]);
			v.views = Long.parseLong(f[5]);
			v.likes = Long.parseLong(f[6]);
			v.dislikes = Long.parseLong(f[7]);
			v.category = f[8];
			v.topics = list(f[9]);
			v.regions = list(f[10]);
			for (String itag : list(f[11])) {
				v.itags.add(Integer.valueOf(itag));
			}
			v.description = f[12];
			videos.put(v.id, v);
		}
		for (String[] f : rows(dir.resolve("accounts.tsv"), 2)) {
			accounts.put(f[0], f[1]);
		}
		for (String[] f : rows(dir.resolve("keys.tsv"), 2)) {
			keys.put(f[0], Integer.valueOf(f[1]));
		}
		for (String[] f : rows(dir.resolve("playlists.tsv"), 5)) {
			Playlist p = new Playlist();
			p.id = f[0];
			p.account = f[1];
			p.title = f[2];
			p.published = f[3];
			p.videoIds = list(f[4]);
			playlists.add(p);
		}
		for (String[] f : rows(dir.resolve("ads.tsv"), 5)) {
			Ad a = new Ad();
			a.id = Integer.parseInt(f[0]);
			a.app = f[1];
			a.image = f[2];
			a.promo = f[3];
			a.color = Integer.parseInt(f[4], 16);
			ads.add(a);
		}
		for (String[] f : rows(dir.resolve("lyrics.tsv"), 4)) {
			Lyrics l = new Lyrics();
			l.artist = f[0];
			l.song = f[1];
			l.url = f[2];
			l.text = f[3].replace("\\n", "\n");
			lyrics.add(l);
		}
		for (String[] f : rows(dir.resolve("genres.tsv"), 2)) {
			Genre g = new Genre();
			g.id = Integer.parseInt(f[0]);
			g.name = f[1];
			genres.add(g);
		}
		for (String[] f : rows(dir.resolve("stations.tsv"), 5)) {
			Station s = new Station();
			s.id = f[0];
			s.name = f[1];
			s.genre = f[2];
			s.listeners = Integer.parseInt(f[3]);
			s.bitrate = Integer.parseInt(f[4]);
			stations.add(s);
		}
	}

	/** The lines of a data file split on tabs, skipping blank lines and # comments. */
	private static List<String[]> rows(Path file, int columns) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t", -1);
			if (fields.length != columns) {
				throw new IOException(file.getFileName() + ": expected " + columns + " columns: " + line);
			}
			rows.add(fields);
		}
		return rows;
	}

	private static List<String> list(String commaSeparated) {
		return commaSeparated.isEmpty() ? new ArrayList<>() : Arrays.asList(commaSeparated.split(","));
	}
}
