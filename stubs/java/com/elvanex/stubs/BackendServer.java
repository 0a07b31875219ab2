/*
 * STAND-IN for the app's backend (the real one is not available): a NanoHTTPD server on a free
 * loopback port that answers from the catalogue in stubs/catalogue.json and from each request.
 * Starting it sets the system property backend.url to its address, which Utility.decrypt hands
 * to the app. Routes, under "/<app version>/" (see dispatch):
 * - POST toppick: form field mes = Base64 of a protobuf InfoRequest; replies a binary
 *   HomeResponse with the catalogue's top picks and topic events.
 * - POST popular | trending | lastupdate | search: form fields mes, page, pageSize, q, cat, type;
 *   replies a binary FilmResponse holding that page of the list or of the search's matches.
 * - POST genre: form field mes; replies JSON {"data":[{"name","alias","image"}]}, the genres of
 *   the catalogue's films (alias from a film's genres, name from its tags in the same order).
 * - GET getDetail (alias) and GET search with serialAlias (q, page): JSON replies of the detail
 *   screen (text as it is), see detail and similar.
 * Text fields go out Caesar-shifted by 18 (covers and images not), as the app expects. GET
 * /images/<name>.png draws a one-colour placeholder picture for the covers the replies name.
 * - POST getTrakt: form field malias; JSON {"data":[{"traktId","show","season"}]}, see traktIds.
 * The player's routes (plain JSON and text):
 * - GET getSubtitle?serialAlias=&episode=: the catalogue's episode of that film or show (by its
 *   alias) with its streams, one a server, as the JSON text of "streaming"; each stream's source
 *   is GET /media/<episode alias>-<n>.wav, a short tone this server makes.
 * - GET subtitles?alias=: the catalogue's subtitles of that film or show; GET subtitle?id=: one
 *   of them as a SubRip file, its lines three seconds apart.
 */
package com.elvanex.stubs;

