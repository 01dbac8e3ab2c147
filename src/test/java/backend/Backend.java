package backend;

import java.lang.reflect.Field;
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
}
