/*
 * Sends one text message to a host and port over a plain TCP socket on a pool thread, and returns
 * the whole reply through a callback. sendSocketMessage schedules sendAndReceive. That method
 * writes the content, closes the output side and reads until the server closes the connection. The
 * callback runs on the pool thread, not the caller's thread. When an IOException occurs, it
 * receives an error text instead of a reply.
 */
package com.cynotro.rokk.tool;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class SocketClient {

    public interface SocketCallback {
        void onResponse(String response);
    }

    public static void sendSocketMessage(final String host, final int port,
                                         final String content, final SocketCallback callback) {
        Logger.logDebug("content=" + content);
        Logger.logDebug("host=" + host + "; port=" + port);
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String response = sendAndReceive(host, port, content);
                // callback must be non-null. It receives either the reply or the error text, with
                // nothing to tell the two apart.
                callback.onResponse(response);
            }
        });
    }

    private static String sendAndReceive(String host, int port, String content) {
        Socket socket = null;
        OutputStream os = null;
        BufferedReader buffer = null;
        try {
            socket = new Socket(host, port);
            os = socket.getOutputStream();
            // getBytes() encodes with the platform default charset, while the reply is decoded as
            // UTF-8.
            os.write(content.getBytes());
            os.flush();

            // Closing only the output marks the end of the request for a server that reads to end
            // of stream. The socket stays open for reading the reply.
            socket.shutdownOutput();

            buffer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder("");
            String line = null;
            // readLine drops line breaks, so a multi-line reply is joined without separators;
            // "a\nb" becomes "ab".
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            String response = sb.toString();
            Logger.logDebug("response=" + response);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage() + "; target=" + host + ":" + port;
        } finally {
            try {
                if (buffer != null)
                    buffer.close();
                if (os != null)
                    os.close();
                if (socket != null)
                    socket.close();
            } catch (Exception e) {

            }
        }
    }
}
