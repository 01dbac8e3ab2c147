/*
 * Each call goes through send, which posts the body with a KafshKey header built from this
 * client's email and key and returns the reply as text. signUp and logIn make a Client from the
 * reply's serverKey. upload builds a multipart body holding the cartoon info, a zip of the script
 * with a sound entry, and a snapshot.
 */
package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ir.bratevan.android.kafshdoozak.util.network.HeaderCrypto;

/**
 * Another device's user of the replacement server, talking to it over HTTP as the app does (KafshKey signed with
 * the key the server issued): signs up or logs in, uploads cartoons, likes them and moderates its events. Tests
 * put cartoons on the server through it.
 */
public final class Client {
    private static final String USERS = "http://www.storyserver.example/api/users?action=";
    private static final String CARTOONS = "http://www.service.example/api/cartoon?action=";

    public final String email;
    /**
     * The serverKey from the sign-up or log-in reply; send passes it with the email to
     * HeaderCrypto.encryptHeader.
     */
    private final String key;

    public Client(String email, String key) {
        this.email = email;
        this.key = key;
    }

    /** A new user with this nickname. */
    public static Client signUp(String name) throws Exception {
        // A random UUID address makes repeated calls register distinct accounts.
        String email = UUID.randomUUID() + "@users.example";
        JSONObject reply = new JSONObject(send(USERS + "register", null, new JSONObject().put("email", email)
                .put("password", "secret").put("name", name).put("gender", "MALE").toString(), "application/json"));
        return new Client(email, reply.getString("serverKey"));
    }

    public static Client logIn(String email, String password) throws Exception {
        JSONObject reply = new JSONObject(send("https://www.app-backend.example/api/users?action=auth", null,
                new JSONObject().put("email", email).put("password", password).toString(), "application/json"));
        return new Client(email, reply.getString("serverKey"));
    }

    /**
     * Uploads a cartoon of one scene and one actor moving for the given seconds, as the app zips it (the script
     * and its sound), with a snapshot; returns its id.
     */
    public long upload(String name, long eventId, int seconds) throws Exception {
        String kaf = "version:2.1.0\ntotal:" + seconds * 1000 + "\ntimes:" + seconds * 1000 + "\n--END-HEADERS--\n"
                + "--STAGE--\nBACKGROUND:park_scene\nCHARS_NUM:10\npark_actor\n" + "--DUMMY--\n".repeat(9)
                + "--ANIMATION--\n10\n0@1@2@3@4@5@6@7@8@9\n100.0@200.0\n" + (seconds * 1000 - 10)
                + "\n0@1@2@3@4@5@6@7@8@9\n700.0@200.0\n--END-OF-ANIMATION-SEGMENT--\n";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory, so zip.toByteArray() is read
        // only after this block.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name + ".kaf"));
            out.write(kaf.getBytes(StandardCharsets.UTF_8));
            // The sound entry is named after the script plus __0.amr; its bytes are the AMR header
            // line alone, with no sound frames.
            out.putNextEntry(new ZipEntry(name + "__0.amr"));
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        }
        // timeLength is sent in seconds, while the script counts milliseconds.
        String info = new JSONObject().put("name", name).put("description", "").put("eventId", eventId)
                .put("timeLength", seconds).toString();
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        part(body, boundary, "cartoonInfo", null, info.getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "cartoonFile", "cartoon.zip", zip.toByteArray());
        part(body, boundary, "cartoonSnapshot", "cartoon.jpg",
                Files.readAllBytes(Paths.get("stubs/server/catalogue/park_scene.jpg")));
        // The closing delimiter is the boundary with a trailing --; without it the multipart body
        // has no end.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        // The same boundary goes into the Content-Type; the reply's id field is the new cartoon's
        // id.
        return new JSONObject(send("http://www.storyserver.example/api/cartoon?action=addCartoon", this, body.toByteArray(),
                "multipart/form-data; boundary=" + boundary)).getLong("id");
    }

    public void like(long cartoonId) throws Exception {
        // An empty body and no Content-Type; only the signed header and the query carry the
        // request.
        send("https://www.app-server.example/api/cartoon?action=increaseCartoonLike&cartoonId=" + cartoonId, this, "", null);
    }

    /** A moderator's review: VERIFIED, UNVERIFIED, SELECTED_CANDIDATE, ... */
    public void review(long cartoonId, String state) throws Exception {
        send(CARTOONS + "changeCartoonState", this, new JSONObject().put("cartoonId", cartoonId).put("newState", state)
                .toString(), "application/json");
    }

    /**
     * Writes one form-data part: delimiter, Content-Disposition with a filename only when file is
     * non-null, a blank line, the raw bytes and a closing CRLF.
     */
    private static void part(OutputStream body, String boundary, String name, String file, byte[] data) throws Exception {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    private static String send(String url, Client user, String body, String type) throws Exception {
        return send(url, user, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static String send(String url, Client user, byte[] body, String type) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // signUp and logIn pass no Client, so the header is then built from
        // HeaderCrypto.randomEmail() and a null key.
        http.setRequestProperty("KafshKey", HeaderCrypto.encryptHeader(user == null ? HeaderCrypto.randomEmail() : user.email,
                user == null ? null : user.key));
        // Left unset when type is null, as for like.
        if (type != null)
            http.setRequestProperty("Content-Type", type);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        // Any status but 200 becomes an IOException carrying the URL and code, so a failed call
        // fails the test.
        if (http.getResponseCode() != 200)
            throw new IOException(url + " answered " + http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
