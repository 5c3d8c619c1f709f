/*
 * Blocking HTTP client for the comment service, sharing one static OkHttp client and one Gson
 * instance. get() runs the request on the calling thread, so callers must be off the Android main
 * thread. DouBanSearch yields an id and a type, which DouBanInterests then uses to build its
 * comment URLs.
 */
package com.quamevan.player.comment;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the film comment service: DouBanSearch finds a film's id by its name, year,
 * directors and actors; DouBanInterests pages the comments ("interests") of that film.
 */
public class DouBanSdk {
    public static final String BASE_URL = "https://api.douban.example/v2/";
    public static final int TYPE_MOVIE = 0;
    public static final int TYPE_TV = 1;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Throws IOException naming the URL and status on any unsuccessful status. The response is
     * closed by try-with-resources after its body is parsed into type.
     */
    static <T> T get(String url, Class<T> type) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + " " + response.code());
            }
            return gson.fromJson(response.body().charStream(), type);
        }
    }

    /**
     * Gson fills fields by their names, so these match the JSON keys.
     */
    public static class Person {
        String name;
    }

    public static class Subject {
        String id;
        String title;
        String year;
        String subtype;
        List<Person> directors;
        List<Person> casts;
    }

    static class SearchResult {
        List<Subject> subjects;
    }

    /**
     * Finds the film: a subject of the same title whose year matches (when both are known) and
     * which shares a director or an actor (when the film names any).
     */
    public static class DouBanSearch {
        private final String name;
        private final List<String> directors;
        private final List<String> actors;
        private final Integer year;
        private Subject found;

        public DouBanSearch(String name, List<String> directors, List<String> actors, Integer year) {
            this.name = name;
            this.directors = directors == null ? Collections.<String>emptyList() : directors;
            this.actors = actors == null ? Collections.<String>emptyList() : actors;
            this.year = year;
        }

        public boolean search() throws IOException {
            SearchResult result = get(BASE_URL + "movie/search?q=" + URLEncoder.encode(name, "UTF-8"), SearchResult.class);
            // Cleared first so a search with no match also drops an earlier result.
            found = null;
            for (Subject subject : result.subjects) {
                // The first match wins. Years compare as text (2010 matches "2010"), and the year
                // check is skipped when either side is null. When neither list is given, the title
                // and year alone decide; otherwise one shared director or actor is enough.
                if (name.equals(subject.title) && (year == null || subject.year == null || year.toString().equals(subject.year))
                        && (directors.isEmpty() && actors.isEmpty() || shares(subject.directors, directors) || shares(subject.casts, actors))) {
                    found = subject;
                    break;
                }
            }
            return found != null;
        }

        /**
         * Exact name comparison; a missing list counts as no match.
         */
        private static boolean shares(List<Person> people, List<String> names) {
            if (people != null) {
                for (Person person : people) {
                    if (names.contains(person.name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public String getDouBanId() {
            return found == null ? null : found.id;
        }

        public int getType() {
            // Only a found subject of subtype "tv" is TYPE_TV; anything else, including no match,
            // is TYPE_MOVIE.
            return found != null && "tv".equals(found.subtype) ? TYPE_TV : TYPE_MOVIE;
        }
    }

    static class InterestsResult {
        List<Interest> interests;
    }

    /** The comments of one film, a page at a time. */
    public static class DouBanInterests {
        private final String id;
        private final int type;

        public DouBanInterests(String id, int type) {
            this.id = id;
            this.type = type;
        }

        /** The comments from start (count of those before), at most count, ordered "hot" or "latest". */
        public List<Interest> interests(String orderBy, int start, int count) throws IOException {
            // e.g. TYPE_TV, id "123", "hot", 0, 20 gives
            // "tv/123/interests?order_by=hot&start=0&count=20"; orderBy is not encoded.
            String url = BASE_URL + (type == TYPE_TV ? "tv/" : "movie/") + id + "/interests?order_by=" + orderBy
                    + "&start=" + start + "&count=" + count;
            return get(url, InterestsResult.class).interests;
        }
    }

    public static class Rating {
        String value;
    }

    public static class User {
        String name;
        String avatar;
    }

    /**
     * The underscored names match the JSON keys; the getters return null when user or rating is
     * missing.
     */
    public static class Interest {
        User user;
        Rating rating;
        String create_time;
        String comment;
        String vote_count;

        public String getName() {
            return user == null ? null : user.name;
        }

        public String getValue() {
            return rating == null ? null : rating.value;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getComment() {
            return comment;
        }

        public String getVote_count() {
            return vote_count;
        }

        public String getAvatar() {
            return user == null ? null : user.avatar;
        }
    }
}
