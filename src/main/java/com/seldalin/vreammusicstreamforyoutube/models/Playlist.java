/*
 * Holds one playlist's local key, remote id, name, item count and small thumbnail. These are
 * filled from a database row, a YouTube API playlist or a Parcel, and the object writes itself
 * back to a Parcel. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them, so the two must change together.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.youtube.model.Thumbnail;

/**
 * A playlist: a local one read from a summary cursor, or one of the account's YouTube playlists.
 * The local key stays -1 until the playlist is stored.
 */
public class Playlist implements Parcelable {

    /**
     * -1 marks a playlist that is not stored yet; the cursor and Parcel constructors and
     * setPlaylistKey are what change it.
     */
    long playlistKey = -1;
    String playlistId;
    String playlistName;
    long numElements;
    String mSmallThumbnail;

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        @Override
        public Playlist[] newArray(int i) {
            return new Playlist[i];
        }
    };

    /**
     * Reads the current row of a playlist summary cursor (_id, playlist_id, name, elements,
     * thumbnail_small).
     */
    public Playlist(Cursor cursor) {
        // getColumnIndex gives -1 for a missing column, so the cursor must contain all five named
        // columns.
        this.playlistKey = cursor.getLong(cursor.getColumnIndex("_id"));
        this.playlistId = cursor.getString(cursor.getColumnIndex("playlist_id"));
        this.playlistName = cursor.getString(cursor.getColumnIndex("name"));
        this.numElements = cursor.getLong(cursor.getColumnIndex("elements"));
        this.mSmallThumbnail = cursor.getString(cursor.getColumnIndex("thumbnail_small"));
    }

    /**
     * Reads the fields requested by YoutubeRepository.fetchPlaylists; missing parts stay unset.
     */
    public Playlist(com.google.api.services.youtube.model.Playlist playlist) {
        // playlistKey stays -1 here. Any nested part may be null when it was not requested, so
        // each one is checked before it is read.
        this.playlistId = playlist.getId();
        if (playlist.getSnippet() != null) {
            this.playlistName = playlist.getSnippet().getTitle();
            if (playlist.getSnippet().getThumbnails() != null) {
                Thumbnail thumbnail = playlist.getSnippet().getThumbnails().getDefault();
                if (thumbnail != null) {
                    this.mSmallThumbnail = thumbnail.getUrl();
                }
            }
        }
        // getItemCount is a boxed Long, and unboxing null would throw; without a count,
        // numElements stays 0.
        if (playlist.getContentDetails() != null && playlist.getContentDetails().getItemCount() != null) {
            this.numElements = playlist.getContentDetails().getItemCount();
        }
    }

    /**
     * Reads in exactly writeToParcel's order: key, id, name, count, thumbnail.
     */
    private Playlist(Parcel parcel) {
        this.playlistKey = parcel.readLong();
        this.playlistId = parcel.readString();
        this.playlistName = parcel.readString();
        this.numElements = parcel.readLong();
        this.mSmallThumbnail = parcel.readString();
    }

    public long getPlaylistKey() {
        return playlistKey;
    }

    public void setPlaylistKey(long playlistKey) {
        this.playlistKey = playlistKey;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public long getNumElements() {
        return numElements;
    }

    public String getmSmallThumbnail() {
        return mSmallThumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the private Parcel constructor, which reads the fields back one by
        // one.
        parcel.writeLong(playlistKey);
        parcel.writeString(playlistId);
        parcel.writeString(playlistName);
        parcel.writeLong(numElements);
        parcel.writeString(mSmallThumbnail);
    }
}
