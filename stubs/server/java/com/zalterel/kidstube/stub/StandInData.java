package com.zalterel.kidstube.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, read from standin-data.tsv beside this class on the class path
 * (videos, channels, guide categories and the address ranges of the country lookups), and the
 * queries the server answers from it: word search, related videos, the most-popular chart,
 * suggestions and the country of an address.
 */
final class StandInData {

    /** One video row. */
    static final class Video {
        final String id;
        final String channelId;
        final String title;
        final String description;
        final String publishedAt;
        final String duration;
        final long views;
        final long likes;
        final long dislikes;
        final Set<String> regions;
        final Set<String> words;

        Video(String[] f) {
            id = f[1];
            channelId = f[2];
            title = f[3];
            description = f[4];
            publishedAt = f[5];
            duration = f[6];
            views = Long.parseLong(f[7]);
            likes = Long.parseLong(f[8]);
            dislikes = Long.parseLong(f[9]);
            regions = new HashSet<>();
            if (f.length > 10 && !f[10].isEmpty()) {
                regions.addAll(Arrays.asList(f[10].toUpperCase(Locale.ROOT).split(",")));
            }
            words = words(title + " " + description);
        }

        /** No region asked, or a video without regions: shown everywhere. */
        boolean availableIn(String region) {
            return region == null || regions.isEmpty() || regions.contains(region.toUpperCase(Locale.ROOT));
        }
    }

    /** One channel row; its video count and total views come from its videos. */
    static final class Channel {
        final String id;
        final String title;
        final String description;
        final String thumbnail;
        final long subscribers;
        final String publishedAt;
        final Set<String> words;

        Channel(String[] f) {
            id = f[1];
            title = f[2];
            description = f[3];
            thumbnail = f[4];
            subscribers = Long.parseLong(f[5]);
            publishedAt = f[6];
            words = words(title + " " + description);
        }
    }

    /** One guide category. */
    static final class Category {
        final String id;
        final String channelId;
        final String title;

        Category(String[] f) {
            id = f[1];
            channelId = f[2];
            title = f[3];
        }
    }

    /** An IPv4 address range (CIDR) and its country. */
    static final class Range {
        final long base;
        final long mask;
        final String countryCode;
        final String country;

        Range(String[] f) throws IOException {
            String[] cidr = f[1].split("/");
            int prefix = Integer.parseInt(cidr[1]);
            mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
            base = toLong(InetAddress.getByName(cidr[0])) & mask;
            countryCode = f[2];
            country = f[3];
        }
    }

    /** A search result: a video or a channel, and how well it matched. */
    static final class Hit {
        final Video video;
        final Channel channel;
        final int score;

        Hit(Video video, Channel channel, int score) {
            this.video = video;
            this.channel = channel;
            this.score = score;
        }

        long popularity() {
            return video != null ? video.views : channel.subscribers;
        }

        String id() {
            return video != null ? video.id : channel.id;
        }
    }

    final List<Video> videos = new ArrayList<>();
    final Map<String, Video> videoById = new HashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final Map<String, Channel> channelById = new HashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<Range> ranges = new ArrayList<>();