import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.Proto.CotoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {

    static class Film {
        String title, alias, cover, backdrop, description, director, star, tags, duration,
                releaseDate, trailer, quality, imdb, updated;
        int tvshow, subtitle, year, episodesCount, trakt, season, views, trend;
        double rating;
        boolean topPick;
        List<String> genres;
    }

    static class Event {
        String title, image, condition;
    }

    static class Catalogue {
        List<Film> films;
        List<Event> events;
        List<Map<String, Object>> servers;
        List<Episode> episodes;
        List<Subtitle> subtitles;
    }

    private final Catalogue catalogue;
    private String base;

    public BackendServer(String cataloguePath) throws IOException {
        super("127.0.0.1", 0);
        catalogue = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8), Catalogue.class);
    }

    /** Starts a server on a free loopback port and points backend.url at it. */
    public static BackendServer start(boolean daemon) throws IOException {
        BackendServer server = new BackendServer("stubs/catalogue.json");
        server.start(SOCKET_READ_TIMEOUT, daemon);
        server.base = "http://127.0.0.1:" + server.getListeningPort() + "/";
        System.setProperty("backend.url", server.base);
        return server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            String uri = session.getUri();
            if (uri.startsWith("/images/")) {
                return image(uri.substring("/images/".length()));
            }
            if (uri.startsWith("/media/")) {
                return media(uri.substring("/media/".length()));
            }
            return dispatch(uri.substring(uri.indexOf('/', 1) + 1), session.getParms());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    /** One case a route (the path after the version). */
    Response dispatch(String route, Map<String, String> params) throws IOException {
        // The detail screen's routes, JSON over GET.
        if (route.equals("getDetail")) {
            return detail(params.get("alias"));
        }
        if (route.equals("search") && params.containsKey("serialAlias")) {
            return similar(params.get("q"), params.get("serialAlias"), Integer.parseInt(params.get("page")));
        }
        switch (route) {
            case "toppick":
                return topPick(params);
            case "popular":
            case "trending":
            case "lastupdate":
            case "search":
                return list(route, params);
            case "genre":
                return genres(params);
            case "getTrakt":
                return traktIds(params.get("malias"));
            case "getSubtitle":
                return episodes(params);
            case "subtitles":
                return subtitles(params);
            case "subtitle":
                return subRip(params);
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no route " + route);
        }
    }

    /** The device's request, which every route asks for. */
    static CotoRequest.InfoRequest info(Map<String, String> params) throws IOException {
        return CotoRequest.InfoRequest.parseFrom(Base64.getMimeDecoder().decode(params.get("mes")));
    }

    Response topPick(Map<String, String> params) throws IOException {
        info(params);
        CotoResponse.HomeResponse.Builder home = CotoResponse.HomeResponse.newBuilder();
        for (Film film : catalogue.films) {
            if (film.topPick) {
                home.addTopPick(film(film));
            }
        }
        for (Event event : catalogue.events) {
            home.addTopEvent(CotoEntry.TopEvent.newBuilder().setImage(base + event.image)
                    .setCondition(enc(event.condition)).setTitle(enc(event.title)));
        }
        return binary(home.build().toByteArray());
    }

    Response list(String route, Map<String, String> params) throws IOException {
        info(params);
        List<Film> films = new ArrayList<>();
        for (Film film : catalogue.films) {
            if (!route.equals("search") || matches(film, params.get("q"), params.get("cat"), params.get("type"))) {
                films.add(film);
            }
        }
        if (route.equals("popular")) {
            films.sort(Comparator.comparingInt((Film f) -> f.views).reversed());
        } else if (route.equals("trending")) {
            films.sort(Comparator.comparingInt((Film f) -> f.trend).reversed());
        } else if (route.equals("lastupdate")) {
            films.sort(Comparator.comparing((Film f) -> f.updated).reversed());
        }
        int size = Integer.parseInt(params.get("pageSize"));
        int from = (Integer.parseInt(params.get("page")) - 1) * size;
        CotoResponse.FilmResponse.Builder page = CotoResponse.FilmResponse.newBuilder();
        for (int i = from; i < Math.min(from + size, films.size()); i++) {
            page.addFilms(film(films.get(i)));
        }
        return binary(page.build().toByteArray());
    }

    Response genres(Map<String, String> params) throws IOException {
        info(params);
        Map<String, String> names = new java.util.TreeMap<>();
        for (Film film : catalogue.films) {
            String[] tags = film.tags.split(",\\s*");
            for (int i = 0; i < film.genres.size(); i++) {
                names.put(film.genres.get(i), tags[i]);
            }
        }
        List<Map<String, String>> data = new ArrayList<>();
        for (Map.Entry<String, String> genre : names.entrySet()) {
            Map<String, String> item = new HashMap<>();
            item.put("name", genre.getValue());
            item.put("alias", genre.getKey());
            item.put("image", base + "images/genre-" + genre.getKey() + ".png");
            data.add(item);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                new Gson().toJson(java.util.Collections.singletonMap("data", data)));
    }

    /**
     * Search: with type "searchplus" q is a condition "field=value&field=value"; with another
     * type q is a value of the field that type names (star, director...); otherwise q is part of
     * the title and cat, if any, a genre alias.
     */
    static boolean matches(Film film, String q, String cat, String type) {
        if (type.equals("searchplus")) {
            for (String condition : q.split("&")) {
                String[] pair = condition.split("=", 2);
                if (pair.length < 2 || !field(film, pair[0]).contains(pair[1].toLowerCase())) {
                    return false;
                }
            }
            return true;
        }
        if (!type.isEmpty()) {
            return field(film, type).contains(q.toLowerCase());
        }
        return film.title.toLowerCase().contains(q.toLowerCase()) && (cat.isEmpty() || film.genres.contains(cat));
    }

    /** A field's text, lower-cased, by its name in a search; empty for an unknown name. */
    static String field(Film film, String name) {
        switch (name) {
            case "star": return film.star.toLowerCase();
            case "director": return film.director.toLowerCase();
            case "genre": return String.join(",", film.genres);
            case "year": return String.valueOf(film.year);
            case "tvshow": return String.valueOf(film.tvshow);
            default: return "";
        }
    }

    CotoEntry.Film film(Film f) {
        return CotoEntry.Film.newBuilder()
                .setTitle(enc(f.title)).setAlias(enc(f.alias))
                .setCover(base + f.cover).setBackdrop(base + f.backdrop)
                .setDescription(enc(f.description)).setDirector(enc(f.director)).setStar(enc(f.star))
                .setTvshow(f.tvshow).setRating(f.rating).setTags(enc(f.tags)).setSubtitle(f.subtitle)
                .setDuration(enc(f.duration)).setReleaseDate(enc(f.releaseDate)).setTrailer(enc(f.trailer))
                .setQuality(enc(f.quality)).setYear(f.year).setEpisodesCount(f.episodesCount)
                .setImdb(enc(f.imdb)).setTrakt(f.trakt).setSeason(f.season)
                .build();
    }

    /**
     * getDetail: the film of that alias with its episodes (a show's episodesCount of them, a
     * film's one) and the catalogue's servers; 404 for an unknown alias. Its genres go out as the
     * tags, so that each names a genre the category search knows.
     */
    Response detail(String alias) {
        for (Film film : catalogue.films) {
            if (film.alias.equals(alias)) {
                JsonObject serial = new JsonObject();
                serial.addProperty("alias", film.alias);
                serial.addProperty("tvshow", film.tvshow == 1);
                serial.addProperty("cover", base + film.cover);
                serial.addProperty("star", film.star);
                serial.addProperty("description", film.description);
                serial.addProperty("releaseDate", film.releaseDate);
                serial.addProperty("name", film.title);
                serial.addProperty("rating", film.rating);
                serial.addProperty("tags", String.join(",", film.genres));
                JsonArray episodes = new JsonArray();
                for (int n = 1; n <= Math.max(1, film.episodesCount); n++) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("imdb", film.imdb);
                    episode.addProperty("alias", film.alias + "-episode-" + n);
                    episode.addProperty("title", film.tvshow == 1 ? "Episode " + n : film.title);
                    episode.addProperty("episode", n);
                    for (Episode known : catalogue.episodes) {
                        // An episode the catalogue lists (with its streams) keeps its alias and title.
                        if (known.serialAlias.equals(film.alias) && known.episode == n) {
                            episode.addProperty("alias", known.alias);
                            episode.addProperty("title", known.title);
                        }
                    }
                    episodes.add(episode);
                }
                JsonObject data = new JsonObject();
                data.add("serial", serial);
                data.add("servers", new Gson().toJsonTree(catalogue.servers));
                data.add("episodes", episodes);
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no film " + alias);
    }

    /**
     * The similar search: the other films sharing a genre with the film of serialAlias, or whose
     * title holds q; a page of 12, with "more" when another page follows.
     */
    Response similar(String q, String serialAlias, int page) {
        List<String> genres = new ArrayList<>();
        for (Film film : catalogue.films) {
            if (film.alias.equals(serialAlias)) {
                genres = film.genres;
            }
        }
        List<Film> films = new ArrayList<>();
        for (Film film : catalogue.films) {
            boolean sharesGenre = false;
            for (String genre : film.genres) {
                sharesGenre |= genres.contains(genre);
            }
            if (!film.alias.equals(serialAlias) && (sharesGenre || film.title.toLowerCase().contains(q.toLowerCase()))) {
                films.add(film);
            }
        }
        JsonArray data = new JsonArray();
        int from = (page - 1) * 12;
        for (int i = from; i < Math.min(from + 12, films.size()); i++) {
            Film f = films.get(i);
            JsonObject item = new Gson().toJsonTree(f).getAsJsonObject();
            item.addProperty("name", f.title);
            item.addProperty("cover", base + f.cover);
            item.addProperty("backdrop", base + f.backdrop);
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("more", from + 12 < films.size());
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    static String enc(String text) {
        return Caesar.encrypt(text, 18);
    }

    static Response binary(byte[] bytes) {
        return newFixedLengthResponse(Response.Status.OK, "application/x-protobuf", new ByteArrayInputStream(bytes), bytes.length);
    }

    /** A small picture in one colour taken from its name. */
    static Response image(String name) throws IOException {
        BufferedImage picture = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        byte[] bytes = png.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * getTrakt (form field malias: aliases, each followed by a comma): the Trakt id, show flag and
     * season of each film, in the order asked (zeros for an alias the catalogue lacks).
     */
    Response traktIds(String aliases) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String alias : aliases.split(",")) {
            Map<String, Object> row = new HashMap<>();
            row.put("traktId", 0);
            row.put("show", false);
            row.put("season", 0);
            for (Film film : catalogue.films) {
                if (film.alias.equals(alias)) {
                    row.put("traktId", film.trakt);
                    row.put("show", film.tvshow == 1);
                    row.put("season", film.season);
                }
            }
            data.add(row);
        }
        return json(data);
    }

    // The player's routes (see the class comment).

    static class Episode {
        String serialAlias, alias, title;
        int episode;
        List<Server> servers;
    }

    static class Server {
        String name, quality;
        int speed;
        boolean cast;
    }

    static class Subtitle {
        String alias, id, idSubFile, language, name, rating;
        List<String> lines;
    }

    Response episodes(Map<String, String> params) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Episode episode : catalogue.episodes) {
            if (episode.serialAlias.equals(params.get("serialAlias")) && episode.alias.equals(params.get("episode"))) {
                List<Map<String, Object>> streams = new ArrayList<>();
                for (Server server : episode.servers) {
                    Map<String, Object> stream = new HashMap<>();
                    stream.put("alias", server.name);
                    stream.put("source", base + "media/" + episode.alias + "-" + (streams.size() + 1) + ".wav");
                    stream.put("iscast", String.valueOf(server.cast));
                    stream.put("header", "");
                    stream.put("quality", server.quality);
                    stream.put("speed", server.speed);
                    streams.add(stream);
                }
                Map<String, Object> row = new HashMap<>();
                row.put("alias", episode.alias);
                row.put("title", episode.title);
                row.put("serialAlias", episode.serialAlias);
                row.put("streaming", new Gson().toJson(streams));
                data.add(row);
            }
        }
        return json(data);
    }

    Response subtitles(Map<String, String> params) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Subtitle subtitle : catalogue.subtitles) {
            if (subtitle.alias.equals(params.get("alias"))) {
                Map<String, String> row = new HashMap<>();
                row.put("id", subtitle.id);
                row.put("idSubFile", subtitle.idSubFile);
                row.put("language", subtitle.language);
                row.put("name", subtitle.name);
                row.put("rating", subtitle.rating);
                data.add(row);
            }
        }
        return json(data);
    }

    Response subRip(Map<String, String> params) {
        for (Subtitle subtitle : catalogue.subtitles) {
            if (subtitle.id.equals(params.get("id"))) {
                StringBuilder srt = new StringBuilder();
                for (int i = 0; i < subtitle.lines.size(); i++) {
                    srt.append(i + 1).append('\n').append(time(3 * i + 1)).append(" --> ").append(time(3 * i + 3))
                            .append('\n').append(subtitle.lines.get(i)).append("\n\n");
                }
                return newFixedLengthResponse(Response.Status.OK, "application/x-subrip; charset=UTF-8", srt.toString());
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no subtitle " + params.get("id"));
    }

    static String time(int seconds) {
        return String.format("%02d:%02d:%02d,000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static Response json(Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("data", data);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", new Gson().toJson(reply));
    }

    /** One second of a tone (8 kHz, 8-bit mono WAV) whose pitch comes from the name. */
    static Response media(String name) {
        int rate = 8000;
        double pitch = 220 + (name.hashCode() & 0xFF);
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        byte[] bytes = wav.array();
        return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(bytes), bytes.length);
    }
}
