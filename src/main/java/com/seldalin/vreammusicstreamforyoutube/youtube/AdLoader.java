/*
 * Fetches one advertisement from a remote endpoint on a background task, keeps it in a shared
 * singleton, and warms Glide's cache with its image. fetchAdAsync reads the last id from
 * preferences and starts FetchAdTask. Its doInBackground calls fetchAd on the singleton, reads the
 * result back through getAd, and preloads the image. The ad field is the only state they share:
 * getAd returns null until a response parses, and a failed fetch leaves the previous ad in place.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.seldalin.vreammusicstreamforyoutube.models.Advertisement;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile AdLoader instance;
	/**
	 * Replaced only when a response parses as JSON, so a network or parse failure keeps the
	 * previous ad.
	 */
	Advertisement ad;
	static SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");

	public static AdLoader getInstance() {
		if(instance == null) {
			synchronized (AdLoader.class) {
				if(instance == null)
					instance = new AdLoader();
			}
		}
		return instance;
	}
	
	/**
	 * Requests the image at 480x720 for caching only; nothing is displayed and the returned target
	 * is not kept.
	 */
	public static void preloadImage(Advertisement ad, Context context) {
		Glide.with(context)
		.load(ad.getAdImage())
		.downloadOnly(480, 720);
	}

	/**
	 * Blocks the calling thread. Both ids are substituted into the query, and request gets null
	 * params, so the address is used unchanged.
	 */
	public void fetchAd(int appId, int lastId) {
		String url = String.format("https://ads-host.example/apps/golden-partner-ads.php?last_id=%s&current_id=%s", lastId, appId);
		Log.d("TAG", url);
		try {
			String response = HttpClient.request(url, null);
			if (response != null) {
				try {
					JSONObject reponse = new JSONObject(response);
					if (reponse != null) {
						ad = new Advertisement(reponse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void fetchAdAsync(Context context) {
		final int appId = 9;
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// When the key is absent, -1 is sent as last_id.
		int lastId = prefs.getInt("GOLDEN_LAST_APP_ID", -1);
		try {
			// The two values arrive in doInBackground as params[0] and params[1], in this order.
			// Any exception from starting the task is dropped.
			new FetchAdTask(context).execute(appId, lastId);
		} catch (Exception e) {	}     
	}
	
	private class FetchAdTask extends AsyncTask<Integer, Void, Void> {
		Context context;
	
		public FetchAdTask(Context context) {
			this.context = context;
		}
	
		@Override
		protected Void doInBackground(Integer... params) {
			int appId = params[0];
			int lastId = params[1];
			AdLoader.getInstance().fetchAd(appId, lastId);
			// Reads the shared field, so if this fetch failed, an ad from an earlier fetch is
			// preloaded again.
			Advertisement ad = AdLoader.getInstance().getAd();
			if (ad != null) {
				preloadImage(ad, context);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
	
	public Advertisement getAd() {
		return ad;
	}
}
