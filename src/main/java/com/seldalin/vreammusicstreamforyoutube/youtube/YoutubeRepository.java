package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.seldalin.vreammusicstreamforyoutube.auth.AppSignatureTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.CountryCatalog;
import com.seldalin.vreammusicstreamforyoutube.helpers.SignatureCipher;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YoutubeRepository {

    final static HttpTransport
            httpTransport = AndroidHttp.newCompatibleTransport();
    final static JsonFactory
            jsonFactory = new GsonFactory();
    public String apiKey;
    HashMap<String, String> cache = new HashMap<>();
    private static volatile YoutubeRepository instance;

    public static YoutubeRepository getInstance() {
        if (instance == null) {
            synchronized (YoutubeRepository.class) {
                if (instance == null) {
                    instance = new YoutubeRepository();
                }
            }
        }
        return instance;
    }

    private HttpRequestInitializer createCredential(Context context) {
        return new AppSignatureTracker(context);
    }

    public ArrayList<Playlist> fetchPlaylists(Context context, GoogleAccountCredential credential) throws IOException {

        ArrayList<Playlist> playlists = new ArrayList<>();
        try {

            YouTube.Playlists.List playlistrequest = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName("Melodix").build().playlists()
                    .list("id,snippet,contentDetails");
            playlistrequest.setKey("" +
                    "");
            playlistrequest.setMine(true);
            playlistrequest.setFields("items(id,"
                    + "snippet/title,"
                    + "contentDetails/itemCount,"
                    + "snippet/thumbnails/default/url,"
                    + "snippet/thumbnails/medium/url"
                    + ")");
            playlistrequest.setMaxResults(25L);

            PlaylistListResponse playlistresponse = playlistrequest.execute();
            List<com.google.api.services.youtube.model.Playlist> user_playlists = playlistresponse.getItems();
            if (user_playlists != null) {
                for (int i = 0; i < user_playlists.size(); i++) {
                    playlists.add(new Playlist(user_playlists.get(i)));
                }
            }

        } catch (GoogleJsonResponseException ignored) {
        }
        return playlists;
    }

    public ArrayList<YoutubeVideo> searchVideos(Context context, String topicId) {

        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        String faultyApiKey = apiKey;

        try {

            HttpRequestInitializer credential = createCredential(context);
            YouTube youtubeService = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName("Melodix").build();

            YouTube.Search.List search = youtubeService.search().list("id,snippet");
            search.setKey(faultyApiKey);
            search.setVideoEmbeddable("true");
            search.setSafeSearch("strict");
            search.setTopicId(topicId);
            search.setRelevanceLanguage(AppUtils.getDeviceLanguage());
            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                search.setRegionCode(region);
            }
            search.setType("video");

            search.setFields("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,"
                    + "snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            search.setMaxResults(50l);

            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();

            List<String> videoIds = new ArrayList<>();
            HashMap<String, YoutubeVideo> youtubeVideoHashMap = new HashMap<>();
            for (int i = 0; i < searchResultList.size(); i++) {
                videoIds.add(searchResultList.get(i).getId().getVideoId());
                youtubeVideoHashMap.put(searchResultList.get(i).getId().getVideoId(),
                        new YoutubeVideo(searchResultList.get(i)));
            }
            String videoIdsAsString = Joiner.on(',').join(videoIds);

            YouTube.Videos.List videoListRequest = youtubeService.videos()
                    .list("contentDetails,statistics")
                    .setId(videoIdsAsString);
            videoListRequest.setKey(faultyApiKey);
            videoListRequest.setFields("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            VideoListResponse videoListResponse = videoListRequest.execute();

            List<Video> videoListResults = videoListResponse.getItems();

            if (videoListResults != null) {

                for (int i = 0; i < videoListResults.size(); i++) {
                    Video videoListResult = videoListResults.get(i);
                    YoutubeVideo selectedVideo = youtubeVideoHashMap.get(videoListResult.getId());
                    selectedVideo.completeData(videoListResult);
                    videos.add(selectedVideo);
                }
            }
        } catch (GoogleJsonResponseException e) {
            // on HTTP 403 switch to the fallback key
            if (e.getDetails().getCode() == 403) {
                try {
                    apiKey = (SignatureCipher.getInstance()
                            .decrypt("+xyZZAEgHS3pjdXKaBbJgzGb4rOkBtqP3rtYVckxH7ZDa1CZ2qBTy6J7NQnWKqs7\n"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videos;
    }

    public ArrayList<YoutubeVideo> fetchPlaylistVideos(Context context, String playlistId, long playlistKey, GoogleAccountCredential credential) {
        ArrayList<YoutubeVideo> playlist_videos = new ArrayList<>();
        try {

            YouTube.PlaylistItems.List playlistrequestforitems = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName("Melodix").build().playlistItems()
                    .list("id,snippet");
            playlistrequestforitems.setKey("" +
                    "");

            playlistrequestforitems.setFields("items(id,"
                    + "snippet/publishedAt,"
                    + "snippet/resourceId,"
                    + "snippet/channelId,"
                    + "snippet/channelTitle,"
                    + "snippet/title,"
                    + "snippet/description,"
                    + "snippet/thumbnails/default/url,"
                    + "snippet/thumbnails/medium/url"
                    + ")");
            playlistrequestforitems.setMaxResults(25L);
            playlistrequestforitems.setPlaylistId(playlistId);

            PlaylistItemListResponse playlistitemslistresponse = playlistrequestforitems.execute();
            List<PlaylistItem> videos = playlistitemslistresponse.getItems();
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    playlist_videos.add(new YoutubeVideo(videos.get(i), playlistKey));
                }
            }

        } catch (GoogleJsonResponseException ignored) {
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return playlist_videos;
    }

    public ArrayList<YoutubeVideo> searchMusicVideos(Context context, String searchTerm, String category, boolean search_music_category) {

        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        String faultyApiKey = apiKey;

        try {

            HttpRequestInitializer credential = createCredential(context);

            YouTube youtubeService = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName("Melodix").build();

            YouTube.Search.List search = youtubeService.search().list("id,snippet");
            search.setKey(faultyApiKey);

            search.setQ(searchTerm);
            search.setVideoEmbeddable("true");
            if (search_music_category) {
                search.setTopicId("/m/04rlf");
            }
            if (category != null) {
                search.setOrder(category);
            }

            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                search.setRegionCode(region);
            }
            search.setType("video");

            search.setFields("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,"
                    + "snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            search.setMaxResults(50l);

            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();

            List<String> videoIds = new ArrayList<>();
            HashMap<String, YoutubeVideo> youtubeVideoHashMap = new HashMap<>();
            for (int i = 0; i < searchResultList.size(); i++) {
                videoIds.add(searchResultList.get(i).getId().getVideoId());
                youtubeVideoHashMap.put(searchResultList.get(i).getId().getVideoId(),
                        new YoutubeVideo(searchResultList.get(i)));
            }
            String videoIdsAsString = Joiner.on(',').join(videoIds);

            YouTube.Videos.List videoListRequest = youtubeService.videos()
                    .list("contentDetails,statistics")
                    .setId(videoIdsAsString);
            videoListRequest.setKey(faultyApiKey);
            videoListRequest.setFields("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            VideoListResponse videoListResponse = videoListRequest.execute();

            List<Video> videoListResults = videoListResponse.getItems();

            if (videoListResults != null) {

                for (int i = 0; i < videoListResults.size(); i++) {
                    Video videoListResult = videoListResults.get(i);
                    YoutubeVideo selectedVideo = youtubeVideoHashMap.get(videoListResult.getId());
                    selectedVideo.completeData(videoListResult);
                    videos.add(selectedVideo);
                }
            }
        } catch (GoogleJsonResponseException e) {
            if (e.getDetails().getCode() == 403) {
                try {
                    apiKey = (SignatureCipher.getInstance()
                            .decrypt("+xyZZAEgHS3pjdXKaBbJgzGb4rOkBtqP3rtYVckxH7ZDa1CZ2qBTy6J7NQnWKqs7\n"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return videos;
    }

    public ArrayList<YoutubeVideo> fetchMostPopularVideos(Context context, boolean musicOnly) {
        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        String faultyApiKey = apiKey;

        try {
            HttpRequestInitializer credential = createCredential(context);
            YouTube youtubeService = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName("Melodix").build();

            YouTube.Videos.List videosRequest = youtubeService.videos()
                    .list("id,snippet,contentDetails,statistics,status");
            if (musicOnly) {
                videosRequest.setVideoCategoryId("10");
            }
            videosRequest.setKey(faultyApiKey);
            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                videosRequest.setRegionCode(region);
            }
            videosRequest.setChart("mostPopular");

            videosRequest.setFields("items(id,"
                    + "snippet/publishedAt,"
                    + "snippet/channelId,"
                    + "snippet/channelTitle,"
                    + "snippet/title,"
                    + "snippet/description,"
                    + "snippet/thumbnails/default/url,"
                    + "snippet/thumbnails/medium/url,"
                    + "contentDetails/duration,"
                    + "statistics/viewCount,"
                    + "statistics/likeCount,"
                    + "statistics/dislikeCount)");
            videosRequest.setMaxResults(50l);

            VideoListResponse videosResponse = videosRequest.execute();
            List<Video> videosList = videosResponse.getItems();
            if (videosList != null) {
                for (int i = 0; i < videosList.size(); i++) {
                    videos.add(new YoutubeVideo(videosList.get(i)));
                }
            }
        } catch (GoogleJsonResponseException e) {
            if (e.getDetails().getCode() == 403) {
                try {
                    apiKey = (SignatureCipher.getInstance()
                            .decrypt("+xyZZAEgHS3pjdXKaBbJgzGb4rOkBtqP3rtYVckxH7ZDa1CZ2qBTy6J7NQnWKqs7\n"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videos;
    }

    // picks the API key by the first part of the device's time zone id
    public void loadApiKey(Context context) {
        String timeZoneId = CountryCatalog.getTimeZoneId();
        SignatureCipher.getInstance().initialize(context);
        try {
            if ((AppUtils.isBlank(timeZoneId)) || (timeZoneId.contains("/") == false)) {
                apiKey = (SignatureCipher.getInstance()
                        .decrypt("R8f1Z/piP1Hye5tp7SW033mVcKS2RMNiFpfczHTMrwvizgzCiIAUDVILIeLkajco\n"));
            } else {
                String[] timeZoneParts = timeZoneId.split("/");
                if (timeZoneParts.length > 1) {
                    try {
                        Region region = Region.valueOf(timeZoneParts[0].toUpperCase());
                        switch (region) {
                            case AMERICA: //America
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("/NuTGJ8yGQZEq7y+Z7d0neJutt7FgUcu8afzZ+uqo0Q70u70i9lVoroiRc4RQJ4P\n"));
                                break;
                            case PACIFIC: //Pacific
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("irDyczUS0mRjbn03Y+PDTeVJ8zZP1YAfodxzwGfUClmrLMcXFCMKB7Z0QjjrFX9L\n"));
                                break;
                            case ATLANTIC: //Atlantic
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("wXDN42JaLhh23Jdpxh/6KAUIYK1qNympR75tlYXLeVN1vyCEbuQEnh0IzOmtg69x\n"));
                                break;
                            case AFRICA: //Africa
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("DMcj3CKLkk/fxdmyniPE4W/astGWeAaeH9KXecnX0HzvDvEmKzqUgOUrmYVGIMUm\n"));
                                break;
                            case EUROPE: //Europe
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("qJc1uZf4v015pFSfS93HJ82lOBcmLNNHoyxb/0yL0auOQrb+2CjVBSu2yficB/2p\n"));
                                break;
                            case ASIA: //Asia
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("2FAiDXFCPecg3+eCT7AcwG0h7IlqSRgsZ/+IPRXPKq3uY3G86QxFo+kARmMU2Td5\n"));
                                break;
                            case INDIAN: //Indian
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("dFgra6jA1c90pJiGAmBmNTGCIEfoW6SkYoyFGi97k+ttuRIKW8kmdfdDgiHHpxe6\n"));
                                break;
                            case ANTARCTICA: //Antarctica
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("9MTT52PprPZ2ezOv+Mdyz4RK/2zv5fnvktu4DZ/0Zypeh/eXX4HJ0jgpUSJoqhhW\n"));
                                break;
                            case AUSTRALIA: //Australia
                                apiKey = (SignatureCipher.getInstance()
                                        .decrypt("Wh/6ZoC7fzO1bCAdbfI1o5TiFyNLz7p/MGz9HbX0B9jqekiQBl9dF8QaSDGRcBA7\n"));
                                break;

                        }
                    } catch (IllegalArgumentException ex) {
                        apiKey = (SignatureCipher.getInstance()
                                .decrypt("R8f1Z/piP1Hye5tp7SW033mVcKS2RMNiFpfczHTMrwvizgzCiIAUDVILIeLkajco\n"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum Region {
        AMERICA,
        PACIFIC,
        ATLANTIC,
        AFRICA,
        EUROPE,
        ASIA,
        INDIAN,
        ANTARCTICA,
        AUSTRALIA
    }
}
