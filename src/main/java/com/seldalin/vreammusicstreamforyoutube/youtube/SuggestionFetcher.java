/*
 * Turns a search query into autocomplete rows for a suggestion cursor by calling Google's YouTube
 * suggest endpoint. The query is URL-encoded and fetchRaw downloads the reply as ISO-8859-1 text.
 * decodeHtml re-decodes it and unescapes HTML, and the JSON array at index 1 supplies the
 * suggestions. Any failure yields an empty or partly filled cursor with the columns _id, name and
 * rtype.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.database.MatrixCursor;
import android.text.Html;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionFetcher {

	public static MatrixCursor getSuggestions(String query) {
		String[] columns = {"_id", "name", "rtype"};
		MatrixCursor matrixCursor = new MatrixCursor(columns);
		// A blank query returns the empty cursor without a network call.
		if (!AppUtils.isBlank(query)) {
			try {
				// If encoding fails, the raw query is appended to the URL unencoded.
				query = URLEncoder.encode(query, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = "https://suggestqueries.google.com/complete/search?hl=en&ds=yt&client=youtube&hjson=t&cp=1&q=" +query;
			String response = null;
			try {
				response = fetchRaw(url);
				if (response == null) {
					return matrixCursor;
				}
				response = SuggestionFetcher.decodeHtml(response);
				// Index 1 holds one array per suggestion, and element 0 of each is its text. For
				// example ["ab",[["abc",0],["abd",0]]] gives rows (0,"abc","suggestion") and
				// (1,"abd","suggestion").
				JSONArray arr = new JSONArray(response).getJSONArray(1);
				
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						//add record to cursor
						if (arr.getJSONArray(i).length() > 0) {
							// _id is the array index, so a skipped empty entry leaves a gap in the
							// ids.
							matrixCursor.newRow()
							.add(i)
							.add(arr.getJSONArray(i).get(0))
							.add("suggestion");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return matrixCursor;
	}

	/**
	 * Encodes the string as windows-1254 bytes and reads them back as ISO-8859-1, then
	 * Html.fromHtml resolves entities and markup to plain text. If a charset is unsupported, an
	 * empty string is used instead.
	 */
	public static String decodeHtml(String html) {
		String decoded = null;
		 try {
			decoded = new String(html.getBytes("windows-1254"),"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			decoded = "";
		} 
		 return Html.fromHtml(decoded).toString();
	}
	
	/**
	 * Returns null on any exception, which getSuggestions treats as having no suggestions.
	 */
	private static String fetchRaw(String urlAddress) {

		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlAddress);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", 
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "ISO-8859-1");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(false);

			//Get Response    
			InputStream is = conn.getInputStream();
			// Uses an 8000-character buffer; lines are joined without separators.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"), 8000);
			String line;
			StringBuilder response = new StringBuilder(); 
			while((line = rd.readLine()) != null) {
				response.append(line);
			}
			is.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(conn != null) {
				conn.disconnect(); 
			}
		}
	}
	
}
