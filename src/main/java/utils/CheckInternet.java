package utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Network check used before any sync or update check.
 */
public class CheckInternet {

    /**
     * True when the update site answers within a few seconds, false on any IOException.
     */
    public static boolean available() {
        try {
            URLConnection conn = new URL(Utils.URL_CHECK_UPDATE).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // getInputStream throws on an HTTP error status, so such an answer also counts as
            // unavailable.
            conn.getInputStream().close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
