// Stand-in for the app's HTTP servers: the magazine and premium feeds (rss, MESSE_RSS), the job market
// (IPM_STM_RSS), the app log (MESSE_LOG) and the sign-in/watchlist service (MESSE_MERKLISTE). It answers
// only from files in its data folder and from what clients send; the last path segment routes:
//   MESSE_LOG        the raw query (NR=..&HW=..&TYP=..) is appended as a line to applog.txt; 200, no body.
//   MESSE_MERKLISTE  HTTP Basic credentials are checked against users.txt ("name:password" lines,
//                    # comments); 401 if unknown. The posted Merkliste JSON is merged by Id into
//                    merkliste/<name>.json (Exhibitors, Events, Appointments: a posted entry replaces the
//                    stored one with the same Id when it changed later, or the stored one has no date: the
//                    change time is ModifiedDate, or IsDeleted when the entry was deleted after that;
//                    new Ids are added) and the stored list is answered as application/json. An empty body
//                    ({}) just gets the stored list.
//   anything else    a file of feeds/, 404 when there is none: <last segment>_<v1>_<v2>...xml with the
//                    values of the query parameters in the alphabetical order of their names, leaving out
//                    CONTENT and UMLAUTDECODE (they only shape the output); characters other than
//                    A-Z a-z 0-9 . _ - become _. Without such parameters: feeds/<last segment>, with .xml
//                    added when it has no extension. For example:
//     rss?MID=51839&RSS_STYLEID=5230396                        feeds/rss_51839_5230396.xml
//     MESSE_RSS?CMD=MELDUNGEN_KOMPLETT&...&LANGUAGE=GERMAN      feeds/MESSE_RSS_MELDUNGEN_KOMPLETT_GERMAN.xml
//     MESSE_RSS?KNR=4711&CMD=PERSONEN&CONTENT=ON               feeds/MESSE_RSS_PERSONEN_4711.xml
//     IPM_STM_RSS?CMD=STRUCTUR&MID=57708                       feeds/IPM_STM_RSS_STRUCTUR_57708.xml
//     /bilder/foto.jpg                                         feeds/foto.jpg
package de.talsavik.standins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpStandIn {

    static final String FEEDS = "feeds";
    static final String LOG_DATEI = "applog.txt";
    static final String USERS_DATEI = "users.txt";
    static final String MERKLISTEN = "merkliste";

    private static final String[] LISTEN = {"Exhibitors", "Events", "Appointments"};
    private static final List<String> NICHT_WAEHLEND = List.of("CONTENT", "UMLAUTDECODE");
    private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File datenordner;
    private final HttpServer server;
    private final ExecutorService threads;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    HttpStandIn(File datenordner, int port) throws IOException {
        this.datenordner = datenordner;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        threads = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this::beantworte);
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void beantworte(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String segment = letztesSegment(uri.getRawPath());
            if ("MESSE_LOG".equals(segment)) {
                protokolliere(uri.getRawQuery());
                sende(exchange, 200, null, null);
            } else if ("MESSE_MERKLISTE".equals(segment)) {
                merkliste(exchange);
            } else {
                File datei = feedDatei(segment, uri.getRawQuery());
                if (datei.isFile()) {
                    String typ = URLConnection.guessContentTypeFromName(datei.getName());
                    sende(exchange, 200, typ != null ? typ : "application/octet-stream",
                            Files.readAllBytes(datei.toPath()));
                } else {
                    sende(exchange, 404, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sende(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    File feedDatei(String url) {
        URI uri = URI.create(url);
        return feedDatei(letztesSegment(uri.getRawPath()), uri.getRawQuery());
    }

    private File feedDatei(String segment, String query) {
        Map<String, String> parameter = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query != null) {
            for (String paar : query.split("&")) {
                int gleich = paar.indexOf('=');
                String name = decode(gleich < 0 ? paar : paar.substring(0, gleich));
                if (!name.isEmpty() && !NICHT_WAEHLEND.contains(name.toUpperCase())) {
                    parameter.put(name, gleich < 0 ? "" : decode(paar.substring(gleich + 1)));
                }
            }
        }
        StringBuilder name = new StringBuilder(sicher(decode(segment)));
        for (String wert : parameter.values()) {
            name.append('_').append(sicher(wert));
        }
        if (!parameter.isEmpty() || name.indexOf(".") < 0) {
            name.append(".xml");
        }
        return new File(new File(datenordner, FEEDS), name.toString());
    }

    private synchronized void protokolliere(String query) throws IOException {
        Files.writeString(new File(datenordner, LOG_DATEI).toPath(), (query != null ? query : "") + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void merkliste(HttpExchange exchange) throws IOException {
        String benutzer = angemeldeterBenutzer(exchange.getRequestHeaders().getFirst("Authorization"));
        if (benutzer == null) {
            sende(exchange, 401, "text/plain", "Anmeldung fehlgeschlagen".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject gesendet;
        try {
            JsonElement element = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                sende(exchange, 400, null, null);
                return;
            }
            gesendet = element.getAsJsonObject();
        } catch (RuntimeException e) {
            sende(exchange, 400, null, null);
            return;
        }
        String antwort;
        synchronized (this) {
            File datei = merklistenDatei(benutzer);
            JsonObject gespeichert = datei.isFile()
                    ? JsonParser.parseString(Files.readString(datei.toPath(), StandardCharsets.UTF_8))
                            .getAsJsonObject()
                    : new JsonObject();
            for (String liste : LISTEN) {
                gespeichert.add(liste, zusammenfuehren(liste(gespeichert, liste), liste(gesendet, liste)));
            }
            antwort = gson.toJson(gespeichert);
            datei.getParentFile().mkdirs();
            Files.writeString(datei.toPath(), antwort, StandardCharsets.UTF_8);
        }
        sende(exchange, 200, "application/json; charset=utf-8", antwort.getBytes(StandardCharsets.UTF_8));
    }

    File merklistenDatei(String benutzer) {
        return new File(new File(datenordner, MERKLISTEN), sicher(benutzer) + ".json");
    }

    private String angemeldeterBenutzer(String authorization) throws IOException {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String name;
        String passwort;
        try {
            String paar = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int doppelpunkt = paar.indexOf(':');
            if (doppelpunkt < 0) {
                return null;
            }
            name = paar.substring(0, doppelpunkt);
            passwort = paar.substring(doppelpunkt + 1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        File users = new File(datenordner, USERS_DATEI);
        if (!users.isFile()) {
            return null;
        }
        for (String zeile : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8)) {
            if (zeile.isBlank() || zeile.startsWith("#")) {
                continue;
            }
            int doppelpunkt = zeile.indexOf(':');
            if (doppelpunkt > 0 && zeile.substring(0, doppelpunkt).equals(name)
                    && zeile.substring(doppelpunkt + 1).equals(passwort)) {
                return name;
            }
        }
        return null;
    }

    private static JsonArray liste(JsonObject merkliste, String name) {
        JsonElement liste = merkliste.get(name);
        return liste != null && liste.isJsonArray() ? liste.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray zusammenfuehren(JsonArray gespeichert, JsonArray gesendet) {
        JsonArray ergebnis = gespeichert.deepCopy();
        for (JsonElement element : gesendet) {
            String id = feld(element, "Id");
            if (id == null) {
                continue;
            }
            int index = -1;
            for (int i = 0; i < ergebnis.size(); i++) {
                if (id.equals(feld(ergebnis.get(i), "Id"))) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                ergebnis.add(element.deepCopy());
            } else if (neuer(geaendert(element), geaendert(ergebnis.get(index)))) {
                ergebnis.set(index, element.deepCopy());
            }
        }
        return ergebnis;
    }

    /** When an entry last changed: its ModifiedDate, or its IsDeleted (the deletion time) when later. */
    private static String geaendert(JsonElement element) {
        String geaendert = feld(element, "ModifiedDate");
        String geloescht = feld(element, "IsDeleted");
        return geloescht != null && !geloescht.isEmpty() && neuer(geloescht, geaendert) ? geloescht : geaendert;
    }

    private static boolean neuer(String gesendet, String gespeichert) {
        if (gespeichert == null || gespeichert.isEmpty()) {
            return true;
        }
        if (gesendet == null || gesendet.isEmpty()) {
            return false;
        }
        try {
            return LocalDateTime.parse(gesendet, DATUM).isAfter(LocalDateTime.parse(gespeichert, DATUM));
        } catch (DateTimeParseException e) {
            return gesendet.compareTo(gespeichert) > 0;
        }
    }

    private static String feld(JsonElement element, String name) {
        if (!element.isJsonObject()) {
            return null;
        }
        JsonElement wert = element.getAsJsonObject().get(name);
        return wert != null && wert.isJsonPrimitive() ? wert.getAsString() : null;
    }

    private static void sende(HttpExchange exchange, int status, String typ, byte[] inhalt)
            throws IOException {
        if (typ != null) {
            exchange.getResponseHeaders().set("Content-Type", typ);
        }
        boolean ohneInhalt = inhalt == null || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, ohneInhalt ? -1 : inhalt.length);
        if (!ohneInhalt) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(inhalt);
            }
        }
    }

    private static String letztesSegment(String pfad) {
        if (pfad == null) {
            return "";
        }
        return pfad.substring(pfad.lastIndexOf('/') + 1);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String sicher(String text) {
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
