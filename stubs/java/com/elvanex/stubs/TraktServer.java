/*
 * STAND-IN for the Trakt API (https://api.trakt.tv), which the app calls for sign-in and for the
 * history and collection sync. A NanoHTTPD server serving TLS; the test and start configuration
 * points api.trakt.tv at this machine. It answers the OAuth device flow (the user approves a code
 * at /activate, as on trakt.tv/activate), token refresh and revoke, and keeps each user's watch
 * history and collection in memory, changed only by the requests it gets. Its titles and Trakt ids
 * are the backend stand-in's, read from stubs/catalogue.json: a film with tvshow 0 is a Trakt movie
 * (trakt, title, year); a film with tvshow 1 is a show (trakt, title) with seasons 1 to its
 * "season", each of its "episodesCount" episodes.
 */
package com.elvanex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Imitates the Trakt API: serve sends device-flow and token requests to oauth, the approval page
 * to activate, and bearer-authorized /sync requests to a per-user Account kept in memory. A device
 * code becomes approved through activate and is exchanged once for a token by /oauth/device/token;
 * issue records that token, and its user selects the Account. Additions and removals change the
 * Account's history list and collection maps and move lastActivity, which the list and
 * last_activities routes then report. serve is synchronized, so every request sees these maps and
 * the id and stamp counters one at a time.
 */
public class TraktServer extends NanoHTTPD {
    static final int CODE_LIFETIME = 600;
    static final int POLL_INTERVAL = 5;
    static final long TOKEN_LIFETIME = 7776000;

    private final Map<Integer, JsonObject> movies = new HashMap<>();
    private final Map<Integer, JsonObject> shows = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastStamp;
    private long nextId = 1;

    static class Device {
        String deviceCode, userCode, user;
        long expiresAt;
        boolean approved, used;
    }

    static class Token {
        String access, refresh, user;
        long createdAt;
    }

    static class Watch {
        long id;
        int trakt, season, number;
        boolean episode;
        String watchedAt;
    }

    static class Account {
        final List<Watch> history = new ArrayList<>();
        final Map<Integer, String> movies = new LinkedHashMap<>();
        final Map<Integer, TreeMap<Integer, TreeMap<Integer, String>>> shows = new LinkedHashMap<>();
        String lastActivity;
    }

