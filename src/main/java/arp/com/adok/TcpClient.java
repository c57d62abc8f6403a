/*
 * Holds one line-based TCP session with the server at starter.ServerIP on port 8095. run blocks:
 * it sends a single JSON line with the player id and package name, then passes every non-blank
 * line it reads to the listener until the server closes the stream or an error occurs. It closes
 * the socket on every exit. stopClient closes the same socket from another thread, which ends the
 * read and lets run return.
 */
package arp.com.adok;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.json.JSONObject;

public class TcpClient {

    public static final int SERVERPORT = 8095;

    private OnMessageReceived mMessageListener = null;
    private Context AppContext;
    /**
     * volatile so that stopClient, on another thread, sees the socket that run opened.
     */
    private volatile Socket socket;

    public TcpClient(OnMessageReceived listener, Context context) {
        mMessageListener = listener;
        AppContext = context;
    }

    public void run() {
        try {
            socket = new Socket(starter.ServerIP, SERVERPORT);

            JSONObject hello = new JSONObject();
            hello.put("playerId", starter.readFile(starter.FolderPathDt, "pid15.arp"));
            hello.put("pkgName", AppContext.getPackageName());

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            writer.write(hello.toString() + "\n");
            writer.flush();

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine gives null once the server closes the stream; blank lines are dropped,
                // and with no listener the input is just drained.
                if (line.trim().length() > 0 && mMessageListener != null)
                    mMessageListener.messageReceived(line);
            }
        } catch (Exception e) {
            if (starter.IsDebug)
                Log.i("adokPlugLog", "TcpClient: " + e.getMessage());
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Closes the connection; run() then returns. */
    public void stopClient() {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
