/*
 * Runs one HTTP request on the loader's background thread and hands the result to the loader's
 * callbacks as an HttpResponse. loadInBackground adds the params to the uri, opens the connection,
 * reads the body from the success or the error stream and disconnects. Failures to connect or read
 * become status 0 with a null body. deliverResult keeps the last response, and onStartLoading
 * redelivers it instead of requesting again, so a restarted observer gets the cached answer.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one URL in the background and delivers its status code and body. Each string of the
 * params bundle is added to the URL as a query parameter.
 */
public class HttpLoader extends AsyncTaskLoader<HttpLoader.HttpResponse> {

    /**
     * The constant's name is passed as is to setRequestMethod, so GET sends "GET".
     */
    public enum HttpMethod {
        GET
    }

    private final HttpMethod method;
    private final Uri uri;
    private final Bundle params;
    private HttpResponse result = null;

    public HttpLoader(Context context, HttpMethod method, Uri uri, Bundle params) {
        super(context);
        this.method = method;
        this.uri = uri;
        this.params = params;
    }

    @Override
    public HttpResponse loadInBackground() {
        // Builds on a builder made from the base uri; the stored uri itself is left unchanged.
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.getString(key));
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setRequestMethod(method.name());
            int statusCode = connection.getResponseCode();
            // A status of 400 and above (e.g. 404) carries its body on the error stream.
            // getErrorStream may return null, hence the empty body below.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(statusCode, in == null ? "" : AppUtils.readText(in));
        } catch (IOException e) {
            // no answer: status 0 and no body
            return new HttpResponse(0, null);
        } finally {
            // Runs after the body has been read on the success path, and also after an
            // IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void deliverResult(HttpResponse data) {
        // Keeps the answer so that onStartLoading can hand it back without a new request.
        this.result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // With a cached result no request starts; otherwise forceLoad runs loadInBackground.
        if (this.result != null) {
            super.deliverResult(result);
        } else forceLoad();
    }

    /**
     * The status code (0 when the request failed) and the body of an answer.
     */
    public static class HttpResponse {
        private final int statusCode;
        private final String body;

        public HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }
}
