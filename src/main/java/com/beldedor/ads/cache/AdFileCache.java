package com.beldedor.ads.cache;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.tool.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The house ads' icons and images, downloaded once into the app's cache dir, one file per URL.
 */
public class AdFileCache {

    /**
     * The cache file of a URL; it exists once fetch(url) has succeeded.
     */
    public static File getFile(String url) {
        File dir = new File(BeldedorAdsSdk.getContext().getCacheDir(), "ad_files");
        try {
            StringBuilder name = new StringBuilder();
            // The name is the URL's MD5 in hex, 32 characters. A null URL hashes as "null".
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            // Used when MD5 or UTF-8 is unavailable: the hex of the URL's hashCode.
            return new File(dir, Integer.toHexString(String.valueOf(url).hashCode()));
        }
    }

    /**
     * Downloads the URL into its cache file unless it is there already. Blocks; call it off the
     * main thread. An empty URL or a failed download leaves no file.
     */
    public static void fetch(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        File file = getFile(url);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        // The download goes to .tmp and is renamed on completion, so exists() never takes a
        // partial download for a cached one.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status but 200 leaves no file, and a later fetch tries again.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            tmp.renameTo(file);
        } catch (Exception e) {
            LogHelper.w("AdFileCache fetch " + url + ": " + e.getMessage());
            tmp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
