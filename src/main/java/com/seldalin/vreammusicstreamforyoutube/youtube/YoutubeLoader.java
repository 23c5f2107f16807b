package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;

public class YoutubeLoader extends AsyncTaskLoader<Object> {
    private Object result = null;
    private Bundle args = null;
    private BundleLoader source = null;
    private Context context = null;

    public YoutubeLoader(Context context, Bundle youtubeRequestBundle, BundleLoader source) {
        super(context);
        this.args = youtubeRequestBundle;
        this.context = context;
        this.source = source;
    }

    public YoutubeLoader(Context context, BundleLoader source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    @Override
    public void deliverResult(Object data) {
        this.result = data;
        super.deliverResult(data);
    }

    @Override
    public Object loadInBackground() {
        return source.loadInBackground(getId(), args);
    }

    @Override
    protected void onStartLoading() {
        if (this.result != null) {
            super.deliverResult(result);
        } else forceLoad();
    }
}
