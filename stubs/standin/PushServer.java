// Stand-in for the library's servers (ad server, game/account server, push server, file host,
// ip-api.com), used by tests and the example: the push server TcpClient connects to.
package standin;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.json.JSONObject;

/**
 * Line protocol on 127.0.0.1:TcpClient.SERVERPORT. The client sends one JSON line
 * {"playerId":..., "pkgName":...}; the server answers {"Meskind":"Alive"} and then, one JSON object
 * a line, every queued notification for that player or for all that this connection was not sent
 * yet, and keeps the connection open (later ones follow) until stop().
 */
final class PushServer {
    private static final class Conn {
        Socket socket;
        Writer out;
        String playerId = "";
        final Set<Integer> sent = new HashSet<>();
    }

    private final List<Object[]> queue = new ArrayList<>();   // {target playerId or null, JSONObject}
    private final List<Conn> conns = new ArrayList<>();
    final List<JSONObject> hellos = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;

    void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", arp.com.adok.TcpClient.SERVERPORT));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) { /* closed by stop(), or one failed accept */ }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-push");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        Conn c = new Conn();
        c.socket = s;
        try {
            s.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            JSONObject hello = new JSONObject(String.valueOf(in.readLine()));
            hellos.add(hello);
            c.playerId = hello.optString("playerId", "");
            c.out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            s.setSoTimeout(0);
            synchronized (this) {
                c.out.write("{\"Meskind\":\"Alive\"}\n");
                conns.add(c);
                deliver(c);
            }
            while (in.readLine() != null) { /* nothing more is expected; wait for the close */ }
        } catch (Exception e) {
            // bad hello, or the connection is gone
        } finally {
            synchronized (this) { conns.remove(c); }
            try { s.close(); } catch (IOException e) { /* already closed */ }
        }
    }

    /** Sends c every queued notification meant for it that it has not had. Caller holds the lock. */
    private void deliver(Conn c) {
        try {
            for (int i = 0; i < queue.size(); i++) {
                String target = (String) queue.get(i)[0];
                if (c.sent.contains(i) || (target != null && !target.equals(c.playerId))) continue;
                c.out.write(queue.get(i)[1] + "\n");
                c.sent.add(i);
            }
            c.out.flush();
        } catch (IOException e) { /* the reader side sees the broken connection and drops it */ }
    }

    synchronized void queue(String playerId, JSONObject n) {
        queue.add(new Object[]{playerId, n});
        for (Conn c : conns) deliver(c);
    }

    /** Closes every client connection; the server keeps listening. */
    synchronized void dropClients() {
        for (Conn c : conns) try { c.socket.close(); } catch (IOException e) { /* already closed */ }
    }

    void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) { /* already closed */ }
        synchronized (this) {
            for (Conn c : conns) try { c.socket.close(); } catch (IOException e) { /* already closed */ }
            conns.clear();
        }
    }
}
