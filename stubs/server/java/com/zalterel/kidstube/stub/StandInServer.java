package com.zalterel.kidstube.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the outside services the app calls, on 127.0.0.1: the YouTube Data API v3
 * ({@code /youtube/v3/search}, {@code videos}, {@code channels}, {@code guideCategories}), the two
 * country lookups ({@code /json} gives {@code countryCode}, {@code /geoip/v2.1/country/me} gives
 * {@code isoCode}, both from the caller's address) and the search suggestions
 * ({@code /complete/search}, {@code ["q",["suggestion",...]]}). Every answer is computed from the
 * request and the data file (see {@link StandInData}); thumbnails are served as a tiny PNG.
 * <p>
 * From the shell: {@code mvn -q test-compile exec:java
 * -Dexec.mainClass=com.zalterel.kidstube.stub.StandInServer -Dexec.args=8080} (port 0 or none: a
 * free port) prints the base URL and serves until killed. From a test: {@link #start(int)},
 * {@link #baseUrl()} (what the app's {@code kidstube.server} property is set to), {@link #stop()};
 * {@link #failPath(String)} makes paths answer 500 until {@link #clearFailures()}.
 */
public final class StandInServer {

    /** A 1x1 PNG, served for every thumbnail. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final String TOKEN_PREFIX = "position:";
    private static final int SUGGESTIONS = 10;

    private final StandInData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** An answer other than 200: its status and its YouTube-style reason. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String reason;

        Failure(int status, String reason, String message) {
            super(message);
            this.status = status;
            this.reason = reason;
        }
    }

    private StandInServer(int port) throws IOException {
        data = StandInData.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts serving on 127.0.0.1 at the port (0: a free one).
     *
     * @throws UncheckedIOException when the port can't be had or the data file can't be read
     */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Like {@code http://127.0.0.1:8080}, without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** From now on, requests whose path starts with the prefix answer 500. */
    public void failPath(String pathPrefix) {
        failures.add(pathPrefix);
    }

    public void clearFailures() {
        failures.clear();
    }

    /** Arguments: the port (none or 0: a free port). Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        StandInServer s = start(port);
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            for (String prefix : failures) {
                if (path.startsWith(prefix)) {
                    throw new Failure(500, "backendError", "Backend Error");
                }
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "methodNotAllowed", "Only GET is served");
            }
            if (path.startsWith("/vi/") || path.startsWith("/thumbs/")) {
                // Every thumbnail path gets the same 1x1 PNG, whatever width and height the JSON
                // advertises for it, whereas the real services serve images of the stated sizes.
                send(exchange, 200, "image/png", PNG);
                return;
            }
            JsonElement body;
            switch (path) {
                case "/youtube/v3/search":
                    body = search(p);
                    break;
                case "/youtube/v3/videos":
                    body = videos(p);
                    break;
                case "/youtube/v3/channels":
                    body = channels(p);
                    break;
                case "/youtube/v3/guideCategories":
                    body = guideCategories(p);
                    break;
                case "/json":
                case "/geoip/v2.1/country/me":
                    country(exchange, path);
                    return;
                case "/complete/search":
                    body = suggestions(p);
                    break;
                default:
                    throw new Failure(404, "notFound", "Not found: " + path);
            }
            sendJson(exchange, 200, body);
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            JsonObject one = new JsonObject();
            one.addProperty("domain", "global");
            one.addProperty("reason", f.reason);
            one.addProperty("message", f.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(one);
            error.add("errors", errors);
            error.addProperty("code", f.status);
            error.addProperty("message", f.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            sendJson(exchange, f.status, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, new JsonObject());
        } finally {
            exchange.close();
        }
    }

    // ---- YouTube Data API v3 ----

    private JsonObject search(Map<String, String> p) {
        Set<String> parts = parts(p);
        // With no type given, this stub searches only videos and channels and never returns
        // playlists, unlike YouTube, whose default also includes playlist results.
        Set<String> types = new HashSet<>(Arrays.asList(p.getOrDefault("type", "video,channel").split(",")));
        List<StandInData.Hit> hits = data.search(p.get("q"), types.contains("video"), types.contains("channel"),
                p.get("channelId"), p.get("regionCode"), p.get("relatedToVideoId"));
        return page("youtube#searchListResponse", hits, p, hit -> searchResult(hit, parts));
    }

    private JsonObject searchResult(StandInData.Hit hit, Set<String> parts) {
        JsonObject id = new JsonObject();
        JsonObject snippet;
        if (hit.video != null) {
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", hit.video.id);
            snippet = videoSnippet(hit.video);
        } else {
            id.addProperty("kind", "youtube#channel");
            id.addProperty("channelId", hit.channel.id);
            snippet = channelSnippet(hit.channel);
            snippet.addProperty("channelId", hit.channel.id);
            snippet.addProperty("channelTitle", hit.channel.title);
            // liveBroadcastContent is fixed at "none" here and in videoSnippet, whereas YouTube
            // reports "live" or "upcoming" for broadcasts.
            snippet.addProperty("liveBroadcastContent", "none");
        }
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#searchResult");
        item.add("id", id);
        if (parts.contains("snippet")) {
            item.add("snippet", snippet);
        }
        return item;
    }

    private JsonObject videos(Map<String, String> p) {
        Set<String> parts = parts(p);
        Function<StandInData.Video, JsonObject> toItem = v -> video(v, parts);
        if (p.get("id") != null) {
            List<StandInData.Video> found = new ArrayList<>();
            for (String id : p.get("id").split(",")) {
                StandInData.Video v = data.videoById.get(id.trim());
                if (v != null) {
                    found.add(v);
                }
            }
            return all("youtube#videoListResponse", found, toItem);
        }
        if ("mostPopular".equals(p.get("chart"))) {
            return page("youtube#videoListResponse", data.mostPopular(p.get("regionCode")), p, toItem);
        }
        throw new Failure(400, "missingRequiredParameter", "No filter selected. Expected one of: id, chart");
    }

    private JsonObject video(StandInData.Video v, Set<String> parts) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#video");
        item.addProperty("id", v.id);
        if (parts.contains("snippet")) {
            item.add("snippet", videoSnippet(v));
        }
        if (parts.contains("statistics")) {
            JsonObject statistics = new JsonObject();
            statistics.addProperty("viewCount", String.valueOf(v.views));
            statistics.addProperty("likeCount", String.valueOf(v.likes));
            statistics.addProperty("dislikeCount", String.valueOf(v.dislikes));
            item.add("statistics", statistics);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("duration", v.duration);
            item.add("contentDetails", details);
        }
        return item;
    }

    private JsonObject channels(Map<String, String> p) {
        Set<String> parts = parts(p);
        if (p.get("id") == null) {
            throw new Failure(400, "missingRequiredParameter", "No filter selected. Expected one of: id");
        }
        List<StandInData.Channel> found = new ArrayList<>();
        for (String id : p.get("id").split(",")) {
            StandInData.Channel c = data.channelById.get(id.trim());
            if (c != null) {
                found.add(c);
            }
        }
        return all("youtube#channelListResponse", found, c -> {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#channel");
            item.addProperty("id", c.id);
            if (parts.contains("snippet")) {
                item.add("snippet", channelSnippet(c));
            }
            if (parts.contains("statistics")) {
                JsonObject statistics = new JsonObject();
                statistics.addProperty("viewCount", String.valueOf(data.viewCount(c.id)));
                statistics.addProperty("subscriberCount", String.valueOf(c.subscribers));
                // Always false in this stub, whereas YouTube sets it to true for channels that
                // hide their subscriber count.
                statistics.addProperty("hiddenSubscriberCount", false);
                statistics.addProperty("videoCount", String.valueOf(data.videoCount(c.id)));
                item.add("statistics", statistics);
            }
            return item;
        });
    }

    private JsonObject guideCategories(Map<String, String> p) {
        parts(p);
        String region = p.get("regionCode");
        // Rejects a request that gives only id, although the message names id as an option,
        // whereas YouTube accepts id on its own. Any id given alongside a valid regionCode is
        // ignored.
        if (region == null) {
            throw new Failure(400, "missingRequiredParameter", "No filter selected. Expected one of: regionCode, id");
        }
        if (!region.matches("[A-Za-z]{2}")) {
            throw new Failure(400, "invalidRegionCode", "The regionCode parameter specifies an invalid region code.");
        }
        // Every valid region gets the same category list, whereas YouTube's categories can differ
        // by region.
        return all("youtube#guideCategoryListResponse", data.categories, c -> {
            JsonObject snippet = new JsonObject();
            snippet.addProperty("channelId", c.channelId);
            snippet.addProperty("title", c.title);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#guideCategory");
            item.addProperty("id", c.id);
            item.add("snippet", snippet);
            return item;
        });
    }

    private JsonObject videoSnippet(StandInData.Video v) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", v.publishedAt);
        snippet.addProperty("channelId", v.channelId);
        snippet.addProperty("title", v.title);
        snippet.addProperty("description", v.description);
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(baseUrl + "/vi/" + v.id + "/default.png", 120, 90));
        thumbnails.add("medium", thumbnail(baseUrl + "/vi/" + v.id + "/mqdefault.png", 320, 180));
        thumbnails.add("high", thumbnail(baseUrl + "/vi/" + v.id + "/hqdefault.png", 480, 360));
        snippet.add("thumbnails", thumbnails);
        StandInData.Channel c = data.channelById.get(v.channelId);
        snippet.addProperty("channelTitle", c == null ? "" : c.title);
        snippet.addProperty("liveBroadcastContent", "none");
        return snippet;
    }

    private JsonObject channelSnippet(StandInData.Channel c) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", c.publishedAt);
        snippet.addProperty("title", c.title);
        snippet.addProperty("description", c.description);
        String url = c.thumbnail.startsWith("/") ? baseUrl + c.thumbnail : c.thumbnail;
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(url, 88, 88));
        thumbnails.add("medium", thumbnail(url, 240, 240));
        thumbnails.add("high", thumbnail(url, 800, 800));
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    private static JsonObject thumbnail(String url, int width, int height) {
        JsonObject t = new JsonObject();
        t.addProperty("url", url);
        t.addProperty("width", width);
        t.addProperty("height", height);
        return t;
    }

    /** The {@code part} parameter, which every YouTube call needs. */
    private static Set<String> parts(Map<String, String> p) {
        String part = p.get("part");
        if (part == null || part.trim().isEmpty()) {
            throw new Failure(400, "required", "Required parameter: part");
        }
        Set<String> parts = new HashSet<>();
        for (String s : part.split(",")) {
            parts.add(s.trim());
        }
        return parts;
    }

    /** One page of a list: maxResults (default 5, 0 to 50) from the position pageToken holds. */
    private <T> JsonObject page(String kind, List<T> all, Map<String, String> p, Function<T, JsonObject> toItem) {
        int max = 5;
        if (p.get("maxResults") != null) {
            try {
                max = Integer.parseInt(p.get("maxResults"));
            } catch (NumberFormatException e) {
                max = -1;
            }
            if (max < 0 || max > 50) {
                throw new Failure(400, "invalidParameter", "Invalid value for maxResults: " + p.get("maxResults"));
            }
        }
        int offset = position(p.get("pageToken"));
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        if (max > 0 && offset + max < all.size()) {
            response.addProperty("nextPageToken", token(offset + max));
        }
        if (offset > 0) {
            response.addProperty("prevPageToken", token(Math.max(0, offset - max)));
        }
        if (p.get("regionCode") != null) {
            response.addProperty("regionCode", p.get("regionCode").toUpperCase(Locale.ROOT));
        }
        response.add("pageInfo", pageInfo(all.size(), max));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + max); i++) {
            items.add(toItem.apply(all.get(i)));
        }
        response.add("items", items);
        return response;
    }

    /** A whole list in one answer (lists asked for by id). */
    private <T> JsonObject all(String kind, List<T> all, Function<T, JsonObject> toItem) {
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        response.add("pageInfo", pageInfo(all.size(), all.size()));
        JsonArray items = new JsonArray();
        for (T t : all) {
            items.add(toItem.apply(t));
        }
        response.add("items", items);
        return response;
    }

    private static JsonObject pageInfo(int total, int perPage) {
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", total);
        pageInfo.addProperty("resultsPerPage", perPage);
        return pageInfo;
    }

    private static String token(int position) {
        // The token is URL-safe Base64 of "position:" and the offset, so a caller can read or
        // build one, unlike YouTube's opaque tokens.
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString((TOKEN_PREFIX + position).getBytes(StandardCharsets.UTF_8));
    }

    private static int position(String token) {
        if (token == null || token.isEmpty()) {
            return 0;
        }
        try {
            String text = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            if (text.startsWith(TOKEN_PREFIX)) {
                int position = Integer.parseInt(text.substring(TOKEN_PREFIX.length()));
                if (position >= 0) {
                    return position;
                }
            }
        } catch (IllegalArgumentException e) {
            // falls through to the error below (NumberFormatException is one too)
        }
        throw new Failure(400, "invalidPageToken", "The request specifies an invalid page token.");
    }

    // ---- country lookups and suggestions ----

    private void country(HttpExchange exchange, String path) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        StandInData.Range range = data.countryOf(address);
        JsonObject body = new JsonObject();
        boolean first = path.equals("/json");
        if (range == null) {
            if (first) {
                body.addProperty("status", "fail");
                body.addProperty("message", "reserved range");
                body.addProperty("query", address.getHostAddress());
            } else {
                body.addProperty("code", "IP_ADDRESS_NOT_FOUND");
                body.addProperty("error", "The address " + address.getHostAddress() + " is not in the database.");
            }
            // Both lookups answer 404 for an address outside the data's ranges. The /json form
            // still reports the failure inside the body through status and message.
            sendJson(exchange, 404, body);
            return;
        }
        if (first) {
            body.addProperty("status", "success");
            body.addProperty("country", range.country);
            body.addProperty("countryCode", range.countryCode);
            body.addProperty("query", address.getHostAddress());
        } else {
            body.addProperty("isoCode", range.countryCode);
        }
        sendJson(exchange, 200, body);
    }

    private JsonArray suggestions(Map<String, String> p) {
        String q = p.getOrDefault("q", "");
        JsonArray list = new JsonArray();
        for (String s : data.suggestions(q, SUGGESTIONS)) {
            list.add(s);
        }
        JsonArray body = new JsonArray();
        body.add(q);
        body.add(list);
        return body;
    }

    // ---- HTTP ----

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) {
            return p;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
