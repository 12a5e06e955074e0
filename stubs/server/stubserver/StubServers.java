package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the app's outside servers: starts the replacement push server (PushServer) and the
 * replacement HTTP/HTTPS backend (BackendServer) on this machine, sharing the data of stubs/data.
 * Run alone it reads console commands (see PushServer.handleCommand).
 */
public class StubServers {
    private static boolean started;

    public static synchronized void startAll() throws Exception {
        if (started) return;
        PushServer.start(System.getProperty("push.host", "127.0.0.1"), Integer.getInteger("push.port", 9901));
        BackendServer.start();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("replacement servers running; type 'help'");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println(PushServer.handleCommand(line.trim()));
        }
        Thread.currentThread().join();
    }
}
