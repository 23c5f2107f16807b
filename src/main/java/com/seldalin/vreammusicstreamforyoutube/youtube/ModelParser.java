/*
 * Converts database cursors, JSON strings and station XML into lists of model objects; each
 * model's own constructor reads its row, object or element. On a parse error the methods print the
 * error and return the list built so far instead of throwing. The cursor methods close the cursor
 * passed to them, so callers must not read it afterwards.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.database.Cursor;

import com.seldalin.vreammusicstreamforyoutube.models.ChannelInfo;
import com.seldalin.vreammusicstreamforyoutube.models.Genre;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelParser {

	/**
	 * A null cursor or an empty one gives an empty list; a non-null cursor is closed either way.
	 */
	public static ArrayList<Playlist> parsePlaylists(Cursor c) {
		ArrayList<Playlist> list = new ArrayList<Playlist>();
		
		if (c != null) {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					list.add(new Playlist(c));
					c.moveToNext();
				}
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Expects a top-level JSON array with one object per video. If the third element fails to
	 * parse, the list returned holds the first two.
	 */
	public static ArrayList<YoutubeVideo> parseVideos(String response) {
		ArrayList<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
		
		try {
			JSONArray items = new JSONArray(response);
			for (int i=0; i<items.length(); i++) { 
				list.add(new YoutubeVideo(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static ArrayList<YoutubeVideo> parseVideosFromCursor(Cursor c) {
		ArrayList<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
		
		if (c != null) {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					list.add(new YoutubeVideo(c));
					c.moveToNext();
				}
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Wraps a single JSON object, so the list holds one ChannelInfo, or none if the response does
	 * not parse.
	 */
	public static ArrayList<ChannelInfo> parseInfo(String response) {
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		
		try {
			JSONObject items = new JSONObject(response);
			list.add(new ChannelInfo(items));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static ArrayList<Station> parseStationsFromCursor(Cursor c) {
		ArrayList<Station> list = new ArrayList<Station>();
		
		if (c != null) {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					list.add(new Station(c));
					c.moveToNext();
				}
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Genres are read from response.data.genrelist.genre, and only when statusCode is 200. For
	 * example {"response":{"statusCode":200,"data":{"genrelist":{"genre":[{...},{...}]}}}} gives
	 * two genres, while statusCode 404 gives an empty list.
	 */
	public static ArrayList<Genre> parseGenres(String jsonResponse) {
		ArrayList<Genre> list = new ArrayList<Genre>();
		try {
			 JSONObject response = new JSONObject(jsonResponse);
			 //Is response valid?
			 if (response.has("response") && response.getJSONObject("response") != null) {
				 if (response.getJSONObject("response").has("statusCode") && response.getJSONObject("response").getInt("statusCode") == 200) {
					 if (response.getJSONObject("response").has("data") && response.getJSONObject("response").getJSONObject("data") != null) {
						 if (response.getJSONObject("response").getJSONObject("data").has("genrelist") &&
								 response.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist") != null) {
							 if (response.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").has("genre") &&
									 response.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").getJSONArray("genre") != null) {
								 JSONArray items = response.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").getJSONArray("genre");
								 for (int i=0; i<items.length(); i++) {
									 JSONObject genre = items.getJSONObject(i);
									 list.add(new Genre(genre));
								 }
							 }
						 }
					 }
				 }
			 }
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return list;		
	}

	/**
	 * Reads the stations of a directory station list; each station's URL is built from the list's
	 * tune-in base. An unreadable list gives the stations read so far.
	 */
	public static ArrayList<Station> parseStations(String xmlResponse) {
		ArrayList<Station> list = new ArrayList<Station>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlResponse));
			// Stays null until a tunein element is seen, so any station before it gets a null
			// base. A later tunein replaces the base for the stations that follow it.
			String prefix = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only start tags matter; text, end tags and other events are skipped.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("tunein".equals(parser.getName())) {
					prefix = parser.getAttributeValue(null, "base");
				} else if ("station".equals(parser.getName())) {
					// The Station constructor reads from the parser while it is positioned on this
					// station's start tag.
					list.add(new Station(parser, prefix));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
