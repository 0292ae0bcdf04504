// Replacement for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), which is not
// served. A small working local proxy: getProxyUrl hands the player a 127.0.0.1 URL; the first
// full request for a remote file streams it to the player while writing it to the cache folder,
// reporting progress to the registered CacheListeners on the main thread; a cached file is served
// from disk (with byte ranges) or, when allowed, returned directly as a file URI. Requests that
// cannot be cached (a range while the file is still loading) are passed through uncached.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpProxyCacheServer {

    private static final String HOST = "127.0.0.1";
    private static final int BUFFER_SIZE = 8 * 1024;

    public static class Builder {
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            this.cacheDirectory = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, fileNameGenerator);
        }
    }

    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "video-cache");
            t.setDaemon(true);
            return t;
        }
    });
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * A cached file comes back as a file URI when allowCachedFileUri is set; anything that is not
     * http(s), or a proxy that cannot start, gives the URL unchanged.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File file = cacheFile(url);
        if (allowCachedFileUri && file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        try {
            // The socket opens lazily on the first proxied URL, whereas the library opens it when
            // constructed and pings it, returning the original URL when the ping fails.
            int port = ensureStarted();
            return "http://" + HOST + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private File cacheFile(String url) {
        String name = fileNameGenerator != null ? fileNameGenerator.generate(url) : null;
        if (name == null || name.isEmpty()) {
            // Without a generator the name is the bare MD5 hex of the URL, while the library's
            // default generator appends the URL's file extension, so mimeType here falls back to
            // video/mp4 for such files.
            name = md5(url);
        }
        return new File(cacheDirectory, name);
    }

    private synchronized int ensureStarted() throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
        }
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            });
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long rangeStart = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) {
                        rangeStart = Long.parseLong(spec.substring(0, dash).trim());
                    }
                }
            }
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                writeStatus(socket.getOutputStream(), "400 Bad Request");
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            OutputStream out = socket.getOutputStream();
            if (file.exists()) {
                serveFile(file, rangeStart, out);
            } else if (rangeStart == 0 && loading.add(url)) {
                try {
                    loadAndCache(url, file, out);
                } finally {
                    loading.remove(url);
                }
            } else {
                passThrough(url, rangeStart, out);
            }
        } catch (IOException e) {
            // the player went away or the source failed; nothing more to send
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void serveFile(File file, long rangeStart, OutputStream out) throws IOException {
        long length = file.length();
        long start = Math.min(rangeStart, length);
        StringBuilder head = new StringBuilder();
        if (rangeStart > 0) {
            head.append("HTTP/1.1 206 Partial Content\r\n")
                    .append("Content-Range: bytes ").append(start).append('-').append(length - 1)
                    .append('/').append(length).append("\r\n");
        } else {
            head.append("HTTP/1.1 200 OK\r\n");
        }
        head.append("Content-Type: ").append(mimeType(file.getName())).append("\r\n")
                .append("Content-Length: ").append(length - start).append("\r\n")
                .append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = raf.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    /**
     * Streams the source to the player and into a partial file, which becomes the cache file once
     * complete. If the player leaves early the download still runs to the end.
     */
    private void loadAndCache(String url, File file, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            writeStatus(out, code + " Source Error");
            connection.disconnect();
            return;
        }
        long total = connection.getContentLengthLong();
        String type = connection.getContentType();
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(type != null ? type : mimeType(file.getName())).append("\r\n");
        if (total > 0) {
            head.append("Content-Length: ").append(total).append("\r\n");
        }
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        boolean playerGone = !write(out, headBytes, headBytes.length);

        // Cache files are never trimmed here, unlike the library's default, which keeps the folder
        // under a total size limit by deleting least recently used files.
        cacheDirectory.mkdirs();
        File partial = new File(file.getPath() + ".download");
        InputStream in = connection.getInputStream();
        FileOutputStream cache = new FileOutputStream(partial);
        long loaded = 0;
        int lastPercent = -1;
        boolean complete = false;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                cache.write(buffer, 0, n);
                loaded += n;
                // Once the player is gone, the loop keeps filling only the cache file, whereas the
                // library shuts its loader down when the last client for the URL finishes.
                if (!playerGone) {
                    playerGone = !write(out, buffer, n);
                }
                if (total > 0) {
                    int percent = (int) (loaded * 100 / total);
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(partial, url, percent);
                    }
                }
            }
            complete = total <= 0 || loaded == total;
        } finally {
            cache.close();
            in.close();
            connection.disconnect();
            if (complete && partial.renameTo(file)) {
                notifyListeners(file, url, 100);
            } else {
                partial.delete();
            }
        }
    }

    private void passThrough(String url, long rangeStart, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (rangeStart > 0) {
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        int code = connection.getResponseCode();
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code)
                .append(code == 206 ? " Partial Content" : " OK").append("\r\n");
        String contentRange = connection.getHeaderField("Content-Range");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        long length = connection.getContentLengthLong();
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        String type = connection.getContentType();
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try {
            if (in != null) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    private static boolean write(OutputStream out, byte[] data, int length) {
        try {
            out.write(data, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> list;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            list = registered == null ? null : new ArrayList<>(registered);
        }
        if (list == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".webm")) {
            return "video/webm";
        }
        if (lower.endsWith(".3gp")) {
            return "video/3gpp";
        }
        return "video/mp4";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
