package utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the version code published on the update site.
 */
public class Check_update {

    /**
     * The code read by the last check, trimmed; App compares it with Utils.version_code.
     */
    public static String versionCode;

    /**
     * Any failure propagates to the caller. versionCode then keeps the previous value, or null if
     * no check has succeeded.
     */
    public static void check() throws Exception {
        try (InputStream in = new URL(Utils.URL_CHECK_UPDATE).openStream()) {
            versionCode = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