    public TraktServer(String host, int port, File catalogue) throws IOException {
        super(host, port);
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(catalogue), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("films")) {
            JsonObject film = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("trakt", film.get("trakt"));
            entry.add("title", film.get("title"));
            if (film.get("tvshow").getAsInt() == 1) {
                JsonArray counts = new JsonArray();
                for (int season = 1; season <= film.get("season").getAsInt(); season++) {
                    counts.add(film.get("episodesCount").getAsInt());
                }
                entry.add("episodes", counts);
                shows.put(film.get("trakt").getAsInt(), entry);
            } else {
                entry.add("year", film.get("year"));
                movies.put(film.get("trakt").getAsInt(), entry);
            }
        }
    }

    /** Starts serving TLS with the key in a PKCS12 key store. */
    public void startTls(File keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        makeSecure(makeSSLSocketFactory(ks, kmf), new String[]{"TLSv1.2"});
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        boolean post = session.getMethod() == Method.POST;
        String body = post ? readBody(session) : "";
        if (path.startsWith("/oauth/") && post) {
            return oauth(path, form(body));
        }
        if (path.equals("/activate")) {
            return activate(post ? form(body) : session.getParms());
        }
        if (!path.startsWith("/sync/")) {
            return json(Response.Status.NOT_FOUND, error("not_found"));
        }
        String auth = session.getHeaders().get("authorization");
        Token token = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        // Only the presence of the API key header is checked, not its value, and no
        // trakt-api-version header is required; Trakt refuses an unknown key with 403.
        if (token == null || now() > token.createdAt + TOKEN_LIFETIME || session.getHeaders().get("trakt-api-key") == null) {
            return json(Response.Status.UNAUTHORIZED, error("invalid_token"));
        }
        Account account = account(token.user);
        if (!post && path.equals("/sync/last_activities")) {
            JsonObject o = new JsonObject();
            // Only the "all" time is sent; Trakt's last_activities reply also has per-type
            // sections such as movies and episodes.
            o.addProperty("all", account.lastActivity);
            return json(Response.Status.OK, o);
        }
        if (!post && (path.startsWith("/sync/history/") || path.startsWith("/sync/collection/"))) {
            JsonArray list = list(account, path);
            return list == null ? json(Response.Status.NOT_FOUND, error("not_found")) : page(list, session.getParms());
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(Response.Status.BAD_REQUEST, error("invalid_json"));
        }
        if (post && path.equals("/sync/history")) {
            return json(Response.Status.CREATED, add(account, request, true));
        }
        if (post && path.equals("/sync/collection")) {
            return json(Response.Status.CREATED, add(account, request, false));
        }
        if (post && path.equals("/sync/history/remove")) {
            return json(Response.Status.OK, removeHistory(account, request));
        }
        return json(Response.Status.NOT_FOUND, error("not_found"));
    }

    private Response oauth(String path, Map<String, String> p) {
        // client_secret is read on none of these routes, unlike Trakt, which requires it for the
        // device token, refresh and revoke calls.
        String clientId = p.get("client_id");
        if (clientId == null || clientId.isEmpty()) {
            return json(Response.Status.UNAUTHORIZED, error("invalid_client"));
        }
        if (path.equals("/oauth/device/code")) {
            Device d = new Device();
            d.deviceCode = randomHex(32);
            d.userCode = randomHex(4).toUpperCase();
            d.expiresAt = now() + CODE_LIFETIME;
            devices.put(d.deviceCode, d);
            JsonObject o = new JsonObject();
            o.addProperty("device_code", d.deviceCode);
            o.addProperty("user_code", d.userCode);
            o.addProperty("verification_url", "https://api.trakt.tv/activate");
            o.addProperty("expires_in", CODE_LIFETIME);
            o.addProperty("interval", POLL_INTERVAL);
            return json(Response.Status.OK, o);
        }
        if (path.equals("/oauth/device/token")) {
            Device d = devices.get(p.get("code"));
            if (d == null) {
                return json(Response.Status.NOT_FOUND, error("invalid_code"));
            }
            if (d.used) {
                return json(Response.Status.CONFLICT, error("already_used"));
            }
            if (now() > d.expiresAt) {
                return json(Response.Status.GONE, error("expired"));
            }
            // Polling faster than the interval is not refused here, and there is no denied state;
            // Trakt answers those cases with 429 and 418.
            if (!d.approved) {
                return json(Response.Status.BAD_REQUEST, error("authorization_pending"));
            }
            d.used = true;
            return json(Response.Status.OK, issue(d.user));
        }
        if (path.equals("/oauth/token")) {
            if (!"refresh_token".equals(p.get("grant_type"))) {
                return json(Response.Status.BAD_REQUEST, error("unsupported_grant_type"));
            }
            for (Token t : tokens.values()) {
                if (t.refresh.equals(p.get("refresh_token"))) {
                    tokens.remove(t.access);
                    return json(Response.Status.OK, issue(t.user));
                }
            }
            return json(Response.Status.UNAUTHORIZED, error("invalid_grant"));
        }
        if (path.equals("/oauth/revoke")) {
            tokens.remove(p.get("token"));
            return json(Response.Status.OK, new JsonObject());
        }
        return json(Response.Status.NOT_FOUND, error("not_found"));
    }

    /** The page the verification URL opens: the user enters the code shown on the device. */
    private Response activate(Map<String, String> p) {
        String code = p.get("user_code");
        if (code == null) {
            return newFixedLengthResponse(Response.Status.OK, "text/html", "<form method=\"post\">"
                    + "User <input name=\"user\"> Code <input name=\"user_code\"> <button>Continue</button></form>");
        }
        for (Device d : devices.values()) {
            if (d.userCode.equalsIgnoreCase(code.trim()) && !d.used && now() <= d.expiresAt) {
                d.approved = true;
                // Approval needs no sign-in: the form's user field names the account, and an empty
                // or missing one falls back to "user".
                d.user = p.get("user") == null || p.get("user").isEmpty() ? "user" : p.get("user");
                return newFixedLengthResponse(Response.Status.OK, "text/html", "Approved for " + d.user);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", "Unknown or expired code");
    }

    private JsonObject issue(String user) {
        Token t = new Token();
        t.access = randomHex(32);
        t.refresh = randomHex(32);
        t.user = user;
        t.createdAt = now();
        tokens.put(t.access, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_LIFETIME);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("scope", "public");
        o.addProperty("created_at", t.createdAt);
        return o;
    }

    private JsonArray list(Account a, String path) {
        JsonArray out = new JsonArray();
        if (path.equals("/sync/history/movies") || path.equals("/sync/history/shows")) {
            boolean episodes = path.endsWith("shows");
            List<Watch> sorted = new ArrayList<>(a.history);
            Collections.sort(sorted, (x, y) -> x.watchedAt.equals(y.watchedAt) ? Long.compare(y.id, x.id) : y.watchedAt.compareTo(x.watchedAt));
            for (Watch w : sorted) {
                if (w.episode != episodes) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", w.id);
                o.addProperty("watched_at", w.watchedAt);
                o.addProperty("action", "watch");
                o.addProperty("type", episodes ? "episode" : "movie");
                if (episodes) {
                    JsonObject e = new JsonObject();
                    e.addProperty("season", w.season);
                    e.addProperty("number", w.number);
                    o.add("episode", e);
                    o.add("show", item(shows.get(w.trakt)));
                } else {
                    o.add("movie", item(movies.get(w.trakt)));
                }
                out.add(o);
            }
        } else if (path.equals("/sync/collection/movies")) {
            for (Map.Entry<Integer, String> m : a.movies.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("collected_at", m.getValue());
                o.add("movie", item(movies.get(m.getKey())));
                out.add(o);
            }
        } else if (path.equals("/sync/collection/shows")) {
            for (Map.Entry<Integer, TreeMap<Integer, TreeMap<Integer, String>>> s : a.shows.entrySet()) {
                JsonObject o = new JsonObject();
                String last = "";
                JsonArray seasons = new JsonArray();
                for (Map.Entry<Integer, TreeMap<Integer, String>> season : s.getValue().entrySet()) {
                    JsonObject so = new JsonObject();
                    so.addProperty("number", season.getKey());
                    JsonArray eps = new JsonArray();
                    for (Map.Entry<Integer, String> ep : season.getValue().entrySet()) {
                        JsonObject eo = new JsonObject();
                        eo.addProperty("number", ep.getKey());
                        eo.addProperty("collected_at", ep.getValue());
                        eps.add(eo);
                        last = ep.getValue().compareTo(last) > 0 ? ep.getValue() : last;
                    }
                    so.add("episodes", eps);
                    seasons.add(so);
                }
                o.addProperty("last_collected_at", last);
                o.add("show", item(shows.get(s.getKey())));
                o.add("seasons", seasons);
                out.add(o);
            }
        } else {
            return null;
        }
        return out;
    }

    private JsonObject item(JsonObject entry) {
        JsonObject o = new JsonObject();
        o.addProperty("title", entry.get("title").getAsString());
        if (entry.has("year")) {
            o.addProperty("year", entry.get("year").getAsInt());
        }
        JsonObject ids = new JsonObject();
        ids.addProperty("trakt", entry.get("trakt").getAsInt());
        o.add("ids", ids);
        return o;
    }

    /** Adds the request's movies and episodes to the history (history) or the collection. */
    private JsonObject add(Account a, JsonObject request, boolean history) {
        int addedMovies = 0, addedEpisodes = 0;
        JsonArray missingMovies = new JsonArray(), missingShows = new JsonArray();
        String at = stamp();
        for (JsonElement e : array(request, "movies")) {
            JsonObject m = e.getAsJsonObject();
            Integer id = traktId(m);
            if (id == null || !movies.containsKey(id)) {
                missingMovies.add(m);
            } else if (history) {
                a.history.add(watch(id, false, 0, 0, time(m, "watched_at", at)));
                addedMovies++;
            } else if (!a.movies.containsKey(id)) {
                a.movies.put(id, at);
                addedMovies++;
            }
        }
        for (JsonElement e : array(request, "shows")) {
            JsonObject s = e.getAsJsonObject();
            Integer id = traktId(s);
            JsonObject show = id == null ? null : shows.get(id);
            if (show == null) {
                missingShows.add(s);
                continue;
            }
            JsonArray counts = show.getAsJsonArray("episodes");
            // A show sent without seasons adds nothing here, while Trakt adds every episode of
            // that show.
            for (JsonElement se : array(s, "seasons")) {
                JsonObject season = se.getAsJsonObject();
                int number = season.get("number").getAsInt();
                if (number < 1 || number > counts.size()) {
                    missingShows.add(s);
                    continue;
                }
                for (JsonElement ee : array(season, "episodes")) {
                    JsonObject ep = ee.getAsJsonObject();
                    int episode = ep.get("number").getAsInt();
                    if (episode < 1 || episode > counts.get(number - 1).getAsInt()) {
                        continue;
                    }
                    if (history) {
                        a.history.add(watch(id, true, number, episode, time(ep, "watched_at", at)));
                        addedEpisodes++;
                    } else {
                        TreeMap<Integer, TreeMap<Integer, String>> seasons = a.shows.get(id);
                        if (seasons == null) {
                            a.shows.put(id, seasons = new TreeMap<>());
                        }
                        if (!seasons.containsKey(number)) {
                            seasons.put(number, new TreeMap<Integer, String>());
                        }
                        if (seasons.get(number).put(episode, at) == null) {
                            addedEpisodes++;
                        }
                    }
                }
            }
        }
        if (addedMovies + addedEpisodes > 0) {
            a.lastActivity = at;
        }
        JsonObject out = new JsonObject();
        // The reply has only added and not_found, the latter with just movies and shows; Trakt's
        // collection reply also reports updated and existing counts.
        out.add("added", counts(addedMovies, addedEpisodes));
        out.add("not_found", notFound(missingMovies, missingShows));
        return out;
    }

    /** Removes the watches of the request's movies and of the show seasons named. */
    private JsonObject removeHistory(Account a, JsonObject request) {
        int movieCount = 0, episodeCount = 0;
        JsonArray missingMovies = new JsonArray(), missingShows = new JsonArray();
        for (JsonElement e : array(request, "movies")) {
            Integer id = traktId(e.getAsJsonObject());
            int removed = removeWatches(a, id, false, 0);
            movieCount += removed;
            if (removed == 0) {
                missingMovies.add(e);
            }
        }
        for (JsonElement e : array(request, "shows")) {
            JsonObject s = e.getAsJsonObject();
            Integer id = traktId(s);
            int removed = 0;
            // Each named season is removed whole, with its episodes list ignored, and a show sent
            // without seasons removes nothing; Trakt removes only the listed episodes, or the
            // whole show when no seasons are given.
            for (JsonElement se : array(s, "seasons")) {
                removed += removeWatches(a, id, true, se.getAsJsonObject().get("number").getAsInt());
            }
            episodeCount += removed;
            if (removed == 0) {
                missingShows.add(s);
            }
        }
        if (movieCount + episodeCount > 0) {
            a.lastActivity = stamp();
        }
        JsonObject out = new JsonObject();
        out.add("deleted", counts(movieCount, episodeCount));
        out.add("not_found", notFound(missingMovies, missingShows));
        return out;
    }

    /** Season 0 means all of them. */
    private int removeWatches(Account a, Integer trakt, boolean episode, int season) {
        int removed = 0;
        for (Iterator<Watch> it = a.history.iterator(); it.hasNext(); ) {
            Watch w = it.next();
            if (trakt != null && w.trakt == trakt && w.episode == episode
                    && (season == 0 || w.season == season)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private Watch watch(int trakt, boolean episode, int season, int number, String at) {
        Watch w = new Watch();
        w.id = nextId++;
        w.trakt = trakt;
        w.episode = episode;
        w.season = season;
        w.number = number;
        w.watchedAt = at;
        return w;
    }

    private Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            a = new Account();
            a.lastActivity = stamp();
            accounts.put(user, a);
        }
        return a;
    }

    private Response page(JsonArray list, Map<String, String> query) {
        // page and limit must both be sent, since there are no defaults here; Trakt uses defaults
        // when they are missing and adds X-Pagination headers, which this stub does not send.
        int limit = Integer.parseInt(query.get("limit")), page = Integer.parseInt(query.get("page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            out.add(list.get(i));
        }
        return json(Response.Status.OK, out);
    }

    private static JsonObject counts(int movies, int episodes) {
        JsonObject o = new JsonObject();
        o.addProperty("movies", movies);
        o.addProperty("episodes", episodes);
        return o;
    }

    private static JsonObject notFound(JsonArray movies, JsonArray shows) {
        JsonObject o = new JsonObject();
        o.add("movies", movies);
        o.add("shows", shows);
        return o;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The item's ids.trakt, sent as a number or as text. */
    private static Integer traktId(JsonObject item) {
        try {
            return Integer.valueOf(item.getAsJsonObject("ids").get("trakt").getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String time(JsonObject o, String name, String otherwise) {
        return o.has(name) ? o.get(name).getAsString() : otherwise;
    }

    /** Now as Trakt writes times (UTC, milliseconds), later than any stamp given before. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(lastStamp));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static Response json(Response.Status status, JsonElement body) {
        return newFixedLengthResponse(status, "application/json", body.toString());
    }

    private static String readBody(IHTTPSession session) {
        try {
            int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
            byte[] buffer = new byte[length];
            int read = 0;
            while (read < length) {
                int n = session.getInputStream().read(buffer, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException | NumberFormatException e) {
            return "";
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }
}