    static StandInData load() throws IOException {
        StandInData data = new StandInData();
        InputStream in = StandInData.class.getResourceAsStream("standin-data.tsv");
        if (in == null) {
            throw new IOException("standin-data.tsv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                switch (f[0]) {
                    case "video":
                        Video v = new Video(f);
                        data.videos.add(v);
                        data.videoById.put(v.id, v);
                        break;
                    case "channel":
                        Channel c = new Channel(f);
                        data.channels.add(c);
                        data.channelById.put(c.id, c);
                        break;
                    case "category":
                        data.categories.add(new Category(f));
                        break;
                    case "range":
                        data.ranges.add(new Range(f));
                        break;
                    default:
                        throw new IOException("unknown row: " + line);
                }
            }
        }
        return data;
    }

    /** The distinct lower-case words (letters and digits) of a text. */
    static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    private static int shared(Set<String> wanted, Set<String> words) {
        int n = 0;
        for (String w : wanted) {
            if (words.contains(w)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Videos and/or channels matching every given filter, best first. {@code q}: each hit has at
     * least one of its words (score: how many). {@code relatedTo}: videos other than that one
     * sharing its channel or words of its title and description, words of up to three letters
     * aside (score: shared words, plus one for the channel); no channels. {@code channelId}: that
     * channel's videos, or that channel. {@code region}: videos shown there. Ties go to the more
     * viewed video or more subscribed channel.
     */
    List<Hit> search(String q, boolean withVideos, boolean withChannels, String channelId, String region,
                     String relatedTo) {
        Set<String> qWords = words(q);
        Video related = relatedTo == null ? null : videoById.get(relatedTo);
        List<Hit> hits = new ArrayList<>();
        if (relatedTo != null && related == null) {
            return hits;
        }
        Set<String> relatedWords = new HashSet<>();
        if (related != null) {
            for (String w : related.words) {
                if (w.length() > 3) {
                    relatedWords.add(w);
                }
            }
        }
        if (withVideos) {
            for (Video v : videos) {
                if ((channelId != null && !channelId.equals(v.channelId)) || !v.availableIn(region) || v == related) {
                    continue;
                }
                int score = 0;
                if (!qWords.isEmpty()) {
                    int matched = shared(qWords, v.words);
                    if (matched == 0) {
                        continue;
                    }
                    score += matched;
                }
                if (related != null) {
                    int near = shared(relatedWords, v.words) + (related.channelId.equals(v.channelId) ? 1 : 0);
                    if (near == 0) {
                        continue;
                    }
                    score += near;
                }
                hits.add(new Hit(v, null, score));
            }
        }
        if (withChannels && related == null) {
            for (Channel c : channels) {
                if (channelId != null && !channelId.equals(c.id)) {
                    continue;
                }
                int matched = shared(qWords, c.words);
                if (!qWords.isEmpty() && matched == 0) {
                    continue;
                }
                hits.add(new Hit(null, c, matched));
            }
        }
        Collections.sort(hits, Comparator.comparingInt((Hit h) -> -h.score)
                .thenComparing(Comparator.comparingLong(Hit::popularity).reversed())
                .thenComparing(Hit::id));
        return hits;
    }

    /** The videos shown in a region (all of them when none is given), most viewed first. */
    List<Video> mostPopular(String region) {
        List<Video> chart = new ArrayList<>();
        for (Video v : videos) {
            if (v.availableIn(region)) {
                chart.add(v);
            }
        }
        Collections.sort(chart, Comparator.comparingLong((Video v) -> -v.views).thenComparing(v -> v.id));
        return chart;
    }

    /**
     * Up to {@code max} video titles, in lower case and without commas, quotes or brackets, that
     * start with the typed text (first) or contain it, most viewed first.
     */
    List<String> suggestions(String typed, int max) {
        List<String> result = new ArrayList<>();
        String t = typed == null ? "" : typed.toLowerCase(Locale.ROOT).trim();
        if (t.isEmpty()) {
            return result;
        }
        List<Video> byViews = mostPopular(null);
        Set<String> starting = new LinkedHashSet<>();
        Set<String> containing = new LinkedHashSet<>();
        for (Video v : byViews) {
            String title = v.title.toLowerCase(Locale.ROOT).replaceAll("[,\"\\[\\]]", "").trim();
            if (title.startsWith(t)) {
                starting.add(title);
            } else if (title.contains(t)) {
                containing.add(title);
            }
        }
        starting.addAll(containing);
        for (String s : starting) {
            if (result.size() == max) {
                break;
            }
            result.add(s);
        }
        return result;
    }

    /** The range holding an IPv4 address, or null. */
    Range countryOf(InetAddress address) {
        if (!(address instanceof Inet4Address)) {
            return null;
        }
        long ip = toLong(address);
        for (Range r : ranges) {
            if ((ip & r.mask) == r.base) {
                return r;
            }
        }
        return null;
    }

    int videoCount(String channelId) {
        int n = 0;
        for (Video v : videos) {
            if (v.channelId.equals(channelId)) {
                n++;
            }
        }
        return n;
    }

    long viewCount(String channelId) {
        long n = 0;
        for (Video v : videos) {
            if (v.channelId.equals(channelId)) {
                n += v.views;
            }
        }
        return n;
    }

    private static long toLong(InetAddress address) {
        long ip = 0;
        for (byte b : address.getAddress()) {
            ip = (ip << 8) | (b & 0xFF);
        }
        return ip;
    }
}
