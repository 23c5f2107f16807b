package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;

import com.google.a.a.c.q;
import com.google.a.a.c.v;
import com.google.a.a.f.p;
import com.google.a.b.a.a.ab;
import com.google.a.b.a.a.ae;
import com.google.a.b.a.a.ak;
import com.google.a.b.a.a.al;
import com.google.a.b.a.a.aq;
import com.google.a.b.a.a.av;
import com.google.a.b.a.a.x;
import com.google.a.b.a.a.z;
import com.google.a.b.a.a_2;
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

    final static v
            httpTransport = com.google.a.a.a.a.a.a.a();
    final static com.google.a.a.d.c
            jsonFactory = new com.google.a.a.d.a.a();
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

    private q createCredential(Context context) {
        return new AppSignatureTracker(context);
    }

    public ArrayList<Playlist> fetchPlaylists(Context context, com.google.a.a.b.a.a.b.a.a credential) throws IOException {

        ArrayList<Playlist> playlists = new ArrayList<>();
        try {

            a_2.c.a playlistrequest = new a_2.a(httpTransport, jsonFactory, credential).i("Melodix").a().i()
                    .a("id,snippet,contentDetails");
            playlistrequest.b("" +
                    "");
            playlistrequest.a(true);
            playlistrequest.a("items(id,"
                    + "snippet/title,"
                    + "contentDetails/itemCount,"
                    + "snippet/thumbnails/default/url,"
                    + "snippet/thumbnails/medium/url"
                    + ")");
            playlistrequest.a(25L);

            ae playlistresponse = playlistrequest.e();
            List<x> user_playlists = playlistresponse.a();
            if (user_playlists != null) {
                for (int i = 0; i < user_playlists.size(); i++) {
                    playlists.add(new Playlist(user_playlists.get(i)));
                }
            }

        } catch (com.google.a.a.b.b.b ignored) {
        }
        return playlists;
    }

    public ArrayList<YoutubeVideo> searchVideos(Context context, String searchTerm) {

        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        String faultyApiKey = apiKey;

        try {

            q credential = createCredential(context);
            a_2 youtubeService = new a_2.a(httpTransport, jsonFactory, credential).i("Melodix").a();

            a_2.d.a search = youtubeService.j().a("id,snippet");
            search.b(faultyApiKey);
            search.l("true");
            search.i("strict");
            search.j(searchTerm);
            search.h(AppUtils.getDeviceLanguage());
            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                search.g(region);
            }
            search.k("video");

            search.a("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,"
                    + "snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            search.a(50l);

            ak searchResponse = search.e();
            List<al> searchResultList = searchResponse.a();

            List<String> videoIds = new ArrayList<>();
            HashMap<String, YoutubeVideo> youtubeVideoHashMap = new HashMap<>();
            for (int i = 0; i < searchResultList.size(); i++) {
                videoIds.add(searchResultList.get(i).a().b());
                youtubeVideoHashMap.put(searchResultList.get(i).a().b(),
                        new YoutubeVideo(searchResultList.get(i)));
            }
            String videoIdsAsString = p.a(',').a(videoIds);

            a_2.e.a videoListRequest = youtubeService.k()
                    .a("contentDetails,statistics")
                    .f(videoIdsAsString);
            videoListRequest.b(faultyApiKey);
            videoListRequest.a("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            av videoListResponse = videoListRequest.e();

            List<aq> videoListResults = videoListResponse.a();

            if (videoListResults != null) {

                for (int i = 0; i < videoListResults.size(); i++) {
                    aq videoListResult = videoListResults.get(i);
                    YoutubeVideo selectedVideo = youtubeVideoHashMap.get(videoListResult.b());
                    selectedVideo.completeData(videoListResult);
                    videos.add(selectedVideo);
                }
            }
        } catch (com.google.a.a.b.b.b e) {
            // on HTTP 403 switch to the fallback key
            if (e.a().a() == 403) {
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

    public ArrayList<YoutubeVideo> fetchPlaylistVideos(Context context, String id, long playlistId, com.google.a.a.b.a.a.b.a.a credential) {
        ArrayList<YoutubeVideo> playlist_videos = new ArrayList<>();
        try {

            a_2.b.a playlistrequestforitems = new a_2.a(httpTransport, jsonFactory, credential).i("Melodix").a().h()
                    .a("id,snippet");
            playlistrequestforitems.b("" +
                    "");

            playlistrequestforitems.a("items(id,"
                    + "snippet/publishedAt,"
                    + "snippet/resourceId,"
                    + "snippet/channelId,"
                    + "snippet/channelTitle,"
                    + "snippet/title,"
                    + "snippet/description,"
                    + "snippet/thumbnails/default/url,"
                    + "snippet/thumbnails/medium/url"
                    + ")");
            playlistrequestforitems.a(25L);
            playlistrequestforitems.c(id);

            ab playlistitemslistresponse = playlistrequestforitems.e();
            List<z> videos = playlistitemslistresponse.a();
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    playlist_videos.add(new YoutubeVideo(videos.get(i), playlistId));
                }
            }

        } catch (com.google.a.a.b.b.b ignored) {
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

            q credential = createCredential(context);

            a_2 youtubeService = new a_2.a(httpTransport, jsonFactory, credential).i("Melodix").a();

            a_2.d.a search = youtubeService.j().a("id,snippet");
            search.b(faultyApiKey);

            search.f(searchTerm);
            search.l("true");
            if (search_music_category) {
                search.j("/m/04rlf");
            }
            if (category != null) {
                search.c(category);
            }

            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                search.g(region);
            }
            search.k("video");

            search.a("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,"
                    + "snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            search.a(50l);

            ak searchResponse = search.e();
            List<al> searchResultList = searchResponse.a();

            List<String> videoIds = new ArrayList<>();
            HashMap<String, YoutubeVideo> youtubeVideoHashMap = new HashMap<>();
            for (int i = 0; i < searchResultList.size(); i++) {
                videoIds.add(searchResultList.get(i).a().b());
                youtubeVideoHashMap.put(searchResultList.get(i).a().b(),
                        new YoutubeVideo(searchResultList.get(i)));
            }
            String videoIdsAsString = p.a(',').a(videoIds);

            a_2.e.a videoListRequest = youtubeService.k()
                    .a("contentDetails,statistics")
                    .f(videoIdsAsString);
            videoListRequest.b(faultyApiKey);
            videoListRequest.a("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            av videoListResponse = videoListRequest.e();

            List<aq> videoListResults = videoListResponse.a();

            if (videoListResults != null) {

                for (int i = 0; i < videoListResults.size(); i++) {
                    aq videoListResult = videoListResults.get(i);
                    YoutubeVideo selectedVideo = youtubeVideoHashMap.get(videoListResult.b());
                    selectedVideo.completeData(videoListResult);
                    videos.add(selectedVideo);
                }
            }
        } catch (com.google.a.a.b.b.b e) {
            if (e.a().a() == 403) {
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

    public ArrayList<YoutubeVideo> fetchMostPopularVideos(Context context, boolean maxMode) {
        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        String faultyApiKey = apiKey;

        try {
            q credential = createCredential(context);
            a_2 youtubeService = new a_2.a(httpTransport, jsonFactory, credential).i("Melodix").a();

            a_2.e.a videos_yml = youtubeService.k()
                    .a("id,snippet,contentDetails,statistics,status");
            if (maxMode) {
                videos_yml.h("10");
            }
            videos_yml.b(faultyApiKey);
            String region = CountryCatalog.getCountryCode(context);
            if (!(AppUtils.isBlank(region))) {
                videos_yml.g(region);
            }
            videos_yml.c("mostPopular");

            videos_yml.a("items(id,"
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
            videos_yml.a(50l);

            av videosResponse = videos_yml.e();
            List<aq> videosList = videosResponse.a();
            if (videosList != null) {
                for (int i = 0; i < videosList.size(); i++) {
                    videos.add(new YoutubeVideo(videosList.get(i)));
                }
            }
        } catch (com.google.a.a.b.b.b e) {
            if (e.a().a() == 403) {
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
