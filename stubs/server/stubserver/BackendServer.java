package stubserver;

/** Placeholder: the replacement HTTP backend (written by the backend issue). */
public class BackendServer {
    public static void start() throws Exception {
    }
}
