package com.seldalin.vreammusicstreamforyoutube;

/**
 * Holds the OAuth scopes used by the app and the actions available on list items.
 */
public class YoutubeScopes {
    /**
     *     Scopes required to access the Google profile and YouTube.
     */
    public static final String[] profileScopes = new String[]{"profile", "https://www.googleapis.com/auth/youtube"};


    /**
     *     Scopes required to access YouTube
     */
    public static final String[] readScopes = new String[]{"https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtube.readonly"};

    /**
     * Actions offered on a list item; adding constants shifts ordinal values of later ones.
     */
    public enum ItemAction {FAVORITE_ITEM, WATCH_LATER_ITEM, SHARE_ITEM, REMOVE_WATCH_LATER_ITEM,
        REMOVE_RECENT_ITEM, PLAY_ALL_ITEM, EDIT_FAVORITE_ITEM, REMOVE_FAVORITE_ITEM, PLAY_ITEM}

}
