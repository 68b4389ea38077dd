// Stand-in for the torrent-stream backend (com.github.zallenix.torrentstreamserver) behind TSEngine.
// A BitTorrent swarm can't be had here: this fetches the magnet's own http source (its xs, ws or as
// parameter) into the save folder, reports the progress, and serves the growing file over HTTP
// on 127.0.0.1. A magnet with no http source ends in onStreamError.
package com.github.zallenix.torrentstreamserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import fi.iki.elonen.NanoHTTPD;

public class TorrentStreamServer {

    public interface Listener {
        /** The first bytes are on disk; url plays the file while it grows. */
        void onStreamReady(String name, File file, String url);

        void onStreamProgress(long downloaded, long total);

        void onStreamFinished(File file);

        void onStreamError(String message);
    }

    private final File saveDir;
    private final Listener listener;
    private volatile boolean stopped;
    private volatile boolean finished;
    private Server server;

    public TorrentStreamServer(File saveDir, Listener listener) {
        this.saveDir = saveDir;
        this.listener = listener;
    }

    public void startStream(final String magnet) {
        Thread worker = new Thread(() -> download(magnet), "torrent-stream");
        worker.setDaemon(true);
        worker.start();
    }

    public void stopStream() {
        stopped = true;
        if (server != null) {
            server.stop();
        }
    }

    /** The first http(s) address among the magnet's xs, ws and as parameters, or null. */
    static String httpSource(String magnet) {
        for (String[] p : params(magnet)) {
            boolean source = p[0].equals("xs") || p[0].equals("ws") || p[0].equals("as");
            if (source && (p[1].startsWith("http://") || p[1].startsWith("https://"))) {
                return p[1];
            }
        }
        return null;
    }

    private static java.util.List<String[]> params(String magnet) {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        int q = magnet.indexOf('?');
        for (String pair : q < 0 ? new String[0] : magnet.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    list.add(new String[]{pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
                }
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    private void download(String magnet) {
        String source = httpSource(magnet);
        if (source == null) {
            listener.onStreamError("磁链中没有可下载的http来源");
            return;
        }
        String name = null;
        for (String[] p : params(magnet)) {
            if (p[0].equals("dn")) {
                name = p[1];
            }
        }
        if (name == null || name.isEmpty()) {
            String path = source.replaceAll("[?#].*$", "");
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        name = new File(name.isEmpty() ? "download" : name).getName();
        File file = new File(saveDir, name);
        try {
            saveDir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                    if (done == 0) {
                        server = new Server(file);
                        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                        String url = "http://127.0.0.1:" + server.getListeningPort() + "/"
                                + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
                        listener.onStreamReady(name, file, url);
                    }
                    done += n;
                    listener.onStreamProgress(done, total < 0 ? done : total);
                }
            }
            if (!stopped) {
                finished = true;
                listener.onStreamFinished(file);
            }
        } catch (IOException e) {
            if (!stopped) {
                listener.onStreamError(e.toString());
            }
        }
    }

    /** Serves the file as it grows: a read at the end waits until more is written or it ends. */
    private final class Server extends NanoHTTPD {
        private final File file;

        Server(File file) {
            super("127.0.0.1", 0);
            this.file = file;
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                InputStream in = new FileInputStream(file) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n;
                        while ((n = super.read(b, off, len)) == -1 && !finished && !stopped) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return -1;
                            }
                        }
                        return n;
                    }
                };
                String type = URLConnection.guessContentTypeFromName(file.getName());
                return newChunkedResponse(Response.Status.OK,
                        type == null ? "application/octet-stream" : type, in);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", e.toString());
            }
        }
    }
}
