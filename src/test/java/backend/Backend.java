package backend;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * What tests read of the replacement server's state. The server that serves the ports may have been started
 * under another Robolectric sandbox (class loader) of this JVM, so its state is read by reflection.
 */
public final class Backend {
    private Backend() {
    }

    private static Object field(Object server, String name) {
        try {
            Field field = server.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The users registered with the running server. */
    public static int userCount() {
        Object server = System.getProperties().get(BackendServer.class.getName());
        synchronized (server) {
            return ((Map<?, ?>) field(server, "users")).size();
        }
    }

    /** A field of one user on the running server (coins, packs, messages, ...), read under the server's lock; null for no such user. */
    public static Object user(String email, String name) {
        Object server = System.getProperties().get(BackendServer.class.getName());
        synchronized (server) {
            Object user = ((Map<?, ?>) field(server, "users")).get(email);
            Object value = user == null ? null : field(user, name);
            return value instanceof Collection ? new ArrayList<>((Collection<?>) value).toString() : value;
        }
    }

    /** A field of one cartoon on the running server (views, verified, eventId, ...; likes as their count), read under the server's lock. */
    public static Object cartoon(long id, String name) {
        Object server = System.getProperties().get(BackendServer.class.getName());
        synchronized (server) {
            Object value = field(((Map<?, ?>) field(server, "cartoons")).get(id), name);
            return value instanceof Map ? ((Map<?, ?>) value).size() : value;
        }
    }

    /** Sets a field of one user on the running server (a mail link followed: verified, say), under the server's lock. */
    public static void setUser(String email, String name, Object value) {
        Object server = System.getProperties().get(BackendServer.class.getName());
        synchronized (server) {
            Object user = ((Map<?, ?>) field(server, "users")).get(email);
            try {
                Field field = user.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(user, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the app version the running server's ping reports; gives the one it reported before. */
    public static String setVersion(String version) {
        Object server = System.getProperties().get(BackendServer.class.getName());
        synchronized (server) {
            try {
                Field field = server.getClass().getDeclaredField("version");
                field.setAccessible(true);
                String before = (String) field.get(server);
                field.set(server, version);
                return before;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a user with the running server through its sign-up call, as another device would. */
    public static void register(String email, String password) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://www.storyserver.example/api/users?action=register")
                .openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(("{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"name\":\"Reza\",\"birthday\":\"1380-1-1\",\"gender\":\"MALE\"}").getBytes(StandardCharsets.UTF_8));
        if (call.getResponseCode() != 200)
            throw new IOException("register: " + call.getResponseCode());
    }
}
