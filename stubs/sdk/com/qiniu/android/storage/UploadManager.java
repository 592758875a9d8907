// Stand-in for the Qiniu upload SDK's UploadManager. The real SDK only talks to its cloud, so this
// one posts the file to the storage part of the app's server stand-in: the token it hands out is
// "<secret>:<uploadUrl>". The server answers 200 with {"key": ...}, 401 for a rejected token.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadManager {

    /**
     * The cancellation signal and CRC flag given to UploadOptions are never consulted here,
     * whereas the SDK stops an upload once the signal reports it cancelled.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, key, token, handler, options);
            }
        }).start();
    }

    private void upload(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        if (file == null || !file.canRead()) {
            complete(handler, key, new ResponseInfo(-1, "file not readable: " + file), null);
            return;
        }
        try {
            // The SDK sends uploads to Qiniu's own hosts; here the URL is whatever follows the
            // first ':' of the token, so abc:X posts to X, and a token with no ':' is used whole.
            HttpURLConnection conn = (HttpURLConnection) new URL(token.substring(token.indexOf(':') + 1)).openConnection();
            long total = file.length();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Authorization", "UpToken " + token);
            conn.setRequestProperty("Content-Type", options != null && options.mimeType != null
                    ? options.mimeType : "application/octet-stream");
            if (key != null) {
                conn.setRequestProperty("X-Key", key);
            }
            byte[] buf = new byte[64 * 1024];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (options != null && options.progressHandler != null) {
                        options.progressHandler.progress(key, (double) sent / total);
                    }
                }
            }
            int status = conn.getResponseCode();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (body != null) {
                try (InputStream in = body) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        text.write(buf, 0, n);
                    }
                }
            }
            String res = text.toString("UTF-8");
            if (status == HttpURLConnection.HTTP_OK) {
                complete(handler, key, new ResponseInfo(status, null), new JSONObject(res));
            } else {
                complete(handler, key, new ResponseInfo(status, res.isEmpty() ? conn.getResponseMessage() : res), null);
            }
        } catch (Exception e) {
            complete(handler, key, new ResponseInfo(-1, e.toString()), null);
        }
    }

    private void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, res);
            }
        });
    }
}
