/*
 * Stand-in of the app's game server, CMS and live-table providers for local runs and tests: not
 * the real servers. Loads stubs/data.json, starts GameSocketServer (WebSocket) on a port and
 * CmsHttpServer (HTTP) on the next one: the convention of the app's -Dhitstars.server=host:port.
 * Usable from a test in the same JVM (start / stop) or on its own (main).
 */
package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class StandIn {

    private final JSONObject data;
    private final GameSocketServer game;
    private final CmsHttpServer cms;
    private final int port;

    private StandIn(JSONObject data, int port) throws Exception {
        this.data = data;
        this.port = port;
        game = new GameSocketServer(data, port, port + 1);
        cms = new CmsHttpServer(data, port + 1, game);
    }

    /** Starts both servers with stubs/data.json; wsPort 0 picks two free consecutive ports. */
    public static StandIn start(int wsPort) {
        return start(wsPort, "stubs/data.json");
    }

    /** As start(wsPort), with another data file; failures come as IllegalStateException. */
    public static StandIn start(int wsPort, String dataPath) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
            StandIn s = new StandIn(data, wsPort != 0 ? wsPort : freePorts());
            s.cms.start();
            s.game.start();
            try {
                s.game.awaitStart();
            } catch (Exception e) {
                s.cms.stop();
                throw e;
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in not started: " + e, e);
        }
    }

    /** The WebSocket port (the HTTP one is port() + 1). */
    public int port() {
        return port;
    }

    /** "127.0.0.1:PORT", the value for -Dhitstars.server. */
    public String address() {
        return "127.0.0.1:" + port;
    }

    public GameSocketServer game() {
        return game;
    }

    /** The live data both servers answer from (e.g. mobile_data can be changed before an init_app). */
    public JSONObject data() {
        return data;
    }

    /** close_connection_new_user to the clients logged as username (all clients if null), then drops them. */
    public void pushCloseConnectionNewUser(String username) {
        game.pushCloseConnectionNewUser(username);
    }

    /** Drops every WebSocket connection, as a server that goes away. */
    public void dropConnections() {
        game.dropConnections();
    }

    public void stop() {
        try {
            game.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        cms.stop();
    }

    private static int freePorts() throws IOException {
        for (int i = 0; i < 50; i++) {
            int p;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                p = s.getLocalPort();
            }
            if (p < 65535 && free(p + 1)) return p;
        }
        throw new IOException("no two free consecutive ports");
    }

    private static boolean free(int port) {
        try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** args[0]: the WebSocket port (default 8080, HTTP on the next one); args[1]: the data file. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StandIn s = start(port, args.length > 1 ? args[1] : "stubs/data.json");
        System.out.println("Stand-in listening: ws://" + s.address() + " and http://127.0.0.1:" + (s.port() + 1)
                + "  (run the app with -Dhitstars.server=" + s.address() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
