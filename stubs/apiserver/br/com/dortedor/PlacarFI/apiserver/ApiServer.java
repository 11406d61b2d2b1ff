/*
 * Answers the app's HTTP calls from one JSON tree that is read once when the server is built. Each
 * request is recorded first, then handled by answer under the object's lock. answer checks the
 * fail prefixes before anything else, then routes on the first two path segments plus an optional
 * third. Unknown routes, extra segments and builders that return null all become 404. The reply
 * builders read the same tree, and goal edits it in place under that lock, so later scores,
 * standings and radio lists show the new score. POSTs replace a per-uid id list that the matching
 * GETs read back.
 */
package br.com.dortedor.PlacarFI.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the scores API server that the app reads from (SyncAdapter.baseUrl), which can't
 * be had here; for tests and local runs, not part of the app. A MockWebServer on 127.0.0.1 whose
 * dispatcher answers every request the app makes from the small data set in data.json beside this
 * class: championships (with today's games, "hoje", and the games in progress, "agora", among
 * those in play), scores of a championship's current round, of a round, of today and of the games
 * in progress, standings, clubs, news, ads and radio. Teams and games
 * POSTed for a uid are kept (in memory) and come back from the GETs for that uid.
 */
public class ApiServer {

    private static final List<String> NOT_LIVE = Arrays.asList("Finalizado", "Agendado", "Adiado");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, List<String>> teamsByUid = new ConcurrentHashMap<>();
    private final Map<String, List<String>> gamesByUid = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private ApiServer() throws IOException {
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Starts a server on a free local port. */
    public static ApiServer start() throws IOException {
        return start(0);
    }

    public static ApiServer start(int port) throws IOException {
        final ApiServer api = new ApiServer();
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING); // no log line per request
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                api.requests.add(request.getPath());
                return api.answer(request);
            }
        });
        api.server.start(InetAddress.getByName("127.0.0.1"), port);
        return api;
    }

    /** The root to give SyncAdapter.baseUrl, such as "http://127.0.0.1:8080" (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The path and query of each request received so far, in order. */
    public List<String> requests() {
        return requests;
    }

    /** From now on, requests whose path starts with the one given (such as "/v1/meus-times") are answered with code; code 0 ends this. */
    public void fail(String path, int code) {
        if (code == 0) {
            failing.remove(path);
        } else {
            failing.put(path, code);
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Runs the server on the port given (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + api.baseUrl());
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        String route = String.join("/", path.subList(0, Math.min(2, path.size())));
        String last = path.size() == 3 ? path.get(2) : null;
        JsonElement reply = null;

        for (Map.Entry<String, Integer> failure : failing.entrySet()) {
            if (url.encodedPath().startsWith(failure.getKey())) {
                return new MockResponse().setResponseCode(failure.getValue());
            }
        }
        if (path.size() > 3) {
            return new MockResponse().setResponseCode(404);
        }
        if (request.getMethod().equals("GET")) {
            if (route.equals("v1/campeonato") && last == null) {
                reply = championships(url.queryParameter("all") != null);
            } else if (route.equals("v1/placar") && last != null) {
                reply = scores(last);
            } else if (route.equals("v1/meus-times")) {
                reply = last == null ? clubs(url.queryParameter("id_ano")) : myTeams(last);
            } else if (route.equals("v1/meus-jogos") && last != null) {
                reply = myGames(last);
            } else if (route.equals("v1/noticia") && last == null) {
                reply = embedded("noticia", data.getAsJsonArray("noticias"));
            } else if (route.equals("v1/anuncio") && last == null) {
                reply = ads(url.queryParameter("id_tipo"));
            } else if (route.equals("gerados/placar_radiofi.json") && last == null) {
                reply = radio();
            } else if (path.size() == 2 && path.get(0).equals("stream") && data.getAsJsonObject("radios").has(path.get(1))) {
                return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(silence());
            }
        } else if (request.getMethod().equals("POST") && last == null) {
            if (route.equals("v1/meus-times")) {
                reply = store(request, "id_clube[]", teamsByUid);
            } else if (route.equals("v1/meus-jogos")) {
                reply = store(request, "id_tabela[]", gamesByUid);
            }
        }

        if (reply == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(reply));
    }

    /**
     * A goal scored in game id by the home ("m") or away ("v") side, as scores change while a game
     * is played: the side's score rises by one and the scorer joins the game's goal list.
     */
    public synchronized void goal(String id, String side, String player) {
        for (JsonObject game : games()) {
            if (text(game, "id").equals(id)) {
                for (String key : new String[]{"ptn_mandante", "ptn_visitante"}) {
                    if (!game.has(key)) {
                        game.addProperty(key, "0");
                    }
                }
                String key = side.equals("m") ? "ptn_mandante" : "ptn_visitante";
                game.addProperty(key, String.valueOf(game.get(key).getAsInt() + 1));
                JsonObject scorer = new JsonObject();
                scorer.addProperty("jogador", player);
                scorer.addProperty("timeDoGol", side);
                if (!game.has("historico")) {
                    game.add("historico", new JsonArray());
                }
                game.getAsJsonArray("historico").add(scorer);
            }
        }
    }

    // ---- endpoints

    /**
     * /v1/campeonato: the championships in play, each at its current phase, then today's games and
     * the games in progress; with ?all=, every championship and nothing else.
     */
    private JsonObject championships(boolean all) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("campeonatos")) {
            JsonObject championship = element.getAsJsonObject();
            if (all || text(championship, "ativo").equals("1")) {
                JsonObject phase = new JsonObject();
                phase.addProperty("id_fase", currentRound(championship)[0]);
                for (String key : new String[]{"nome", "padrao", "ordem", "cor", "id_ano", "exibe_classificacao"}) {
                    phase.add(key, championship.get(key));
                }
                list.add(phase);
            }
        }
        if (!all) {
            list.addAll(data.getAsJsonArray("especiais"));
        }
        return embedded("campeonato", list);
    }

    /**
     * /v1/placar/{id}: "hoje" (games dated today), "agora" (games in progress), a championship id
     * (its current round) or "<id>_<id_fase>_<round>" (that round).
     */
    private JsonObject scores(String id) {
        if (id.equals("hoje") || id.equals("agora")) {
            List<JsonObject> games = new ArrayList<>();
            for (JsonObject game : games()) {
                if (id.equals("hoje") ? game.get("dia").getAsInt() == 0 : !NOT_LIVE.contains(text(game, "status"))) {
                    games.add(game);
                }
            }
            return tree(games);
        }

        String[] parts = id.split("_");
        JsonObject championship = championship(parts[0]);
        if (championship == null || (parts.length != 1 && parts.length != 3)) {
            return null;
        }
        String[] round = parts.length == 1 ? currentRound(championship) : new String[]{parts[1], parts[2]};
        JsonObject phase = phase(championship, round[0]);
        if (phase == null || !round[1].matches("\\d+")
                || Integer.parseInt(round[1]) < 1 || Integer.parseInt(round[1]) > phase.get("rodadas").getAsInt()) {
            return null;
        }

        JsonObject games = new JsonObject();
        games.add("id_ano", championship.get("id_ano"));
        games.addProperty("rodada", String.valueOf(Integer.parseInt(round[1])));
        if (showsStandings(championship)) {
            games.add("link_classificacao", championship.get("link_classificacao"));
            games.add("legenda", championship.get("legenda"));
        }
        JsonArray phases = championship.getAsJsonArray("fases");
        games.addProperty("prox_rodada", Integer.parseInt(round[1]) < phase.get("rodadas").getAsInt()
                || !phases.get(phases.size() - 1).equals(phase));

        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject game : games()) {
            if (text(game, "id_ano").equals(text(championship, "id_ano")) && text(game, "id_fase").equals(round[0])
                    && Integer.parseInt(text(game, "rodada")) == Integer.parseInt(round[1])) {
                selected.add(game);
            }
        }
        games.add("fases", phases(selected, true));

        JsonArray steps = new JsonArray();
        for (JsonElement element : phases) {
            JsonObject step = new JsonObject();
            step.add("id_fase", element.getAsJsonObject().get("id_fase"));
            step.add("nome", element.getAsJsonObject().get("nome"));
            step.add("rodadas", element.getAsJsonObject().get("rodadas"));
            steps.add(step);
        }
        JsonObject stepList = new JsonObject();
        stepList.add("fases", steps);

        JsonObject reply = new JsonObject();
        reply.add("0", games);
        reply.add("1", stepList);
        return reply;
    }

    /** /v1/meus-times?id_ano=: the clubs that play in that championship, by name. */
    private JsonObject clubs(String year) {
        if (year == null || championship(year) == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (JsonObject game : games()) {
            for (String side : new String[]{"mandante", "visitante"}) {
                if (text(game, "id_ano").equals(year) && !ids.contains(text(game, side))) {
                    ids.add(text(game, side));
                }
            }
        }
        ids.sort(Comparator.comparing(this::clubName));
        JsonArray teams = new JsonArray();
        teams.add(clubList(ids));
        return embedded("meus_times", teams);
    }

    /** /v1/meus-times/{uid}: the clubs last POSTed for the uid. */
    private JsonObject myTeams(String uid) {
        JsonObject reply = new JsonObject();
        reply.add("0", clubList(teamsByUid.getOrDefault(uid, new ArrayList<>())));
        return reply;
    }

    /** /v1/meus-jogos/{uid}: the games last POSTed for the uid, as a tree by championship and phase. */
    private JsonObject myGames(String uid) {
        List<String> ids = gamesByUid.getOrDefault(uid, new ArrayList<>());
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : games()) {
            if (ids.contains(text(game, "id"))) {
                games.add(game);
            }
        }
        return tree(games);
    }

    /** POST /v1/meus-times or /v1/meus-jogos: replaces the uid's list with the ids sent. */
    private JsonObject store(RecordedRequest request, String idsPart, Map<String, List<String>> byUid) {
        Map<String, List<String>> parts = formParts(request);
        List<String> uid = parts.get("uid");
        if (uid == null || uid.get(0).isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : parts.getOrDefault(idsPart, new ArrayList<>())) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        byUid.put(uid.get(0), ids);

        JsonObject reply = new JsonObject();
        reply.addProperty("uid", uid.get(0));
        reply.add(idsPart.replace("[]", ""), gson.toJsonTree(ids));
        return reply;
    }

    /** /v1/anuncio: whether each ad is active; with ?id_tipo=, the Base64 images of the active ads of that type. */
    private JsonObject ads(String type) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("anuncios")) {
            JsonObject ad = element.getAsJsonObject();
            if (type == null) {
                JsonObject active = new JsonObject();
                active.add("active", ad.get("active"));
                list.add(active);
            } else if (text(ad, "id_tipo").equals(type) && text(ad, "active").equals("1")) {
                list.add(ad.get("imagem"));
            }
        }
        return embedded("anuncio", list);
    }

    /** /gerados/placar_radiofi.json: the channels, streamed from this server, and today's games each channel carries. */
    private JsonObject radio() {
        JsonObject channels = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("radios").entrySet()) {
            JsonObject channel = entry.getValue().getAsJsonObject().deepCopy();
            String stream = baseUrl() + "/stream/" + entry.getKey();
            channel.addProperty("url_android", stream);
            channel.addProperty("url_aac", stream);
            channel.addProperty("url_ios", stream);
            channels.add(entry.getKey(), channel);
        }

        JsonObject byChampionship = new JsonObject();
        for (JsonObject game : games()) {
            if (game.get("dia").getAsInt() != 0 || !game.has("radio_fi")) {
                continue;
            }
            String year = text(game, "id_ano");
            if (!byChampionship.has(year)) {
                byChampionship.add(year, new JsonArray());
            }
            JsonObject round = null;
            for (JsonElement element : byChampionship.getAsJsonArray(year)) {
                JsonObject candidate = element.getAsJsonObject();
                if (text(candidate, "grupo").equals(text(game, "grupo")) && text(candidate, "rodada").equals(text(game, "rodada"))) {
                    round = candidate;
                }
            }
            if (round == null) {
                round = new JsonObject();
                round.addProperty("id_ano", Integer.parseInt(year));
                round.add("grupo", game.get("grupo"));
                round.add("rodada", game.get("rodada"));
                round.add("tabela", new JsonArray());
                byChampionship.getAsJsonArray(year).add(round);
            }
            // The radio list builds crest URLs from the bare club id.
            JsonObject match = match(game);
            match.add("escudom", game.get("mandante"));
            match.add("escudov", game.get("visitante"));
            match.add("siglam", data.getAsJsonObject("clubes").getAsJsonObject(text(game, "mandante")).get("sigla"));
            match.add("siglav", data.getAsJsonObject("clubes").getAsJsonObject(text(game, "visitante")).get("sigla"));
            round.getAsJsonArray("tabela").add(match);
        }

        JsonObject reply = new JsonObject();
        reply.add("canais2", channels);
        reply.add("data", byChampionship);
        return reply;
    }

    /** /stream/{channel}: one second of silence (8 kHz, 8-bit mono WAV). */
    private static Buffer silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        return new Buffer().write(wav.array());
    }

    // ---- replies built from the data

    /** {"0":{"fases":{...}}}: the games grouped by championship phase and table. */
    private JsonObject tree(List<JsonObject> games) {
        JsonObject root = new JsonObject();
        root.add("fases", phases(games, false));
        JsonObject reply = new JsonObject();
        reply.add("0", root);
        return reply;
    }

    /**
     * {"<id_ano>_<id_fase>": {"campeonato", "nome_fase", <table>: {"tabela": [games], "classificacao"}}},
     * in the data's order; with standings, "classificacao" for the tables of phases that have them.
     */
    private JsonObject phases(List<JsonObject> games, boolean standings) {
        JsonObject phases = new JsonObject();
        for (JsonObject game : games) {
            JsonObject championship = championship(text(game, "id_ano"));
            JsonObject phase = phase(championship, text(game, "id_fase"));
            String key = text(game, "id_ano") + "_" + text(game, "id_fase");
            if (!phases.has(key)) {
                JsonObject entry = new JsonObject();
                entry.add("campeonato", championship.get("nome"));
                entry.add("nome_fase", phase.get("nome"));
                phases.add(key, entry);
            }
            JsonObject entry = phases.getAsJsonObject(key);
            String group = text(game, "grupo");
            if (!entry.has(group)) {
                JsonObject table = new JsonObject();
                table.add("tabela", new JsonArray());
                if (standings && showsStandings(championship) && phase.has("grupos")) {
                    table.add("classificacao", standings(championship, phase, group));
                }
                entry.add(group, table);
            }
            entry.getAsJsonObject(group).getAsJsonArray("tabela").add(match(game));
        }
        return phases;
    }

    /**
     * The table's standings from its games that have a score, keyed by club name in position order:
     * 3 points a win, 1 a draw; ties go to wins, then goal difference, then name.
     */
    private JsonObject standings(JsonObject championship, JsonObject phase, String group) {
        Map<String, int[]> rows = new LinkedHashMap<>(); // club id -> points, games, wins, goal difference
        for (JsonObject game : games()) {
            if (!text(game, "id_ano").equals(text(championship, "id_ano"))
                    || !text(game, "id_fase").equals(text(phase, "id_fase")) || !text(game, "grupo").equals(group)) {
                continue;
            }
            int[] home = rows.computeIfAbsent(text(game, "mandante"), id -> new int[4]);
            int[] away = rows.computeIfAbsent(text(game, "visitante"), id -> new int[4]);
            if (game.has("ptn_mandante")) {
                tally(home, game.get("ptn_mandante").getAsInt(), game.get("ptn_visitante").getAsInt());
                tally(away, game.get("ptn_visitante").getAsInt(), game.get("ptn_mandante").getAsInt());
            }
        }
        List<String> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.comparing((String id) -> -rows.get(id)[0]).thenComparing(id -> -rows.get(id)[2])
                .thenComparing(id -> -rows.get(id)[3]).thenComparing(this::clubName));

        JsonArray colours = phase.getAsJsonArray("cores");
        JsonObject table = new JsonObject();
        for (int i = 0; i < order.size(); i++) {
            int[] row = rows.get(order.get(i));
            JsonObject line = new JsonObject();
            line.addProperty("cont", String.valueOf(i));
            line.addProperty("cor", i < colours.size() ? colours.get(i).getAsString() : "");
            line.addProperty("pg", String.valueOf(row[0]));
            line.addProperty("jg", String.valueOf(row[1]));
            line.addProperty("vi", String.valueOf(row[2]));
            line.addProperty("sg", String.valueOf(row[3]));
            line.add("id_fase", phase.get("id_fase"));
            line.add("id_grupo", phase.getAsJsonObject("grupos").get(group));
            line.addProperty("exibe_grupo", "1");
            line.addProperty("nome_grupo", group);
            table.add(clubName(order.get(i)), line);
        }
        return table;
    }

    private static void tally(int[] row, int scored, int conceded) {
        row[0] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
        row[1]++;
        row[2] += scored > conceded ? 1 : 0;
        row[3] += scored - conceded;
    }

    /** A game as the app reads it: club names and crests ("<id>.png"), kick-off as "dd/MM HH:mm". */
    private JsonObject match(JsonObject game) {
        JsonObject match = game.deepCopy();
        for (String key : new String[]{"id_ano", "id_fase", "grupo", "dia", "hora"}) {
            match.remove(key);
        }
        match.addProperty("mandante", clubName(text(game, "mandante")));
        match.addProperty("visitante", clubName(text(game, "visitante")));
        match.addProperty("escudom", text(game, "mandante") + ".png");
        match.addProperty("escudov", text(game, "visitante") + ".png");
        match.addProperty("tempo", LocalDate.now().plusDays(game.get("dia").getAsLong())
                .format(DateTimeFormatter.ofPattern("dd/MM")) + " " + text(game, "hora"));
        if (!match.has("historico")) {
            match.add("historico", new JsonArray());
        }
        return match;
    }

    /**
     * {id_fase, round} of the first round, in phase order, with a game neither finished nor
     * postponed; the last round when every game is over.
     */
    private String[] currentRound(JsonObject championship) {
        JsonArray phases = championship.getAsJsonArray("fases");
        for (JsonElement element : phases) {
            String step = text(element.getAsJsonObject(), "id_fase");
            for (int round = 1; round <= element.getAsJsonObject().get("rodadas").getAsInt(); round++) {
                for (JsonObject game : games()) {
                    if (text(game, "id_ano").equals(text(championship, "id_ano")) && text(game, "id_fase").equals(step)
                            && Integer.parseInt(text(game, "rodada")) == round
                            && !text(game, "status").equals("Finalizado") && !text(game, "status").equals("Adiado")) {
                        return new String[]{step, String.valueOf(round)};
                    }
                }
            }
        }
        JsonObject last = phases.get(phases.size() - 1).getAsJsonObject();
        return new String[]{text(last, "id_fase"), last.get("rodadas").getAsString()};
    }

    private List<JsonObject> games() {
        List<JsonObject> games = new ArrayList<>();
        for (JsonElement game : data.getAsJsonArray("jogos")) {
            games.add(game.getAsJsonObject());
        }
        return games;
    }

    private JsonObject championship(String year) {
        for (JsonElement element : data.getAsJsonArray("campeonatos")) {
            if (text(element.getAsJsonObject(), "id_ano").equals(year)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject phase(JsonObject championship, String step) {
        for (JsonElement element : championship.getAsJsonArray("fases")) {
            if (text(element.getAsJsonObject(), "id_fase").equals(step)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean showsStandings(JsonObject championship) {
        return text(championship, "exibe_classificacao").equals("1");
    }

    private String clubName(String id) {
        JsonObject club = data.getAsJsonObject("clubes").getAsJsonObject(id);
        return club == null ? null : text(club, "nome");
    }

    /** [{id_clube, nome}] for the known clubs among the ids. */
    private JsonArray clubList(List<String> ids) {
        JsonArray clubs = new JsonArray();
        for (String id : ids) {
            if (clubName(id) != null) {
                JsonObject club = new JsonObject();
                club.addProperty("id_clube", id);
                club.addProperty("nome", clubName(id));
                clubs.add(club);
            }
        }
        return clubs;
    }

    private static JsonObject embedded(String key, JsonArray list) {
        JsonObject content = new JsonObject();
        content.add(key, list);
        JsonObject reply = new JsonObject();
        reply.add("_embedded", content);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    /** The form fields of a multipart/form-data body, by name; a repeated name keeps every value. */
    private static Map<String, List<String>> formParts(RecordedRequest request) {
        Map<String, List<String>> parts = new LinkedHashMap<>();
        String type = request.getHeader("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        for (String part : request.getBody().clone().readUtf8().split(Pattern.quote(boundary))) {
            int body = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (body < 0 || !name.find() || name.start() > body) {
                continue;
            }
            String value = part.substring(body + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.computeIfAbsent(name.group(1), key -> new ArrayList<>()).add(value);
        }
        return parts;
    }
}
