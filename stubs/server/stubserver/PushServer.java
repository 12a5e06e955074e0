package stubserver;

/** Placeholder: the replacement push server (written by the push-client issue). */
public class PushServer {
    public static void start(String host, int port) throws Exception {
    }

    public static String handleCommand(String line) {
        return "";
    }
}
