// Stand-in for the app's backend hosts and video-convert mirrors: one plain JDK HttpServer (:80) and HttpsServer (:443).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request the client makes, on all of its host names: users with a server key it
 * issues and checks in the KafshKey header, coins, packs and their images, artworks,
 * cartoons, events, inbox messages, redeem codes, the ping, and the convert mirrors. State lives
 * in memory. Started by {@link #start()} (tests) or {@link #main} (README).
 */
public class BackendServer implements HttpHandler {

    /**
     * Milliseconds in one day (24 × 3600 × 1000 = 86,400,000). It is a long, so products such as
     * 30 * DAY are computed in long and cannot overflow int.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Base URL placed in front of event picture names and uploaded cartoon files in replies. The
     * client fetches those URLs back through the /media/ branch of handle.
     */
    static final String MEDIA = "http://www.storyserver.example/media/";
    /**
     * Name suffixes of a pack's eight util images. elements() appends each one to the pack name;
     * for a pack "forest" the first gives "forest_thumb". Only "_sticker_page" is typed JPG; the
     * rest are PNG.
     */
    static final String[] UTILS = {"_thumb", "_thumb_2", "_card", "_sample_1", "_sample_2", "_sample_3",
            "_sample_4", "_sticker_page"};
    /**
     * Instance made by start() in this class loader; while it is non-null, later start() calls
     * return at once. It is set even when the ports were already bound, and in that case it is not
     * the instance that answers requests.
     */
    private static BackendServer running;

    /**
     * Base folder: catalogue.json sits directly in it, and image and media files sit under its
     * catalogue/ subfolder.
     */
    final File dir;
    /**
     * Parsed catalogue.json. The handlers only read it: users, packs, artworks, codes, events,
     * welcome messages and newUserCoins all come from here.
     */
    final JSONObject catalogue;
    /**
     * versionName of the manifest, or "" when none is found. It is the ping's body and the
     * client-version header on event lists.
     */
    final String version;
    /**
     * Start time in milliseconds. Event dates are day offsets from it (see days()), and it is
     * every redeem code's createDate.
     */
    final long started = System.currentTimeMillis();
    /**
     * Accounts keyed by email. Registering with a previousEmail moves the same User object to the
     * new key.
     */
    final Map<String, User> users = new HashMap<>();
    /**
     * Cartoons by id in upload order. list() and popular() walk this order, and their sorts are
     * stable, so ties stay in upload order.
     */
    final Map<Long, Cartoon> cartoons = new LinkedHashMap<>();
    /**
     * Uploaded cartoon zips and snapshots by file name (cartoon_<id>.zip / .jpg). mediaFile looks
     * here before the catalogue folder.
     */
    final Map<String, byte[]> media = new HashMap<>();
    /**
     * Convert results keyed "host/cartoonId", so each mirror host name sees only the jobs uploaded
     * to it.
     */
    final Map<String, Job> jobs = new HashMap<>();
    /**
     * Code text → {date, user} of its one consumption. Presence alone marks a code as used for
     * every user.
     */
    final Map<String, JSONObject> consumedCodes = new HashMap<>();
    /**
     * One counter shared by users, welcome messages and cartoons, so their ids never repeat within
     * one server instance. Catalogue users take the first ids, so no cartoon ever gets id 0.
     */
    long nextId = 1;

    /**
     * One account. serverKey is the secret that authenticate checks signatures against, and it is
     * replaced on every registration. packs holds owned pack names, events holds event ids
     * unlocked by redeem codes, and messages holds inbox entries whose data field is a JSON
     * string.
     */
    static class User {
        long id;
        String email, password, name, birthday, gender, serverKey;
        boolean verified;
        long coins, lastDailyReward;
        final Set<String> packs = new HashSet<>();
        final Set<Long> events = new HashSet<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    /**
     * An uploaded cartoon. verified is null until an event admin reviews it (counted as
     * unvisited), TRUE shows it to everyone, and FALSE hides it from all but its owner and admins.
     * likes maps user id → like time, which likesSince uses for the popularity windows.
     */
    static class Cartoon {
        long id, timeLength, uploadDate, eventId, views;
        User owner;
        String name, description, tag;
        Boolean verified;
        boolean candidate;
        final Map<Long, Long> likes = new HashMap<>();
    }

    /**
     * Result of one convert upload; download serves output.
     */
    static class Job {
        String version, quality;
        byte[] output;
    }

    /**
     * Throws if catalogue.json or the manifest (path from the backend.manifest property) cannot be
     * read, or if the catalogue is not valid JSON.
     */
    BackendServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8));
        // Takes the first versionName="..." attribute in the manifest text.
        Matcher m = Pattern.compile("versionName=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(
                new File(System.getProperty("backend.manifest", "src/main/AndroidManifest.xml")).toPath()),
                StandardCharsets.UTF_8));
        version = m.find() ? m.group(1) : "";
        // the catalogue's own users (event moderators), there before anyone signs up
        for (JSONObject c : array(catalogue, "users")) {
            User u = new User();
            u.id = nextId++;
            u.email = c.getString("email");
            u.password = c.getString("password");
            u.name = c.optString("name");
            u.gender = c.optString("gender");
            u.birthday = c.optString("birthday");
            u.verified = c.optBoolean("verified");
            // A fresh random key on every run, so signatures made with a key from an earlier run
            // fail authenticate and the client must log in again.
            u.serverKey = UUID.randomUUID().toString();
            users.put(u.email, u);
        }
    }

    /** Starts the server once per JVM; a port already bound is taken as the server already running. */
    public static synchronized void start() throws Exception {
        // running is static, so this guard works per class loader; other loaders in the same JVM
        // reach the BindException path below instead.
        if (running != null)
            return;
        // The data folder comes from the backend.dir property; keystore, store password and
        // manifest are also overridable by system properties.
        BackendServer backend = new BackendServer(new File(System.getProperty("backend.dir", "stubs/server")));
        // Both servers bind to the loopback address only, so they are reachable from this machine
        // alone.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", backend);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            // The same password unlocks the PKCS12 store and its key for the key manager.
            char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/server.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // The null arguments make the SSL context use the default trust managers and random
            // source; only the server's own key is configured.
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", backend);
            http.start();
            https.start();
            // tests in other class loaders (Robolectric sandboxes) of this JVM read the serving instance here
            System.getProperties().put(BackendServer.class.getName(), backend);
        } catch (BindException alreadyRunning) {
            // another class loader of this JVM (or another process) serves these ports already
        }
        // Set whether this loader bound the ports or found them taken, so start() runs the setup
        // at most once per loader.
        running = backend;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on :80 and :443");
    }

    // ---------------------------------------------------------------------------------------
    // dispatch
    // ---------------------------------------------------------------------------------------

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        // synchronized, so requests from both servers run one at a time and the in-memory maps
        // need no other locking. Routing order: /media/ files, /convert mirrors, the ping, the
        // four sign-in calls without a KafshKey, then everything else behind authenticate.
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String action = q.getOrDefault("action", "");
            if (path.startsWith("/media/")) {
                // substring(7) drops the "/media/" prefix, so "/media/cartoon_12.zip" looks up
                // "cartoon_12.zip".
                byte[] file = mediaFile(path.substring(7));
                send(x, file == null ? 404 : 200, file == null ? new byte[0] : file, null);
            } else if (path.startsWith("/convert")) {
                convert(x, path, q, body);
            } else if (path.equals("/api/ping")) {
                // the JDK server puts the Date header (the client's clock) on every reply
                text(x, 200, version);
            } else if (path.equals("/api/users") && Arrays.asList("auth", "reset", "register", "resendEmail")
                    .contains(action)) {
                // These four /api/users actions are served without a KafshKey. Their body must be
                // a JSON object, or the JSONException becomes a 400.
                anonymousUser(x, action, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else {
                // Every other path needs a valid KafshKey; a missing or wrong one gets status 1401
                // with an empty body.
                User u = authenticate(x);
                if (u == null)
                    text(x, 1401, "");
                else
                    userCall(x, u, path, action, q, body);
            }
        } catch (JSONException | RuntimeException e) {
            // Bad JSON, a number that fails to parse, or a handler reading an absent body
            // (NullPointerException) all end as 400 with the exception text. IOExceptions are not
            // caught here.
            text(x, 400, String.valueOf(e));
        }
    }

    void userCall(HttpExchange x, User u, String path, String action, Map<String, String> q, byte[] body)
            throws IOException, JSONException {
        // The body is parsed only when its first byte is '{'; a multipart upload or an empty body
        // leaves in null. Handlers that then read in throw, which handle turns into a 400.
        JSONObject in = body.length > 0 && body[0] == '{' ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
        switch (path) {
            case "/api/users":
                // getUserInfo looks up whichever account the email query names, not the caller's
                // own.
                if (action.equals("getUserInfo"))
                    userInfo(x, users.get(q.get("email")));
                else if (action.equals("edit"))
                    editUser(x, u, in);
                else
                    text(x, 404, "");
                return;
            case "/api/users/message":
                messages(x, u, action, q);
                return;
            case "/api/packs":
                if (action.equals("buy"))
                    buyPack(x, u, in);
                else
                    packs(x, u, q);
                return;
            case "/api/consumable":
                consumable(x, u, action, q, in);
                return;
            case "/api/consumable/redeem":
                redeem(x, u, action, q);
                return;
            case "/api/cartoon":
                cartoon(x, u, action, q, in, body);
                return;
            case "/api/event":
                event(x, u, action, q, in);
                return;
            case "/api/artworks":
                // Without an id query every catalogue artwork is listed; with one, only artworks
                // whose id text matches exactly.
                JSONArray list = new JSONArray();
                for (JSONObject a : array(catalogue, "artworks"))
                    if (!q.containsKey("id") || q.get("id").equals(a.optString("id")))
                        list.put(a);
                json(x, 200, new JSONObject().put("artworkInfos", list));
                return;
            case "/api/image/packs":
                packImages(x, u, q);
                return;
            default:
                // The image name is everything after "_V2/": "/api/image/x_V2/forest_thumb" asks
                // for "forest_thumb". known() limits this to catalogue names before any file is
                // read, and an unknown name or absent file answers 1404.
                if (path.startsWith("/api/image/") && path.contains("_V2/")) {
                    String name = path.substring(path.indexOf("_V2/") + 4);
                    byte[] image = known(name) ? image(name) : null;
                    if (image == null)
                        text(x, 1404, "");
                    else
                        json(x, 200, imageJson(image));
                } else {
                    text(x, 404, "");
                }
        }
    }

    // ---------------------------------------------------------------------------------------
    // users
    // ---------------------------------------------------------------------------------------

    /** The user named by the KafshKey whose signature matches that user's server key, or null. */
    User authenticate(HttpExchange x) {
        // The header is "email##::##nonce##::##signature". Exactly three parts are required, so a
        // field that contains the separator makes the call fail. The signature must equal
        // sign(nonce, serverKey) for that email's current key.
        String header = x.getRequestHeaders().getFirst("KafshKey");
        String[] parts = header == null ? new String[0] : header.split("##::##");
        User u = parts.length == 3 ? users.get(parts[0]) : null;
        return u != null && parts[2].equals(sign(parts[1], u.serverKey)) ? u : null;
    }

    /**
     * Deterministic: the AES key is the first 16 of SHA-1's 20 bytes of the server key, the IV is
     * fixed, and the Base64 ciphertext is the result. The same nonce and key therefore always give
     * the same signature. Checked crypto exceptions become IllegalStateException, which handle
     * answers with 400.
     */
    static String sign(String nonce, String key) {
        try {
            byte[] aes = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"),
                    new IvParameterSpec("MNBLKJSWQERTGHUY".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(nonce.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls signed with the app's built-in key: they are taken as they come. */
    void anonymousUser(HttpExchange x, String action, JSONObject in) throws IOException, JSONException {
        // A missing email reads as "", which matches no registered account unless one was made
        // with an empty email.
        String email = in.optString("email");
        User u = users.get(email);
        switch (action) {
            case "auth":
                // Unknown email gives 1404 and a wrong password 1401; on success the reply carries
                // the profile plus the current server key, which authenticate needs for signing.
                if (u == null)
                    text(x, 1404, "");
                else if (!u.password.equals(in.optString("password")))
                    text(x, 1401, "");
                else
                    json(x, 200, new JSONObject().put("serverKey", u.serverKey).put("birthday", u.birthday)
                            .put("gender", u.gender).put("name", u.name).put("email", u.email)
                            .put("verified", u.verified).put("coinCount", u.coins));
                return;
            case "reset":
                // a reset mail would go out here
                text(x, u == null ? 1404 : 200, "");
                return;
            case "resendEmail":
                // the app keeps no password, so the mail goes to whoever has the address
                if (u == null) {
                    text(x, 1404, "");
                    return;
                }
                // break leads to the shared reply after the switch, which hands out the account's
                // current serverKey and coin count.
                break;
            default:
                // In practice only "register" arrives here, since handle passes just four actions.
                // An email that is already taken gives 1409 and changes nothing.
                if (u != null) {
                    text(x, 1409, "");
                    return;
                }
                // With previousEmail, the existing account (coins, packs, events, messages) moves
                // to the new email and gets the new profile below. Otherwise a new account starts
                // with newUserCoins and one inbox message per catalogue message.
                u = users.remove(in.optString("previousEmail"));
                if (u == null) {
                    u = new User();
                    u.id = nextId++;
                    u.coins = catalogue.optLong("newUserCoins");
                    for (JSONObject m : array(catalogue, "messages"))
                        u.messages.add(new JSONObject().put("id", nextId++).put("createDate", now())
                                .put("expireDate", now() + m.optLong("days") * DAY).put("read", false)
                                .put("data", new JSONObject().put("type", "PRIZE").put("subject", m.optString("subject"))
                                        .put("text", m.optString("text")).put("amount", m.optString("amount"))
                                        .put("link", m.optString("link")).put("action", m.optString("action")).toString()));
                }
                u.email = email;
                u.password = in.optString("password");
                u.name = in.optString("name");
                u.birthday = in.optString("birthday");
                u.gender = in.optString("gender");
                // A new key on every registration, so signatures made with the key of a moved
                // account stop matching.
                u.serverKey = UUID.randomUUID().toString();
                u.verified = false;
                users.put(email, u);
        }
        json(x, 200, new JSONObject().put("serverKey", u.serverKey).put("coinCount", u.coins));
    }

    void userInfo(HttpExchange x, User u) throws IOException, JSONException {
        if (u == null) {
            text(x, 1404, "");
            return;
        }
        // lastDailyRewardDate is 0 until addCoin has recorded a DAILY_REWARD.
        json(x, 200, new JSONObject().put("verified", u.verified).put("lastDailyRewardDate", u.lastDailyReward)
                .put("name", u.name).put("coinCount", u.coins).put("email", u.email).put("gender", u.gender)
                .put("birthday", u.birthday));
    }

    void editUser(HttpExchange x, User u, JSONObject in) throws IOException {
        // A password change needs the matching oldPassword; on a mismatch the call returns 1403
        // before any field changes. Without oldPassword, any password in the body is ignored.
        if (in.has("oldPassword")) {
            if (!u.password.equals(in.optString("oldPassword"))) {
                text(x, 1403, "");
                return;
            }
            u.password = in.optString("password");
        }
        // optString with the current value as fallback keeps fields absent from the body
        // unchanged. The call answers 202.
        u.name = in.optString("name", u.name);
        u.birthday = in.optString("birthday", u.birthday);
        u.gender = in.optString("gender", u.gender);
        text(x, 202, "");
    }

    void messages(HttpExchange x, User u, String action, Map<String, String> q) throws IOException, JSONException {
        // The id query is compared as text with each message's numeric id; the first match is
        // marked read, and no match gives 1404.
        if (action.equals("readMessage")) {
            for (JSONObject m : u.messages)
                if (String.valueOf(m.optLong("id")).equals(q.get("id"))) {
                    m.put("read", true);
                    text(x, 200, "");
                    return;
                }
            text(x, 1404, "");
            return;
        }
        JSONArray list = new JSONArray();
        // Only messages that are unread and not yet expired are listed. Each is copied through
        // toString, so the added userId and userEmail are not stored on the user's own message.
        for (JSONObject m : u.messages)
            if (!m.optBoolean("read") && m.optLong("expireDate") > now())
                list.put(new JSONObject(m.toString()).put("userId", u.id).put("userEmail", u.email));
        json(x, 200, new JSONObject().put("userMessageInfos", list));
    }

    // ---------------------------------------------------------------------------------------
    // coins, packs, redeem codes
    // ---------------------------------------------------------------------------------------

    void consumable(HttpExchange x, User u, String action, Map<String, String> q, JSONObject in)
            throws IOException, JSONException {
        // A missing count reads as 0, and text that is not a number throws, which handle answers
        // with 400.
        long count = q.containsKey("count") ? Long.parseLong(q.get("count")) : 0;
        switch (action) {
            case "addCoin":
                u.coins += count;
                // A DAILY_REWARD grant records its time, which getUserInfo reports as
                // lastDailyRewardDate.
                if ("DAILY_REWARD".equals(q.get("reason")))
                    u.lastDailyReward = now();
                text(x, 200, String.valueOf(u.coins));
                return;
            case "consumeCoin":
                // With too few coins the balance stays unchanged and the reply is 1410; otherwise
                // the new balance comes back as text.
                if (u.coins < count) {
                    text(x, 1410, "");
                    return;
                }
                u.coins -= count;
                text(x, 200, String.valueOf(u.coins));
                return;
            case "buyConsumableItem":
                // the store can't be asked here, so like the billing stand-in this answers unpaid: every purchase's
                // validation is refused (PERMISSION to the app) and no coins are added
                text(x, 1403, "");
                return;
            default:
                text(x, 404, "");
        }
    }

    JSONObject pack(String name) {
        // First catalogue pack whose name, or whose numeric id as text, equals the argument (so
        // "7" finds pack id 7); null if none.
        for (JSONObject p : array(catalogue, "packs"))
            if (p.optString("name").equals(name) || String.valueOf(p.optInt("id")).equals(name))
                return p;
        return null;
    }

    boolean owns(User u, JSONObject p) {
        // Free packs count as owned by every user; others only once bought or redeemed.
        return p.optBoolean("free") || u.packs.contains(p.optString("name"));
    }

    /** The images of a pack: its utils, its actor and its scene, as [kind, name, type]. */
    static List<String[]> elements(JSONObject p) {
        // Ten entries in fixed order: the eight utils, then the actor, then the scene. packs()
        // numbers elements in this order, and packImages emits them in this order.
        String name = p.optString("name");
        List<String[]> list = new ArrayList<>();
        for (String util : UTILS)
            list.add(new String[]{"utils", name + util, util.equals("_sticker_page") ? "JPG" : "PNG"});
        list.add(new String[]{"actors", name + "_actor", "PNG"});
        list.add(new String[]{"scenes", name + "_scene", "JPG"});
        return list;
    }

    void packs(HttpExchange x, User u, Map<String, String> q) throws IOException, JSONException {
        boolean detail = Boolean.parseBoolean(q.get("hasDetail"));
        JSONArray list = new JSONArray();
        for (JSONObject p : array(catalogue, "packs")) {
            // An id query keeps just that pack; a hidden pack is left out unless the user owns it
            // or showHidden=true.
            if (q.containsKey("id") && !q.get("id").equals(String.valueOf(p.optInt("id"))))
                continue;
            if (p.optBoolean("hidden") && !owns(u, p) && !"true".equals(q.get("showHidden")))
                continue;
            JSONObject o = new JSONObject();
            // putOpt skips keys the catalogue pack lacks, so they are absent from the reply rather
            // than null.
            for (String key : new String[]{"id", "name", "revision", "localName", "localDescription", "basePrice",
                    "currentPrice", "tag", "hidden"})
                o.putOpt(key, p.opt(key));
            o.put("accessible", owns(u, p));
            if (detail) {
                Map<String, JSONArray> kinds = new HashMap<>();
                // Element ids are the pack id × 100 plus the element's position: pack 7 gives
                // utils 701–708, actor 709 and scene 710.
                int id = p.optInt("id") * 100;
                for (String[] e : elements(p)) {
                    JSONObject item = new JSONObject().put("id", ++id).put("name", e[1]).put("revision", p.optInt("revision"));
                    if (e[0].equals("utils"))
                        item.put("type", e[2]);
                    else
                        item.put("localName", p.optString("localName")).put("localDescription", p.optString("localDescription"));
                    if (e[0].equals("actors"))
                        item.put("accessory", false);
                    kinds.computeIfAbsent(e[0], k -> new JSONArray()).put(item);
                }
                o.put("actors", kinds.get("actors")).put("scenes", kinds.get("scenes")).put("packUtils", kinds.get("utils"));
            }
            list.put(o);
        }
        json(x, 200, new JSONObject().put("packInfos", list));
    }

    /** The order-sensitive reply the client reads with a streaming parser. */
    void packImages(HttpExchange x, User u, Map<String, String> q) throws IOException, JSONException {
        // Unknown packName gives 1404. The JSON is built by hand because JSONObject does not keep
        // key order, and the client expects utils, then actors, then scenes.
        JSONObject p = pack(q.get("packName"));
        if (p == null) {
            text(x, 1404, "");
            return;
        }
        // Actors and scenes are sent only when hasDetail=true and the user owns the pack;
        // otherwise those keys are null and only the utils carry image data.
        boolean detail = Boolean.parseBoolean(q.get("hasDetail")) && owns(u, p);
        StringBuilder out = new StringBuilder("{");
        for (String kind : new String[]{"utils", "actors", "scenes"}) {
            out.append(kind.equals("utils") ? "" : ",").append(JSONObject.quote(kind)).append(':');
            if (!kind.equals("utils") && !detail) {
                out.append("null");
                continue;
            }
            String sep = "[";
            for (String[] e : elements(p))
                if (e[0].equals(kind)) {
                    JSONObject image = imageJson(image(e[1]));
                    out.append(sep).append("{\"name\":").append(JSONObject.quote(e[1])).append(",\"imageResponse\":{\"imageData\":")
                            .append(JSONObject.quote(image.getString("imageData"))).append(",\"messageDigest\":")
                            .append(JSONObject.quote(image.getString("messageDigest"))).append("}}");
                    sep = ",";
                }
            // sep still "[" means no element of this kind was written, so the array is closed as
            // "[]".
            out.append(sep.equals("[") ? "[]" : "]");
        }
        text(x, 200, out.append('}').toString());
    }

    void buyPack(HttpExchange x, User u, JSONObject in) throws IOException, JSONException {
        JSONObject p = pack(in.optString("packName"));
        if (p == null) {
            text(x, 1404, "");
            return;
        }
        // With decreaseCoin false the pack is claimed free, which is allowed only for packs whose
        // tag contains "_PRIZE"; anything else gets 1403.
        boolean pay = in.optBoolean("decreaseCoin");
        if (!pay && !p.optString("tag").contains("_PRIZE")) {
            text(x, 1403, "");
            return;
        }
        boolean owned = owns(u, p);
        // An owned pack is never charged twice (duplicate true). Paying for an unowned pack with
        // too few coins sets notEnough and changes nothing, yet still answers 200. Example: 30
        // coins against currentPrice 50 → notEnough true, coins stay 30.
        boolean notEnough = !owned && pay && u.coins < p.optLong("currentPrice");
        if (!owned && !notEnough) {
            u.coins -= pay ? p.optLong("currentPrice") : 0;
            u.packs.add(p.optString("name"));
        }
        json(x, 200, new JSONObject().put("count", u.coins).put("duplicate", owned).put("notEnough", notEnough));
    }

    JSONObject code(String code) {
        // First catalogue code whose text matches exactly; null if none.
        for (JSONObject c : array(catalogue, "codes"))
            if (c.optString("code").equals(code))
                return c;
        return null;
    }

    /** A code as the client reads it; for the user, packs already owned turn into their price in coins. */
    JSONObject codeJson(JSONObject c, User u, boolean forUser) throws JSONException {
        // consumed and consumable are read from consumedCodes, so they hold for every user once
        // anyone has used the code.
        JSONObject consumed = consumedCodes.get(c.optString("code"));
        JSONObject o = new JSONObject().put("id", c.optLong("id")).put("code", c.optString("code"))
                .put("desc", c.optString("desc")).put("createDate", started).put("consumed", consumed != null)
                .put("consumable", consumed == null);
        if (consumed != null)
            o.put("consumeDate", consumed.optLong("date")).put("consumerUserId", consumed.optLong("user"));
        JSONArray items = new JSONArray();
        for (JSONObject i : array(c, "items")) {
            JSONObject p = i.optString("type").equals("PACK") ? pack(i.optString("value")) : null;
            // For the user, a PACK item they already own is replaced by a COIN item worth the
            // pack's currentPrice. A code granting an owned pack priced 50 therefore pays out 50
            // coins.
            if (forUser && p != null && owns(u, p))
                items.put(new JSONObject().put("redeemItemType", "COIN").put("redeemItemValue", p.optString("currentPrice")));
            else
                items.put(new JSONObject().put("redeemItemType", i.optString("type"))
                        .putOpt("redeemItemEntityId", i.opt("entityId")).put("redeemItemValue", i.optString("value")));
        }
        return o.put("redeemItemList", items);
    }

    /**
     * Any action other than consume returns the code's description, worked out for the caller only
     * when calcForUser=true. consume answers 1403 if anyone has used the code before.
     */
    void redeem(HttpExchange x, User u, String action, Map<String, String> q) throws IOException, JSONException {
        JSONObject c = code(q.get("code"));
        if (c == null) {
            text(x, 1404, "");
        } else if (!action.equals("consume")) {
            json(x, 200, codeJson(c, u, Boolean.parseBoolean(q.get("calcForUser"))));
        } else if (consumedCodes.containsKey(c.optString("code"))) {
            text(x, 1403, "");
        } else {
            // Items are applied from codeJson with forUser true, so owned packs are paid out as
            // coins. A COIN value must parse as a long, and every type other than COIN or PACK
            // unlocks the event in redeemItemEntityId (0 when absent).
            for (JSONObject i : array(codeJson(c, u, true), "redeemItemList")) {
                String value = i.optString("redeemItemValue");
                switch (i.optString("redeemItemType")) {
                    case "COIN":
                        u.coins += Long.parseLong(value);
                        break;
                    case "PACK":
                        u.packs.add(value);
                        break;
                    default:
                        u.events.add(i.optLong("redeemItemEntityId"));
                }
            }
            consumedCodes.put(c.optString("code"), new JSONObject().put("date", now()).put("user", u.id));
            json(x, 200, new JSONObject().put("coinCount", u.coins));
        }
    }

    // ---------------------------------------------------------------------------------------
    // events and cartoons
    // ---------------------------------------------------------------------------------------

    JSONObject eventOf(long id) {
        // Linear search of the catalogue events by id; null if none.
        for (JSONObject e : array(catalogue, "events"))
            if (e.optLong("id") == id)
                return e;
        return null;
    }

    boolean admin(User u, JSONObject e) {
        JSONArray admins = e.optJSONArray("admins");
        return admins != null && admins.toString().contains(JSONObject.quote(u.email));
    }

    boolean accessible(User u, JSONObject e) {
        // Public events are open to everyone; others only after a redeem code has added their id
        // to the user's events.
        return e.optBoolean("public") || u.events.contains(e.optLong("id"));
    }

    boolean active(JSONObject e) {
        // Active means the flag is set and the current time lies within [start, end] inclusive.
        // With startDays -1 and endDays 30, that is one day before server start until 30 days
        // after it.
        return e.optBoolean("active") && now() >= days(e, "startDays") && now() <= days(e, "endDays");
    }

    boolean sendable(JSONObject e) {
        // Uploads also need the sendable flag and a time no later than sendDays after start.
        return e.optBoolean("sendable") && active(e) && now() <= days(e, "sendDays");
    }

    long days(JSONObject e, String key) {
        // Day offsets count from server start and may be negative: startDays -2 gives started -
        // 172,800,000.
        return started + e.optLong(key) * DAY;
    }

    JSONObject eventJson(JSONObject e, User u) throws JSONException {
        String pic = MEDIA + e.optString("image");
        // registerDate repeats the start date. pic2 and pic4 fall back to the image name when the
        // event has no title or linkIcon; the other pictures all use the image.
        return new JSONObject().put("id", e.optLong("id")).put("name", e.optString("name"))
                .put("description", e.optString("description")).put("startDate", days(e, "startDays"))
                .put("endDate", days(e, "endDays")).put("sendRespite", days(e, "sendDays"))
                .put("registerDate", days(e, "startDays")).put("priority", e.optLong("priority")).put("pic1", pic)
                .put("pic2", MEDIA + e.optString("title", e.optString("image"))).put("pic3", pic).put("pic4", MEDIA + e.optString("linkIcon", e.optString("image")))
                .put("pic5", pic).put("public", e.optBoolean("public"))
                .put("active", active(e)).put("admin", admin(u, e)).put("accessible", accessible(u, e))
                .put("sendable", sendable(e)).put("maxTime", e.optLong("maxTime"));
    }

    void event(HttpExchange x, User u, String action, Map<String, String> q, JSONObject in) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        switch (action) {
            case "getValidEvents":
                // getValidEvents lists only events that are both active and accessible to the
                // caller.
                for (JSONObject e : array(catalogue, "events"))
                    if (active(e) && accessible(u, e))
                        list.put(eventJson(e, u));
                break;
            case "getEventsInfo":
                // Needs a JSON body with eventIds; a single unknown id fails the whole request
                // with 1404.
                JSONArray ids = in.getJSONArray("eventIds");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject e = eventOf(ids.getLong(i));
                    if (e == null) {
                        text(x, 1404, "");
                        return;
                    }
                    list.put(eventJson(e, u));
                }
                break;
            case "getEventsStatistics":
                long id = Long.parseLong(q.get("eventId"));
                if (eventOf(id) == null) {
                    text(x, 1404, "");
                    return;
                }
                // Counts the event's cartoons; unvisited ones are those still waiting for review
                // (verified null).
                int total = 0, unvisited = 0;
                for (Cartoon c : cartoons.values())
                    if (c.eventId == id) {
                        total++;
                        unvisited += c.verified == null ? 1 : 0;
                    }
                json(x, 200, new JSONObject().put("totalCartoons", total).put("unvisitedCartoons", unvisited));
                return;
            default:
                text(x, 404, "");
                return;
        }
        // Only the two list actions reach this point and carry the client-version header; the
        // statistics reply and the errors return earlier.
        x.getResponseHeaders().set("client-version", version);
        json(x, 200, new JSONObject().put("eventInfos", list));
    }

    void cartoon(HttpExchange x, User u, String action, Map<String, String> q, JSONObject in, byte[] body)
            throws IOException, JSONException {
        if (action.equals("addCartoon")) {
            addCartoon(x, u, body);
            return;
        }
        if (action.equals("getEventCartoons") || action.equals("getUserCartoons")
                || action.equals("getSelectedCartoons") || action.equals("find")) {
            list(x, u, action, in);
            return;
        }
        // The id comes from the JSON body when there is one, else from the cartoonId query; a
        // missing query throws and becomes 400. An absent body field reads as 0, which no cartoon
        // has, so the reply is 1404.
        Cartoon c = cartoons.get(in != null ? in.optLong("cartoonId") : Long.parseLong(q.get("cartoonId")));
        if (c == null) {
            text(x, 1404, "");
            return;
        }
        switch (action) {
            case "increaseCartoonView":
                // Views are not tied to users, so every call adds one.
                text(x, 200, String.valueOf(++c.views));
                return;
            case "increaseCartoonLike":
                // One like per user: a repeat gives 1409. The like time is kept for the popularity
                // windows.
                if (c.likes.containsKey(u.id)) {
                    text(x, 1409, "");
                    return;
                }
                c.likes.put(u.id, now());
                text(x, 200, String.valueOf(c.likes.size()));
                return;
            case "decreaseCartoonLike":
                // Unliking something never liked gives 1404, still with the current like count as
                // body.
                text(x, c.likes.remove(u.id) == null ? 1404 : 200, String.valueOf(c.likes.size()));
                return;
            case "isCartoonLikeByUser":
                text(x, 200, String.valueOf(c.likes.containsKey(u.id)));
                return;
            case "changeCartoonEvent":
                JSONObject target = eventOf(in.optLong("eventId"));
                if (target == null) {
                    text(x, 1404, "");
                } else if (!admin(u, eventOf(c.eventId)) && !admin(u, target)) {
                    text(x, 1403, "");
                } else {
                    c.eventId = target.optLong("id");
                    text(x, 200, "");
                }
                return;
            case "changeCartoonState":
                if (!admin(u, eventOf(c.eventId))) {
                    text(x, 1403, "");
                    return;
                }
                String state = in.optString("newState");
                // NOT_VIEWED clears the review and UN_SELECTED_CANDIDATE keeps it. UNVERIFIED
                // hides the cartoon, and every other state, SELECTED_CANDIDATE included, sets it
                // verified. Only SELECTED_CANDIDATE sets candidate; every other state clears it.
                c.verified = state.equals("NOT_VIEWED") ? null : state.equals("UN_SELECTED_CANDIDATE") ? c.verified
                        : !state.equals("UNVERIFIED");
                c.candidate = state.equals("SELECTED_CANDIDATE");
                text(x, 200, "");
                return;
            default:
                text(x, 404, "");
        }
    }

    void addCartoon(HttpExchange x, User u, byte[] body) throws IOException, JSONException {
        Map<String, byte[]> parts = multipart(x, body);
        // cartoonInfo is a JSON part of the multipart body; without it the call throws and handle
        // answers 400.
        JSONObject info = new JSONObject(new String(parts.get("cartoonInfo"), StandardCharsets.UTF_8));
        JSONObject e = eventOf(info.optLong("eventId"));
        // Checks run in this order: a missing event or file part gives 1404, an event the user
        // cannot access gives 1403, and an event closed for uploads gives 1405.
        if (e == null || parts.get("cartoonFile") == null || parts.get("cartoonSnapshot") == null) {
            text(x, 1404, "");
        } else if (!accessible(u, e)) {
            text(x, 1403, "");
        } else if (!sendable(e)) {
            text(x, 1405, "");
        } else {
            // A new cartoon has verified null, so others do not see it until an event admin
            // reviews it.
            Cartoon c = new Cartoon();
            c.id = nextId++;
            c.owner = u;
            c.name = info.optString("name");
            c.description = info.optString("description");
            c.tag = info.optString("tag");
            c.timeLength = info.optLong("timeLength");
            c.eventId = e.optLong("id");
            c.uploadDate = now();
            cartoons.put(c.id, c);
            // Stored under the names whose URLs cartoonJson builds, so the /media/ branch of
            // handle serves them back.
            media.put("cartoon_" + c.id + ".zip", parts.get("cartoonFile"));
            media.put("cartoon_" + c.id + ".jpg", parts.get("cartoonSnapshot"));
            json(x, 200, cartoonJson(c));
        }
    }

    /** Likes within [from, now) make a cartoon popular in that period: the ten most liked ones. */
    boolean popular(Cartoon c, long from) {
        // Only verified cartoons with at least one like in the window are ranked, most likes
        // first; a cartoon is popular if it ranks in the first ten. The ranking is rebuilt on
        // every call, and cartoonJson calls this five times per cartoon.
        List<Cartoon> ranked = new ArrayList<>();
        for (Cartoon o : cartoons.values())
            if (Boolean.TRUE.equals(o.verified) && likesSince(o, from) > 0)
                ranked.add(o);
        ranked.sort(Comparator.comparingLong(o -> -likesSince(o, from)));
        return ranked.indexOf(c) >= 0 && ranked.indexOf(c) < 10;
    }

    static long likesSince(Cartoon c, long from) {
        // Counts the likes whose time is at or after from; from 0 counts all of them.
        return c.likes.values().stream().filter(t -> t >= from).count();
    }

    JSONObject cartoonJson(Cartoon c) throws JSONException {
        // firstDayOfWeek Saturday plus DAY_OF_WEEK Saturday moves the calendar to this week's
        // Saturday; hour and minute are then zeroed to give the start of the current week.
        Calendar week = Calendar.getInstance();
        week.setFirstDayOfWeek(Calendar.SATURDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        // shown gates the new, selected and top flags. The atPopular flags need no gate, because
        // popular() ranks only verified cartoons.
        boolean shown = Boolean.TRUE.equals(c.verified);
        JSONObject e = eventOf(c.eventId);
        return new JSONObject().put("id", c.id).put("name", c.name).put("description", c.description).put("tag", c.tag)
                .put("timeLength", c.timeLength).put("uploadDate", c.uploadDate).put("viewCount", c.views)
                .put("eventId", c.eventId).put("eventName", e == null ? "" : e.optString("name"))
                .put("userId", c.owner.id).put("userEmail", c.owner.email).put("userName", c.owner.name)
                .put("cartoonUrl", MEDIA + "cartoon_" + c.id + ".zip").put("imageUrl", MEDIA + "cartoon_" + c.id + ".jpg")
                .put("verified", c.verified == null ? JSONObject.NULL : c.verified)
                .put("beingAtNew", shown && c.uploadDate > now() - 7 * DAY)
                .put("beingAtSelected", shown && c.candidate).put("candidateForSelected", c.candidate)
                .put("beingAtTop", shown && popular(c, 0)).put("likeCount", c.likes.size())
                .put("atPopularDay", popular(c, now() - DAY)).put("atPopularWeek", popular(c, now() - 7 * DAY))
                .put("atPopularCurrentWeek", popular(c, week.getTimeInMillis()))
                .put("atPopularMonth", popular(c, now() - 30 * DAY));
    }

    void list(HttpExchange x, User u, String action, JSONObject in) throws IOException, JSONException {
        // getEventCartoons needs an existing event (1404 otherwise). Every list action reads a
        // JSON body, so a call without one becomes 400.
        JSONObject e = action.equals("getEventCartoons") ? eventOf(in.optLong("eventId")) : null;
        if (action.equals("getEventCartoons") && e == null) {
            text(x, 1404, "");
            return;
        }
        String type = in.optString("selectedCartoonType");
        List<JSONObject> found = new ArrayList<>();
        for (Cartoon c : cartoons.values()) {
            JSONObject j = cartoonJson(c);
            // Verified cartoons are visible to everyone; the owner also sees their own unreviewed
            // or rejected ones.
            boolean visible = Boolean.TRUE.equals(c.verified) || c.owner == u;
            boolean match;
            switch (action) {
                case "getEventCartoons":
                    // Event admins see all cartoons of their event, reviewed or not.
                    match = c.eventId == e.optLong("id") && (visible || admin(u, e));
                    break;
                case "getUserCartoons":
                    match = visible && c.owner.email.equals(in.optString("userEmail"));
                    break;
                case "getSelectedCartoons":
                    // The type picks a flag of cartoonJson: SELECTED, TOP and NEW map directly,
                    // and any other type goes through camel, so POPULAR_WEEK reads atPopularWeek.
                    String flag = type.equals("SELECTED") ? "beingAtSelected" : type.equals("TOP") ? "beingAtTop"
                            : type.equals("NEW") ? "beingAtNew" : "at" + camel(type);
                    match = Boolean.TRUE.equals(c.verified) && j.optBoolean(flag);
                    break;
                default:
                    // find: name and owner-name filters are case-insensitive substrings, and empty
                    // ones match everything; userId and email filter only when present.
                    match = visible && contains(c.name, in.optString("tokenName")) && contains(c.owner.name, in.optString("userName"))
                            && (!in.has("userId") || in.optLong("userId") == c.owner.id)
                            && (!in.has("email") || in.optString("email").equals(c.owner.email));
            }
            if (match)
                found.add(j);
        }
        // TOP sorts by likes and everything else by upload time, both descending. The sort is
        // stable, so ties keep upload order.
        found.sort(Comparator.comparingLong(j -> type.equals("TOP") ? -j.optLong("likeCount") : -j.optLong("uploadDate")));
        JSONArray page = new JSONArray();
        // offset and length page the sorted list: offset 10, length 5 gives entries 10–14. A
        // missing length reads as 0 and yields an empty page.
        for (int i = in.optInt("offset"); i < found.size() && page.length() < in.optInt("length"); i++)
            page.put(found.get(i));
        json(x, 200, new JSONObject().put("cartoonInfoList", page));
    }

    static boolean contains(String text, String part) {
        // An empty part matches everything. Root-locale lowercasing keeps the match independent of
        // the machine's language.
        return part.isEmpty() || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** POPULAR_CURRENT_WEEK → PopularCurrentWeek */
    static String camel(String constant) {
        // Words from doubled underscores are empty and are skipped, so "A__B" gives "AB".
        StringBuilder out = new StringBuilder();
        for (String word : constant.toLowerCase(Locale.ROOT).split("_"))
            out.append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        return out.toString();
    }

    // ---------------------------------------------------------------------------------------
    // convert mirrors: a plain renderer stand-in
    // ---------------------------------------------------------------------------------------

    void convert(HttpExchange x, String path, Map<String, String> q, byte[] body) throws IOException {
        // The host name without its port keys the jobs, so one server can act as several mirrors.
        // A missing Host header becomes "null".
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String key = host + "/" + q.get("cartoonId");
        if (path.equals("/convert") || path.equals("/convert/player")) {
            byte[] zip = multipart(x, body).get("uploadedCartoon");
            // The upload must be a multipart part named uploadedCartoon containing a .kaf entry;
            // otherwise the reply is 902.
            if (zip == null || !hasScript(zip)) {
                text(x, 902, "");
                return;
            }
            Job job = new Job();
            job.version = q.get("version");
            job.quality = q.get("quality");
            // Rendering finishes inside this request, and the reply is the download URL on the
            // same host.
            job.output = render(zip);
            jobs.put(key, job);
            text(x, 200, "http://" + host + "/convert/download/" + q.get("cartoonId") + ".mp4");
        } else if (path.equals("/convert/query")) {
            // the stand-in renders while the upload is taken, so a known job is already done
            text(x, jobs.containsKey(key) ? 200 : 1404, "false");
        } else if (path.startsWith("/convert/download/")) {
            // substring(18) drops "/convert/download/", so "/convert/download/12.mp4" looks up
            // "host/12". A job uploaded through another host name is not found.
            Job job = jobs.get(host + "/" + path.substring(18).replace(".mp4", ""));
            send(x, job == null ? 404 : 200, job == null ? new byte[0] : job.output, "video/mp4");
        } else {
            text(x, 404, "");
        }
    }

    static boolean hasScript(byte[] zip) throws IOException {
        // Scans the zip entries by name only; the first entry ending in .kaf returns true.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().endsWith(".kaf"))
                    return true;
        }
        return false;
    }

    /** The download made from the upload: an MP4 type box and a media-data box that holds the upload. */
    static byte[] render(byte[] zip) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A 20-byte ftyp box: size, "ftyp", brand "isom", minor version 512, compatible brand
        // "isom". Then an mdat box whose size counts its 8-byte header. A 1,000-byte upload
        // therefore gives 20 + 1,008 = 1,028 bytes.
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        out.writeBytes("isom");
        out.writeInt(8 + zip.length);
        out.writeBytes("mdat");
        out.write(zip);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------------------------

    static long now() {
        return System.currentTimeMillis();
    }

    static List<JSONObject> array(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        // A missing key gives an empty list. Entries that are not objects come out as null.
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(a.optJSONObject(i));
        return list;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        // Uses the raw query, so an encoded '&' inside a value does not split pairs. Pairs without
        // '=' or with an empty name are dropped, values are URL-decoded ('+' becomes a space), and
        // a repeated name keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Whether a name belongs to a catalogue pack or artwork (only those images are served by name). */
    boolean known(String name) {
        // Only pack element names and artwork names can be read as images, which keeps request
        // paths from naming other files.
        for (JSONObject p : array(catalogue, "packs"))
            for (String[] e : elements(p))
                if (e[1].equals(name))
                    return true;
        for (JSONObject a : array(catalogue, "artworks"))
            if (a.optString("name").equals(name))
                return true;
        return false;
    }

    byte[] image(String name) throws IOException {
        // A .png file wins over a .jpg file of the same name; with neither present the result is
        // null.
        for (String ext : new String[]{".png", ".jpg"}) {
            File f = new File(dir, "catalogue/" + name + ext);
            if (f.isFile())
                return Files.readAllBytes(f.toPath());
        }
        return null;
    }

    byte[] mediaFile(String name) throws IOException {
        // Uploads are checked first. Catalogue files are served only for names without '/', so a
        // request cannot reach into subfolders.
        if (media.containsKey(name))
            return media.get(name);
        File f = new File(dir, "catalogue/" + name);
        return !name.contains("/") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    static JSONObject imageJson(byte[] image) throws JSONException {
        try {
            // The image goes out as Base64 along with a Base64 MD5 digest of the same bytes, so
            // the client can check what it received.
            return new JSONObject().put("imageData", Base64.getEncoder().encodeToString(image))
                    .put("messageDigest", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(image)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange x, byte[] body) {
        // Without a boundary in the Content-Type the result is empty. The boundary is cut at any
        // following parameter and stripped of quotes, and the delimiter is "--" plus the boundary,
        // as multipart/form-data specifies.
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0)
            return parts;
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        // The loop stops at the closing delimiter, recognised by the '-' that follows it, or when
        // the body ends.
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int head = at + delimiter.length + 2;
            // data is just past the blank line that ends the part headers; a value below 4 means
            // no blank line was found, and parsing stops there.
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int next = indexOf(body, delimiter, data);
            if (data < 4 || next < 0)
                break;
            // ISO-8859-1 maps each byte to one char, so header offsets match body offsets.
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, head, data - head, StandardCharsets.ISO_8859_1));
            // The part's bytes stop two before the next delimiter, which drops the CRLF that
            // precedes it.
            if (name.find())
                parts.put(name.group(1), Arrays.copyOfRange(body, data, next - 2));
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static void text(HttpExchange x, int code, String body) throws IOException {
        send(x, code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static void json(HttpExchange x, int code, JSONObject body) throws IOException {
        send(x, code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange x, int code, byte[] body, String type) throws IOException {
        if (type != null)
            x.getResponseHeaders().set("Content-Type", type);
        // With the JDK server, -1 means a reply with no body; any other value is the exact length
        // written below.
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            x.getResponseBody().write(body);
        // close() completes the exchange; every reply path goes through here.
        x.close();
    }
}
