/*
 * Performs a blocking HTTP GET and returns the whole response body as one string, or null on any
 * failure. When a params map is given, buildQuery turns it into a query string. That string is
 * substituted into urlAddress with String.format, so the address needs a %s where the query
 * belongs. Line breaks in the body are dropped, because the lines from readLine are concatenated.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
	
	private static String apiKey = "YOUR_API_KEY";

	/**
	 * With params null the query is empty, and an address without format specifiers passes through
	 * String.format unchanged, as with fetchAd's URL.
	 */
	public static String request(String urlAddress, Map<String, String> params) throws UnsupportedEncodingException {
		HttpURLConnection conn = null;
		String query = "";
		if (params != null) {
			query = buildQuery(params);
		}
		try {
			URL url = new URL(String.format(urlAddress, query));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setUseCaches(false);
	        conn.setDoInput(true);
	        // A GET sends no body; with output on, the platform would turn it into a POST
	        conn.setDoOutput(false);
	        
			//Get Response    
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			StringBuffer response = new StringBuffer(); 
			while((line = rd.readLine()) != null) {
				response.append(line);
			}
			// The finally block runs after the body has been read into response, so disconnecting
			// does not affect the returned string.
			rd.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Only values are URL-encoded, not keys. For example {q="a b"} builds "q=a+b&", and the last
	 * character is cut to give "q=a+b".
	 */
	private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuffer buff = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			buff.append(entry.getKey() + "=");
			buff.append(URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
		}
		return buff.substring(0, buff.length()-1);
	}
}
