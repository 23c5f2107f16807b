/*
 * Holds one video's metadata and converts it from several sources: a Cursor row, an Android
 * Parcel, YouTube Data API Video, PlaylistItem and SearchResult objects, and a JSON object. Each
 * source fills a different subset of fields. completeData and completeChannelData later overwrite
 * or add details from a fetched Video or Channel. Durations from API objects are turned into
 * milliseconds by parseYTDuration. Parcelling relies on writeToParcel and the private Parcel
 * constructor sharing a fixed field order, and the JSON constructor reads back exactly the @Expose
 * fields by name.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.gson.annotations.Expose;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideo implements Parcelable {

    @Expose String mVideoId;
    @Expose String mTitle;
    @Expose String mSummary;
    @Expose String mAuthorName;
    @Expose String mPublished;
    @Expose String mThumbnail;
    @Expose String mSmallThumbnail;
    /**
     * The two video format strings and the high quality URL come only from a Cursor, a Parcel or
     * their setters; the API and JSON constructors leave them null.
     */
    String mVideoFormat1;
    String mVideoFormat6;
    /**
     * Null by default, but the Cursor constructor sets it to an empty string, so callers may see
     * either.
     */
    String mHighQualityUrl = null;
    /**
     * Counts and duration stay 0 when a source lacks them; mDuration is in milliseconds when it
     * came through parseYTDuration.
     */
    @Expose long mViewCount;
    @Expose long mNumLikes;
    @Expose long mNumDislikes;
    @Expose long mDuration;
    // thumbnail of the uploading channel
    @Expose String mChannelThumbnail;

    /**
     * Only the PlaylistItem constructor and the setters set playlistKey and playlistId. Neither is
     * written to a Parcel, so both are lost when an object is read back from one.
     */
    long playlistKey;
    String playlistId;
    /**
     * Set only by the Video constructor, and only when a status is present; everywhere else it
     * stays false.
     */
    private boolean embeddable;
    /**
     * Travels through a Parcel, but none of the Cursor, API or JSON constructors sets it; it comes
     * from setNextPageToken.
     */
    String nextPageToken;

    /**
     * Required by Parcelable: createFromParcel delegates to the private Parcel constructor, which
     * must read fields in the order writeToParcel writes them.
     */
    public static final Creator<YoutubeVideo> CREATOR = new Creator<YoutubeVideo>() {
        @Override
        public YoutubeVideo createFromParcel(Parcel parcel) {
            return new YoutubeVideo(parcel);
        }

        @Override
        public YoutubeVideo[] newArray(int i) {
            return new YoutubeVideo[i];
        }
    };

    /**
     * Leaves every field at its default; the setters or completeData can fill it later.
     */
    public YoutubeVideo() {
    }

    /**
     * Reads the row the cursor currently points at, and the column names used below must exist in
     * it. The channel thumbnail, playlist fields and embeddable flag are not read and stay at
     * their defaults.
     */
    public YoutubeVideo(Cursor cursor) {
        this.mVideoId = cursor.getString(cursor.getColumnIndex("video_id"));
        this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
        this.mThumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        this.mSmallThumbnail = cursor.getString(cursor.getColumnIndex("thumbnail_small"));
        this.mPublished = cursor.getString(cursor.getColumnIndex("publish_date"));
        this.mAuthorName = cursor.getString(cursor.getColumnIndex("author_name"));
        this.mSummary = cursor.getString(cursor.getColumnIndex("summary"));
        this.mVideoFormat1 = cursor.getString(cursor.getColumnIndex("video_format_1"));
        this.mVideoFormat6 = cursor.getString(cursor.getColumnIndex("video_format_6"));
        this.mHighQualityUrl = "";
        this.mViewCount = cursor.getLong(cursor.getColumnIndex("view_count"));
        this.mNumLikes = cursor.getLong(cursor.getColumnIndex("numlikes"));
        this.mNumDislikes = cursor.getLong(cursor.getColumnIndex("numdislikes"));
        this.mDuration = cursor.getLong(cursor.getColumnIndex("duration"));
    }

    /**
     * Reads four longs and then eleven strings. A new field has to be added at the same position
     * here and in writeToParcel, or every later field is read into the wrong slot.
     */
    private YoutubeVideo(Parcel parcel) {
        this.mViewCount = parcel.readLong();
        this.mNumLikes = parcel.readLong();
        this.mNumDislikes = parcel.readLong();
        this.mDuration = parcel.readLong();
        this.mVideoId = parcel.readString();
        this.mTitle = parcel.readString();
        this.mSummary = parcel.readString();
        this.mAuthorName = parcel.readString();
        this.mPublished = parcel.readString();
        this.mThumbnail = parcel.readString();
        this.mSmallThumbnail = parcel.readString();
        this.mVideoFormat1 = parcel.readString();
        this.mVideoFormat6 = parcel.readString();
        this.mHighQualityUrl = parcel.readString();
        this.nextPageToken = parcel.readString();
    }

    /**
     * Copies a full API Video. Each part (status, snippet, content details, statistics) is checked
     * for null and skipped when absent, which leaves its fields at their defaults.
     */
    public YoutubeVideo(Video video) {
        this.mVideoId = video.getId();
        if (video.getStatus() != null) {
            this.embeddable = video.getStatus().getEmbeddable().booleanValue();
        }
        if (video.getSnippet() != null) {
            if (video.getSnippet().getThumbnails() != null) {
                // The medium thumbnail becomes the main image and the default one becomes the
                // small image; a missing size leaves that field null.
                Thumbnail baseThumb = video.getSnippet().getThumbnails().getMedium();
                Thumbnail baseThumbLow = video.getSnippet().getThumbnails().getDefault();
                if (baseThumb != null) {
                    this.mThumbnail = baseThumb.getUrl();
                }
                if (baseThumbLow != null) {
                    this.mSmallThumbnail = baseThumbLow.getUrl();
                }
            }
            this.mTitle = AppUtils.nullToEmpty(video.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(video.getSnippet().getDescription());
            if (video.getSnippet().getPublishedAt() != null) {
                this.mPublished = AppUtils.nullToEmpty(video.getSnippet().getPublishedAt().toString());
            }
            this.mAuthorName = AppUtils.nullToEmpty(video.getSnippet().getChannelTitle());
        }
        if (video.getContentDetails() != null) {
            // For a duration of "PT4M13S" this stores 4×60 + 13 = 253 seconds as 253000
            // milliseconds.
            this.mDuration = parseYTDuration(video.getContentDetails().getDuration()).intValue();
        }
        if (video.getStatistics() != null) {
            this.mViewCount = AppUtils.toLongSafe(video.getStatistics().getViewCount());
            this.mNumLikes = AppUtils.toLongSafe(video.getStatistics().getLikeCount());
            this.mNumDislikes = AppUtils.toLongSafe(video.getStatistics().getDislikeCount());
        }
    }

    /**
     * Builds a video from a playlist entry. Everything comes from the snippet, so an item without
     * a snippet yields an object holding only defaults.
     */
    public YoutubeVideo(PlaylistItem item, long playlistKey) {
        if (item.getSnippet() != null) {
            if (item.getSnippet().getThumbnails() != null) {
                Thumbnail baseThumb = item.getSnippet().getThumbnails().getMedium();
                Thumbnail baseThumbLow = item.getSnippet().getThumbnails().getDefault();
                if (baseThumb != null) {
                    this.mThumbnail = baseThumb.getUrl();
                }
                if (baseThumbLow != null) {
                    this.mSmallThumbnail = baseThumbLow.getUrl();
                }
            }
            this.mTitle = AppUtils.nullToEmpty(item.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(item.getSnippet().getDescription());
            if (item.getSnippet().getPublishedAt() != null) {
                this.mPublished = AppUtils.nullToEmpty(item.getSnippet().getPublishedAt().toString());
            }
            this.mAuthorName = AppUtils.nullToEmpty(item.getSnippet().getChannelTitle());
            this.playlistId = AppUtils.nullToEmpty(item.getSnippet().getPlaylistId());
            // Set only when the snippet is present, so otherwise it stays 0 even though a key was
            // passed in.
            this.playlistKey = playlistKey;
            ResourceId resId = item.getSnippet().getResourceId();
            // The video id is taken only when the resource kind is exactly "youtube#video";
            // otherwise mVideoId stays null even though the other snippet fields are filled.
            if (resId != null && resId.getKind().equals("youtube#video")) {
                this.mVideoId = resId.getVideoId();
            }
        }
    }

    /**
     * Only search results whose id kind is "youtube#video" are copied; a result of any other kind
     * leaves every field null or 0, including the video id.
     */
    public YoutubeVideo(SearchResult item) {
        ResourceId resId = item.getId();
        if (resId.getKind().equals("youtube#video")) {
            this.mVideoId = resId.getVideoId();

            if (item.getSnippet() != null) {
                if (item.getSnippet().getThumbnails() != null) {
                    Thumbnail baseThumb = item.getSnippet().getThumbnails().getMedium();
                    Thumbnail baseThumbLow = item.getSnippet().getThumbnails().getDefault();
                    if (baseThumb != null) {
                        this.mThumbnail = baseThumb.getUrl();
                    }
                    if (baseThumbLow != null) {
                        this.mSmallThumbnail = baseThumbLow.getUrl();
                    }
                }
                this.mTitle = AppUtils.nullToEmpty(item.getSnippet().getTitle());
                this.mSummary = AppUtils.nullToEmpty(item.getSnippet().getDescription());
                if (item.getSnippet().getPublishedAt() != null) {
                    this.mPublished = AppUtils.nullToEmpty(item.getSnippet().getPublishedAt().toString());
                }
                this.mAuthorName = AppUtils.nullToEmpty(item.getSnippet().getChannelTitle());
            }
        }
    }

    public YoutubeVideo(JSONObject detail) {
        try {
            this.mVideoId = detail.getString("mVideoId");
            this.mTitle = detail.getString("mTitle");
            this.mSummary = detail.getString("mSummary");
            this.mAuthorName = detail.getString("mAuthorName");
            this.mPublished = detail.getString("mPublished");
            this.mViewCount = detail.getLong("mViewCount");
            this.mNumLikes = detail.getLong("mNumLikes");
            this.mNumDislikes = detail.getLong("mNumDislikes");
            this.mDuration = detail.getLong("mDuration");
            this.mThumbnail = detail.getString("mThumbnail");
            this.mSmallThumbnail = detail.getString("mSmallThumbnail");
            this.mChannelThumbnail = detail.getString("mChannelThumbnail");
        } catch (JSONException e) {
            this.mTitle = "";
        }
    }

    /**
     * Refreshes an existing object from a fetched Video. Snippet, duration and statistics are
     * overwritten when present, while mVideoId, the embeddable flag and the playlist fields keep
     * their current values.
     */
    public void completeData(Video video) {
        if (video.getSnippet() != null) {
            if (video.getSnippet().getThumbnails() != null) {
                Thumbnail baseThumb = video.getSnippet().getThumbnails().getMedium();
                Thumbnail baseThumbLow = video.getSnippet().getThumbnails().getDefault();
                if (baseThumb != null) {
                    this.mThumbnail = baseThumb.getUrl();
                }
                if (baseThumbLow != null) {
                    this.mSmallThumbnail = baseThumbLow.getUrl();
                }
            }
            this.mTitle = AppUtils.nullToEmpty(video.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(video.getSnippet().getDescription());
            if (video.getSnippet().getPublishedAt() != null) {
                this.mPublished = AppUtils.nullToEmpty(video.getSnippet().getPublishedAt().toString());
            }
            this.mAuthorName = AppUtils.nullToEmpty(video.getSnippet().getChannelTitle());
        }
        if (video.getContentDetails() != null) {
            this.mDuration = parseYTDuration(video.getContentDetails().getDuration()).intValue();
        }
        if (video.getStatistics() != null) {
            this.mViewCount = AppUtils.toLongSafe(video.getStatistics().getViewCount());
            this.mNumLikes = AppUtils.toLongSafe(video.getStatistics().getLikeCount());
            this.mNumDislikes = AppUtils.toLongSafe(video.getStatistics().getDislikeCount());
        }
    }

    /**
     * Adds the uploader's medium channel thumbnail; with no snippet, no thumbnails or no medium
     * size, the current value is kept.
     */
    public void completeChannelData(Channel chan) {
        if (chan.getSnippet() != null && chan.getSnippet().getThumbnails() != null) {
            Thumbnail channelThumb = chan.getSnippet().getThumbnails().getMedium();
            if (channelThumb != null) {
                this.mChannelThumbnail = channelThumb.getUrl();
            }
        }
    }

    // Turns a duration like "PT1H2M3S" or "P1DT2H" into milliseconds.
    Integer parseYTDuration(String duration) {
        // Scans left to right. Each run of digits is multiplied by the letter that ends it: D by
        // 86400, H by 3600, M by 60, and any other letter by 1. Letters that do not follow digits,
        // such as P and T, are skipped. The total in seconds is then multiplied by 1000.
        char[] chars = duration.toCharArray();
        int i = 0;
        Integer value = 0;

        while (i < chars.length) {
            if (Character.isDigit(chars[i])) {
                // Reading the run moves i onto the unit letter, and the i++ at the end of the loop
                // then steps past it. For "PT1H2M3S": 1×3600 + 2×60 + 3 = 3723 seconds, returned
                // as 3723000.
                String digit = "" + chars[i++];
                while (Character.isDigit(chars[i])) {
                    digit += chars[i++];
                }
                Integer intVal = Integer.valueOf(digit);
                // For "P1DT2H": 86400 + 7200 = 93600 seconds, giving 93600000.
                if (chars[i] == 'D') {
                    value += intVal * 86400;
                }
                else if (chars[i] == 'H') {
                    value += intVal * 3600;
                }
                else if (chars[i] == 'M') {
                    value += intVal * 60;
                }
                else {
                    value += intVal;
                }
            }

            i++;
        }
        // The milliseconds are held in an Integer, so the result can be at most Integer.MAX_VALUE,
        // about 24.8 days.
        value *= 1000;
        return value;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public long getPlaylistKey() {
        return this.playlistKey;
    }

    public String getmAuthorName() {
        return mAuthorName;
    }

    public String getmChannelThumbnail() {
        return mChannelThumbnail;
    }

    /**
     * Milliseconds for values from the Video constructor or completeData; the Cursor, JSON and
     * Parcel paths return whatever number was stored.
     */
    public long getmDuration() {
        return mDuration;
    }

    public String getmHighQualityUrl() {
        return mHighQualityUrl;
    }

    public long getmNumDislikes() {
        return mNumDislikes;
    }

    public long getmNumLikes() {
        return mNumLikes;
    }

    public String getmPublished() {
        return mPublished;
    }

    public String getmSmallThumbnail() {
        return mSmallThumbnail;
    }

    public String getmSummary() {
        return mSummary;
    }

    public String getmThumbnail() {
        return mThumbnail;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmVideoFormat1() {
        return mVideoFormat1;
    }

    public String getmVideoFormat6() {
        return mVideoFormat6;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    public long getmViewCount() {
        return mViewCount;
    }

    public boolean isEmbeddable() {
        return embeddable;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistKey(long playlistKey) {
        this.playlistKey = playlistKey;
    }

    public void setmAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    public void setmChannelThumbnail(String mChannelThumbnail) {
        this.mChannelThumbnail = mChannelThumbnail;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setmHighQualityUrl(String mHighQualityUrl) {
        this.mHighQualityUrl = mHighQualityUrl;
    }

    public void setmNumDislikes(long mNumDislikes) {
        this.mNumDislikes = mNumDislikes;
    }

    public void setmNumLikes(long mNumLikes) {
        this.mNumLikes = mNumLikes;
    }

    public void setmPublished(String mPublished) {
        this.mPublished = mPublished;
    }

    public void setmSmallThumbnail(String mSmallThumbnail) {
        this.mSmallThumbnail = mSmallThumbnail;
    }

    public void setmSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setmThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmVideoFormat1(String mVideoFormat1) {
        this.mVideoFormat1 = mVideoFormat1;
    }

    public void setmVideoFormat6(String mVideoFormat6) {
        this.mVideoFormat6 = mVideoFormat6;
    }

    public void setmVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }

    public void setmViewCount(long mViewCount) {
        this.mViewCount = mViewCount;
    }

    /**
     * mChannelThumbnail, playlistId, playlistKey and embeddable are not written, so a copy made
     * through a Parcel comes back with them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.mViewCount);
        parcel.writeLong(this.mNumLikes);
        parcel.writeLong(this.mNumDislikes);
        parcel.writeLong(this.mDuration);
        parcel.writeString(this.mVideoId);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mSummary);
        parcel.writeString(this.mAuthorName);
        parcel.writeString(this.mPublished);
        parcel.writeString(this.mThumbnail);
        parcel.writeString(this.mSmallThumbnail);
        parcel.writeString(this.mVideoFormat1);
        parcel.writeString(this.mVideoFormat6);
        parcel.writeString(this.mHighQualityUrl);
        parcel.writeString(this.nextPageToken);
    }
}
