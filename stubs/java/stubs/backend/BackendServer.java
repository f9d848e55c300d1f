// Stand-in for the app's backend and CDN, written from the app's callers (api.ApiService, the Moshi
// adapters of io.zaltalia.rdr2map.model, LoadSplashDataUseCase, LoadGameAssetsUseCase): a small
// HTTP server on localhost that serves the game data file /backend/game-1.json and keeps users,
// found locations, tracked categories, notes and presets in memory. The CDN part is BackendCdn.
// It also stands in for the consent SDK's server (/consent/, read by CmpDataManager).
package stubs.backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class BackendServer {
    public static final int DEFAULT_PORT = 8787;
    public static final int DEFAULT_FREE_MARKER_LIMIT = 100;
    private static final String GAME_RESOURCE = "/backend/game-1.json";
    private static final String JSON = "application/json; charset=utf-8";
    /** The SDK id the app asks the consent SDK about (utils/ConsentManager). */
    private static final String ANALYTICS_SDK_ID = "YOUR_ONETRUST_ANALYTICS_SDK_ID";

    private record Loc(int id, int mapId, int categoryId, String title, String description, Set<Integer> tags) {}

    private record Reply(int status, String contentType, byte[] body) {}

    private record Route(String method, Pattern path, Handler handler) {}

    private interface Handler { Reply handle(Call call); }

    /** An error answer: {"message": ..., "errors": {"field": ["message"]}}. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient Map<String, Object> body;

        HttpError(int status, String message, Map<String, List<String>> errors) {
            super(message, null, false, false);
            this.status = status;
            body = errors == null ? map("message", message) : map("message", message, "errors", errors);
        }
    }

    private record Account(int id, String username, String email, String password, String token, Set<Integer> found,
            Set<Integer> tracked, Map<String, Map<String, Object>> notes, Map<Integer, Map<String, Object>> presets) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private final String origin;
    private final int gameId;
    private final byte[] gameJson;
    private final Set<Integer> mapIds = new TreeSet<>(), categoryIds = new TreeSet<>();
    private final Map<Integer, Loc> locations = new LinkedHashMap<>();
    private final BackendCdn cdn;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Set<String> proEmails = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextNoteId = 1, nextPresetId = 1;
    private volatile boolean requireRecaptcha;
    private volatile int freeMarkerLimit = DEFAULT_FREE_MARKER_LIMIT;
    private volatile int consentFailure;
    /** The consent server's record of this device: group and SDK consents, 1 given and 0 not. */
    private final Map<String, Object> groupConsents = map("C0001", 1, "C0002", 0, "C0004", 0);
    private final Map<String, Object> sdkConsents = map(ANALYTICS_SDK_ID, 0, "sdk-crash", 0, "sdk-attribution", 0, "sdk-remarketing", 0);
    private String lastConsentedDate = "";
    /** A vendor of the vendor lists, with the IAB purposes it uses (the preference centre's groups name them in purposeId). */
    private record ConsentVendor(String id, String name, List<Integer> purposes) {}
    private static final List<ConsentVendor> IAB_VENDORS = List.of(new ConsentVendor("11", "Acorn Ads", List.of(1, 4)),
            new ConsentVendor("12", "Birch Metrics", List.of(1, 8)), new ConsentVendor("13", "Hazel Media", List.of(4)),
            new ConsentVendor("14", "Maple Insights", List.of(8)), new ConsentVendor("15", "Spruce Data", List.of(1)));
    private static final List<ConsentVendor> GOOGLE_VENDORS = List.of(new ConsentVendor("21", "Cedar Audience", List.of()),
            new ConsentVendor("22", "Tamarack Labs", List.of()));
    /** The vendors' consents ("iab" and "google" lists by vendor id) and the IAB vendors' legitimate interest, 1 given and 0 not. */
    private final Map<String, Map<String, Object>> vendorConsents = Map.of("iab", new LinkedHashMap<>(), "google", new LinkedHashMap<>(),
            "iabLegInt", new LinkedHashMap<>());

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        origin = "http://localhost:" + http.getAddress().getPort();
        Set<String> icons = new TreeSet<>(), mediaPaths = new HashSet<>();
        Map<String, Object> game;
        try {
            game = loadGame();
            index(game, icons, mediaPaths);
        } catch (IOException | RuntimeException e) {
            http.stop(0); // the port is bound already
            throw e;
        }
        gameId = num(game.get("id"));
        gameJson = toJsonBytes(game);
        cdn = new BackendCdn(this, game, icons, mediaPaths);
        addRoutes();
        createAccount("arthur", "arthur@example.com", "password");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://localhost:PORT/" */
    public String baseUrl() { return origin + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** When set, GET /api/v1/games/{id}/full answers 418 unless X-Recaptcha-Token is given. */
    public void setRequireRecaptcha(boolean require) { requireRecaptcha = require; }

    /** How many locations a user who is not PRO may mark found before the server answers 402. */
    public void setFreeMarkerLimit(int limit) { freeMarkerLimit = limit; }

    /** When not 0, POST /consent/consent answers this status and stores nothing. */
    public void setConsentFailure(int status) { consentFailure = status; }

    /** For tests only: purchases are never verified here, so this is the one way to PRO. */
    public synchronized void setPro(String email, boolean pro) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!accountsByEmail.containsKey(key)) throw new IllegalArgumentException("No user " + email);
        if (pro) proEmails.add(key); else proEmails.remove(key);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- game data ----

    private Map<String, Object> loadGame() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(GAME_RESOURCE)) {
            if (in == null) throw new IOException(GAME_RESOURCE + " is not on the classpath");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", origin);
            Map<String, Object> game = obj(normalize(json.fromJson(text)));
            game.remove("_comment");
            return game;
        }
    }

    /** Rebuilds a parsed tree with whole numbers as Long, so ids are written as 1 and not 1.0. */
    private static Object normalize(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put((String) k, normalize(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(v -> copy.add(normalize(v)));
            return copy;
        }
        if (value instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15) return d.longValue();
        return value;
    }

    /** Reads the ids the API checks, and the category icons and image paths the CDN serves. */
    private void index(Map<String, Object> game, Set<String> icons, Set<String> mediaPaths) {
        for (Object map : list(game.get("maps"))) {
            int mapId = num(obj(map).get("id"));
            mapIds.add(mapId);
            for (Object group : list(obj(map).get("groups"))) {
                for (Object category : list(obj(group).get("categories"))) {
                    int categoryId = num(obj(category).get("id"));
                    categoryIds.add(categoryId);
                    icons.add((String) obj(category).get("icon"));
                    for (Object location : list(obj(category).get("locations"))) {
                        Map<String, Object> loc = obj(location);
                        for (Object media : list(loc.get("media"))) {
                            String url = (String) obj(media).get("url");
                            if ("image".equals(obj(media).get("type")) && url.startsWith(origin)) mediaPaths.add(URI.create(url).getPath());
                        }
                        Set<Integer> tags = new TreeSet<>();
                        list(loc.get("tags")).forEach(t -> tags.add(num(t)));
                        int id = num(loc.get("id"));
                        locations.put(id, new Loc(id, mapId, categoryId, (String) loc.get("title"),
                                (String) loc.get("description"), tags));
                    }
                }
            }
        }
    }

    // ---- routing ----

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void addRoutes() {
        route("GET", "/api/v1/games/(\\d+)/full", this::gameData);
        route("GET", "/api/v1/user/full", c -> ok(userJson(user(c))));
        route("POST", "/api/v1/login", this::login);
        route("POST", "/api/v1/register", this::register);
        route("GET", "/api/v1/nazar-cycles", c -> ok(nazarCycles()));
        route("GET", "/api/v1/search", this::search);
        route("POST", "/api/v1/user/notes", c -> saveNote(c, null));
        route("PUT", "/api/v1/user/notes/([^/]+)", c -> saveNote(c, c.path.group(1)));
        route("DELETE", "/api/v1/user/notes/([^/]+)", c -> {
            if (user(c).notes.remove(c.path.group(1)) == null) throw fail(404, "No such note");
            return noContent();
        });
        route("PUT", "/api/v1/user/locations/(\\d+)", this::markFound);
        route("DELETE", "/api/v1/user/locations/(\\d+)", c -> {
            user(c).found.remove(location(c.pathInt(1)).id);
            return noContent();
        });
        route("POST", "/api/v1/user/categories", c -> {
            user(c).tracked.add(category(intField(c.form(), "category")));
            return noContent();
        });
        route("DELETE", "/api/v1/user/categories/(\\d+)", c -> {
            user(c).tracked.remove(category(c.pathInt(1)));
            return noContent();
        });
        route("POST", "/api/v1/user/categories/(\\d+)/reset", c -> {
            Account user = user(c);
            int categoryId = category(c.pathInt(1));
            user.found.removeIf(id -> locations.get(id).categoryId == categoryId);
            return noContent();
        });
        route("POST", "/api/v1/account/reset", this::resetAccount);
        route("POST", "/api/v1/user/presets", this::savePreset);
        route("DELETE", "/api/v1/user/presets/(\\d+)", c -> {
            if (user(c).presets.remove(c.pathInt(1)) == null) throw fail(404, "No such preset");
            return noContent();
        });
        route("POST", "/api/v1/verify-purchase/google-play", this::verifyPurchase);
        route("GET", "/consent/banner", c -> ok(consentBanner()));
        route("GET", "/consent/pc", c -> ok(consentPreferenceCenter()));
        route("GET", "/consent/vendors", c -> ok(consentVendors()));
        route("POST", "/consent/consent", this::saveConsent);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            try {
                reply = answer(exchange, body);
            } catch (HttpError e) {
                reply = new Reply(e.status, JSON, toJsonBytes(e.body));
            } catch (RuntimeException e) {
                reply = new Reply(500, JSON, toJsonBytes(Map.of("message", String.valueOf(e))));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) exchange.getResponseBody().write(reply.body);
        }
    }

    private Reply answer(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (route.method.equals(method)) {
                synchronized (this) {
                    return route.handler.handle(new Call(exchange, m, body));
                }
            }
        }
        if (pathKnown) throw fail(405, "Method not allowed");
        BackendCdn.Asset asset = "GET".equals(method) ? cdn.serve(path) : null;
        if (asset == null) throw fail(404, "Not found: " + path);
        return new Reply(200, asset.contentType(), asset.body());
    }

    /** One request: its path match and body. */
    private record Call(HttpExchange exchange, Matcher path, byte[] body) {
        int pathInt(int group) {
            try {
                return Integer.parseInt(path.group(group));
            } catch (NumberFormatException e) {
                throw fail(404, "Not found");
            }
        }

        String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        Map<String, String> query() { return decodePairs(exchange.getRequestURI().getRawQuery()); }

        Map<String, String> form() { return decodePairs(new String(body, StandardCharsets.UTF_8)); }
    }

    private Map<String, Object> jsonBody(Call c) {
        try {
            return obj(normalize(json.fromJson(new String(c.body, StandardCharsets.UTF_8))));
        } catch (IOException | RuntimeException e) {
            throw fail(400, "The body is not a JSON object");
        }
    }

    /** The user of the "Authorization: Bearer <api_token>" header, or null. */
    private Account optionalUser(Call c) {
        String auth = c.header("Authorization");
        return auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) ? null : accountsByToken.get(auth.substring(7).trim());
    }

    private Account user(Call c) {
        Account user = optionalUser(c);
        if (user == null) throw fail(401, "Unauthenticated.");
        return user;
    }

    // ---- handlers ----

    private Reply gameData(Call c) {
        String token = c.header("X-Recaptcha-Token");
        if (requireRecaptcha && (token == null || token.isBlank())) throw fail(418, "reCAPTCHA verification required");
        if (c.pathInt(1) != gameId) throw fail(404, "No such game");
        return new Reply(200, JSON, gameJson);
    }

    private Reply login(Call c) {
        Map<String, String> form = c.form();
        Account account = accountsByEmail.get(form.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT));
        if (account == null || !account.password.equals(form.get("password"))) {
            throw fail(401, "These credentials do not match our records.");
        }
        return ok(userJson(account));
    }

    private Reply register(Call c) {
        Map<String, String> form = c.form();
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String field : List.of("username", "email", "password")) {
            if (form.getOrDefault(field, "").isBlank()) error(errors, field, "The " + field + " field is required.");
        }
        String username = form.getOrDefault("username", "").trim(), email = form.getOrDefault("email", "").trim();
        if (accountsByEmail.values().stream().anyMatch(a -> a.username.equalsIgnoreCase(username))) {
            error(errors, "username", "The username has already been taken.");
        }
        if (!email.isEmpty() && !email.contains("@")) error(errors, "email", "The email must be a valid email address.");
        if (accountsByEmail.containsKey(email.toLowerCase(Locale.ROOT))) error(errors, "email", "The email has already been taken.");
        String password = form.getOrDefault("password", "");
        if (!password.equals(form.get("password_confirmation"))) error(errors, "password", "The password confirmation does not match.");
        // As with the game data, any non-blank recaptcha value is accepted and never sent to
        // Google for validation.
        if (requireRecaptcha && form.getOrDefault("recaptcha", "").isBlank()) error(errors, "recaptcha", "The recaptcha field is required.");
        failIfAny(errors);
        return ok(userJson(createAccount(username, email, password)));
    }

    /** Each category whose locations carry tags cycles through those tags, one per UTC day. */
    private Map<String, Object> nazarCycles() {
        Map<Integer, TreeSet<Integer>> tagsByCategory = new TreeMap<>();
        for (Loc loc : locations.values()) {
            if (!loc.tags.isEmpty()) tagsByCategory.computeIfAbsent(loc.categoryId, k -> new TreeSet<>()).addAll(loc.tags);
        }
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        Map<String, Object> cycles = new LinkedHashMap<>();
        tagsByCategory.forEach((category, tags) ->
                cycles.put(String.valueOf(category), new ArrayList<>(tags).get(Math.floorMod(day, tags.size()))));
        return map("cycles", cycles, "valid_for_today", true);
    }

    private Reply search(Call c) {
        Map<String, String> query = c.query();
        String needle = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        int mapId = intField(query, "map_id");
        List<Integer> found = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Loc loc : locations.values()) {
                if (loc.mapId == mapId && (contains(loc.title, needle) || contains(loc.description, needle))) found.add(loc.id);
            }
            Account user = optionalUser(c);
            if (user != null) {
                for (Map<String, Object> n : user.notes.values()) {
                    if (num(n.get("map_id")) == mapId && (contains((String) n.get("title"), needle)
                            || contains((String) n.get("description"), needle))) notes.add((String) n.get("id"));
                }
            }
        }
        if (found.isEmpty() && notes.isEmpty()) throw fail(404, "No results");
        return ok(map("locations", found, "notes", notes));
    }

    private Reply saveNote(Call c, String id) {
        Account user = user(c);
        if (id != null && !user.notes.containsKey(id)) throw fail(404, "No such note");
        Map<String, String> form = c.form();
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String title = form.getOrDefault("title", "").trim();
        if (title.isEmpty()) error(errors, "title", "The title field is required.");
        Double latitude = doubleField(form, "latitude", 90, errors);
        Double longitude = doubleField(form, "longitude", 180, errors);
        String mapId = form.getOrDefault("map_id", "").trim();
        if (!mapIds.contains(mapId.matches("\\d{1,9}") ? Integer.parseInt(mapId) : -1)) {
            error(errors, "map_id", "The selected map id is invalid.");
        }
        failIfAny(errors);
        String color = form.getOrDefault("color", "").trim();
        Map<String, Object> note = map("id", id != null ? id : String.valueOf(nextNoteId++), "map_id", Integer.parseInt(mapId),
                "title", title, "description", form.getOrDefault("description", ""), "color", color.isEmpty() ? null : color,
                "latitude", latitude, "longitude", longitude);
        user.notes.put((String) note.get("id"), note);
        return ok(note);
    }

    private Reply markFound(Call c) {
        Account user = user(c);
        Loc loc = location(c.pathInt(1));
        if (!user.found.contains(loc.id) && !isPro(user) && user.found.size() >= freeMarkerLimit) {
            throw fail(402, "The free marker limit of " + freeMarkerLimit + " is reached; PRO removes it.");
        }
        user.found.add(loc.id);
        return noContent();
    }

    /** Clears found locations of the given categories or tags, or all of them when neither list is given. */
    private Reply resetAccount(Call c) {
        Account user = user(c);
        Map<String, String> form = c.form();
        if (intField(form, "game_id") != gameId) throw fail(404, "No such game");
        Set<Integer> categories = idList(form.get("category_ids"), "category_ids");
        Set<Integer> tags = idList(form.get("tag_ids"), "tag_ids");
        user.found.removeIf(id -> (categories.isEmpty() && tags.isEmpty())
                || categories.contains(locations.get(id).categoryId)
                || !Collections.disjoint(tags, locations.get(id).tags));
        return noContent();
    }

    private Reply savePreset(Call c) {
        Account user = user(c);
        Map<String, Object> body = jsonBody(c);
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (!(body.get("game_id") instanceof Number n) || n.intValue() != gameId) {
            error(errors, "game_id", "The selected game id is invalid.");
        }
        String title = body.get("title") instanceof String s ? s.trim() : "";
        if (title.isEmpty()) error(errors, "title", "The title field is required.");
        List<Integer> categories = new ArrayList<>();
        for (Object id : body.get("categories") instanceof List<?> l ? l : List.of()) {
            if (id instanceof Number n && categoryIds.contains(n.intValue())) categories.add(n.intValue());
            else error(errors, "categories", "The selected category " + id + " is invalid.");
        }
        if (categories.isEmpty() && !errors.containsKey("categories")) {
            error(errors, "categories", "The categories field is required.");
        }
        failIfAny(errors);
        int order = user.presets.values().stream().mapToInt(p -> num(p.get("order")) + 1).max().orElse(0);
        Map<String, Object> preset = map("id", nextPresetId++, "title", title, "categories", categories, "order", order);
        user.presets.put(num(preset.get("id")), preset);
        return ok(preset);
    }

    /** Purchases cannot be checked with Google here, so this never makes anyone PRO (see setPro). */
    private Reply verifyPurchase(Call c) {
        user(c);
        Map<String, Object> body = jsonBody(c);
        for (String field : List.of("signature", "data")) {
            if (!(body.get(field) instanceof String s) || s.isBlank()) throw invalid(field, "The " + field + " field is required.");
        }
        throw invalid("purchase", "Google Play purchases cannot be verified by this server.");
    }

    // ---- consent server ----

    /** The banner data: the stored consents, and whether the banner is due (no consent given yet). */
    private Map<String, Object> consentBanner() {
        return map("otConsentString", consentString(), "receipt", "",
                "appConfig", consentAppConfig(),
                "storageKeys", storageKeys(),
                "bannerUIData", map("general", consentColors(),
                        "summary", map("title", map("text", "We value your privacy", "textColor", "#212121"),
                                "description", map("text", "We and our partners use data for analytics and ads. You can change your choices at any time.",
                                        "textColor", "#424242")),
                        "buttons", map("acceptAll", consentButton("Accept All"), "rejectAll", consentButton("Reject All"),
                                "showPreferences", consentButton("Manage Preferences"))));
    }

    /** The banner's and the preference centre's appConfig: whether the banner is due (no consent given yet). */
    private Map<String, Object> consentAppConfig() {
        return map("showBanner", lastConsentedDate.isEmpty(), "templateType", "IAB2V2", "countryCode", "DE", "regionCode", "");
    }

    /** The colours of the consent screens (the TV ones also show the focused control in the focus colours). */
    private Map<String, Object> consentColors() {
        return map("backgroundColor", "#FFFFFF", "lineBreakColor", "#E0E0E0", "toggleActiveColor", "#1E6FD9",
                "toggleInactiveColor", "#BDBDBD", "allowAllConsentText", "Allow All",
                "buttonFocusColor", "#0D47A1", "buttonFocusTextColor", "#FFEB3B");
    }

    private Map<String, Object> consentButton(String text) {
        return map("text", text, "textColor", "#FFFFFF", "color", "#1E6FD9");
    }

    /** The preference centre: the purpose groups, C0001 always active (consentToggleStatus 2). */
    private Map<String, Object> consentPreferenceCenter() {
        List<Object> purposes = List.of(
                purpose("C0001", "Strictly Necessary", "Needed for the app to work, so always on.", 2, List.of()),
                purpose("C0002", "Performance", "Counts how the app is used so that it can be improved.", 1,
                        List.of(sdk(ANALYTICS_SDK_ID, "App Analytics"), sdk("sdk-crash", "Crash Reporter"))),
                purpose("C0004", "Targeting", "Lets advertising partners show ads that suit you.", 1,
                        List.of(sdk("sdk-attribution", "Install Attribution"), sdk("sdk-remarketing", "Remarketing Tags"))));
        // the groups with an IAB purpose (purposeId) filter the vendor list; an IAB template shows its link
        obj(purposes.get(1)).put("purposeId", "8");
        obj(purposes.get(2)).put("purposeId", "4");
        return map("appConfig", consentAppConfig(),
                "pcUIData", map("general", consentColors(),
                        "summary", map("title", map("text", "Your privacy", "textColor", "#212121"),
                                "description", map("text", "Choose which kinds of data use you allow. Strictly necessary ones are always on.",
                                        "textColor", "#424242")),
                        "purposeTree", map("purposes", purposes, "styling", map(
                                "itemTitle", map("textColor", "#212121", "textColorDark", "#FFFFFF", "textAlign", "left", "fontSize", "16"),
                                "headerTitle", map("text", "Privacy Preference Center"), "itemDetailsLinks", map("sdkListText", "SDK List"))),
                        "filter", map("filterApplyText", "Apply", "filterClearText", "Clear"),
                        "searchBar", map("searchNoResultsFoundText", "No results found"),
                        "buttons", map("savePreferencesButton", consentButton("Confirm My Choices"), "vendorList", map("text", "Our partners"),
                                "acceptAll", consentButton("Allow All"), "rejectAll", consentButton("Reject All"))));
    }

    private Map<String, Object> sdk(String sdkId, String name) {
        return map("sdkId", sdkId, "name", name, "toggleStatus", 1);
    }

    /**
     * The vendor lists (CmpDataManager.saveVendorListData): IAB vendors with their purposes, Google
     * vendors, each with its stored consent, and the vendor list's titles.
     */
    private Map<String, Object> consentVendors() {
        Map<String, Object> iab = new LinkedHashMap<>(), google = new LinkedHashMap<>();
        for (ConsentVendor v : IAB_VENDORS) {
            iab.put(v.id, map("id", Integer.parseInt(v.id), "name", v.name, "purposes", v.purposes, "legIntPurposes", List.of(),
                    "consentStatus", vendorConsents.get("iab").getOrDefault(v.id, 0),
                    "legIntStatus", vendorConsents.get("iabLegInt").getOrDefault(v.id, 0),
                    "policyUrl", origin + "/vendors/" + v.id + "/privacy"));
        }
        for (ConsentVendor v : GOOGLE_VENDORS) {
            google.put(v.id, map("id", v.id, "name", v.name, "consentStatus", vendorConsents.get("google").getOrDefault(v.id, 0),
                    "policyUrl", origin + "/vendors/" + v.id + "/privacy"));
        }
        return map("otConsentString", consentString(),
                "iab2V2Vendors", map("vendors", iab, "purposes", map("1", map("name", "Store data on the device"),
                        "4", map("name", "Personalised ads"), "8", map("name", "Measure performance"))),
                "googleVendors", map("vendors", google),
                "vendorListUIData", map("general", map("pageHeaderTitle", "Vendors", "iabVendorsTitle", "IAB Vendors",
                        "googleVendorsTitle", "Other Vendors", "showFilterIcon", true,
                        "searchBar", map("searchNoResultsFoundText", "No results found"))));
    }

    private Map<String, Object> purpose(String groupId, String name, String description, int toggleStatus, List<Object> sdks) {
        return map("groupId", groupId, "groupName", name, "groupDescription", description, "type", "COOKIE",
                "consentToggleStatus", toggleStatus, "consentStatus", groupConsents.get(groupId), "firstPartyCookies", sdks);
    }

    /**
     * A consent interaction (CmpConsentHelper.buildInteractionData): the statuses in "consent" are
     * stored, except that always-active C0001 stays given, and the reply has the stored consents.
     */
    private Reply saveConsent(Call c) {
        if (consentFailure != 0) throw fail(consentFailure, "Consent not accepted");
        Map<String, Object> body = jsonBody(c);
        if (body.get("consent") instanceof Map<?, ?> consent) {
            for (Object purpose : list(consent.get("purposesStatus"))) {
                Object id = obj(purpose).get("groupId");
                if (groupConsents.containsKey(id) && !"C0001".equals(id) && obj(purpose).get("status") instanceof Boolean given) {
                    groupConsents.put((String) id, given ? 1 : 0);
                }
            }
            for (Object sdk : list(consent.get("sdkStatus"))) {
                Object id = obj(sdk).get("sdkId");
                if (sdkConsents.containsKey(id) && obj(sdk).get("status") instanceof Boolean given) sdkConsents.put((String) id, given ? 1 : 0);
            }
            saveVendorConsents(consent.get("iabVendorsStatus"), IAB_VENDORS, "iab");
            saveVendorConsents(consent.get("googleVendorsStatus"), GOOGLE_VENDORS, "google");
            lastConsentedDate = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
        }
        return ok(map("otConsentString", consentString(), "receipt", UUID.randomUUID().toString(), "storageKeys", storageKeys()));
    }

    /** Stores the statuses ({"vId", "status", "liStatus"}) of known vendors of a list. */
    private void saveVendorConsents(Object statuses, List<ConsentVendor> vendors, String list) {
        for (Object vendor : list(statuses)) {
            String id = String.valueOf(obj(vendor).get("vId"));
            if (vendors.stream().noneMatch(known -> known.id.equals(id))) continue;
            if (obj(vendor).get("status") instanceof Boolean given) vendorConsents.get(list).put(id, given ? 1 : 0);
            if (list.equals("iab") && obj(vendor).get("liStatus") instanceof Boolean li) vendorConsents.get("iabLegInt").put(id, li ? 1 : 0);
        }
    }

    private Map<String, Object> storageKeys() {
        return map("OT_GroupConsents", new LinkedHashMap<>(groupConsents), "OT_SdkConsents", new LinkedHashMap<>(sdkConsents),
                "OT_LastConsentedDate", lastConsentedDate);
    }

    /** Base64 of the stored consents, once consent was given. */
    private String consentString() {
        return lastConsentedDate.isEmpty() ? "" : Base64.getEncoder().encodeToString(
                toJsonBytes(map("groupConsents", groupConsents, "sdkConsents", sdkConsents, "lastConsentDate", lastConsentedDate)));
    }

    // ---- users ----

    private Account createAccount(String username, String email, String password) {
        byte[] token = new byte[30];
        random.nextBytes(token);
        Account account = new Account(nextUserId++, username, email, password, HexFormat.of().formatHex(token),
                new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
        accountsByEmail.put(email.toLowerCase(Locale.ROOT), account);
        accountsByToken.put(account.token, account);
        return account;
    }

    private boolean isPro(Account a) { return proEmails.contains(a.email.toLowerCase(Locale.ROOT)); }

    private Map<String, Object> userJson(Account a) {
        List<Map<String, Object>> presets = new ArrayList<>(a.presets.values());
        presets.sort(Comparator.comparingInt(p -> num(p.get("order"))));
        return map("id", a.id, "username", a.username, "email", a.email, "api_token", a.token,
                "locations", new ArrayList<>(a.found), "is_pro", isPro(a), "is_member", false, "has_ign_plus", false,
                "tracked_category_ids", new ArrayList<>(a.tracked), "presets", presets, "notes", new ArrayList<>(a.notes.values()));
    }

    // ---- helpers ----

    private Loc location(int id) {
        Loc loc = locations.get(id);
        if (loc == null) throw fail(404, "No such location");
        return loc;
    }

    private int category(int id) {
        if (!categoryIds.contains(id)) throw fail(404, "No such category");
        return id;
    }

    private static int intField(Map<String, String> fields, String name) {
        try {
            return Integer.parseInt(fields.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw invalid(name, "The " + name + " must be an integer.");
        }
    }

    private static Double doubleField(Map<String, String> form, String name, double limit, Map<String, List<String>> errors) {
        try {
            double value = Double.parseDouble(form.getOrDefault(name, "").trim());
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException e) {
            // reported below
        }
        error(errors, name, "The " + name + " must be a number between -" + (int) limit + " and " + (int) limit + ".");
        return null;
    }

    private static Set<Integer> idList(String value, String name) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : value == null ? new String[0] : value.split(",")) {
            try {
                if (!part.isBlank()) ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw invalid(name, "The " + name + " must be a comma-separated list of ids.");
            }
        }
        return ids;
    }

    private static void error(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    private static void failIfAny(Map<String, List<String>> errors) {
        if (!errors.isEmpty()) throw new HttpError(400, errors.values().iterator().next().get(0), errors);
    }

    private static HttpError invalid(String field, String message) {
        return new HttpError(400, message, Map.of(field, List.of(message)));
    }

    private static HttpError fail(int status, String message) { return new HttpError(status, message, null); }

    private static boolean contains(String text, String lowerNeedle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerNeedle);
    }

    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            pairs.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return pairs;
    }

    /** A JSON object from alternating keys and values, keeping nulls and key order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Reply ok(Object body) { return new Reply(200, JSON, toJsonBytes(body)); }

    private static Reply noContent() { return new Reply(204, JSON, new byte[0]); }

    byte[] toJsonBytes(Object value) { return json.toJson(value).getBytes(StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object value) { return (Map<String, Object>) value; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) { return value == null ? List.of() : new ArrayList<>((Collection<Object>) value); }

    static int num(Object value) { return ((Number) value).intValue(); }
}
